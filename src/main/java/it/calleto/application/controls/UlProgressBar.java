/*
 * Draws a progress bar from three parts: a base sprite scaled to the control, a bar quad whose
 * width is the value's share of the min-to-max range, and a text item. Value setters clamp into
 * range and rebuild only the bar transform. Text setters rebuild only the text transform, and a
 * full layout change rebuilds all three. Painting draws the base sprite twice, first with the main
 * material and then with the mask material, with the bar in between and the text last.
 */
package it.calleto.application.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlQuad;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSize;
import it.calleto.graphics.UlSprite;
import it.calleto.graphics.UlText;
import it.calleto.math.UlVector2;

public class UlProgressBar extends UlControl
{
	protected float mTextHeight;
	protected UlVector2 mTextPosition;
	protected UlVector2 mTextAlignment;
	protected float mTextAngle;
	
	protected UlSize mBarSize;
	protected UlVector2 mBarPosition;
	protected UlVector2 mBarAlignment;
	protected int mBarCooordsAlignment;
	
	protected UlMaterial mMaterial;
	protected UlMaterial mMaskMaterial;
	
	protected UlSprite mQuad;
	protected UlQuad mBar;
	
	protected UlText mText;
	
	protected float mMin;
	protected float mMax;
	protected float mValue;
	
	public UlProgressBar()
	{
		mTextHeight = 1;
		mTextPosition = new UlVector2();
		mTextAlignment = new UlVector2();
		mTextAngle = 0;
		
		mBarSize = new UlSize(1,1);
		mBarPosition = new UlVector2();
		mBarAlignment = new UlVector2();
		mBarCooordsAlignment = 0;
		
		mMaterial = null;
		mMaskMaterial = null;
		
		mQuad = new UlSprite(this);
		mBar = new UlQuad(this);
		
		mText = new UlText(this);
		
		mMin = 0;
		mMax = 1;
		mValue = 0;
	}
	
	private void baseTransform()
	{
		mM1.setScale(mSize.getWidth(), mSize.getHeight(), 1);
		mQuad.setTransform(mM1);
	}
	
	private void barTransform()
	{
		// The filled share of the range, for example min 0, max 10, value 2.5 gives 0.25, so a bar
		// size width of 4 draws a bar 1 unit wide.
		float precentage = (mValue - mMin) / (mMax - mMin);
		float barWidth = mBarSize.getWidth() * precentage;
		float barHeight = mBarSize.getHeight();
		float left;
		float right;
		float top = 1;
		float bottom = 0;
		
		mM1.setScale(barWidth, barHeight, 1);
		// Alignment shifts the scaled bar by half its own size per unit, so an x alignment of 1
		// moves it by barWidth / 2 before the bar position is added.
		mM2.setTranslate(
			mBarAlignment.getX() * 0.5f * barWidth,
			mBarAlignment.getY() * 0.5f * barHeight,
			0);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(
			mBarPosition.getX(),
			mBarPosition.getY(),
			0);
		mMath.multiply(mM1, mM2, mM1);
		mBar.setTransform(mM1);
		
		// Texture coordinates follow the bar alignment
		switch (mBarCooordsAlignment)
		{
		case -1:
			left = 1 - precentage;
			right = 1;
		break;
		
		case 0:
			precentage *= 0.5f;
			left = 0.5f - precentage;
			right = 0.5f + precentage;
		break;
		
		case 1:
			left = 0;
			right = precentage;
		break;
		
		// setBarAlignment clamps x to -1..1, so this case is reached only if a subclass sets the
		// field directly; it maps the whole material.
		default:
			left = 0;
			right = 1;
		break;
		}
		
		// Only the horizontal texture range follows the value; the vertical range always spans 0
		// to 1.
		mBar.setCorner(1, 0, left, top);
		mBar.setCorner(1, 3, left, bottom);
		mBar.setCorner(1, 1, right, top);
		mBar.setCorner(1, 2, right, bottom);
	}
	
	private void textTransform()
	{
		UlRect rect = mText.getBoundingRect();
		
		// Text is scaled evenly by mTextHeight, then shifted by half its scaled bounding box per
		// alignment unit, rotated, and finally moved to mTextPosition.
		mM1.setScale(mTextHeight, mTextHeight, 1);
		mM2.setTranslate(
			mTextAlignment.getX() * 0.5f * rect.getWidth() * mTextHeight,
			mTextAlignment.getY() * 0.5f * rect.getHeight() * mTextHeight,
			0);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mTextAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(
			mTextPosition.getX(),
			mTextPosition.getY(),
			0);
		mMath.multiply(mM1, mM2, mM1);
		mText.setTransform(mM1);
	}
	
	@Override
	public UlMaterial getMaterial()
	{
		return mMaterial;
	}

	@Override
	public void setMaterial(UlMaterial material)
	{
		// Only stores the material; onPaint hands it to the base sprite just before drawing it.
		mMaterial = material;
	}
	
	public void setBarSize(float width, float height)
	{
		mBarSize.set(width, height);
		onBarLayoutChanged();
	}
	
	public void setBarSize(UlSize size)
	{
		setBarSize(size.getWidth(), size.getHeight());
	}
	
	public void setBarAlignment(int x, int y)
	{
		// Each axis is clamped to -1..1, and x also chooses the texture cropping case, for example
		// x = 5 becomes 1 and crops from the left edge.
		float _x = Math.min(1, Math.max(-1, x));
		float _y = Math.min(1, Math.max(-1, y));
		int c = Math.max(-1, Math.min(x,1));
		
		mBarCooordsAlignment = c;
		mBarAlignment.set(_x, _y);
		onBarLayoutChanged();
	}
	
	public void setBarPosition(float x, float y)
	{
		mBarPosition.set(x, y);
		onBarLayoutChanged();
	}
	
	public void setBarPosition(UlVector2 position)
	{
		setBarPosition(position.getX(), position.getY());
	}
	
	public UlMaterial geBarMaterial()
	{
		return mBar.getMaterial();
	}
	
	public void setBarMaterial(UlMaterial material)
	{
		mBar.setMaterial(material);
	}
	
	public UlMaterial getMaskMaterial()
	{
		return mMaskMaterial;
	}
	
	public void setMaskMaterial(UlMaterial material)
	{
		mMaskMaterial = material;
	}
	
	public void setText(String text)
	{
		mText.set(text);
		onTextLayoutChanged();
	}
	
	public void setText(char[] buffer,int count)
	{
		mText.set(buffer, count);
		onTextLayoutChanged();
	}
	
	public void setFont(UlFontMetrics font)
	{
		mText.setFontMetrics(font);
		onTextLayoutChanged();
	}
	
	public void setTextHeight(float height)
	{
		mTextHeight = height;
		onTextLayoutChanged();
	}
	
	public void setTextAlignment(int x, int y)
	{
		float _x = Math.min(1, Math.max(-1, x));
		float _y = Math.min(1, Math.max(-1, y));
		
		mTextAlignment.set(_x, _y);
		onTextLayoutChanged();
	}
	
	public void setTextPosition(float x, float y)
	{
		mTextPosition.set(x, y);
		onTextLayoutChanged();
	}
	
	public void setTextPosition(UlVector2 position)
	{
		setTextPosition(position.getX(), position.getY());
	}
	
	public void setTextAngle(float angle)
	{
		mTextAngle = angle;
		onTextLayoutChanged();
	}
	
	public UlMaterial getTextMaterial()
	{
		return mText.getMaterial();
	}
	
	public void setTextMaterial(UlMaterial material)
	{
		mText.setMaterial(material);
	}
	
	public float getMin()
	{
		return mMin;
	}
	
	public void setMin(float value)
	{
		// A min above max is pinned to max, so min never exceeds max; the current value is then
		// clamped again and the bar rebuilt.
		if (value > mMax)
			mMin = mMax;
		else
			mMin = value;
		
		setValue(mValue);
	}
	
	public float getMax()
	{
		return mMax;
	}
	
	public void setMax(float value)
	{
		// Mirrors setMin: a max below min is pinned to min before the value is clamped again.
		if (value < mMin)
			mMax = mMin;
		else
			mMax = value;
		
		setValue(mValue);
	}
	
	public float getValue()
	{
		return mValue;
	}
	
	public void setValue(float value)
	{
		// Keeps mValue inside min..max, so the share used by barTransform stays between 0 and 1
		// whenever max is above min.
		if (value < mMin)
			mValue = mMin;
		else if (value > mMax)
			mValue  = mMax;
		else
			mValue = value;
		
		onBarLayoutChanged();
	}
	
	@Override
	protected void onPaint(UlActivity activity)
	{
		super.onPaint(activity);
		
		UlRenderer renderer = activity.getRenderer();
		
		// The one base sprite is reused with two materials, so the mask is drawn over the bar and
		// the text over both.
		mQuad.setMaterial(mMaterial);
		renderer.drawQuad(mQuad);
		
		renderer.drawQuad(mBar);
		
		mQuad.setMaterial(mMaskMaterial);
		renderer.drawQuad(mQuad);
		renderer.drawText(mText);
	}
	
	@Override
	protected void onLayoutChanged()
	{
		super.onLayoutChanged();
		
		// These hooks are the only places the three transforms are rebuilt, so a subclass that
		// overrides them must call them again itself.
		baseTransform();
		barTransform();
		textTransform();
	}
	
	protected void onBarLayoutChanged()
	{
		barTransform();
	}
	
	protected void onTextLayoutChanged()
	{
		textTransform();
	}
}
