/*
 * Builds a mesh as an array of subsets, either from subsets given directly or by decoding a
 * little-endian, chunked binary stream. The stream constructors wrap the input in UlInputStream,
 * run decodeU2MFileFormat, and always close the stream. Decoding first creates vertex and index
 * buffers from their chunks, then subsets that point into them by array index. Errors are printed
 * rather than thrown, so a failed stream load leaves mSubsets null; getSubset and subsetCount then
 * read that array.
 */
package it.calleto.graphics;

import android.content.Context;

import it.calleto.resource.UlInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UlMesh
{
	// Mesh private members.
	private UlSubset[] mSubsets = null;
	
	// Mesh constructors.
	public UlMesh( UlSubset _subset )
	{
		// Wraps the single subset in a one-element array so the rest of the class can treat every
		// mesh as an array.
		mSubsets = new UlSubset[1];
		mSubsets[0] = _subset;
	}
	public UlMesh( UlSubset[] _data )
	{
		// Keeps the caller's array itself, so later changes to its elements are seen by this mesh.
		mSubsets = _data;
	}
	public UlMesh( InputStream _inputStream )
	{
		UlInputStream inputStream = new UlInputStream( _inputStream );
		
		try
		{
			decodeU2MFileFormat( inputStream );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing in finally runs after both success and failure, so the stream is closed
				// even when decoding throws.
				inputStream.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
	}
	public UlMesh( Context _context, int _resourceId )
	{
		this( _context.getResources().openRawResource( _resourceId ) );
	}
	public UlMesh( Context _context, String _resourceName )
	{
		// Looks the resource up by name among the app's raw resources, for example "cube" for
		// res/raw/cube, then delegates to the stream constructor.
		this( _context.getResources().openRawResource( _context.getResources().getIdentifier( _resourceName, "raw", _context.getPackageName() ) ) );
	}
	
	// Mesh public functions.
	public UlSubset getSubset( int _index )
	{
		// Out-of-range indices, including negatives, give null instead of throwing.
		if( ( _index >= 0 ) && ( _index < mSubsets.length ) )
		{
			return ( mSubsets[ _index ] );
		}
		
		return ( null );
	}
	
	public int subsetCount()
	{
		return ( mSubsets.length );
	}
	
	/**
	 * Reads exactly four bytes into the shared buffer's backing array and rewinds it so getInt
	 * starts at position zero. Without the rewind, the second call would find the position at four
	 * and underflow. Bytes 01 00 00 00 give 1 because the buffer is little-endian.
	 */
	private int nextInt( UlInputStream __inputStream, ByteBuffer __byteBuffer ) throws IOException
	{
		__inputStream.readAll( __byteBuffer.array(), 0, 4 );
		( ( Buffer ) __byteBuffer ).rewind();
		return ( __byteBuffer.getInt() );
	}
	
	// U2M file format decode function.
	private boolean decodeU2MFileFormat( UlInputStream __inputStream )
	{
		boolean decoding = true;
		UlVertexBuffer[] vertexbuffers = null;
		UlIndexBuffer[] indexbuffers = null;
		UlSubset[] subsets = null;
		byte[] bytes2 = new byte[ 4 ];
		byte[] bytes = null;
		// One four-byte little-endian buffer reused by every nextInt call.
		ByteBuffer byteBuffer = ByteBuffer.wrap( new byte[ 4 ] ).order( ByteOrder.LITTLE_ENDIAN );
		ByteBuffer data = null;
		short[] shorts = null;
		float[] floats = null;
		int subsetCount = 0;
		int subsetIndex = 0;
		int indexBufferCount = 0;
		int indexBufferIndex = 0;
		int vertexBufferCount = 0;
		int vertexBufferIndex = 0;
		int startsize = 0;
		int tempInt1 = 0;
		int tempInt2 = 0;
		int indexCount = 0;
		int offsetIndex = 0;
		
		try
		{
			// Chunks are read until an unknown chunk (or an unsupported index format) ends the decoding.
			while( decoding )
			{
				// Each chunk starts with a four-byte tag: the first three bytes must be U, L, 2
				// and the fourth selects the chunk kind. A tag whose first three bytes differ is
				// passed over, and the next four bytes are read as a new tag.
				__inputStream.readAll( bytes2 );
				
				if( ( decoding ) && ( bytes2[ 0 ] == 'U' ) && ( bytes2[ 1 ] == 'L' ) && ( bytes2[ 2 ] == '2' ) )
				{
					if( bytes2[ 3 ] == 'M' )
					{
						// The header chunk skips 128 bytes and reads three counts that size the
						// vertex buffer, index buffer and subset arrays. It must come before any
						// other chunk, since the others write into these arrays.
						__inputStream.skipAll( 128 );
						vertexBufferCount = nextInt( __inputStream, byteBuffer );
						indexBufferCount = nextInt( __inputStream, byteBuffer );
						subsetCount = nextInt( __inputStream, byteBuffer );
						vertexbuffers = new UlVertexBuffer[ vertexBufferCount ];
						indexbuffers = new UlIndexBuffer[ indexBufferCount ];
						subsets = new UlSubset[ subsetCount ];
					}
					else if( bytes2[ 3 ] == 'S' )
					{
						// A subset chunk names its buffers by index, so those vertex and index
						// chunks must already be decoded. A missing header gives a
						// NullPointerException, which escapes this method's IOException handler
						// and reaches the constructor's catch.
						__inputStream.skipAll( 128 );
						subsets[ subsetIndex ] = new UlSubset();
						subsets[ subsetIndex ].setVertexBuffer( vertexbuffers[ nextInt( __inputStream, byteBuffer ) ] );
						subsets[ subsetIndex ].setIndexBuffer( indexbuffers[ nextInt( __inputStream, byteBuffer ) ] );
						subsets[ subsetIndex ].setStartIndex( nextInt( __inputStream, byteBuffer ) );
						subsets[ subsetIndex ].setIndicesCount( nextInt( __inputStream, byteBuffer ) );
						subsetIndex++;
					}
					else if( bytes2[ 3 ] == 'V' )
					{
						vertexbuffers[ vertexBufferIndex ] = new UlVertexBuffer();
						// The first int holds flag bits and the second the vertex count.
						tempInt1 = nextInt( __inputStream, byteBuffer );
						tempInt2 = nextInt( __inputStream, byteBuffer );
								
						// Floats per vertex are 8 for the always-present slots 0, 1 and 5 (3 + 2 +
						// 3), or 16 when bit 0 adds slots 6, 7 and 2 (3 + 3 + 2). Bit 1 adds
						// another 8.
						if( ( tempInt1 & 1 ) == 1 )
						{
							startsize = 16;
						}
						else
						{
							startsize = 8;
						}
								
						if( ( tempInt1 & 2 ) == 2 )
						{
							startsize += 8;
						}
						
						// The whole block of count times startsize floats is read at once and then
						// sliced by byte offset; with flags 3 and 10 vertices, startsize is 24 and
						// 960 bytes are read.
						bytes = new byte[ tempInt2 * startsize * 4 ];
						floats = new float[ tempInt2 * startsize ];
						__inputStream.readAll( bytes, 0, tempInt2 * startsize * 4 );
						data = ByteBuffer.wrap( bytes ).order( ByteOrder.LITTLE_ENDIAN );
						
						( ( Buffer ) data ).position( 0 );
						// asFloatBuffer starts its view at the current position, so each slice
						// begins at offsetIndex. With 10 vertices, slot 0 starts at byte 0, slot 1
						// at 120 and slot 5 at 200, and the next slice starts at 320.
						data.asFloatBuffer().get( floats, 0, tempInt2 * 3 );
						vertexbuffers[ vertexBufferIndex ].fillData( 0, floats, 0, tempInt2 * 3 );
						offsetIndex = tempInt2 * 3 * 4;
								
						( ( Buffer ) data ).position( offsetIndex );
						data.asFloatBuffer().get( floats, 0, tempInt2 * 2 );
						vertexbuffers[ vertexBufferIndex ].fillData( 1, floats, 0, tempInt2 * 2 );
						offsetIndex += tempInt2 * 2 * 4;
								
						( ( Buffer ) data ).position( offsetIndex );
						data.asFloatBuffer().get( floats, 0, tempInt2 * 3 );
						vertexbuffers[ vertexBufferIndex ].fillData( 5, floats, 0, tempInt2 * 3 );
						offsetIndex += tempInt2 * 3 * 4;
								
						// With bit 0 set and 10 vertices, slots 6, 7 and 2 start at bytes 320, 440
						// and 560, leaving offsetIndex at 640.
						if( ( tempInt1 & 1 ) == 1 )
						{
							( ( Buffer ) data ).position( offsetIndex );
							data.asFloatBuffer().get( floats, 0, tempInt2 * 3 );
							vertexbuffers[ vertexBufferIndex ].fillData( 6, floats, 0, tempInt2 * 3 );
							offsetIndex += tempInt2 * 3 * 4;
									
							( ( Buffer ) data ).position( offsetIndex );
							data.asFloatBuffer().get( floats, 0, tempInt2 * 3 );
							vertexbuffers[ vertexBufferIndex ].fillData( 7, floats, 0, tempInt2 * 3 );
							offsetIndex += tempInt2 * 3 * 4;
									
							( ( Buffer ) data ).position( offsetIndex );
							data.asFloatBuffer().get( floats, 0, tempInt2 * 2 );
							vertexbuffers[ vertexBufferIndex ].fillData( 2, floats, 0, tempInt2 * 2 );
							offsetIndex += tempInt2 * 2 * 4;
						}
								
						if( ( tempInt1 & 2 ) == 2 )
						{
							// Slot 8 takes four raw bytes per vertex straight from the byte array,
							// and slot 9 takes four floats per vertex right after them; for 10
							// vertices these start at 640 and 680.
							vertexbuffers[ vertexBufferIndex ].fillData( 8, bytes, offsetIndex, tempInt2 * 4 );
							offsetIndex += tempInt2 * 4;
							( ( Buffer ) data ).position( offsetIndex );
							data.asFloatBuffer().get( floats, 0, tempInt2 * 4 );
							vertexbuffers[ vertexBufferIndex ].fillData( 9, floats, 0, tempInt2 * 4 );
						}
						
						vertexBufferIndex++;
					}
					else if( bytes2[ 3 ] == 'I' )
					{
						indexbuffers[ indexBufferIndex ] = new UlIndexBuffer();
						// Three ints follow the tag: two format values and the index count. Only
						// the pair 16 and 3 is read, as little-endian shorts. Any other pair stops
						// decoding without reading the index data, though indexBufferIndex still
						// advances.
						tempInt1 = nextInt( __inputStream, byteBuffer );
						tempInt2 = nextInt( __inputStream, byteBuffer );
						indexCount = nextInt( __inputStream, byteBuffer );
						
						if( ( tempInt1 == 16 ) && ( tempInt2 == 3 ) )
						{
							bytes = new byte[ indexCount * 2 ];
							shorts = new short[ indexCount ];
							__inputStream.readAll( bytes, 0, indexCount * 2 );
							( ByteBuffer.wrap( bytes ).order( ByteOrder.LITTLE_ENDIAN ) ).asShortBuffer().get( shorts, 0, indexCount );
							indexbuffers[ indexBufferIndex ].fillData( shorts, 0, indexCount );
						}
						else
						{
							decoding = false;
						}
						
						indexBufferIndex++;
					}
					else
					{
						decoding = false;
					}
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
			return ( false );
		}
		
		// Reached only when the loop ends through the flag; an IOException returns false before
		// this and leaves mSubsets unchanged.
		mSubsets = subsets;
		
		return ( true );
	}
}
