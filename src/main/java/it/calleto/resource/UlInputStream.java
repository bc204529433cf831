/*
 * Wraps an input stream, spots gzip data from its first two bytes, and decompresses it
 * transparently. It adds helpers that read exact byte counts and decode fixed-size numbers in a
 * chosen byte order. The standard InputStream calls delegate to the wrapped buffered stream. If
 * the input is null, or probing it throws, the wrapped stream stays null, and then every delegated
 * call throws NullPointerException.
 */
package it.calleto.resource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;

public class UlInputStream extends InputStream {
	private InputStream mStream = null;
	/**
	 * A single 8-byte scratch buffer shared by readLong, readInt, readShort, readChar and
	 * readByte, so concurrent reads on one instance would clash.
	 */
	private ByteBuffer mBuffer = ByteBuffer.wrap(new byte[8]);

	public UlInputStream(InputStream stream) {
		if (stream != null) {
			final ByteBuffer buffer = ByteBuffer.wrap(new byte[10]).order(ByteOrder.LITTLE_ENDIAN);
			try {
				if (!stream.markSupported())
					stream = new BufferedInputStream(stream);
				// Mark and reset keep the probed bytes unconsumed; the 10-byte probe fits within
				// the 64-byte mark limit.
				stream.mark(64);
				stream.read(buffer.array());
				stream.reset();
				// The first two bytes are read little-endian and masked to an unsigned value to
				// match how GZIPInputStream.GZIP_MAGIC is defined.
				final int signature = buffer.getShort() & 0xffff;
	        	if (signature == GZIPInputStream.GZIP_MAGIC)
	        		mStream = new BufferedInputStream(new GZIPInputStream(stream));        		
	        	else	        		
	        		mStream = new BufferedInputStream(stream);
			} catch (IOException e) {
				mStream = null;				
			}
		}
	}
	
	@Override
	public int available() throws IOException {
		return mStream.available();
	}

	@Override
	public void close() throws IOException {
		mStream.close();
	}

	@Override
	public void mark(int readLimit) {
		mStream.mark(readLimit);
	}

	@Override
	public boolean markSupported() {
		return mStream.markSupported();
	}

	@Override
	public int read() throws IOException {
		return mStream.read();
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return mStream.read(buffer);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		return mStream.read(buffer, byteOffset, byteCount);
	}

	@Override
	public synchronized void reset() throws IOException {
		mStream.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return mStream.skip(byteCount);
	}
	
	/**
	 * Loops because a single read may return fewer bytes than asked for; reaching end of stream
	 * before byteCount bytes throws IOException.
	 */
	public void readAll(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int totalRead = 0;
		do {
			final int bytesRead = read(buffer, byteOffset + totalRead, byteCount - totalRead);
			if (bytesRead < 0)
				throw new IOException();
			totalRead += bytesRead;
		} while (totalRead < byteCount);
	}
	
	public void readAll(byte[] buffer) throws IOException {
		readAll(buffer, 0, buffer.length);
	}
	
	public void skipAll(long byteCount) throws IOException {
		long totalSkipped = 0;
		while (totalSkipped < byteCount) {
			// Skip may return 0 before end of stream, so one byte is read instead, both to make
			// progress and to detect the end.
			final long skipped = skip(byteCount - totalSkipped);
			if (skipped > 0)
				totalSkipped += skipped;
			else if (read() < 0)
				throw new IOException();
			else
				totalSkipped++;
		}
	}
	
	public long readLong(ByteOrder order) throws IOException {
		long value = 0;
		// Bytes 01 00 00 00 read through readInt(LITTLE_ENDIAN) give 1, while BIG_ENDIAN gives
		// 16777216.
		readAll(mBuffer.array(), 0, 8);
		// Rewind is needed because the previous get moved the buffer position forward.
		mBuffer.rewind();
		value = mBuffer.order(order).getLong();
		return value;
	}
	
	public long readLong() throws IOException {
		// The default is the platform's native order, not the big-endian default of ByteBuffer.
		return readLong(ByteOrder.nativeOrder());
	}
	
	public int readInt(ByteOrder order) throws IOException {
		int value = 0;
		readAll(mBuffer.array(), 0, 4);
		mBuffer.rewind();
		value = mBuffer.order(order).getInt();
		return value;
	}
	
	public int readInt() throws IOException {
		return readInt(ByteOrder.nativeOrder());
	}
	
	public short readShort(ByteOrder order) throws IOException {
		short value = 0;
		readAll(mBuffer.array(), 0, 2);
		mBuffer.rewind();
		value = mBuffer.order(order).getShort();
		return value;
	}
	
	public short readShort() throws IOException {
		return readShort(ByteOrder.nativeOrder());
	}
	
	public char readChar(ByteOrder order) throws IOException {
		char value = '\0';
		readAll(mBuffer.array(), 0, 2);
		mBuffer.rewind();
		value = mBuffer.order(order).getChar();
		return value;
	}
	
	public char readChar() throws IOException {
		return readChar(ByteOrder.nativeOrder());
	}
	
	public byte readByte() throws IOException {
		byte value = 0;
		readAll(mBuffer.array(), 0, 1);
		mBuffer.rewind();
		value = mBuffer.get();
		return value;
	}
	
	/**
	 * Each byte becomes one char, so multi-byte encodings are not decoded. A CR anywhere is
	 * dropped and an LF ends the line. Any IOException, end of stream included, returns the
	 * partial line, or null if nothing was read.
	 */
	public String readLine() throws IOException {
		final StringBuilder lineBuffer = new StringBuilder();
		try {
			char c;
			do {
				c = (char) readByte();
				if (c != '\r' && c != '\n')
					lineBuffer.append(c);
			} while (c != '\n');
			return lineBuffer.toString();
		} catch (IOException e) {
			if (lineBuffer.length() > 0)
				return lineBuffer.toString();
		}
		return null;
	}
}
