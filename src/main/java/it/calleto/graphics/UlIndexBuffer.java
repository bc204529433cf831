/*
 * Holds vertex indices in a direct, native-order ShortBuffer. fillData allocates a new buffer
 * sized to the data. replaceData overwrites entries within the existing capacity. mSize counts the
 * indices in use. mIndices starts null, so fillData has to run before any other method.
 */
package it.calleto.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class UlIndexBuffer {
	public static final int TOPOLOGY_UNDEFINED = 0;
	public static final int TOPOLOGY_TRIANGLE_LIST = 3;
	
	private final static int SIZE_OF_SHORT = 2;
	
	private ShortBuffer mIndices = null;
	private int mSize = 0;
	
	public UlIndexBuffer() {
		
	}
	
	public void replaceData(short[] data, int offset, int length) {
		// Writes that would go past the capacity are silently ignored, and the position is reset
		// to 0 afterwards.
		if((offset + length) <= mIndices.capacity()) {
			mIndices.position(offset);
			mIndices.put(data, 0, length).position(0);
		}
	}
	
	public void replaceData(short[] data) {
		replaceData(data, 0, data.length);
	}
	
	public void fillData(short[] data) {
		fillData(data, 0, data.length);
	}
	
	public void fillData(short[] data, int offset, int length) {
		// Each fill allocates a buffer exactly length shorts long, so capacity equals the last
		// filled length.
		mIndices = ByteBuffer.allocateDirect(length * SIZE_OF_SHORT)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndices.put(data, offset, length).position(0);
		mSize = length;
	}
	
	public Buffer getData() {
		return mIndices.position(0);
	}
	
	public Buffer getData(int offset) {
		return mIndices.position(offset);
	}
	
	public int getCapacity() {
		return mIndices.capacity();
	}
	
	public void setSize(int size) {
		// Accepts only sizes from 0 to capacity - 1; other values leave the size unchanged.
		if(size >= 0 && size < mIndices.capacity()) {
			mSize = size;
		}
	}
	
	public int getSize() {
		return mSize;
	}
}
