/*
 * Keeps one direct NIO buffer per vertex attribute, so each attribute is stored in its own array
 * rather than interleaved. Fields are indexed 0 to 10. Static tables give each field's bytes per
 * vertex, component count, and whether it takes float or byte data. fillData() must allocate a
 * field's buffer before replaceData() can overwrite part of it. Callers read the buffer with
 * getData(), along with getStride() and getComponents().
 */
package it.calleto.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class UlVertexBuffer {

	private static final int SIZE_OF_FLOAT						= 4;
	private static final int SIZE_OF_BYTE						= 1;
	private static final int VERTEX_ELEMENT_BASE				= 0;
	private static final int VERTEX_ELEMENT_COUNT				= 11;
	
	public  static final int VERTEX_MODULE_SKINNING				= 2;
	public  static final int VERTEX_MODULE_TANGENT_SPACE		= 1;
	
	public  static final int VERTEX_FIELD_POSITION				= VERTEX_ELEMENT_BASE + 0;
	public  static final int VERTEX_FIELD_TEXCOORD0				= VERTEX_ELEMENT_BASE + 1;
	public	static final int VERTEX_FIELD_TEXCOORD1				= VERTEX_ELEMENT_BASE + 2;
	public	static final int VERTEX_FIELD_TEXCOORD2				= VERTEX_ELEMENT_BASE + 3;
	public	static final int VERTEX_FIELD_TEXCOORD3				= VERTEX_ELEMENT_BASE + 4;
	public	static final int VERTEX_FIELD_NORMAL				= VERTEX_ELEMENT_BASE + 5;
	public	static final int VERTEX_FIELD_TANGENT				= VERTEX_ELEMENT_BASE + 6;
	public	static final int VERTEX_FIELD_BITANGENT				= VERTEX_ELEMENT_BASE + 7;
	public	static final int VERTEX_FIELD_BONES					= VERTEX_ELEMENT_BASE + 8;
	public	static final int VERTEX_FIELD_WEIGHTS				= VERTEX_ELEMENT_BASE + 9;
	public	static final int VERTEX_FIELD_OFFSET				= VERTEX_ELEMENT_BASE + 10;
	
	/**
	 * Bytes per vertex for each field, equal to components times element size: NORMAL is 3 floats
	 * x 4 = 12, and BONES is 3 bytes x 1 = 3.
	 */
	private static final int mStride[]							= new int[ ] { 12, 	//	POSITION
																			    8,  //	TEXCOORD0
																			    8,  //	TEXCOORD1
																			    8,  //	TEXCOORD2
																			    8,  //	TEXCOORD3
																			   12,  //	NORMAL
																			   12,  //	TANGENT
																			   12,  //	BITANGENT
																			    3,  //	BONES
																			   16,  //	WEIGHTS
																			   12   //	OFFSET
																			  };
	private static final int mComponents[]						= new int[ ] {  3,  //	POSITION
																				2,  //	TEXCOORD0
																				2,  //	TEXCOORD1
																				2,  //	TEXCOORD2
																				2,  //	TEXCOORD3
																				3,  //	NORMAL
																				3,	//	TANGENT
																				3,	//	BITANGENT
																				3,	//	BONES
																				4,  //	WEIGHTS
																				3   //	OFFSET
																			  };
	/**
	 * Each field accepts exactly one of the two array types. BONES is the only byte field, so
	 * float overloads ignore it and byte overloads ignore every other field.
	 */
	private static final boolean mIsFloat[]						= new boolean[ ] {  true,	//	POSITION
																					true,	//	TEXCOORD0
																					true,	//	TEXCOORD1
																					true,	//	TEXCOORD2
																					true,	//	TEXCOORD3
																					true,	//	NORMAL
																					true,	//	TANGENT
																					true,	//	BITANGENT
																					false,	//	BONES
																					true,	//	WEIGHTS
																					true	//	OFFSET
																			  	  };
																			  
	private static final boolean mIsByte[]						= new boolean[ ] {  false,	//	POSITION
																					false,	//	TEXCOORD0
																					false,	//	TEXCOORD1
																					false,	//	TEXCOORD2
																					false,	//	TEXCOORD3
																					false,	//	NORMAL
																					false,	//	TANGENT
																					false,	//	BITANGENT
																					true,	//	BONES
																					false,	//	WEIGHTS
																					false	//	OFFSET
																			  	  };
	
	/**
	 * Null entries mean the field has no data; getData() returns null for them.
	 */
	private Buffer mData[]										= new Buffer[VERTEX_ELEMENT_COUNT];

	
	public UlVertexBuffer() {
		
	}
	
	/**
	 * Writes length values from the start of newData into the existing buffer, beginning at
	 * offset. Both are counted in floats, not bytes. Calls with an invalid field or an
	 * out-of-range length do nothing. The field must already have been allocated by fillData(),
	 * since a null buffer throws here.
	 */
	public void replaceData(int field, float newData[], int offset, int length) {
		if( field < VERTEX_ELEMENT_COUNT && field >= 0 && mIsFloat[field] && newData != null ) {
			FloatBuffer buffer = (FloatBuffer) mData[field];
			
			if( offset + length <= buffer.capacity() ) {
				buffer.position(offset);
				buffer.put(newData, 0, length).position(0);
			}
		}
	}
	
	public void replaceData(int field, byte newData[], int offset, int length) {
		if( field < VERTEX_ELEMENT_COUNT && field >= 0 && mIsByte[field] && newData != null ) {
			ByteBuffer buffer = (ByteBuffer) mData[field];
			
			if( offset + length <= buffer.capacity() ) {
				buffer.position(offset);
				buffer.put(newData, 0, length).position(0);
			}
		}
	}
	
	/**
	 * These shortcuts read newData.length, so unlike the four-argument forms they throw on a null
	 * array.
	 */
	public void replaceData(int field, float newData[]) {
		replaceData(field, newData, 0, newData.length);
	}
	
	public void replaceData(int field, byte newData[]) {
		replaceData(field, newData, 0, newData.length);
	}
	
	/**
	 * Replaces the field with a new buffer sized exactly to length, which discards any earlier
	 * buffer. A null array clears the field instead.
	 */
	public void fillData(int field, float data[], int offset, int length) {
		if( field < VERTEX_ELEMENT_COUNT && field >= 0 && mIsFloat[field] ) {
			if( data != null ) {
				// Native byte order is needed because GL reads the floats straight from memory.
				// For example, length 6 allocates 24 bytes.
				FloatBuffer buffer = ByteBuffer.allocateDirect(length * SIZE_OF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
				mData[field] = buffer.put(data, offset, length).position(0);
			} else {
				mData[field] = null;
			}
		}
	}
	
	public void fillData(int field, byte data[], int offset, int length) {
		if( field < VERTEX_ELEMENT_COUNT && field >= 0 && mIsByte[field] ) {
			if( data != null ) {
				ByteBuffer buffer = ByteBuffer.allocateDirect(length * SIZE_OF_BYTE);
				mData[field] = buffer.put(data, offset, length).position(0);
			} else {
				mData[field] = null;
			}
		}
	}
	
	public void fillData(int field, float data[]) {
		fillData(field, data, 0, data.length);
	}
	
	public void fillData(int field, byte data[]) {
		fillData(field, data, 0, data.length);
	}
	
	/**
	 * Rewinds to position 0 before returning, since replaceData() and other readers can move the
	 * position.
	 */
	public Buffer getData(int field) {
		if( field < VERTEX_ELEMENT_COUNT && field >= 0 && mData[field] != null ) {
			return mData[field].position(0);
		}
		return null;
	}
	
	/**
	 * Invalid field indices give 0 here and in getComponents().
	 */
	public int getStride(int field) {
		if( field < VERTEX_ELEMENT_COUNT && field >= 0 ) {
			return mStride[field];
		}
		return 0;
	}
	
	public int getComponents(int field) {
		if( field < VERTEX_ELEMENT_COUNT && field >= 0 ) {
			return mComponents[field];
		}
		return 0;
	}
}
