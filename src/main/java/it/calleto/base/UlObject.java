/*
 * Represents a spatial object with a local 4x4 transform, an optional parent, and a context whose
 * UlMath does the matrix work. The getTransform and setTransform overloads that take a context act
 * only when it is the object's own; otherwise the destination comes back untouched. World
 * transforms are built by recursing up the parent chain. The vector transforms and worldToObject
 * apply the chosen matrix in place on the vector passed in.
 */
package it.calleto.base;

import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;

/**
 * 
 * Basic entity for spatial objects.
 *
 */
public class UlObject
{

	protected UlContext mContext = UlContext.NONE;
	protected UlMath mMath = null;
	protected UlObject mParent = null;
	protected UlMatrix4x4 mTransform = new UlMatrix4x4();

	/**
	 * Scratch matrix reused by getTransform, transform and worldToObject so they allocate nothing;
	 * its contents are overwritten on each call.
	 */
	private UlMatrix4x4 mm4x4 = new UlMatrix4x4();

	/**
	 * initialize object with the given context.
	 * 
	 * @param context
	 */
	public UlObject(UlContext context)
	{
		setContext(context);
	}
	
	public UlObject(UlContext context, UlObject parent)
	{
		setContext(context);
		setParent(parent);
	}

	/**
	 * get object parent.
	 */
	public UlObject getParent()
	{
		return mParent;
	}

	/**
	 * set object parent.
	 * @param parent
	 */
	public void setParent(UlObject parent)
	{
		mParent = parent;
	}
	
	public UlContext getContext()
	{
		return mContext;
	}
	
	public void setContext(UlContext context)
	{
		mContext = context;
		// With no context the object gets its own private UlMath instead of the context's shared
		// one.
		mMath = context != UlContext.NONE ? context.getMath() : new UlMath();
	}
	
	public void copyTranform(UlObject obj)
	{
		mTransform.assign(obj.mTransform);
	}
	
	public void setTransform(UlMatrix4x4 transform, UlSpace space)
	{
		// Only SELF writes the local transform; WORLD and OBJECT leave it unchanged.
		switch (space)
		{
			case SELF:
				mTransform.assign(transform);
				break;
		}
	}
	
	public void setTransform(UlMatrix4x4 transform)
	{
		setTransform(transform, UlSpace.SELF);
	}
	
	public void setTransform(UlMatrix4x4 transform, UlContext context, UlSpace space)
	{
		if (context == mContext)
		{
			setTransform(transform, space);
		}
	}
	
	public void setTransform(UlMatrix4x4 transform, UlContext context)
	{
		setTransform(transform, context, UlSpace.SELF);
	}
	
	public UlMatrix4x4 getTransform(UlMatrix4x4 dest, UlContext context, UlSpace space)
	{
		if (context == mContext)
		{
			return getTransform(dest, space);
		}
		else
		{
			return dest;
		}
	}

	public UlMatrix4x4 getTransform(UlMatrix4x4 dest, UlSpace space)
	{
		UlMath math = mMath;
		switch (space)
		{
			case SELF:
				dest.assign(mTransform);
				break;
			case WORLD:
				// The world matrix combines the parent's world matrix with this local one,
				// recursing up to the root. For example, pure translations of (1,0,0) on the
				// parent and (0,2,0) here give a translation of (1,2,0).
				if (mParent != null)
				{
					math.multiply(dest, mParent.getTransform(mm4x4, mContext, space), mTransform);
				}
				else
				{
					dest.assign(mTransform);
				}
				break;
			case OBJECT:
				// Relative to itself an object has no transform, so the identity is returned.
				dest.setIdentity();
		}
		return dest;
	}
	
	public UlMatrix4x4 getTransform(UlMatrix4x4 mat, UlContext context)
	{
		if (context == mContext)
		{
			return getTransform(mat, context, UlSpace.SELF);
		}
		else
		{
			return mat;
		}
	}
	
	public UlMatrix4x4 getTransform(UlMatrix4x4 mat)
	{
		return getTransform(mat, UlSpace.SELF);
	}

	public UlVector4 transform(UlVector4 dest, UlContext context, UlSpace space)
	{
		if (context == mContext)
		{
			UlMath math = context.getMath();
			// The vector is both input and output, so the result overwrites dest.
			math.multiply(dest, getTransform(mm4x4, context, space), dest);
		}
		return dest;
	}

	public UlVector4 transform(UlVector4 dest, UlSpace space)
	{
		return transform(dest, mContext, space);
	}
	
	public UlVector4 transform(UlVector4 dest)
	{
		return transform(dest, mContext, UlSpace.SELF);
	}
	
	public UlVector3 transform(UlVector3 dest, UlContext context, UlSpace space)
	{
		if (context == mContext)
		{
			UlMath math = context.getMath();
			math.multiply(dest, getTransform(mm4x4, context, space), dest);
		}
		return dest;
	}

	public UlVector3 transform(UlVector3 dest, UlSpace space)
	{
		return transform(dest, mContext, space);
	}
	
	public UlVector3 transform(UlVector3 dest)
	{
		return transform(dest, mContext, UlSpace.SELF);
	}
	
	public UlVector3 worldToObject(UlVector3 v)
	{
		UlMath math = mContext.getMath();
		// Applies the inverse of the world transform to bring a world-space vector into this
		// object's frame, overwriting v.
		math.multiply(v, math.invert(mm4x4, getTransform(mm4x4, UlSpace.WORLD)), v);
		return v;
	}

	public UlVector4 worldToObject(UlVector4 v)
	{
		UlMath math = mContext.getMath();
		math.multiply(v, math.invert(mm4x4, getTransform(mm4x4, UlSpace.WORLD)), v);
		return v;
	}

	/**
	 * called when a new graphics context is created.
	 */
	public void onContextCreated()
	{
	}

	/**
	 * called when the graphics context is lost.
	 */
	public void onContextLost()
	{
	}

}
