package it.calleto.sound;

import android.content.Context;

import it.calleto.math.UlMath;
import it.calleto.resource.UlInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class UlSound {

	private Buffer mData = null;

	private int mChannels = 2;
	private int mBitsPerChannel = 8;
	private int mSampleRate = 44100;
	private int mDataSize = 0;
	private int mPriority = 0;

	/**
	 * Initialize with a resource id
	 * 
	 * @param context
	 *            The context
	 * @param resource
	 *            The resource id
	 */
	public UlSound(Context context, int resource) {
		this(context.getResources().openRawResource(resource));
	}

	/**
	 * Initialize with a resource name
	 * 
	 * @param context
	 *            The context
	 * @param name
	 *            The resource name
	 */
	public UlSound(Context context, String name) {
		this(context.getResources().openRawResource(
				context.getResources().getIdentifier(name, "raw", context.getPackageName())));
	}

	/**
	 * Initialize with an input stream holding WAV data. The wrapping stream is
	 * closed once decoding is over
	 * 
	 * @param inputStream
	 *            The stream to use
	 * @throws IllegalArgumentException
	 *            If the stream is malformed, truncated or not supported
	 */
	public UlSound(final InputStream inputStream) {

		UlInputStream stream = new UlInputStream(inputStream);

		try {

			try {
				if (!decodeWAVFileFormat(stream))
					throw new IllegalArgumentException("Not a WAV stream that can be decoded");
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		finally {
			try {
				stream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the priority of the sound. Integer values may be positive or
	 * negative. The given priority value will only be used for automated
	 * scheduling of sounds to tracks
	 * 
	 * @param priority
	 *            The initial priority to set
	 */
	public void setPriority(int priority) {
		mPriority = priority;
	}

	/**
	 * Retrieves the priority of the sound. The returned value only makes sense
	 * with respect to other sounds
	 * 
	 * @return The priority
	 */
	public int getPriority() {
		return mPriority;
	}

	/**
	 * Retrieves the number of channels. The return value will be either 1
	 * (mono), or 2 (stereo). Other values are not supported
	 * 
	 * @return The number of channels
	 */
	public int getChannels() {
		return mChannels;
	}

	/**
	 * Retrieves the sample rate in units per second
	 * 
	 * @return The sample rate
	 */
	public int getSampleRate() {
		return mSampleRate;
	}

	/**
	 * Retrieves the bits per channel that quantify a sample point. The value
	 * returned will be either 8 or 16
	 * 
	 * @return The resolution in bits per sample point
	 */
	public int getBitsPerChannel() {
		return mBitsPerChannel;
	}

	/**
	 * Retrieves the buffer containing the actual audio data, as a
	 * {@link ByteBuffer} instance
	 * 
	 * @return The actual audio data buffer
	 */
	public Buffer getData() {
		return mData;
	}

	/**
	 * Creates a vibration object. The duration is currently not used
	 * 
	 * @param duration
	 *            The duration for the vibration in milliseconds
	 * 
	 * @return The initialized vibration object
	 */
	public UlVibration createVibration(long duration) {

		return new UlVibration();
	}

	/**
	 * Retrieves a byte array representation of the internal buffer. Please note
	 * that due to the definition of the WAV format, for the 8 bits resolution
	 * values between 0 and 127 are negative values, while values from 128 to
	 * 255 are positive values
	 * 
	 * @return The internal buffer as a byte array
	 */
	public byte[] asByteArray() {
		return ((ByteBuffer)mData).array();
	}

	/**
	 * Retrieves a short array representation of the internal buffer
	 * 
	 * @return The internal buffer as a short array
	 */
	public short[] asShortArray() {
		ShortBuffer shorts = ((ByteBuffer) mData).duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		short[] result = new short[shorts.remaining()];
		shorts.get(result);
		return result;
	}

	/**
	 * Retrieves the data size in bytes independently of the resolution
	 * 
	 * @return The data size in bytes
	 */
	public int getSize() {
		return mDataSize;
	}

	/**
	 * Retrieves the estimated duration of the sound
	 * 
	 * @return The estimated duration
	 */
	public float getDuration() {
		return UlMath.estimatePCMDuration(mDataSize, mChannels, mSampleRate, mBitsPerChannel);
	}

	private int nextInt(long skipBytes, UlInputStream inputStream, ByteBuffer buffer)
			throws IOException {

		inputStream.skipAll(skipBytes);
		inputStream.readAll(buffer.array(), 0, 4);

		buffer.rewind();
		return buffer.getInt();
	}

	private int nextShort(long skipBytes, UlInputStream inputStream, ByteBuffer buffer)
			throws IOException {

		inputStream.skipAll(skipBytes);
		inputStream.readAll(buffer.array(), 0, 2);

		buffer.rewind();
		return buffer.getShort();
	}

	private boolean parseJunkChunk(UlInputStream inputStream, ByteBuffer buffer)
			throws IOException {

		int length = nextInt(0, inputStream, buffer);
		int skip = length + (length % 2);

		inputStream.skipAll(skip);

		return true;
	}

	private boolean parseFmtChunk(UlInputStream inputStream, ByteBuffer buffer)
			throws IOException {

		int length = nextInt(0, inputStream, buffer);
		int subChunkId = nextShort(0, inputStream, buffer);
		int channels = nextShort(0, inputStream, buffer);
		int sampleRate = nextInt(0, inputStream, buffer);
		int bitsPerSample = nextShort(6, inputStream, buffer);
		int skip = length - 16;

		inputStream.skipAll(skip);

		if (subChunkId != 1) {
			return false;
		}

		mChannels = channels;
		mBitsPerChannel = bitsPerSample;
		mSampleRate = sampleRate;

		return true;
	}

	private boolean parseDataChunk(UlInputStream inputStream, ByteBuffer buffer)
			throws IOException {

		int length = nextInt(0, inputStream, buffer);

		if (length < 0) {
			return false;
		}

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] block = new byte[Math.min(length, 64 * 1024)];
		int remaining = length;

		while (remaining > 0) {
			int count = Math.min(remaining, block.length);

			inputStream.readAll(block, 0, count);
			output.write(block, 0, count);
			remaining -= count;
		}

		byte[] data = output.toByteArray();

		mData = ByteBuffer.allocate(length).put(data);
		mData.rewind();
		mDataSize = length;

		return true;
	}

	private boolean decodeWAVFileFormat(UlInputStream inputStream) {

		final int MASK_JUNK_DONE = 1 << 0;
		final int MASK_FMT_DONE = 1 << 1;
		final int MASK_DATA_DONE = 1 << 2;
		final int MASK_ALL_DONE = (MASK_FMT_DONE | MASK_DATA_DONE);

		try {
			ByteBuffer buffer =
					(ByteBuffer.wrap(new byte[4])).order(ByteOrder.LITTLE_ENDIAN);

			final int chunkId = nextInt(0, inputStream, buffer);

			if (chunkId != makeFourCC('R', 'I', 'F', 'F')) {
				return false;
			}

			@SuppressWarnings("unused")
			final int chunkSize = nextInt(0, inputStream, buffer);

			final int subChunkId = nextInt(0, inputStream, buffer);

			if (subChunkId != makeFourCC('W', 'A', 'V', 'E')) {
				return false;
			}

			int mask = 0;

			while ((mask & MASK_ALL_DONE) != MASK_ALL_DONE) {

				int parseChunkId = nextInt(0, inputStream, buffer);

				if (parseChunkId == makeFourCC('J', 'U', 'N', 'K')) {

					if (!parseJunkChunk(inputStream, buffer)) {
						return false;
					}

					mask |= MASK_JUNK_DONE;
				} else if (parseChunkId == makeFourCC('f', 'm', 't', ' ')) {

					if (!parseFmtChunk(inputStream, buffer)) {
						return false;
					}

					mask |= MASK_FMT_DONE;
				} else if (parseChunkId == makeFourCC('d', 'a', 't', 'a')) {

					if (!parseDataChunk(inputStream, buffer)) {
						return false;
					}

					mask |= MASK_DATA_DONE;
				} else {
					if (!parseJunkChunk(inputStream, buffer)) {
						return false;
					}
				}
			}

			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}

		return false;
	}

	private int makeFourCC(char a, char b, char c, char d) {

		return ((a & 0xFF) | ((b & 0xFF) << 8) | ((c & 0xFF) << 16) | ((d & 0xFF) << 24));
	}
}
