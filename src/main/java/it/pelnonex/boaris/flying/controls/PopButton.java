/*
 * A button whose materials brighten while it is touched and fade back afterwards. update moves
 * mBrightness using the time since the previous update, clamps it, and writes 1 + mBrightness into
 * the Brightness vector of the button, image and text materials. build supplies the image and text
 * materials.
 */
package it.pelnonex.boaris.flying.controls;

import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlButton;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlMaterial;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class PopButton extends UlButton
{
	private float	mBrightness		= 0;
	private long	mLastRefreshTime	= 0;


	public void update(UlActivity activity, long now, long delta_time)
	{
		super.update(activity, now, delta_time);

		// Grows 0.0125 per unit of elapsed time and decays 0.0025, so from 0 it reaches the 0.5
		// cap after 40 units of touch and needs 200 to fall back.
		float brightnessCrescita = 0.0125f * (now - mLastRefreshTime);

		float brightnessDecadimento = 0.0025f * (now - mLastRefreshTime);

		mBrightness += isTouched() ? brightnessCrescita : -brightnessDecadimento;

		mBrightness = UlMath.clamp(mBrightness, 0.0f, 0.5f);

		// On the first call mLastRefreshTime is 0, so the elapsed time is now itself; the clamp
		// keeps the result within 0..0.5.
		mLastRefreshTime = now;

		updateMaterialBrightness(getMaterial());
		updateMaterialBrightness(getImageMaterial());
		updateMaterialBrightness(getTextMaterial());
	}

	public void build(String text, String image_resource, String sound_resource, UlResourceX[] resources)
	{
		// image_resource only decides whether an image material is built; the texture loaded is
		// always balloon_standard.
		if (image_resource != null)
		{
			final UlMaterial material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
			material.setTextureValue("ColorMap", UlResourceX.findTexture("balloon_standard", resources));
			setImageMaterial(material);
		}

		final UlMaterial material = UlResourceX.findShader("shader_brush", resources).createMaterial();
		material.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", resources));

		material.setColorValue("BrushColor", 0.721f, 0.996f, 1.0f, 1.0f);
		material.setColorValue("PenColor", 0.000f, 0.427f, 0.910f, 1.0f);
		material.setEnumValue("FillMode", "Solid");

		UlFontMetrics font_metrics = UlResourceX.findFontMetrics("font_met", resources);
		setFont(font_metrics);
		setTextMaterial(material);
		setText(text);
	}

	public void setTextColor(UlColor brush, UlColor pen)
	{
		UlMaterial material = getTextMaterial();
		material.setColorValue("BrushColor", brush);
		material.setColorValue("PenColor", pen);
		material.setEnumValue("FillMode", "Solid");
	}

	public void setTextColor(UlColor brush1, UlColor brush2, UlColor pen)
	{
		UlMaterial material = getTextMaterial();
		material.setColorValue("BrushGradientColor1", brush1);
		material.setColorValue("BrushGradientColor2", brush2);
		material.setColorValue("PenColor", pen);
		material.setEnumValue("FillMode", "Gradient");
	}

	protected void updateMaterialBrightness(UlMaterial material)
	{
		// The null check covers the image material, which build leaves unset when image_resource
		// is null.
		if (material != null)
		{
			float brightness_value = mBrightness + 1.0f;
			material.setVector3Value("Brightness", brightness_value, brightness_value, brightness_value);
		}
	}
}
