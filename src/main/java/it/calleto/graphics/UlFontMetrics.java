/*
 * Holds a font's ascent, descent, line spacing and per-character glyph records. These are either
 * passed in directly or decoded from a chunked, little-endian binary stream. The stream
 * constructors wrap the stream, decode it and always close it. Errors are printed rather than
 * thrown, so a failed decode leaves the fields at their initial values. Glyph lookups scan the
 * glyph array in order, and a stored glyph always comes from a "UL2G" chunk.
 */
package it.calleto.graphics;

import android.content.Context;

import it.calleto.math.UlVector2;
import it.calleto.resource.UlInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class UlFontMetrics {
	private float mAscent = 0.0f;
	private float mDescent = 0.0f;
	private float mLineSpacing = 0.0f;
	private UlGlyphInfo[] mGlyphInfos = null;
	
	public UlFontMetrics(float ascent, float descent, float lineSpacing, UlGlyphInfo[] glyphs) {
		mAscent = ascent;
		mDescent = descent;
		mLineSpacing = lineSpacing;
		mGlyphInfos = glyphs;
	}
	
	public UlFontMetrics(InputStream inputStream) {
		UlInputStream uis = new UlInputStream(inputStream);
		// decode UFM file
		try {
			// The boolean result of the decode is ignored; callers only see the outcome through
			// the getters.
			decodeUFMFileFormat(uis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				uis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public UlFontMetrics(Context context, int resource) {
		this(context.getResources().openRawResource(resource));
	}
	
	public UlFontMetrics(Context context, String resourceName) {
		// Resolves the name to a resource id of type "raw" in the application's own package before
		// opening it.
		this(context.getResources().openRawResource(context.getResources().getIdentifier(
				resourceName, "raw", context.getPackageName())));
	}

	public float getAscent() {
		return mAscent;
	}

	public float getDescent() {
		return mDescent;
	}

	public float getLineSpacing() {
		return mLineSpacing;
	}

	/**
	 * Linear scan that returns the first glyph whose character matches, or null when none does.
	 */
	public UlGlyphInfo getGlyphInfo(char c) {
		for(int i = 0; i < mGlyphInfos.length; i++) {
			if(mGlyphInfos[i].getChar() == c) {
				return mGlyphInfos[i];
			}
		}
		return null;
	}
	
	public boolean hasGlyphInfo(char c) {
		for(int i = 0; i < mGlyphInfos.length; i++) {
			if(mGlyphInfos[i].getChar() == c) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads a 4-byte chunk id and then that chunk's payload, again and again, until a read returns
	 * fewer bytes than requested. Any short read, whether at end of stream or inside a truncated
	 * payload, ends the loop normally. Values already read are then kept.
	 */
	private boolean decodeUFMFileFormat(InputStream inputStream) {
		byte[] chunkId = new byte[4];
		// 42 bytes is the glyph payload: a 2-byte char plus ten 4-byte floats (2 + 40 = 42); the
		// font info chunk reuses only the first 4 bytes.
		byte[] buffer = new byte[42];
		int bytesRead;
		boolean ok = true;
		
		float ascent = 0.0f;
		float descent = 0.0f;
		float lineSpacing = 0.0f;
		List<UlGlyphInfo> glyphs = new ArrayList<UlGlyphInfo>();
		
		while(ok) {
			try {
				bytesRead = inputStream.read(chunkId);
				ok = (bytesRead == 4);
				
				// only handle valid UFM chunks, anything else is skipped
				if(ok && chunkId[0] == 'U' && chunkId[1] == 'L' && chunkId[2] == '2') {
					// the chunk is UFM Font Info
					if(chunkId[3] == 'F') {
						ok = ok && (inputStream.read(buffer, 0, 4) == 4);
						// ByteBuffer.wrap starts at index 0, so each getFloat reads exactly the 4
						// bytes just placed there.
						if(ok) ascent = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						ok = ok && (inputStream.read(buffer, 0, 4) == 4);
						if(ok) descent = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						ok = ok && (inputStream.read(buffer, 0, 4) == 4);
						if(ok) lineSpacing = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						// The font info payload is 16 bytes; its fourth value is skipped, and a
						// short skip also ends decoding.
						ok = ok && (inputStream.skip(4) == 4);
					} 
					
					// the chunk is UFM Glyph Info
					if(chunkId[3] == 'G') {
						ok = ok && (inputStream.read(buffer, 0, 42) == 42);
						if(ok) {
							ByteBuffer bb = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
							char c = bb.getChar();
							// bounds are stored in a different order than UlRect expects
							float bounds0 = bb.getFloat();
							float bounds1 = bb.getFloat();
							float bounds2 = bb.getFloat();
							float bounds3 = bb.getFloat();
							// Java evaluates arguments left to right, so the remaining getFloat
							// calls consume size width, size height, origin x, origin y, advance
							// width and advance height in that order.
							glyphs.add(new UlGlyphInfo(c, 
									new UlRect(bounds1, bounds3, bounds2, bounds0), 
									new UlSize(bb.getFloat(), bb.getFloat()),
									new UlVector2(bb.getFloat(), bb.getFloat()),
									bb.getFloat(), bb.getFloat()));
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Returns before the fields are assigned, so an I/O error leaves them at their
				// previous values.
				return false;
			}
		}
		
		// Reached only when the loop ends on a short read, so a cleanly terminated stream is the
		// normal way to finish.
		mAscent = ascent;
		mDescent = descent;
		mLineSpacing = lineSpacing;
		mGlyphInfos = glyphs.toArray(new UlGlyphInfo[glyphs.size()]);
		return true;
	}
}
