/*
 * A text label whose scale can briefly pulse and which can print elapsed times. transform builds
 * the label's matrix from its scale, the pulse factor, alignment, angle and position. pulse starts
 * the effect, and each update eases it back to normal through updatePulse. The build overloads
 * assemble a brush-shader material with a glyph texture, colours and font metrics. The append and
 * set helpers write milliseconds as seconds, or as minutes and seconds, with tenths.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlLabel;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class Label extends UlLabel
{
	/**
	 * Value of now when the last pulse began; updatePulse measures elapsed time from it.
	 */
	protected long			mPulseTime		= 0;
	/**
	 * Length of the pulse in the same units as now; once it has elapsed, mPulse returns to exactly
	 * 1.
	 */
	protected long			mPulseDuration	= 150;
	/**
	 * Current multiplier applied to both axes of the scale in transform.
	 */
	protected float			mPulse			= 1.0f;
	protected float			mPulseScale		= 1.2f;

	/**
	 * Only OUTLINE_LARGE is tested in build, where it picks the bold glyph texture; any other
	 * value gets the regular one.
	 */
	public static final int	OUTLINE_REGULAR	= 2;
	public static final int	OUTLINE_LARGE	= 3;

	protected void transform()
	{
		UlRect bounding_rect = mText.getBoundingRect();

		float final_scale_x = getScaleX() * mPulse;
		float final_scale_y = getScaleY() * mPulse;

		mM1.setScale(final_scale_x, final_scale_y, 1.0f);
		// Shifts by alignment times half the scaled bounding size, e.g. alignment x of -1 with
		// width 10 and scale 2 moves by -10.
		mM2.setTranslate(mAlignment.getX() * 0.5f * bounding_rect.getWidth() * final_scale_x, mAlignment.getY() * 0.5f * bounding_rect.getHeight()
				* final_scale_y, 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mPosition.getX(), mPosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		setTransform(mM1);
	}

	public void update(UlActivity activity, long now, long delta_time)
	{
		super.update(activity, now, delta_time);

		// Recomputes mPulse on every update after the base class has run.
		updatePulse(now);
	}

	public void pulse(long now)
	{
		mPulseTime = now;
		mPulse = mPulseScale;
	}

	protected void updatePulse(long now)
	{
		// Example: 75 ms after pulse, with a 150 ms duration, the fraction is 0.5, halfway from
		// mPulseScale back to 1.
		if (now - mPulseTime < mPulseDuration)
		{
			mPulse = UlMath.lerp(mPulseScale, 1.0f, (float) (now - mPulseTime) / mPulseDuration);
		}
		else
		{
			mPulse = 1.0f;
		}
	}

	public void build(int outline, UlColor brush1, UlColor brush2, UlColor pen_color, UlResourceX[] resources)
	{
		final UlMaterial material = UlResourceX.findShader("shader_brush", resources).createMaterial();
		if (outline != OUTLINE_LARGE)
		{
			material.setTextureValue("Map", UlResourceX.findTexture("font_gly_regular", resources));
		}
		else
		{
			material.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", resources));
		}
		material.setColorValue("BrushGradientColor1", brush1);
		material.setColorValue("BrushGradientColor2", brush2);
		material.setColorValue("PenColor", pen_color);
		material.setEnumValue("FillMode", "Gradient");

		UlFontMetrics font_metrics = UlResourceX.findFontMetrics("font_met", resources);

		setFont(font_metrics);
		setMaterial(material);
		setAutoWidth(true);
	}

	public void build(int outline, UlColor brush, UlColor pen, UlResourceX[] resources)
	{
		final UlMaterial material = UlResourceX.findShader("shader_brush", resources).createMaterial();
		if (outline != OUTLINE_LARGE)
		{
			material.setTextureValue("Map", UlResourceX.findTexture("font_gly_regular", resources));
		}
		else
		{
			material.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", resources));
		}
		// No FillMode is set here, unlike the gradient overload and both setTextColor methods.
		material.setColorValue("BrushColor", brush);
		material.setColorValue("PenColor", pen);

		UlFontMetrics font_metrics = UlResourceX.findFontMetrics("font_met", resources);

		setFont(font_metrics);
		setMaterial(material);
		setAutoWidth(true);
	}

	public void build(int outline, UlColor brush, UlResourceX[] resources)
	{
		// Uses the shared text pen colour from Globals.
		build(outline, brush, Globals.COLOR_TEXT_PEN, resources);
	}

	public void build(String text, int outline, UlColor brush, UlResourceX[] resources)
	{
		build(outline, brush, resources);
		setText(text);
	}

	/**
	 * Switches to solid fill; gradient colours already in the material are left as they are.
	 */
	public void setTextColor(UlColor brush, UlColor pen)
	{
		UlMaterial material = getMaterial();
		material.setColorValue("BrushColor", brush);
		material.setColorValue("PenColor", pen);
		material.setEnumValue("FillMode", "Solid");
	}

	public void setTextColor(UlColor brush1, UlColor brush2, UlColor pen)
	{
		UlMaterial material = getMaterial();
		material.setColorValue("BrushGradientColor1", brush1);
		material.setColorValue("BrushGradientColor2", brush2);
		material.setColorValue("PenColor", pen);
		material.setEnumValue("FillMode", "Gradient");
	}

	/**
	 * Writes whole seconds, a dot and one truncated digit of tenths: 12345 ms gives 12.3.
	 */
	public void appendSeconds(long milliseconds)
	{
		// total seconds
		long seconds = milliseconds / 1000;

		appendText((int) seconds);

		appendText('.');

		// tenths of a second
		appendText((int) (milliseconds / 100 - seconds * 10));
	}

	/**
	 * Replaces the current text rather than appending to it.
	 */
	public void setSeconds(long milliseconds)
	{
		clearText();
		appendSeconds(milliseconds);
	}

	/**
	 * Writes minutes, a colon, two-digit seconds, a dot and tenths: 754321 ms gives minutes 12,
	 * seconds 34 and tenths 7543 - 340 - 7200 = 3, so 12:34.3.
	 */
	public void appendTime(long milliseconds)
	{
		// total seconds
		long total_seconds = milliseconds / 1000;

		// minutes
		long minutes = milliseconds / 60000;

		// seconds within the minute
		long seconds = total_seconds - minutes * 60;

		appendText((int) minutes);

		appendText(':');

		// Pads single-digit seconds, so 65000 ms prints 1:05.0.
		if (seconds < 10)
		{
			appendText(0);
		}
		appendText((int) seconds);

		appendText('.');

		// tenths of a second
		appendText((int) (milliseconds / 100 - seconds * 10 - minutes * 600));
	}

	public void setTime(long milliseconds)
	{
		clearText();
		appendTime(milliseconds);
	}

	public void Label()
	{
	}
}
