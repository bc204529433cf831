package it.calleto.graphics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.math.UlMath;

import java.util.Locale;

//! Text string rendered as textured glyph quads
public class UlText extends UlObject {
	//! Text sequence is drawn filled to the left
	public static final int JUSTIFY_LEFT = 0;
	
	//! Text sequence is drawn filled to the right
	public static final int JUSTIFY_RIGHT = 1;
	
	//! Text sequence is drawn centered
	public static final int JUSTIFY_CENTER = 2;
	
	//! Text sequence is drawn filled to both left and right
	public static final int JUSTIFY_FULL = 3;
	
	private boolean mGrowOnly;
	private int mCapacity;
	private int mMinCapacity;
	private int mLength;
	private int mPrintableCharsCount;
	private boolean mMultiline;
	private float mLineSpacing;
	private int mLineJustification;
	private boolean mThousandsSeparation;
	private char mThousandsSeparator;
	private char mNewLine;
	private char[] mContent;
	private float[] mTexcoords;
	private float[] mPositions;
	private short[] mIndices;
	private UlFontMetrics mFontMetrics;
	private UlMaterial mMaterial;
	private UlRect mBoundingRect;
	private UlIndexBuffer mIndexBuffer;
	private UlVertexBuffer mVertexBuffer;
	
	private static final int STRING_CAPACITY_STEP = 64;
	
	//! Constructs a new text
	/*!
	 * \param parent is the parent object
	 * \param fontMetrics is the font metrics
	 * 
	 */
	public UlText(UlObject parent, UlFontMetrics fontMetrics) {
		super(UlContext.GRAPHICS, parent);
		
		mGrowOnly = false;
		mCapacity = 0;
		mMinCapacity = 0;
		mLength = 0;
		mPrintableCharsCount = 0;
		mMultiline = false;
		mLineSpacing = 1.0f;
		mLineJustification = JUSTIFY_LEFT;
		mThousandsSeparation = false;
		mThousandsSeparator = ' ';
		mNewLine = '\n';
		
		mContent = null;
		mTexcoords = null;
		mPositions = null;
		mIndices = null;
		mFontMetrics = fontMetrics;
		mMaterial = null;
		mBoundingRect = new UlRect();
		mIndexBuffer = new UlIndexBuffer();
		mVertexBuffer = new UlVertexBuffer();
	}
	
	//! Constructs a new text
	public UlText() {
		this(null, null);
	}
	
	//! Constructs a new text
	/*!
	 * \param parent is the parent object
	 * 
	 */
	public UlText(UlObject parent) {
		this(parent, null);
	}
	
	//! Constructs a new text
	/*!
	 * \param fontMetrics is the font metrics
	 * 
	 */
	public UlText(UlFontMetrics fontMetrics) {
		this(null, fontMetrics);
	}
	
	//! Allocates memory
	/*!
	 * \param capacity is the minimum capacity
	 * 
	 */
	public void reserve(int capacity) {
		// Takes effect through the updateBuffers call below, which may reallocate immediately
		// while keeping the current text.
		mMinCapacity = capacity;
		
		updateGeometry(updateBuffers(mLength));
	}
	
	//! Sets the new line identifier
	/*!
	 * \param newLine is the new line character
	 * 
	 */
	public void setNewLine(char newLine) {
		// No rebuild here. Geometry picks up the new character on the next content change.
		mNewLine = newLine;
	}
	
	//! Gets the new line identifier
	/*!
	 * \return the new line character
	 */
	public char getNewLine() {
		return mNewLine;
	}
	
	//! Enables multiline text
	/*!
	 * \param multiline determines if text is multiline
	 * 
	 */
	public void setMultiLine(boolean multiline) {
		if (multiline != mMultiline) {
			mMultiline = multiline;
			
			updateGeometry(false);
		}
	}
	
	//! Checks for multiline text
	/*!
	 * \return true if text is multiline
	 */
	public boolean isMultiline() {
		return mMultiline;
	}
	
	//! Sets the line spacing
	/*!
	 * \param lineSpacing is the line spacing
	 * 
	 */
	public void setLineSpacing(float lineSpacing) {
		if (lineSpacing != mLineSpacing) {
			mLineSpacing = lineSpacing;
			
			updateGeometry(false);
		}
	}
	
	//! Gets the line spacing
	/*!
	 * \return the line spacing
	 */
	public float getLineSpacing() {
		return mLineSpacing;
	}
	
	//! Sets the line justification
	/*!
	 * \param lineJustification is the line justification
	 * 
	 */
	public void setLineJustification(int lineJustification) {
		if (lineJustification != mLineJustification) {
			// Values outside JUSTIFY_LEFT to JUSTIFY_FULL are ignored silently.
			if (lineJustification >= JUSTIFY_LEFT && lineJustification <= JUSTIFY_FULL) {
				mLineJustification = lineJustification;
				
				updateGeometry(false);
			}
		}
	}
	
	//! Gets the line justification
	/*!
	 * \return the line justification
	 */
	public int getLineJustification() {
		return mLineJustification;
	}
	
	//! Sets the thousands separator
	/*!
	 * \param thousandsSeparator is the thousands separator
	 * 
	 */
	public void setThousandsSeparator(char thousandsSeparator) {
		// Affects only integers set or appended afterwards. Existing text is not reformatted.
		mThousandsSeparator = thousandsSeparator;
	}
	
	//! Gets the thousands separator
	/*!
	 * \return the thousands separator
	 */
	public char getThousandsSeparator() {
		return mThousandsSeparator;
	}
	
	//! Enables the thousands separation
	/*!
	 * \param thousandsSeparation determines if thousands separation is enabled
	 * 
	 */
	public void enableThousandsSeparation(boolean thousandsSeparation) {
		mThousandsSeparation = thousandsSeparation;
	}
	
	//! Checks for thousands separation
	/*!
	 * \return true if thousands separation is enabled
	 */
	public boolean isThousandsSeparationEnabled() {
		return mThousandsSeparation;
	}
	
	//! Clears the string
	public void clear() {
		updateGeometry(updateBuffers(0));
	}
	
	//! Sets the string
	/*!
	 * \param data is the data array
	 * \param size is the number of elements
	 * 
	 */
	public void set(char[] data, int size) {
		boolean full = updateBuffers(size);
		
		for (int i = 0; i < size; i++) {
			mContent[i] = data[i];
		}
		
		updateGeometry(full);
	}
	
	//! Sets the string
	/*!
	 * \param data is the string
	 * 
	 */
	public void set(String data) {
		int size = data != null ? data.length() : 0;
		boolean full = updateBuffers(size);
		
		for (int i = 0; i < size; i++) {
			mContent[i] = data.charAt(i);
		}
		
		updateGeometry(full);
	}
	
	//! Sets the string
	/*!
	 * \param data is the string
	 * \param from is the starting index (included)
	 * \param to is the ending index (included)
	 * 
	 */
	public void set(String data, int from, int to) {
		// to is inclusive and clamped to the last character. A range with to before from yields an
		// empty text. For example, ("hello", 1, 10) gives "ello".
		int e = data != null ? UlMath.min(data.length() - 1, to) : 0;
		boolean full = updateBuffers(UlMath.max(0, (e - from) + 1));
		
		for (int i = from; i <= e; i++) {
			mContent[i - from] = data.charAt(i);
		}
		
		updateGeometry(full);
	}
	
	//! Sets the string
	/*!
	 * \param data is the character
	 * 
	 */
	public void set(char data) {
		boolean full = updateBuffers(1);
		
		mContent[0] = data;
		
		updateGeometry(full);
	}
	
	//! Sets the string
	/*!
	 * \param value is the value
	 * 
	 */
	public void set(int value) {
		int size = estimateSpace(value);
		boolean full = updateBuffers(size);
		
		appendInteger(value);
		
		updateGeometry(full);
	}
	
	//! Appends the string
	/*!
	 * \param data is the data array
	 * \param size is the number of elements
	 * 
	 */
	public void append(char[] data, int size) {
		int offset = mLength;
		boolean full = updateBuffers(offset + size);
		
		for (int i = 0; i < size; i++) {
			mContent[i + offset] = data[i];
		}
		
		updateGeometry(full);
	}
	
	//! Appends the string
	/*!
	 * \param data is the string
	 * 
	 */
	public void append(String data) {
		int size = data != null ? data.length() : 0;
		int offset = mLength;
		boolean full = updateBuffers(offset + size);
		
		for (int i = 0; i < size; i++) {
			mContent[i + offset] = data.charAt(i);
		}
		
		updateGeometry(full);
	}
	
	//! Appends the string
	/*!
	 * \param data is the character
	 * 
	 */
	public void append(char data) {
		int offset = mLength;
		boolean full = updateBuffers(offset + 1);
		
		mContent[offset] = data;
		
		updateGeometry(full);
	}
	
	//! Appends the string
	/*!
	 * \param value is the value
	 * 
	 */
	public void append(int value) {
		int s = estimateSpace(value);
		boolean full = updateBuffers(mLength + s);
		
		appendInteger(value);
		
		updateGeometry(full);
	}
	
	//! Sets the character
	/*!
	 * \param data is the character
	 * \param index is the replace index
	 * 
	 */
	public void replace(char data, int index) {
		// Indexes outside the current text are ignored.
		if (index >= 0 && index < mLength) {
			mContent[index] = data;
			
			updateGeometry(false);
		}
	}
	
	//! Formats the string
	/*!
	 * \param format is the string format
	 * \param args is the arguments
	 * 
	 */
	public void format(String format, Object... args) {
		set(String.format(Locale.getDefault(), format, args));
	}
	
	//! Formats the string
	/*!
	 * \param locale is the locale
	 * \param format is the string format
	 * \param args is the arguments
	 * 
	 */
	public void format(Locale locale, String format, Object... args) {
		set(String.format(locale, format, args));
	}
	
	//! Checks for empty string
	/*!
	 * \return true if string is empty
	 */
	public boolean isEmpty() {
		return mLength > 0 ? false : true;
	}
	
	//! Gets the string length
	/*!
	 * \return the string length
	 */
	public int getLength() {
		return mLength;
	}
	
	//! Gets the number of printable characters
	/*!
	 * \return the number of printable characters
	 */
	public int getPrintableCharsCount() {
		return mPrintableCharsCount;
	}
	
	//! Gets the bounding box
	/*!
	 * \return the bounding box
	 */
	public UlRect getBoundingRect() {
		// Returns the live instance, which each rebuild overwrites.
		return mBoundingRect;
	}
	
	//! Gets the height of a text line
	/*!
	 * \return the height
	 */
	public float getLineHeight() {
		// Falls back to 1 when no font metrics are set.
		return mFontMetrics != null ? mFontMetrics.getAscent() + mFontMetrics.getDescent() : 1.0f;
	}
	
	//! Gets the number of indices
	/*!
	 * \return the number of indices
	 */
	public int getIndicesCount() {
		// Six indices per printable character, matching the two triangles per quad.
		return 6 * mPrintableCharsCount;
	}
	
	//! Sets the font metrics
	/*!
	 * \param fontMetrics is the font metrics
	 * 
	 */
	public void setFontMetrics(UlFontMetrics fontMetrics) {
		mFontMetrics = fontMetrics;
		
		updateGeometry(false);
	}
	
	//! Gets the font metrics
	/*!
	 * \return the font metrics
	 */
	public UlFontMetrics getFontMetrics() {
		return mFontMetrics;
	}
	
	//! Sets the material
	/*!
	 * \param material is the material
	 * 
	 */
	public void setMaterial(UlMaterial material) {
		mMaterial = material;
	}
	
	//! Gets the material
	/*!
	 * \return the material
	 */
	public UlMaterial getMaterial() {
		return mMaterial;
	}
	
	//! Gets the index buffer
	/*!
	 * \return the index buffer
	 */
	public UlIndexBuffer getIndexBuffer() {
		return mIndexBuffer;
	}
	
	//! Gets the vertex buffer
	/*!
	 * \return the vertex buffer
	 */
	public UlVertexBuffer getVertexBuffer() {
		return mVertexBuffer;
	}
	
	//! Gets the mesh
	/*!
	 * \return the mesh
	 */
	public UlMesh getMesh() {
		return new UlMesh(new UlSubset(mVertexBuffer, mIndexBuffer));
	}
	
	//! Creates a new model
	/*!
	 * \return the new model
	 */
	public UlModel createModel() {
		return new UlModel(new UlMesh(new UlSubset(mVertexBuffer, mIndexBuffer)));
	}
	
	//! Creates a new model
	/*!
	 * \param parent is the parent object
	 * \return the new model
	 */
	public UlModel createModel(UlObject parent) {
		return new UlModel(parent, new UlMesh(new UlSubset(mVertexBuffer, mIndexBuffer)));
	}
	
	private int estimateSpace(int value) {
		final int sign = value < 0 ? 1 : 0;
		int size = sign;
		
		do {
			size++;
		} while ((value /= 10) != 0);
		
		if (mThousandsSeparation) {
			// One separator per full group of three digits after the first. For -1234567: 1 sign +
			// 7 digits = 8, plus (7 - 1) / 3 = 2 separators gives 10, as in "-1 234 567".
			size += (size - sign - 1) / 3;
		}
		
		return size;
	}
	
	private int estimateSpace(long value, long base) {
		// One slot for the sign plus one per digit in the given base. For example, -255 in base 16
		// needs 3.
		int size = value < 0 ? 1 : 0;
		
		value = value < 0 ? -value : value;
		
		do {
			size++;
		} while ((value /= base) > 0);
		
		return size;
	}
	
	private void format(int value) {
		
	}
	
	private void print(int offset, long value, long base) {
		if (base == 10 || base == 16) {
			int s = estimateSpace(value, base);
			
			for (int i = 0; i < s; i++) {
				char c = '\0';
				int index = -1;
				
				if (value < 0) {
					index = offset + i;
					c = '-';
					value = -value;
				} else if (value == 0 && i == 0) {
					index = offset + i;
					c = '0';
				} else {
					long q = value / base;
					long f = value - q * base;
					
					// Remainders 0 to 9 map to '0' to '9', and 10 to 15 map to 'A' to 'F'. For
					// example, 11 becomes 'B'.
					c = (char)(f + (f >= 0 && f <= 9 ? '0' : ('A' - 10)));
					index = offset + (s - i - 1);
					
					value = q;
				}
				
				if (index < mCapacity) {
					mContent[index] = c;
				}
			}
		}
	}
	
	/**
	 * Writes right to left into space already counted by estimateSpace. Digits end at mLength - 1
	 * and the sign lands in the first reserved slot.
	 */
	private void appendInteger(int value) {
		boolean negative = value < 0;
		int numbers = 0;
		int div = Math.abs(value);
		int index = mLength - 1;
		
		do {
			// A separator goes before the 4th, 7th, ... digit counted from the right.
			if (mThousandsSeparation && index >= 0 && numbers > 0 && numbers % 3 == 0) {
				mContent[index] = mThousandsSeparator;
				
				index--;
			}
			
			if (index >= 0) {
				final int d = div % 10;
				
				div /= 10;
				
				mContent[index] = (char)(d + '0');
				
				index--;
				
				numbers++;
			}
		} while (div > 0 && index >= 0);
		
		if (negative && index >= 0) {
			mContent[index] = '-';
		}
	}
	
	/**
	 * Capacity is the next multiple of STRING_CAPACITY_STEP strictly above size, so at least one
	 * slot is always left after the last character (size 0 or 63 gives 64, size 64 gives 128). A
	 * larger reserved minimum wins.
	 */
	private boolean updateBuffers(int size) {
		int newCapacity = (STRING_CAPACITY_STEP * (size / STRING_CAPACITY_STEP)) + STRING_CAPACITY_STEP;
		
		if (newCapacity < mMinCapacity) {
			newCapacity = mMinCapacity;
		}
		
		final char[] oldData = mContent;
		final int oldLength = mLength;
		
		// mLength takes the new size before any writes, so appendInteger can fill digits backwards
		// from mLength - 1.
		mLength = size;
		
		// Reallocates when growing, or when more than one step beyond what is needed, unless
		// mGrowOnly is set. For example, capacity 256 with size 100 shrinks to 128, but capacity
		// 192 is kept. This slack stops lengths near a step boundary from reallocating on every
		// change.
		if (mCapacity < newCapacity || (!mGrowOnly && mCapacity > newCapacity + STRING_CAPACITY_STEP)) {
			// Each character owns one quad of 4 vertices, with 3 position floats and 2 texture
			// floats per vertex, and 6 indices for its two triangles.
			final int vertexCapacity = newCapacity * 4;
			
			mContent = new char[newCapacity];
			mTexcoords = new float[vertexCapacity * 2];
			mPositions = new float[vertexCapacity * 3];
			mIndices = new short[newCapacity * 6];
			mCapacity = newCapacity;
			
			// Only the shared prefix survives reallocation. Append relies on this; set overwrites
			// it anyway.
			int s = UlMath.min(mLength, oldLength);
			
			if (s > 0) {
				System.arraycopy(oldData, 0, mContent, 0, s);
			}
			
			// True means the arrays were replaced, so the GPU buffers must be refilled rather than
			// updated in place.
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Counts quads emitted before the character at index. Newlines are skipped because multiline
	 * layout gives them no quad.
	 */
	private int getQuadIndex(int index) {
		final int e = Math.min(index, mLength);
		int q = 0;
		
		for (int i = 0; i < e; i++) {
			if (mContent[i] != mNewLine && mFontMetrics.hasGlyphInfo(mContent[i])) {
				q++;
			}
		}
		
		return q;
	}
	
	/**
	 * Shifts the quads of characters in [indexA, indexB) horizontally. With a bounding width of
	 * 100 and a line advance of 60, center moves them by 20 and right by 40. Full and left apply
	 * no shift.
	 */
	private void justify(int indexA, int indexB) {
		final int e = Math.min(indexB, mLength);
		float textLength = 0.0f;
		
		for (int i = indexA; i < e; i++) {
			final UlGlyphInfo glyphInfo = mFontMetrics.getGlyphInfo(mContent[i]);
			
			if (glyphInfo != null) {
				textLength += glyphInfo.getAdvanceWidth();
			}
		}
		
		float delta = 0.0f;
		
		switch (mLineJustification) {
			case JUSTIFY_CENTER: {
				delta += 0.5f * (mBoundingRect.getWidth() - textLength);
				
				break;
			}
			case JUSTIFY_RIGHT: {
				delta += mBoundingRect.getWidth() - textLength;
				
				break;
			}
			case JUSTIFY_FULL:
			case JUSTIFY_LEFT:
			default: {
				break;
			}
		}
		
		for (int i = indexA; i < e; i++) {
			final int quadIndex = getQuadIndex(i);
			
			if (mFontMetrics.hasGlyphInfo(mContent[i])) {
				final int positionIndex = quadIndex * 12;
				
				// Only the x component of each of the 4 vertices (stride 3 within 12 floats per
				// quad) is moved.
				mPositions[0 * 3 + positionIndex] += delta;
				mPositions[1 * 3 + positionIndex] += delta;
				mPositions[2 * 3 + positionIndex] += delta;
				mPositions[3 * 3 + positionIndex] += delta;
			}
		}
	}
	
	private void justify() {
		if (!mMultiline) {
			return;
		}
		
		int start = 0;
		
		// The bound is inclusive, which reads the slot just past the text. That slot exists
		// because capacity always exceeds the length.
		for (int i = 0; i <= mLength; i++) {
			if (mContent[i] == mNewLine) {
				justify(start, i);
				
				start = i + 1;
			}
		}
		
		// The last line has no trailing newline and is justified here.
		if (start < mLength) {
			justify(start, mLength);
		}
	}
	
	/**
	 * Does nothing without font metrics or allocated content, and leaves the buffers as they were.
	 * A later setter or content change rebuilds.
	 */
	private void updateGeometry(boolean full) {
		if (mFontMetrics == null || mContent == null) {
			return;
		}
		
		int printableCharsCount = 0;
		
		for (int i = 0; i < mLength; i++) {
			if (mFontMetrics.hasGlyphInfo(mContent[i])) {
				printableCharsCount++;
			}
		}
		
		final float ascent = mFontMetrics.getAscent();
		final float descent = mFontMetrics.getDescent();
		final float lineSpacing = mFontMetrics.getLineSpacing() * mLineSpacing;
		float baseline = ascent;
		float width = 0.0f, height = 0.0f, x = 0.0f;
		int quadIndex = 0;
		
		// Only characters with glyph info get a quad, so quad numbers can run behind character
		// positions. getQuadIndex recovers the mapping.
		for (int i = 0; i < mLength; i++) {
			if (mMultiline && mContent[i] == mNewLine) {
				height += lineSpacing;
				baseline += lineSpacing;
				
				x = 0.0f;
			} else {
				final UlGlyphInfo glyphInfo = mFontMetrics.getGlyphInfo(mContent[i]);
				
				if (glyphInfo != null) {
					final float x0 = x - glyphInfo.getOrigin().getX();
					final float y0 = baseline - glyphInfo.getOrigin().getY();
					final float w = glyphInfo.getSize().getWidth();
					final float h = glyphInfo.getSize().getHeight();
					final int vertexIndex = quadIndex * 4;
					final int positionIndex = vertexIndex * 3;
					final int texcoordIndex = vertexIndex * 2;
					final int indexIndex = quadIndex * 6;
					
					mPositions[0 * 3 + 0 + positionIndex] = x0;
					// y is negated so glyphs measured downward from the baseline extend below zero
					// in a y-up frame.
					mPositions[0 * 3 + 1 + positionIndex] = -y0;
					mPositions[0 * 3 + 2 + positionIndex] = 0.0f;
					
					mTexcoords[0 * 2 + texcoordIndex] = glyphInfo.getBounds().getLeft();
					// The v coordinate is flipped as 1 - top and 1 - bottom.
					mTexcoords[0 * 2 + 1 + texcoordIndex] = 1.0f - glyphInfo.getBounds().getTop();
					
					mPositions[1 * 3 + 0 + positionIndex] = x0 + w;
					mPositions[1 * 3 + 1 + positionIndex] = -y0;
					mPositions[1 * 3 + 2 + positionIndex] = 0.0f;
					
					mTexcoords[1 * 2 + texcoordIndex] = glyphInfo.getBounds().getRight();
					mTexcoords[1 * 2 + 1 + texcoordIndex] = 1.0f - glyphInfo.getBounds().getTop();
					
					mPositions[2 * 3 + 0 + positionIndex] = x0 + w;
					mPositions[2 * 3 + 1 + positionIndex] = -(y0 + h);
					mPositions[2 * 3 + 2 + positionIndex] = 0.0f;
					
					mTexcoords[2 * 2 + texcoordIndex] = glyphInfo.getBounds().getRight();
					mTexcoords[2 * 2 + 1 + texcoordIndex] = 1.0f - glyphInfo.getBounds().getBottom();
					
					mPositions[3 * 3 + 0 + positionIndex] = x0;
					mPositions[3 * 3 + 1 + positionIndex] = -(y0 + h);
					mPositions[3 * 3 + 2 + positionIndex] = 0.0f;
					
					mTexcoords[3 * 2 + texcoordIndex] = glyphInfo.getBounds().getLeft();
					mTexcoords[3 * 2 + 1 + texcoordIndex] = 1.0f - glyphInfo.getBounds().getBottom();
					
					// Corners run 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. The
					// triangles (0,3,2) and (0,2,1) are both counter-clockwise in a y-up frame.
					mIndices[0 + indexIndex] = (short)(0 + vertexIndex);
					mIndices[1 + indexIndex] = (short)(3 + vertexIndex);
					mIndices[2 + indexIndex] = (short)(2 + vertexIndex);
					mIndices[3 + indexIndex] = (short)(0 + vertexIndex);
					mIndices[4 + indexIndex] = (short)(2 + vertexIndex);
					mIndices[5 + indexIndex] = (short)(1 + vertexIndex);
					
					x += glyphInfo.getAdvanceWidth();
					
					width = Math.max(width, x);
					
					if (quadIndex == 0) {
						height = ascent + descent;
					}
					
					quadIndex++;
				}
			}
		}
		
		// dx = -width / 2 and dy = -height / 2. For a text 80 wide and 20 high, x moves from [0,
		// 80] to [-40, 40] and y from [-20, 0] to [-10, 10].
		final float boundsWidth = width * 0.5f;
		final float boundsHeight = height * 0.5f;
		final float dx = boundsWidth - width;
		final float dy = boundsHeight - height;
		
		// Center the quads around the origin
		for (int i = 0; i < quadIndex * 4; i++) {
			mPositions[i * 3 + 0] += dx;
			mPositions[i * 3 + 1] -= dy;
		}
		
		mPrintableCharsCount = printableCharsCount;
		
		// The bounding rect must be set before justify, which measures lines against its width.
		mBoundingRect.set(-boundsWidth, boundsWidth, -boundsHeight, boundsHeight);
		
		// Justification runs after centering, so its shift is applied on top of the centered
		// positions.
		if (mMultiline) {
			justify();
		}
		
		// Channel 0 holds positions, channel 1 texture coordinates
		if (full) {
			mVertexBuffer.fillData(0, mPositions);
			mVertexBuffer.fillData(1, mTexcoords);
			
			mIndexBuffer.fillData(mIndices);
			mIndexBuffer.setSize(getIndicesCount());
		} else {
			mVertexBuffer.replaceData(0, mPositions);
			mVertexBuffer.replaceData(1, mTexcoords);
			
			mIndexBuffer.replaceData(mIndices);
			mIndexBuffer.setSize(getIndicesCount());
		}
	}
}
