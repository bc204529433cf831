/*
 * Loads an image into memory as one or more pixel buffers and uploads them to an OpenGL ES 2D
 * texture. The stream constructor tries three decoders in turn: the PKM decoder, then the KTX
 * decoder, then Android's bitmap decoder, rewinding the stream before each. Each decoder fills the
 * same shared fields: width, height, a format code, a compressed flag and one buffer per mipmap
 * level. initialize() then reads those fields on the GL thread to create and fill the texture.
 * recycle() drops the CPU-side buffers and blocks any later initialize(); delete() frees only the
 * GL texture.
 */
package it.calleto.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLES30;

import it.calleto.resource.UlInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UlTexture implements UlGraphicResource{
	
	public static final int WRAP_MODE_CLAMP_TO_EDGE		= 0; // clamp-to-edge (clamps the texture coordinates in the range [1/(2N), 1-1/(2N)] where N is the size of the texture in the direction of clamping)
	public static final int WRAP_MODE_REPEAT			= 1; // repeat (the integer part of the texture coordinate is ignored and a repeating pattern is formed only using the fractional part) (input image size need to be power of two)
	public static final int WRAP_MODE_MIRRORED_REPEAT	= 2; // mirrored-repeat (the texture coordinate is set to the fractional part if the integer part of coord is even; if the integer part of coord is odd, then the texture coordinate is set to 1 - fractional part of coord) (input image size need to be power of two)
	
	private boolean		mInitialized		= false;
	private boolean		mRecycled			= false;
	
	/**
	 * Holds the single GL texture name; 0 means no texture exists, either before initialize()
	 * succeeds or after delete().
	 */
	protected int		mTextures[]			= new int[1]; 
	/**
	 * One direct buffer per mipmap level, with level 0 first. Null means there is no pixel data,
	 * and initialize() then allocates empty RGBA storage of mWidth x mHeight instead.
	 */
	protected ByteBuffer mMipmaps[]			= null;
	protected boolean	mIsCompressed		= false;
	/**
	 * Internal format code that initialize() turns into GL upload parameters: 1 is alpha, 2 is
	 * RGB565, 3 and 4 are RGBA bytes, and 100 to 103 are ETC1, ETC2 RGB, ETC2 RGBA and ETC2
	 * punch-through alpha.
	 */
	protected int		mFormat				= 0;
	protected int		mWidth				= 0;
	protected int		mHeight				= 0;
	
	
	
	public UlTexture(Context context, int resourceId) {
		this(context.getResources().openRawResource(resourceId));
	}
	
	/**
	 * Looks up the name among the app's "raw" resources. An unknown name gives id 0, and Android's
	 * openRawResource then throws Resources.NotFoundException.
	 */
	public UlTexture(Context context, String resourceName) {
		this(context.getResources().openRawResource(context.getResources().getIdentifier(resourceName, "raw", context.getPackageName())));
	}
	
	public UlTexture(InputStream stream) {
		
		UlInputStream bufferedStream = new UlInputStream(stream);
		
		try {
			// Each decoder returns to this mark after a failed attempt, so all three read from the
			// first byte. Only a few header bytes are read before a decoder gives up, well within
			// the 1024-byte limit.
			bufferedStream.mark(1024);
			bufferedStream.reset();
			
			boolean result = decodePKMFileFormat(bufferedStream);
			
			if( result == false ) {
				bufferedStream.reset();
				result = decodeKTXFileFormat(bufferedStream);
			}
			
			if( result == false ) {
				bufferedStream.reset();
				// The bitmap decoder's result is not checked. If it fails, mMipmaps stays null and
				// initialize() allocates an empty texture of whatever size is set, which is 0x0
				// when no decoder set a size.
				decodeBitmapFileFormat(bufferedStream);
			}
				
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bufferedStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Creates a texture with no pixel data. initialize() allocates uninitialised RGBA storage of
	 * this size, for example so it can be used as a render target.
	 */
	public UlTexture(int width, int height) {
		mWidth  = width;
		mHeight = height;
	}
	
	/**
	 * Needs a current GL context. It returns false after recycle() or if glGenTextures gives name
	 * 0, and true once the texture is filled. Each call generates a new name and overwrites
	 * mTextures[0], so call delete() before calling it again.
	 */
	public boolean initialize() {
		if( isRecycled() )
			return false;
		
		GLES20.glGenTextures(1, mTextures, 0);
		
		if( mTextures[0] == 0 ) {
			return mInitialized;
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
		
		if( mMipmaps != null ) {
			
			// Trilinear minification is used when mipmaps exist or glGenerateMipmap will create
			// them below. A single compressed level cannot have mipmaps generated, so it falls
			// back to nearest.
			if( (mIsCompressed && mMipmaps.length > 1) || !mIsCompressed ) {
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			} else {
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			}
			
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			
			// Each loop pass uploads level i and then halves both sides, flooring at 1. For
			// example, 100x40 gives 50x20, 25x10, 12x5, 6x2, 3x1, then 1x1.
			int width  = mWidth;
			int height = mHeight;
			for( int i=0; i<mMipmaps.length; i++ ) {
				
				switch( mFormat ) {
				case 2:
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, i, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, mMipmaps[i]);
					break;
				case 1:
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, i, GLES20.GL_ALPHA, width, height, 0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, mMipmaps[i]);
					break;
				case 4:
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, i, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mMipmaps[i]);
					break;
				case 3:
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, i, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mMipmaps[i]);
					break;
				// For compressed data the byte count passed to GL is the buffer's whole capacity,
				// which each decoder sizes exactly to the data it read for that level.
				case 100: GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, i, ETC1.ETC1_RGB8_OES, width, height, 0, mMipmaps[i].capacity(), mMipmaps[i]); break;
				case 101: GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, i, GLES30.GL_COMPRESSED_RGB8_ETC2, width, height, 0, mMipmaps[i].capacity(), mMipmaps[i]); break;
				case 102: GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, i, GLES30.GL_COMPRESSED_RGBA8_ETC2_EAC, width, height, 0, mMipmaps[i].capacity(), mMipmaps[i]); break;
				case 103: GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, i, GLES30.GL_COMPRESSED_RGB8_PUNCHTHROUGH_ALPHA1_ETC2, width, height, 0, mMipmaps[i].capacity(), mMipmaps[i]); break;
				default: break;
				}
				
				width  >>= 1;
				height >>= 1;
				if( width == 0 ) {
					width = 1;
				}
				if( height  == 0 ) {
					height = 1;
				}
			}
			
			// Only uncompressed textures with a single level get a mipmap chain built on the GPU,
			// so they match the trilinear filter set above.
			if( mIsCompressed == false && mMipmaps.length == 1 ) {
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			}
			
		} else {
			
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
		mInitialized = true;
		
		return mInitialized;
	}
	
	/**
	 * Leaves mMipmaps and the recycled flag as they are, so the texture can be rebuilt with
	 * initialize() if recycle() has not been called.
	 */
	public void delete() {
		GLES20.glDeleteTextures(1, mTextures, 0);
		mTextures[0] = 0;
		mInitialized = false;
	}

	public boolean isInitialized() {
		return mInitialized;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * Uses float division: a height of 0 gives Infinity, or NaN when the width is also 0.
	 */
	public float getAspectRatio() {
		return (float) mWidth / (float) mHeight;
	}
	
	public int getFormat() {
		return mFormat;
	}
	
	public boolean isCompressed() {
		return mIsCompressed;
	}
	
	/**
	 * Binds this texture to change its wrap modes, then leaves GL_TEXTURE_2D bound to 0. Codes
	 * outside the three constants map to clamp-to-edge.
	 */
	public void setWrappingMode(int wrappingModeX, int wrappingModeY) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, convertWrapMode(wrappingModeX));
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, convertWrapMode(wrappingModeY));
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
	
	public int getResourcesId() {
		return mTextures[0];
	}
	
	/**
	 * Frees only the CPU copies. Any GL texture that already exists stays valid until delete().
	 */
	public void recycle() {
		mMipmaps = null;
		mRecycled = true;
	}
	
	public boolean isRecycled() {
		return mRecycled;
	}
	
	
	/* private */
	
	private boolean decodePKMFileFormat(UlInputStream stream) {
		// Returns false when the first four bytes don't match the identifier, and the constructor
		// then rewinds. A match consumes a fixed 12-byte big-endian header followed by a single
		// ETC level.
		boolean result = false;
		
		byte fileIdentifier[]  = {0x50, 0x4B, 0x4D, 0x20};
		byte bytesIdentifier[] = new byte[4];
		
		try {
			
			stream.readAll(bytesIdentifier);
			
			if( Arrays.equals(bytesIdentifier, fileIdentifier) ) {
				
				byte header[] = new byte[12];
				stream.readAll(header);
				
				ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
				
				char v01 = (char) buffer.get();
				char v02 = (char) buffer.get();
				short format  = buffer.getShort();
				short extendedWidth  = buffer.getShort();
				short extendedHeight = buffer.getShort();
				short texWidth  = buffer.getShort();
				short texHeight = buffer.getShort();
				
				// Only a header whose version characters are '2','0' has its format field read.
				// Any other version, and any unknown format value, is treated as ETC1 (code 100).
				if( v01 == '2' && v02 == '0' ) {
					switch( format ) {
					case 0: mFormat = 100; mIsCompressed = true; break;
					case 1: mFormat = 101; mIsCompressed = true; break;
					case 3: mFormat = 102; mIsCompressed = true; break;
					case 4: mFormat = 103; mIsCompressed = true; break;
					default: mFormat = 100; mIsCompressed = true; break;
					}
				} else {
					mFormat = 100;
					mIsCompressed = true;
				}
				
				// The size reported is the visible texture size, while the data length below is
				// based on the padded size. The values are signed shorts, so sides above 32767
				// would come out negative.
				mWidth  = texWidth;
				mHeight = texHeight;
				
				// 4 bits per pixel over the padded size
				int dataSize = extendedWidth * extendedHeight >> 1;
				
				// Because multiplication binds tighter than the shift, dataSize is (w*h)/2; for
				// example, 64x32 padded gives 1024 bytes.
				byte dataBuffer[] = new byte[dataSize];
				stream.readAll(dataBuffer);
				mMipmaps = new ByteBuffer[1];
				mMipmaps[0] = ByteBuffer.allocateDirect(dataSize);
				mMipmaps[0].put(dataBuffer).position(0);
				
				
				result = true;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Reads a 64-byte header (the 12-byte identifier plus 13 ints), skips the key-value metadata,
	 * then reads each mipmap level as a 4-byte size followed by that many bytes.
	 */
	private boolean decodeKTXFileFormat(UlInputStream stream) {
		boolean result = false;
		
		byte fileIdentifier[]  = {-85, 75, 84, 88, 32, 49, 49, -69, 13, 10, 26, 10}; 
		byte bytesIdentifier[] = new byte[fileIdentifier.length];
		
		try {
			stream.readAll(bytesIdentifier);
			
			if( Arrays.equals(bytesIdentifier, fileIdentifier) ) {
				
				byte headerBlock[] = new byte[64 - fileIdentifier.length];
				stream.readAll(headerBlock);
				
				ByteOrder endianess = ByteOrder.BIG_ENDIAN;
				ByteBuffer buffer   = ByteBuffer.wrap(headerBlock).order(endianess);
				
				int endiannessTest = buffer.getInt();
				
				// the marker 0x04030201 reads reversed when the file is little-endian
				if( endiannessTest == 0x01020304 ) {
					endianess = ByteOrder.LITTLE_ENDIAN;
					buffer    = buffer.order(endianess);
				}
				
				// The header fields are read in their fixed order. Skipped fields still need their
				// getInt() calls so that the later fields line up.
				buffer.getInt(); 								//	glType
				buffer.getInt(); 								//	glTypeSize
				buffer.getInt(); 								//	glFormat
				int internalFormat 				= buffer.getInt(); //	glInternalFormat
				buffer.getInt(); 								//	glBaseInternalFormat
				int pixelWidth 					= buffer.getInt(); //	Width of texture level 0.
				int pixelHeight 				= buffer.getInt(); //	Height of texture level 0.
				buffer.getInt(); 								//	Depth of texture level 0.
				buffer.getInt(); 								//	Number of array elements.
				buffer.getInt(); 								//	Number of cubemap faces.
				int numberOfMipmapLevels 		= buffer.getInt(); //	Number of mipmaps.
				int bytesOfKeyValueData 		= buffer.getInt(); //	Number of bytes of key-value metadata.
				
				// Only the internal format decides the code. Unlisted values, including
				// uncompressed formats other than alpha and RGBA, are treated as ETC1 (code 100).
				switch( internalFormat ) {
				case GLES20.GL_ALPHA:               mFormat = 1; mIsCompressed = false; break;
				case GLES20.GL_RGBA:                mFormat = 3; mIsCompressed = false; break; 
				case GLES30.GL_COMPRESSED_RGB8_ETC2: mFormat = 101; mIsCompressed = true; break;
				case GLES30.GL_COMPRESSED_RGB8_PUNCHTHROUGH_ALPHA1_ETC2: mFormat = 103; mIsCompressed = true; break;
				case GLES30.GL_COMPRESSED_RGBA8_ETC2_EAC: mFormat = 102; mIsCompressed = true; break;
				default:	mFormat = 100; mIsCompressed = true; break;
				}
				
				mWidth  = pixelWidth;
				mHeight = pixelHeight;
				
				// A level count of 0 gives an empty array, so initialize() uploads nothing and
				// sets a nearest filter.
				mMipmaps = new ByteBuffer[numberOfMipmapLevels];
				
				stream.skipAll(bytesOfKeyValueData);
				
				for( int level = 0; level < numberOfMipmapLevels; level++ ) {
					
					byte bufferImageSize[] = new byte[4];
					stream.readAll(bufferImageSize);
					// The per-level size uses the same byte order as the header, as found by the
					// marker test.
					int imageSize = ByteBuffer.wrap(bufferImageSize).order(endianess).getInt();
					
					byte bufferImageData[] = new byte[imageSize];
					stream.readAll(bufferImageData);
					
					mMipmaps[level] = ByteBuffer.allocateDirect(imageSize);
					mMipmaps[level].put(bufferImageData).position(0);
				}
				
				result = true;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// These failures, such as an allocation for a huge imageSize, make the method return
			// false, so the constructor falls through to the bitmap decoder. Any fields already
			// set stay set.
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return result;
	}
	

	/**
	 * Decodes with BitmapFactory and returns false if the stream is not a decodable image. On
	 * success it stores a single RGBA8 level (code 3).
	 */
	private boolean decodeBitmapFileFormat(UlInputStream stream) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

		Bitmap result = BitmapFactory.decodeStream(stream, null, options);
		if( result == null ) {
			return false;
		}

		mWidth  = result.getWidth();
		mHeight = result.getHeight();
		
		int[] pixels = new int[mWidth * mHeight];
		result.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		// Android pixels are ints of the form 0xAARRGGBB. Swapping the red and blue bytes gives
		// 0xAABBGGRR; for example, 0xFF112233 becomes 0xFF332211.
		for( int i=0; i<pixels.length; i++ ) {
			int p = pixels[i];
			pixels[i] = (p & 0xFF00FF00) | ((p >> 16) & 0xFF) | ((p & 0xFF) << 16);
		}
		
		mMipmaps = new ByteBuffer[1];
		mMipmaps[0] = ByteBuffer.allocateDirect(mWidth * mHeight * 4);
		// Written little-endian, each swapped int lands in memory as the bytes R, G, B, A, which
		// is the order GL_RGBA with unsigned bytes expects.
		mMipmaps[0].order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(pixels).position(0);
		mMipmaps[0].rewind();
		mFormat = 3;
		mIsCompressed = false;
		
		return true;
	}
	
	private int convertWrapMode(int wrappingMode) {
		switch( wrappingMode ) {
		case WRAP_MODE_CLAMP_TO_EDGE:		return GLES20.GL_CLAMP_TO_EDGE;
		case WRAP_MODE_REPEAT:				return GLES20.GL_REPEAT;
		case WRAP_MODE_MIRRORED_REPEAT:		return GLES20.GL_MIRRORED_REPEAT;
		}
		return GLES20.GL_CLAMP_TO_EDGE;
	}
}
