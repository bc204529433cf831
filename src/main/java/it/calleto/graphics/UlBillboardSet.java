/*
 * Groups a material with an index buffer and a vertex buffer for drawing billboards in the
 * graphics context; both buffers are created at construction, while the material starts null and
 * the index count at zero.
 */
package it.calleto.graphics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;

public class UlBillboardSet extends UlObject
{
	private UlMaterial mMaterial = null;
	/**
	 * Protected, so subclasses can fill the buffers directly; the getters return these same
	 * instances.
	 */
	protected UlIndexBuffer mIndexBuffer = new UlIndexBuffer();
	protected UlVertexBuffer mVertexBuffer = new UlVertexBuffer();
	private int mIndicesCount = 0;

	public UlBillboardSet()
	{
		super(UlContext.GRAPHICS);
	}

	public UlMaterial getMaterial()
	{
		return mMaterial;
	}

	public UlIndexBuffer getIndexBuffer()
	{
		return mIndexBuffer;
	}

	public UlVertexBuffer getVertexBuffer()
	{
		return mVertexBuffer;
	}

	public int getIndicesCount()
	{
		return mIndicesCount;
	}
}
