package it.calleto.application.controls;

import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlText;

import java.util.Locale;

/**
 * Base for controls holding one UlText. Each setter that changes the text or its layout calls
 * onTextLayoutChanged so subclasses can refit.
 */
public class UlTextControl extends UlControl
{
	protected UlText mText;
	
	public UlTextControl()
	{
		mText = new UlText(this);
	}
	
	public void setFont(UlFontMetrics font)
	{
		mText.setFontMetrics(font);
		onTextLayoutChanged();
	}
	
	/**
	 * Set the new line character
	 * @see UlText#setNewLine(char)
	 * @param newLine
	 */
	public void setNewLine(char newLine)
	{
		mText.setNewLine(newLine);
		onTextLayoutChanged();
	}
	
	/**
	 * Set multi-line text
	 * @see UlText#setMultiLine(boolean)
	 * @param multiLine
	 */
	public void setTextMultiLine(boolean multiLine)
	{
		mText.setMultiLine(multiLine);
		onTextLayoutChanged();
	}
	
	/**
	 * Set the line spacing
	 * @see UlText#setLineSpacing(float)
	 * @param spacing
	 */
	public void setTextLineSpacing(float spacing)
	{
		mText.setLineSpacing(spacing);
		onTextLayoutChanged();
	}
	
	/**
	 * Set the line justification
	 * @see UlText#setLineJustification(int)
	 * @param justification
	 */
	public void setTextLineJustification(int justification)
	{
		mText.setLineJustification(justification);
		onTextLayoutChanged();
	}
	
	/**
	 * Set the thousands separation character
	 * @see UlText#setThousandsSeparator(char)
	 * @param separator
	 */
	public void setTextThousandsSeparator(char separator)
	{
		mText.setThousandsSeparator(separator);
		onTextLayoutChanged();
	}
	
	/**
	 * Turn on/off thousands separation
	 * @see UlText#enableThousandsSeparation(boolean)
	 * @param enabled
	 */
	public void enableTextThousandsSeparation(boolean enabled)
	{
		mText.enableThousandsSeparation(enabled);
		onTextLayoutChanged();
	}
	
	/**
	 * Clear the text
	 * @see UlText#clear()
	 */
	public void clearText()
	{
		mText.clear();
		onTextLayoutChanged();
	}
	
	/**
	 * Set the text buffer
	 * @see UlText#set(char[], int)
	 * @param buffer
	 * @param count
	 */
	public void setText(char[] buffer, int count)
	{
		mText.set(buffer, count);
		onTextLayoutChanged();
	}
	
	/**
	 * Set the text to a string
	 * @see UlText#set(String)
	 * @param text
	 */
	public void setText(String text)
	{
		mText.set(text);
		onTextLayoutChanged();
	}
	
	/**
	 * Set the text to a substring
	 * @see UlText#set(String, int, int)
	 * @param text
	 * @param start
	 * @param length
	 */
	public void setText(String text, int start, int length)
	{
		mText.set(text, start, length);
		onTextLayoutChanged();
	}
	
	/**
	 * Set the text to a character
	 * @see UlText#set(char)
	 * @param ch
	 */
	public void setText(char ch)
	{
		mText.set(ch);
		onTextLayoutChanged();
	}
	
	/**
	 * Set the text to an integer
	 * @see UlText#set(int)
	 * @param ascii
	 */
	public void setText(int ascii)
	{
		mText.set(ascii);
		onTextLayoutChanged();
	}
	
	/**
	 * Append a text buffer
	 * @see UlText#append(char[], int)
	 * @param buffer
	 * @param count
	 */
	public void appendText(char[] buffer, int count)
	{
		mText.append(buffer, count);
		onTextLayoutChanged();
	}
	
	/**
	 * Append a string
	 * @see UlText#append(String)
	 * @param text
	 */
	public void appendText(String text)
	{
		mText.append(text);
		onTextLayoutChanged();
	}
	
	/**
	 * Append a character
	 * @see UlText#append(char)
	 * @param ch
	 */
	public void appendText(char ch)
	{
		mText.append(ch);
		onTextLayoutChanged();
	}
	
	/**
	 * Append an integer
	 * @see UlText#append(int)
	 * @param ascii
	 */
	public void appendText(int ascii)
	{
		mText.append(ascii);
		onTextLayoutChanged();
	}
	
	/**
	 * Replace text content
	 * @see UlText#replace(char, int)
	 * @param oldCharacter
	 * @param newCharacter
	 */
	public void replaceText(char oldCharacter,int newCharacter)
	{
		// No onTextLayoutChanged call follows this, so subclasses are not notified.
		mText.replace(oldCharacter, newCharacter);
	}
	
	/**
	 * Format current text
	 * @see UlText#format(String, Object...)
	 * @param format
	 * @param args
	 */
	public void formatText(String format,Object... args)
	{
		mText.format(format, args);
		onTextLayoutChanged();
	}
	
	/**
	 * Format current text
	 * @see UlText#format(Locale, String, Object...)
	 * @param locale
	 * @param format
	 * @param args
	 */
	public void formatText(Locale locale,String format, Object... args)
	{
		mText.format(locale, format, args);
		onTextLayoutChanged();
	}
	
	/**
	 * Get the string length in characters
	 * @see UlText#getLength()
	 * @return String length
	 */
	public int getTextLength()
	{
		return mText.getLength();
	}
	
	/**
	 * Get the text estimated width
	 * @return The text estimated width
	 */
	public float estimateTextWidth()
	{
		// Measured from the bounding rect in text units, before any scaling a subclass applies, as
		// UlLabel multiplies it by its scale.
		return mText.getBoundingRect().getWidth();
	}
	
	/**
	 * Get the text estimated height
	 * @return The text estimated height
	 */
	public float estimateTextHeigth()
	{
		return mText.getBoundingRect().getHeight();
	}
	
	/**
	 * Empty hook. UlLabel overrides it to redo its whole layout.
	 */
	protected void onTextLayoutChanged()
	{}
}
