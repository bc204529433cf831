/*
 * Describes one character's metrics: bounds, size, origin and horizontal and vertical advance. The
 * object fields are created at declaration and filled through assign instead of storing the
 * caller's references. The getters return those internal objects directly.
 */
package it.calleto.graphics;

import it.calleto.math.UlVector2;

public class UlGlyphInfo {
	private char mChar = 0;
	private UlRect mBounds = new UlRect();
	private UlSize mSize = new UlSize();
	private UlVector2 mOrigin = new UlVector2();
	private float mAdvanceWidth = 0.0f;
	private float mAdvanceHeight = 0.0f;

	public UlGlyphInfo(UlGlyphInfo src) {
		
	}

	public UlGlyphInfo(char c, UlRect bounds, UlSize size, UlVector2 origin, float advanceWidth, float advanceHeight) {
		mChar = c;
		mBounds.assign(bounds);
		mSize.assign(size);
		mOrigin.assign(origin);
		mAdvanceWidth = advanceWidth;
		mAdvanceHeight = advanceHeight;
	}

	public char getChar() {
		return mChar;
	}

	public UlRect getBounds() {
		return mBounds;
	}

	public UlSize getSize() {
		return mSize;
	}

	public UlVector2 getOrigin() {
		return mOrigin;
	}

	public float getAdvanceWidth() {
		return mAdvanceWidth;
	}

	public float getAdvanceHeight() {
		return mAdvanceHeight;
	}
}
