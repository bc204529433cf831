/*
 * Builds a flat rectangle centered on the origin in the z = 0 plane, as four vertices and six
 * indices. Every other constructor reaches the main constructor, which fills the buffers once,
 * with a default size of 1 by 1 and no parent. The buffers stay owned by the quad: setCorner edits
 * them in place, and getMesh and createModel wrap these same buffers in a new mesh on each call.
 * The material is only stored and returned.
 */
package it.calleto.graphics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.math.UlVector2;

public class UlQuad extends UlObject
{
	/**
	 * Corner codes follow the vertex order in the buffers: top-left, top-right, bottom-right,
	 * bottom-left.
	 */
	public static final int CORNER_TOPLEFT = 0;
	public static final int CORNER_TOPRIGHT = 1;
	public static final int CORNER_BOTTOMRIGHT = 2;
	public static final int CORNER_BOTTOMLEFT = 3;

	private UlSize mSize = new UlSize();
	private UlMaterial mMaterial = null;
	protected UlIndexBuffer mIndexBuffer = new UlIndexBuffer();
	protected UlVertexBuffer mVertexBuffer = new UlVertexBuffer();
	/**
	 * Scratch pair reused by every setCorner call to pass two values without allocating.
	 */
	private float[] mCornerValues = new float[2];

	public UlQuad()
	{
		this((UlObject) null);
	}

	public UlQuad(UlObject parent)
	{
		this(parent, 1.0f, 1.0f);
	}

	public UlQuad(UlSize size)
	{
		this(null, size);
	}

	public UlQuad(float width, float height)
	{
		this(null, width, height);
	}

	public UlQuad(UlObject parent, UlSize size)
	{
		this(parent, size.getWidth(), size.getHeight());
	}

	public UlQuad(UlObject parent, float width, float height)
	{
		super(UlContext.GRAPHICS, parent);
		final float halfWidth = width * 0.5f;
		final float halfHeight = height * 0.5f;
		// Three floats per vertex in corner order; a 2 by 1 quad puts its corners at x = ±1, y =
		// ±0.5.
		final float positionData[] =
		{ -halfWidth, halfHeight, 0.0f, halfWidth, halfHeight, 0.0f, halfWidth,
				-halfHeight, 0.0f, -halfWidth, -halfHeight, 0.0f };
		// Two floats per vertex: top-left (0,1), top-right (1,1), bottom-right (1,0), bottom-left
		// (0,0).
		final float textureData[] =
		{ 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f };
		final float tangentSpaceData[] =
		{ 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f };
		// Two triangles, 0-3-2 and 0-2-1, both counter-clockwise seen from +z when width and
		// height are positive.
		final short indexData[] =
		{ 0, 3, 2, 0, 2, 1 };
		mSize.set(width, height);
		// attribute slots: 0 position, 1 and 2 texture coordinates, 5 tangent space
		mVertexBuffer.fillData(0, positionData);
		mVertexBuffer.fillData(1, textureData);
		mVertexBuffer.fillData(2, textureData);
		mVertexBuffer.fillData(5, tangentSpaceData);
		mIndexBuffer.fillData(indexData);
	}

	public float getWidth()
	{
		return mSize.getWidth();
	}

	public float getHeight()
	{
		return mSize.getHeight();
	}

	public void setMaterial(UlMaterial material)
	{
		mMaterial = material;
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

	public UlMesh getMesh()
	{
		// Passes 0 and 6 with the quad's own buffers, matching the six indices written by the
		// constructor.
		return new UlMesh(new UlSubset(mVertexBuffer, mIndexBuffer, 0, 6));
	}

	public UlModel createModel()
	{
		return new UlModel(new UlMesh(new UlSubset(mVertexBuffer, mIndexBuffer,
				0, 6)));
	}

	public UlModel createModel(UlObject parent)
	{
		return new UlModel(parent, new UlMesh(new UlSubset(mVertexBuffer,
				mIndexBuffer, 0, 6)));
	}

	public void setCorner(int property, int corner, UlVector2 value)
	{
		setCorner(property, corner, value.getX(), value.getY());
	}

	/**
	 * Overwrites two components of one attribute at one vertex, starting at corner times that
	 * attribute's component count. For example, texture slot 1 with 2 components and
	 * CORNER_BOTTOMRIGHT writes at offset 4. Corner codes outside 0 to 3 are ignored.
	 */
	public void setCorner(int property, int corner, float x, float y)
	{
		if ((corner >= CORNER_TOPLEFT) && (corner <= CORNER_BOTTOMLEFT))
		{
			mCornerValues[0] = x;
			mCornerValues[1] = y;
			mVertexBuffer.replaceData(property, mCornerValues, corner
					* mVertexBuffer.getComponents(property), 2);
		}
	}

	public void onContextCreated()
	{
	}

	public void onContextLost()
	{
	}
}
