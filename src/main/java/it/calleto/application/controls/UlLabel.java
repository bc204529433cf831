package it.calleto.application.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;

/**
 * A simple UlTextControl that can have automatic
 * width and height.<br />
 * @see UlTextControl
 */
public class UlLabel extends UlTextControl
{
	protected boolean mAutoWidth;
	protected boolean mAutoHeight;
	protected boolean mMultilineScale;
	
	public UlLabel()
	{
		mAutoWidth = false;
		mAutoHeight = false;
		mMultilineScale = false;
		mTouchVisible = false;
	}
	
	/**
	 * With auto width, the horizontal scale copies the vertical one so the text keeps its aspect
	 * ratio. For example, height 2 over rect height 0.5 gives scale 4 on both axes, and a rect
	 * width of 3 then yields a width of 12.
	 */
	protected float getScaleX()
	{
		UlRect rect = mText.getBoundingRect();
		float lineHeight = mText.getLineHeight();
		
		float scaleX = mSize.getWidth() / rect.getWidth();
		// Multiline scale divides by one line height rather than the whole bounding rect, so the
		// label height fits a single line.
		float scaleY = mMultilineScale ?
			mSize.getHeight() / lineHeight :
			mSize.getHeight() / rect.getHeight();
		
		return mAutoWidth ? scaleY : scaleX;
	}
	
	protected float getScaleY()
	{
		UlRect rect = mText.getBoundingRect();
		float lineHeight = mText.getLineHeight();
		
		float scaleX = mSize.getWidth() / rect.getWidth();
		float scaleY = mMultilineScale ?
			mSize.getHeight() / lineHeight :
			mSize.getHeight() / rect.getHeight();
		
		// Mirror of getScaleX: auto height copies the horizontal scale.
		return mAutoHeight ? scaleX : scaleY;
	}
	
	@Override
	protected void transform()
	{
		UlRect rect = mText.getBoundingRect();
		
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		
		// Order is scale, alignment offset, rotation, then position, so alignment and rotation act
		// about the text's own origin.
		mM1.setScale(scaleX, scaleY, 1);
		mM2.setTranslate(
			mAlignment.getX() * 0.5f * rect.getWidth() * scaleX,
			mAlignment.getY() * 0.5f * rect.getHeight() * scaleY,
			0);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mPosition.getX(), mPosition.getY(), 0);
		mMath.multiply(mM1, mM2, mM1);
		setTransform(mM1);
	}
	
	/**
	 * Get the label text material
	 * @return The label text material
	 */
	public UlMaterial getMaterial()
	{
		return mText.getMaterial();
	}
	
	/**
	 * Set the label text material
	 * @param material The label text material
	 */
	public void setMaterial(UlMaterial material)
	{
		mText.setMaterial(material);
	}
	
	/**
	 * Set the automatic width behavior. <br />
	 * The width follows from scaling the text to fit the label height.<br />
	 * This will set automatic height to false.
	 * @param enabled True to enable, false to disable
	 */
	public void setAutoWidth(boolean enabled)
	{
		mAutoWidth = enabled;
		mAutoHeight = false;
		onLayoutChanged();
	}
	
	/**
	 * Set the automatic height behavior. <br />
	 * The height follows from scaling the text to fit the label width.<br />
	 * This will set automatic width to false.
	 * @param enabled True to enable, false to disable
	 */
	public void setAutoHeight(boolean enabled)
	{
		mAutoHeight = enabled;
		mAutoWidth = false;
		onLayoutChanged();
	}
	
	/**
	 * Set the multiline fit behavior.<br />
	 * This will fit the label height depending
	 * on the line height. <br />
	 * Disabling this feature the label will fit its height
	 * depending on the bounding box.
	 * @param enabled True to enable, false to disable
	 */
	public void setMultilineScale(boolean enabled)
	{
		mMultilineScale = enabled;
		onLayoutChanged();
	}
	
	@Override
	public float getWidth()
	{
		// With no printable characters the scale is not used. An auto-sized axis reports 0 and the
		// other reports the set size.
		if(mText.getPrintableCharsCount() == 0)
		{
			if (mAutoWidth)
				return 0;
			
			return mSize.getWidth();
		}
		
		return mText.getBoundingRect().getWidth() * getScaleX();
	}
	
	@Override
	public float getHeight()
	{
		if (mText.getPrintableCharsCount() == 0)
		{
			if (mAutoHeight)
				return 0;
			
			return mSize.getHeight();
		}
		
		return mText.getBoundingRect().getHeight() * getScaleY();
	}
	
	@Override
	protected void onPaint(UlActivity activity)
	{
		super.onPaint(activity);
		UlRenderer renderer = activity.getRenderer();
		renderer.drawText(mText);
	}
	
	@Override
	protected void onTextLayoutChanged()
	{
		onLayoutChanged();
	}
}
