/*
 * A button that draws a second text line and an icon sprite on top of what Button draws. The label
 * and the icon each have their own height or size, alignment, angle and position. Every setter
 * stores its value and at once rebuilds only that element's matrix through onLabelLayoutChanged or
 * onIconLayoutChanged, while onLayoutChanged rebuilds both. update refreshes both materials
 * through updateMaterial, and onPaint draws the base button, then the icon, then the label.
 */
package it.pelnonex.boaris.flying.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSize;
import it.calleto.graphics.UlSprite;
import it.calleto.graphics.UlText;
import it.calleto.math.UlVector2;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class LabelButton extends Button
{
	/**
	 * Uniform scale for the label text, applied to both axes.
	 */
	protected float				mLabelHeight	= 1.0f;
	protected UlVector2			mLabelPosition	= new UlVector2();
	/**
	 * Components are clamped to -1..1 by setLabelAlignment and multiply half the scaled bounding
	 * size.
	 */
	protected UlVector2			mLabelAlignment	= new UlVector2();
	protected float				mLabelAngle		= 0.0f;

	protected UlSize			mIconSize		= new UlSize(1.0f, 1.0f);
	protected UlVector2			mIconPosition	= new UlVector2();
	protected UlVector2			mIconAlignment	= new UlVector2();
	protected float				mIconAngle		= 0.0f;

	/**
	 * Both are created with this button as owner and are drawn in onPaint.
	 */
	protected UlText			mLabel			= new UlText(this);
	protected UlSprite			mIcon			= new UlSprite(this);

	/**
	 * Builds the label matrix the same way as Label.transform, but the scale is mLabelHeight on
	 * both axes. The offset uses the label's bounding rect, so this must rerun whenever the text
	 * or the font changes.
	 */
	private void labelTransform()
	{
		final UlRect bounding_rect = mLabel.getBoundingRect();

		mM1.setScale(mLabelHeight, mLabelHeight, 1.0f);
		mM2.setTranslate(mLabelAlignment.getX() * 0.5f * bounding_rect.getWidth() * mLabelHeight, mLabelAlignment.getY() * 0.5f * bounding_rect.getHeight()
				* mLabelHeight, 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mLabelAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mLabelPosition.getX(), mLabelPosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mLabel.setTransform(mM1);
	}

	/**
	 * Like labelTransform, but the scale and the alignment offset come from mIconSize, e.g. width
	 * 20 and alignment x of 1 shift the sprite by 10.
	 */
	private void iconTransform()
	{
		mM1.setScale(mIconSize.getWidth(), mIconSize.getHeight(), 1.0f);
		mM2.setTranslate(mIconAlignment.getX() * 0.5f * mIconSize.getWidth(), mIconAlignment.getY() * 0.5f * mIconSize.getHeight(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mIconAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mIconPosition.getX(), mIconPosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mIcon.setTransform(mM1);
	}

	@Override
	public void build(String text, String image_resource, String sound_resource, UlResourceX[] resources)
	{
		// The base build runs first; the label then gets its own bold brush material with fixed
		// solid colours.
		super.build(text, image_resource, sound_resource, resources);

		UlMaterial material = UlResourceX.findShader("shader_brush", resources).createMaterial();
		material.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", resources));

		material.setColorValue("BrushColor", 0.721f, 0.996f, 1.0f, 1.0f);
		material.setColorValue("PenColor", 0.000f, 0.427f, 0.910f, 1.0f);
		material.setEnumValue("FillMode", "Solid");

		setLabelMaterial(material);

		// Alignment is set before the font, and setLabelFont then rebuilds the matrix with the
		// loaded metrics.
		setLabelAlignment(-1, -1);

		UlFontMetrics font_metrics = UlResourceX.findFontMetrics("font_met", resources);
		setLabelFont(font_metrics);
	}

	public void setLabelColor(UlColor brush, UlColor pen)
	{
		UlMaterial material = getLabelMaterial();
		material.setColorValue("BrushColor", brush);
		material.setColorValue("PenColor", pen);
		material.setEnumValue("FillMode", "Solid");
	}

	public void setLabelColor(UlColor brush1, UlColor brush2, UlColor pen)
	{
		UlMaterial material = getLabelMaterial();
		material.setColorValue("BrushGradientColor1", brush1);
		material.setColorValue("BrushGradientColor2", brush2);
		material.setColorValue("PenColor", pen);
		material.setEnumValue("FillMode", "Gradient");
	}

	public void setLabelFont(UlFontMetrics metrics)
	{
		mLabel.setFontMetrics(metrics);
		onLabelLayoutChanged();
	}

	public void setLabelHeight(float height)
	{
		mLabelHeight = height;
		onLabelLayoutChanged();
	}

	public void setLabelAlignment(int a_x, int a_y)
	{
		// Clamps each component, e.g. 5 becomes 1 and -3 becomes -1.
		float x = Math.min(1, Math.max(-1, a_x));
		float y = Math.min(1, Math.max(-1, a_y));
		mLabelAlignment.set(x, y);
		onLabelLayoutChanged();
	}

	public void setLabelPosition(float x, float y)
	{
		mLabelPosition.set(x, y);
		onLabelLayoutChanged();
	}

	public void setLabelMultiLine(boolean multi_line)
	{
		mLabel.setMultiLine(multi_line);
		onLabelLayoutChanged();
	}

	@Override
	public void setNewLine(char new_line)
	{
		// Acts on the base button text mText, not on mLabel.
		mText.setNewLine(new_line);
		onTextLayoutChanged();
	}

	public void setLabelLineSpacing(float spacing)
	{
		mLabel.setLineSpacing(spacing);
		onLabelLayoutChanged();
	}

	public void setLabelLineJustification(int justification)
	{
		mLabel.setLineJustification(justification);
		onLabelLayoutChanged();
	}

	public void setLabelThousandsSeparator(char separator)
	{
		mLabel.setThousandsSeparator(separator);
		onLabelLayoutChanged();
	}

	public void enableLabelThousandsSeparation(boolean enable)
	{
		mLabel.enableThousandsSeparation(enable);
		onLabelLayoutChanged();
	}

	public void clearLabel()
	{
		mLabel.clear();
		onLabelLayoutChanged();
	}

	public void setLabel(char[] text, int len)
	{
		mLabel.set(text, len);
		onLabelLayoutChanged();
	}

	public void setLabel(String text)
	{
		mLabel.set(text);
		onLabelLayoutChanged();
	}

	public void setLabel(char text)
	{
		mLabel.set(text);
		onLabelLayoutChanged();
	}

	public void setLabel(int value)
	{
		mLabel.set(value);
		onLabelLayoutChanged();
	}

	public void appendLabel(char[] text, int len)
	{
		mLabel.append(text, len);
		onLabelLayoutChanged();
	}

	public void appendLabel(String text)
	{
		mLabel.append(text);
		onLabelLayoutChanged();
	}

	public void appendLabel(char text)
	{
		mLabel.append(text);
		onLabelLayoutChanged();
	}

	public void appendLabel(int value)
	{
		mLabel.append(value);
		onLabelLayoutChanged();
	}

	public void formatLabel(String format, Object... args)
	{
		mLabel.format(format, args);
		onLabelLayoutChanged();
	}

	public void formatLabel(Locale locale, String format, Object... args)
	{
		mLabel.format(locale, format, args);
		onLabelLayoutChanged();
	}

	@Override
	public void setTextPosition(UlVector2 position)
	{
		setTextPosition(position.getX(), position.getY());
	}

	public void setLabelAngle(float angle)
	{
		mLabelAngle = angle;
		onLabelLayoutChanged();
	}

	public UlMaterial getLabelMaterial()
	{
		return mLabel.getMaterial();
	}

	/**
	 * Only swaps the material; no matrix is rebuilt, since the material does not enter the
	 * transform.
	 */
	public void setLabelMaterial(UlMaterial material)
	{
		mLabel.setMaterial(material);
	}

	public void setIconSize(float width, float height)
	{
		mIconSize.set(width, height);
		onIconLayoutChanged();
	}

	public void setIconSize(UlSize size)
	{
		setIconSize(size.getWidth(), size.getHeight());
	}

	public void setIconAlignment(int a_x, int a_y)
	{
		float x = Math.min(1, Math.max(-1, a_x));
		float y = Math.min(1, Math.max(-1, a_y));
		mIconAlignment.set(x, y);
		onIconLayoutChanged();
	}

	public void setIconPosition(float x, float y)
	{
		mIconPosition.set(x, y);
		onIconLayoutChanged();
	}

	public void setIconPosition(UlVector2 position)
	{
		setIconPosition(position.getX(), position.getY());
	}

	public void setIconAngle(float angle)
	{
		mIconAngle = angle;
		onIconLayoutChanged();
	}

	public UlMaterial getIconMaterial()
	{
		return mIcon.getMaterial();
	}

	public void setIconMaterial(UlMaterial material)
	{
		mIcon.setMaterial(material);
	}

	public void defaultLayout()
	{
		// Reads the label's current bounding width, so the label text and height should be set
		// before calling. Example: width 4, height 10 and image width 20 give 60.
		float label_width = mLabel.getBoundingRect().getWidth() * mLabelHeight + mImageSize.getWidth();

		setTextAlignment(0, 0);
		// Centres the base text and lifts it by 0.36 of the text height.
		setTextPosition(0.0f, mTextHeight * 0.36f);
		setImageAlignment(+1, 0);
		// Image and label share x = label_width / 2 - image width, 10 in the example above, with
		// opposite alignments +1 and -1. Both are lowered by 0.36 of the label height.
		setImagePosition(label_width * 0.5f - mImageSize.getWidth(), -mLabelHeight * 0.36f);
		setLabelAlignment(-1, 0);
		setLabelPosition(label_width * 0.5f - mImageSize.getWidth(), -mLabelHeight * 0.36f);
	}

	@Override
	public void update(UlActivity activity, long now, long delta)
	{
		super.update(activity, now, delta);
		// updateMaterial is applied to both extra materials on each update, after the base update.
		updateMaterial(mLabel.getMaterial());
		updateMaterial(mIcon.getMaterial());
	}

	@Override
	protected void onPaint(UlActivity activity)
	{
		super.onPaint(activity);

		UlRenderer renderer = activity.getRenderer();

		// Icon first, so the label text is drawn over the icon.
		renderer.drawQuad(mIcon);
		renderer.drawText(mLabel);
	}

	@Override
	protected void onLayoutChanged()
	{
		// Base layout first, then both extra matrices.
		super.onLayoutChanged();
		labelTransform();
		iconTransform();
	}

	protected void onLabelLayoutChanged()
	{
		labelTransform();
	}

	protected void onIconLayoutChanged()
	{
		iconTransform();
	}
}
