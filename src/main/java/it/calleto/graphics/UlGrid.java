/*
 * Builds a flat grid mesh of rows by columns vertices in the xy plane, centred on the origin and
 * facing +z. It fills vertex streams for position, two texture coordinate sets and normals, plus a
 * triangle-list index buffer. The per-vertex setters later overwrite single entries in those
 * streams, using offset() for the row-major location and a shared scratch array for the values.
 * Meshes and models are built from the grid's own buffers.
 */
package it.calleto.graphics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;

public class UlGrid extends UlObject {
	private int mRows = 2;
	private int mColumns = 2;
	private UlSize mSize = new UlSize();
	private UlMaterial mMaterial = null;
	protected UlIndexBuffer mIndexBuffer = new UlIndexBuffer();
	protected UlVertexBuffer mVertexBuffer = new UlVertexBuffer();
	
	public UlGrid(int rows, int columns) {
		this((UlObject)null, rows, columns);
	}
	
	public UlGrid(UlSize size, int rows, int columns) {
		this(null, size, rows, columns);
	}
	
	public UlGrid(float w, float h, int rows, int columns) {
		this(null, w, h, rows, columns);
	}
	
	public UlGrid(UlObject parent, int rows, int columns) {
		// Without a size, the grid spans 1 by 1 units.
		this(parent, 1, 1, rows, columns);
	}
	
	public UlGrid(UlObject parent, UlSize size, int rows, int columns) {
		this(parent, size.getWidth(), size.getHeight(), rows, columns);
	}
	
	public UlGrid(UlObject parent, float w, float h, int rows, int columns) {
		super(UlContext.GRAPHICS, parent);
		
		// make sure we have at least a 2x2 grid
		int r = UlMath.max(rows, 2);
		int c = UlMath.max(columns, 2);
		
		float halfWidth = 0.5f * w;
		float halfHeight = 0.5f * h;
		
		// Spacing as a fraction of the full extent. With c = 3, stepX = 0.5, so for w = 2 the x
		// positions are -1, 0 and 1, and the u coordinates are 0, 0.5 and 1.
		float stepX = 1.0f / (c - 1);
		float stepY = 1.0f / (r - 1);
		
		float[] vertices = new float[r*c*3];
		float[] texCoords = new float[r*c*2];
		float[] normals = new float[r*c*3];
		
		// Six indices per cell; a 3x3 grid has 4 cells and 24 indices. Indices are stored as
		// short, so the last vertex index r*c - 1 must fit in 32767.
		short[] indices = new short[(r-1)*(c-1)*6];
		
		// Must be set before the loops below, because offset() reads mColumns.
		mRows = r;
		mColumns = c;
		
		// generate an xy-aligned grid centred on the origin, with z = 0
		for(int i = 0; i < r; i++) {
			for(int j = 0; j < c; j++) {
				int o = offset(i, j, 3);
				vertices[o + 0] = -halfWidth + w * stepX * j;
				vertices[o + 1] = -halfHeight + h * stepY * i;
				vertices[o + 2] = 0;
				
				normals[o + 0] = 0;
				normals[o + 1] = 0;
				normals[o + 2] = 1;
				
				o = offset(i, j, 2);
				texCoords[o + 0] = stepX * j;
				texCoords[o + 1] = stepY * i;
			}
		}
		
		// build the indices as GL_TRIANGLES
		int k = 0;
		for(int i = 0; i < (r - 1); i++) {
			for(int j = 0; j < (c - 1); j++) {
				// Each cell becomes two triangles, (i+1,j)(i,j)(i,j+1) and
				// (i+1,j)(i,j+1)(i+1,j+1). For a 2x2 grid this gives 2,0,1 and 2,1,3.
				indices[k++] = (short)offset(i + 1, j, 1);
				indices[k++] = (short)offset(i, j, 1);
				indices[k++] = (short)offset(i, j + 1, 1);
				indices[k++] = (short)offset(i + 1, j, 1);
				indices[k++] = (short)offset(i, j + 1, 1);
				indices[k++] = (short)offset(i + 1, j + 1, 1);
			}
		}
		
		mSize.set(w, h);
		// streams: 0 = position, 1 = texcoord 0, 2 = texcoord 1, 5 = normal
		mVertexBuffer.fillData(0, vertices);
		mVertexBuffer.fillData(1, texCoords);
		// Both texture coordinate sets start with the same values; setTexCoord1 changes only the
		// second.
		mVertexBuffer.fillData(2, texCoords);
		mVertexBuffer.fillData(5, normals);
		mIndexBuffer.fillData(indices);
	}
	
	public float getWidth() {
		return mSize.getWidth();
	}
	
	public float getHeight() {
		return mSize.getHeight();
	}
	
	public int getRows() {
		return mRows;
	}
	
	public int getColumns() {
		return mColumns;
	}
	
	public void setMaterial(UlMaterial material) {
		mMaterial = material;
	}
	
	public UlMaterial getMaterial() {
		return mMaterial;
	}
	
	public UlIndexBuffer getIndexBuffer() {
		return mIndexBuffer;
	}
	
	public UlVertexBuffer getVertexBuffer() {
		return mVertexBuffer;
	}
	
	public UlMesh getMesh() {
		// The subset covers every index currently in use, from 0 to the index buffer's size.
		return new UlMesh(new UlSubset(mVertexBuffer, mIndexBuffer, 0, mIndexBuffer.getSize()));
	}
	
	public UlModel createModel() {
		return new UlModel(new UlMesh(new UlSubset(mVertexBuffer, mIndexBuffer, 0, mIndexBuffer.getSize())));
	}
	
	public UlModel createModel(UlObject parent) {
		return new UlModel(parent, new UlMesh(new UlSubset(mVertexBuffer, mIndexBuffer, 0, mIndexBuffer.getSize())));
	}
	
	public void setPosition(int i, int j, float x, float y, float z) {
		mVertexBuffer.replaceData(0, set(x,y,z), offset(i,j,3), 3);
	}
	
	public void setPosition(int i, int j, float x, float y) {
		// Stream 0 holds three floats per vertex, so this overwrites only x and y and leaves z as
		// it was.
		mVertexBuffer.replaceData(0, set(x,y), offset(i,j,3), 2);
	}
	
	public void setTexCoord(int i, int j, float x, float y) {
		mVertexBuffer.replaceData(1, set(x,y), offset(i,j,2), 2);
	}
	
	public void setTexCoord0(int i, int j, float x, float y) {
		mVertexBuffer.replaceData(1, set(x,y), offset(i,j,2), 2);
	}
	
	public void setTexCoord1(int i, int j, float x, float y) {
		mVertexBuffer.replaceData(2, set(x,y), offset(i,j,2), 2);
	}
	
	public void setNormal(int i, int j, float x, float y, float z) {
		mVertexBuffer.replaceData(5, set(x,y,z), offset(i,j,3), 3);
	}
	
	public void setPosition(int i, int j, UlVector3 position) {
		mVertexBuffer.replaceData(0, position.toArray(), offset(i,j,3), 3);
	}
	
	public void setPosition(int i, int j, UlVector2 position) {
		mVertexBuffer.replaceData(0, position.toArray(), offset(i,j,3), 2);
	}
	
	public void setTexCoord(int i, int j, UlVector2 texcoord) {
		mVertexBuffer.replaceData(1, texcoord.toArray(), offset(i,j,2), 2);
	}
	
	public void setTexCoord0(int i, int j, UlVector2 texcoord) {
		mVertexBuffer.replaceData(1, texcoord.toArray(), offset(i,j,2), 2);
	}
	
	public void setTexCoord1(int i, int j, UlVector2 texcoord) {
		mVertexBuffer.replaceData(2, texcoord.toArray(), offset(i,j,2), 2);
	}
	
	public void setNormal(int i, int j, UlVector3 normal) {
		mVertexBuffer.replaceData(5, normal.toArray(), offset(i,j,3), 3);
	}
	
	/**
	 * Row-major vertex index times stride s. With 3 columns, vertex (1, 2) with s = 3 starts at
	 * (1*3 + 2)*3 = 15.
	 */
	private int offset(int i, int j, int s) {
		return (i*mColumns + j)*s;
	}
	
	// temp array
	private float[] tv = new float[3];
	
	// temp
	private float[] set(float x, float y) {
		tv[0] = x; tv[1] = y;
		return tv;
	}
	
	// temp
	private float[] set(float x, float y, float z) {
		tv[0] = x; tv[1] = y; tv[2] = z;
		return tv;
	}

	@Override
	public void onContextCreated() {
		
	}

	@Override
	public void onContextLost() {
		
	}
}
