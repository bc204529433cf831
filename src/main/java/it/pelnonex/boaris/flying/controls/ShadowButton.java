/*
 * Draws a button whose text is paired with a second text object, the shadow, which receives every
 * text, font and formatting change made through the overridden setters and brightens while
 * touched. Each override forwards to mShadow first and then to the base class, so both texts carry
 * the same content, and onTextLayoutChanged copies the main text's placement onto the shadow.
 * onPaint draws the base quad, the image quad, the shadow and then the main text, so the text
 * lands on top. build sets up every material from a resource array, and update drives the touch
 * highlight each frame.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlButton;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlText;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class ShadowButton extends UlButton
{

	/**
	 * Extra brightness added on top of 1.0 in the Brightness vector; update keeps it between 0 and
	 * 0.5.
	 */
	private float mBrightness = 0.0f;
	/**
	 * Time of the previous update. It starts at 0, so the first update treats the whole
	 * currentTime as elapsed, and the clamp in update bounds the result.
	 */
	private long mLastRefreshTime = 0L;

	/**
	 * Second text object created with this button as its parent; it holds the same characters as
	 * mText but has its own material.
	 */
	protected UlText mShadow;
	protected boolean mShadowed;

	public ShadowButton()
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
		// All the overrides below follow this pattern: the shadow gets the change first, then the
		// base class, so both texts stay identical in content and formatting.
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
		UlRenderer renderer = activity.getRenderer();

		renderer.drawQuad(mBase);
		renderer.drawQuad(mImage);

		// Drawn after both quads but before mText, so the main text is painted over its shadow.
		renderer.drawText(mShadow);

		renderer.drawText(mText);
	}

	@Override
	protected void onTextLayoutChanged()
	{
		super.onTextLayoutChanged();

		// Runs after the base class has handled the layout change, so the shadow takes mText's
		// current transform and sits under the main text.
		mShadow.copyTranform(mText);
	}

	@Override
	public void update(UlActivity activity, long currentTime, long elapsedTime)
	{
		super.update(activity, currentTime, elapsedTime);

		// Brightens while touched and fades back otherwise, based on time since the last refresh
		float obstr_value = (isTouched() ? 0.0125f : -0.0025f) * (currentTime - mLastRefreshTime);
		// The touched rate is 0.0125 per ms and the release rate is 0.0025. With 16 ms frames a
		// press adds 0.2 per frame and reaches the 0.5 cap in about 40 ms, while a release removes
		// 0.04 per frame and takes 200 ms to fall back to 0.
		mBrightness = UlMath.clamp(mBrightness + obstr_value, 0.0f, 0.5f);
		// Stored after use so the next frame measures only its own interval.
		mLastRefreshTime = currentTime;
		// All three materials get the same factor, so the base, image and text brighten together.
		updateMaterialBrightness(getMaterial());
		updateMaterialBrightness(getImageMaterial());
		updateMaterialBrightness(getTextMaterial());
	}

	/**
	 * Base and icon are optional, and a null name skips that material. The text material uses the
	 * regular glyph texture filled with the title colour. The shadow material uses the bold glyph
	 * texture with the pen colour for both fill and outline, so it is one flat colour.
	 */
	public void build(String text, String icon, String base, UlResourceX[] resources)
	{
		UlShader blitex;

		if (base != null)
		{
			blitex = UlResourceX.findShader("shader_blitex", resources);

			UlMaterial materialBase = blitex.createMaterial();

			materialBase.setTextureValue("ColorMap", UlResourceX.findTexture(base, resources));

			setMaterial(materialBase);
		}

		if (icon != null)
		{
			blitex = UlResourceX.findShader("shader_blitex", resources);

			UlMaterial materialImage = blitex.createMaterial();

			materialImage.setTextureValue("ColorMap", UlResourceX.findTexture(icon, resources));

			setImageMaterial(materialImage);
		}

		UlShader shader = UlResourceX.findShader("shader_brush", resources);

		UlMaterial materialText = shader.createMaterial();

		materialText.setTextureValue("Map", UlResourceX.findTexture("font_gly_regular", resources));
		materialText.setColorValue("BrushColor", Globals.COLOR_TITLE);
		materialText.setColorValue("PenColor", Globals.COLOR_TEXT_PEN);
		materialText.setEnumValue("FillMode", "Solid");

		setTextMaterial(materialText);

		UlMaterial materialTextBlur = shader.createMaterial();

		materialTextBlur.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", resources));
		materialTextBlur.setColorValue("BrushColor", Globals.COLOR_TEXT_PEN);
		materialTextBlur.setColorValue("PenColor", Globals.COLOR_TEXT_PEN);
		materialTextBlur.setEnumValue("FillMode", "Solid");

		setShadowMaterial(materialTextBlur);

		// setFont and setText go through this class's overrides, so the font metrics and the text
		// reach the shadow as well. They run after every material is assigned.
		setFont(UlResourceX.findFontMetrics("font_met", resources));

		setText(text);
	}

	public void setTextColor(UlColor fillColor, UlColor borderColor)
	{
		UlMaterial material = getTextMaterial();

		material.setColorValue("BrushColor", fillColor);
		material.setColorValue("PenColor", borderColor);
		material.setEnumValue("FillMode", "Solid");
	}

	/**
	 * Switches only the main text to a two-colour gradient fill; the shadow keeps its own
	 * material.
	 */
	public void setTextColor(UlColor gradientColorMin, UlColor gradientColorMax, UlColor borderColor)
	{
		UlMaterial material = getTextMaterial();

		material.setColorValue("BrushGradientColor1", gradientColorMin);
		material.setColorValue("BrushGradientColor2", gradientColorMax);
		material.setColorValue("PenColor", borderColor);
		material.setEnumValue("FillMode", "Gradient");
	}

	/**
	 * The same colour for fill and outline gives the shadow a single-colour shape.
	 */
	public void setShadowColor(UlColor color)
	{
		UlMaterial material = getShadowMaterial();

		material.setColorValue("BrushColor", color);
		material.setColorValue("PenColor", color);
		material.setEnumValue("FillMode", "Solid");
	}

	/**
	 * Writes 1 + mBrightness into all three channels, from 1.0 at rest up to 1.5 at the cap. A
	 * null material is skipped, so callers need not check which of the three materials were set.
	 */
	protected void updateMaterialBrightness(final UlMaterial material)
	{
		if (material != null)
		{
			float brightness = 1.0f + mBrightness;

			material.setVector3Value("Brightness", brightness, brightness, brightness);
		}
	}

}
