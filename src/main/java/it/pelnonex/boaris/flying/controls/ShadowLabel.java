/*
 * Draws a label whose text has a shadow copy that mirrors every text, font and formatting change
 * made through the overridden setters. Each change is applied to the shadow first and then to the
 * base class. The shadow is painted before the base class paints the label, and only while the
 * shadow flag is on. Two build overloads create the main text material, with either a two-colour
 * gradient or a solid fill, plus a flat single-colour shadow material on the bold glyph texture.
 * They then load the font metrics and turn on auto width.
 */
package it.pelnonex.boaris.flying.controls;

import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlLabel;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlText;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class ShadowLabel extends UlLabel
{

	/**
	 * Created with this label as its parent. It holds the same characters as the main text but
	 * uses its own material.
	 */
	protected UlText mShadow;
	/**
	 * Starts true. When it is false, onPaint leaves the shadow out, but the shadow still receives
	 * every text change, so turning the flag back on shows the current text.
	 */
	protected boolean mShadowed;

	public ShadowLabel()
	{
		mShadow = new UlText(this);
		mShadowed = true;
	}

	public UlMaterial getShadowMaterial()
	{
		return mShadow.getMaterial();
	}

	public void setShadowMaterial(UlMaterial material)
	{
		mShadow.setMaterial(material);
	}

	public void setShadowed(boolean enabled)
	{
		mShadowed = enabled;
	}

	@Override
	public void setFont(UlFontMetrics fontMetrics)
	{
		// The font goes to the shadow too, so both texts use the same glyph metrics.
		mShadow.setFontMetrics(fontMetrics);

		super.setFont(fontMetrics);
	}

	@Override
	public void setNewLine(char newline)
	{
		mShadow.setNewLine(newline);

		super.setNewLine(newline);
	}

	@Override
	public void setTextMultiLine(boolean enabled)
	{
		mShadow.setMultiLine(enabled);

		super.setTextMultiLine(enabled);
	}

	@Override
	public void setTextLineSpacing(float space)
	{
		mShadow.setLineSpacing(space);

		super.setTextLineSpacing(space);
	}

	@Override
	public void setTextLineJustification(int justification)
	{
		mShadow.setLineJustification(justification);

		super.setTextLineJustification(justification);
	}

	@Override
	public void setTextThousandsSeparator(char sep)
	{
		mShadow.setThousandsSeparator(sep);

		super.setTextThousandsSeparator(sep);
	}

	@Override
	public void enableTextThousandsSeparation(boolean enabled)
	{
		mShadow.enableThousandsSeparation(enabled);

		super.enableTextThousandsSeparation(enabled);
	}

	@Override
	public void clearText()
	{
		mShadow.clear();

		super.clearText();
	}

	@Override
	public void setText(char[] buffer, int count)
	{
		mShadow.set(buffer, count);

		super.setText(buffer, count);
	}

	@Override
	public void setText(String text)
	{
		mShadow.set(text);

		super.setText(text);
	}

	@Override
	public void setText(char c)
	{
		mShadow.set(c);

		super.setText(c);
	}

	/**
	 * Integer and append overloads format the value in each text object separately. That is why
	 * the separator settings above are forwarded to both texts.
	 */
	@Override
	public void setText(int i)
	{
		mShadow.set(i);

		super.setText(i);
	}

	@Override
	public void appendText(char[] buffer, int count)
	{
		mShadow.append(buffer, count);

		super.appendText(buffer, count);
	}

	@Override
	public void appendText(String text)
	{
		mShadow.append(text);

		super.appendText(text);
	}

	@Override
	public void appendText(char c)
	{
		mShadow.append(c);

		super.appendText(c);
	}

	@Override
	public void appendText(int i)
	{
		mShadow.append(i);

		super.appendText(i);
	}

	@Override
	public void formatText(String format, Object... args)
	{
		mShadow.format(format, args);

		super.formatText(format, args);
	}

	@Override
	public void formatText(Locale locale, String format, Object... args)
	{
		mShadow.format(locale, format, args);

		super.formatText(locale, format, args);
	}

	@Override
	protected void onPaint(UlActivity activity)
	{
		// Drawn before super.onPaint, so the label's own text ends up over the shadow.
		if (mShadowed)
			activity.getRenderer().drawText(mShadow);

		super.onPaint(activity);
	}

	/**
	 * Gradient variant: color_0 and color_1 are the two gradient ends, color_2 is the outline, and
	 * color_shadow is both the fill and the outline of the shadow.
	 */
	public void build(UlColor color_0, UlColor color_1, UlColor color_2, UlColor color_shadow, UlResourceX[] resources)
	{
		UlShader shader = UlResourceX.findShader("shader_brush", resources);

		UlMaterial materialText = shader.createMaterial();

		materialText.setTextureValue("Map", UlResourceX.findTexture("font_gly_regular", resources));
		materialText.setColorValue("BrushGradientColor1", color_0);
		materialText.setColorValue("BrushGradientColor2", color_1);
		materialText.setColorValue("PenColor", color_2);
		materialText.setEnumValue("FillMode", "Gradient");

		setMaterial(materialText);

		UlMaterial materialTextBlur = shader.createMaterial();

		materialTextBlur.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", resources));
		materialTextBlur.setColorValue("BrushColor", color_shadow);
		materialTextBlur.setColorValue("PenColor", color_shadow);
		materialTextBlur.setEnumValue("FillMode", "Solid");

		setShadowMaterial(materialTextBlur);

		// Set through the override after the materials are assigned, so the shadow gets the same
		// metrics.
		setFont(UlResourceX.findFontMetrics("font_met", resources));

		setAutoWidth(true);
	}

	/**
	 * Solid variant: the same as the gradient build, except that the main text uses one fill
	 * colour and one outline colour.
	 */
	public void build(UlColor color_text_fill, UlColor color_text_border, UlColor color_shadow, UlResourceX[] resources)
	{
		UlShader shader = UlResourceX.findShader("shader_brush", resources);

		UlMaterial materialText = shader.createMaterial();

		materialText.setTextureValue("Map", UlResourceX.findTexture("font_gly_regular", resources));
		materialText.setColorValue("BrushColor", color_text_fill);
		materialText.setColorValue("PenColor", color_text_border);
		materialText.setEnumValue("FillMode", "Solid");

		setMaterial(materialText);

		UlMaterial materialTextBlur = shader.createMaterial();

		materialTextBlur.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", resources));
		materialTextBlur.setColorValue("BrushColor", color_shadow);
		materialTextBlur.setColorValue("PenColor", color_shadow);
		materialTextBlur.setEnumValue("FillMode", "Solid");

		setShadowMaterial(materialTextBlur);

		setFont(UlResourceX.findFontMetrics("font_met", resources));

		setAutoWidth(true);
	}

}
