/*
 * A check box whose materials glow while it is pressed and fade back once released. Each update
 * call moves a shared brightness level up or down by the milliseconds since the previous call and
 * writes it into every material it has. build picks the checked, unchecked and text looks from a
 * resource list, and a null argument leaves that look unset.
 */
package it.pelnonex.boaris.flying.controls;

import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlCheckBox;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlText;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class CheckBox extends UlCheckBox {

	/*-----------------------------------------------------------------------------------*/
	/* ATTRIBUTI PROTETTI */

	protected UlText mShadow = new UlText(this);
	protected boolean mShadowed = true;

	/*-----------------------------------------------------------------------------------*/
	/* ATTRIBUTI PRIVATI */
	
	private float mBrightness = 0;
	/**
	 * Time of the previous update. It starts at 0, so the first update sees a large gap, which the
	 * clamp absorbs.
	 */
	private long mLastRefreshTime = 0;

	/*-----------------------------------------------------------------------------------*/
	/* METODI DI UlCheckBox */

	@Override
	public void update(UlActivity activity, long time, long elapsed) {
		super.update(activity, time, elapsed);
		// The glow rises five times faster than it falls. Held for 40 ms, it goes from 0 up to the
		// 0.5 cap (0.0125 × 40). Released, it takes 200 ms to drop back to 0 (0.0025 × 200).
		final float delta = (isTouched() ? +0.0125f : -0.0025f) * (time - mLastRefreshTime);
		mBrightness += delta;
		// The clamp keeps the level between 0 and 0.5, however long the gap between calls.
		mBrightness = UlMath.clamp(mBrightness, 0.0f, 0.5f);
		mLastRefreshTime = time;

		// Every material gets the same value, and updateMaterial skips any that was never set.
		updateMaterial(getMaterial());
		updateMaterial(getCheckedMaterial());
		updateMaterial(getUncheckedMaterial());
		updateMaterial(getTextMaterial());
	}

	/*-----------------------------------------------------------------------------------*/
	/* METODI PUBBLICI */

	public void build(String text, String checked, String unchecked, UlResourceX[] resources) {
		{
			// Each look is optional. A null name skips its material, and build leaves that look
			// unset.
			if(checked != null) {
				final UlShader shader = UlResourceX.findShader("shader_blitex", resources);
				final UlMaterial material = shader.createMaterial();
				material.setTextureValue("ColorMap", UlResourceX.findTexture(checked, resources));
				setCheckedMaterial(material);
			}
			if(unchecked != null) {
				final UlShader shader = UlResourceX.findShader("shader_blitex", resources);
				final UlMaterial material = shader.createMaterial();
				material.setTextureValue("ColorMap", UlResourceX.findTexture(unchecked, resources));
				setUncheckedMaterial(material);
			}
			if(text != null) {
				final UlShader shader = UlResourceX.findShader("shader_mul", resources);
				final UlMaterial material = shader.createMaterial();
				material.setTextureValue("ColorMap", UlResourceX.findTexture("font_gly_bold", resources));
				// The text is tinted with a fixed colour, and the font is set before the text is
				// assigned.
				material.setVector3Value("Modulation", 0.721f, 0.996f, 1.0f); {
					setFont(UlResourceX.findFontMetrics("font_met", resources));
					setTextMaterial(material);
					setText(text);
				}
			}
		}
	}

	/*-----------------------------------------------------------------------------------*/
	/* METODI PRIVATI */

	private void updateMaterial(UlMaterial material) {
		if(material != null) {
			// Adding 1 keeps the written value between 1.0 at rest and 1.5 at full glow.
			final float value = mBrightness + 1.0f;
			material.setVector3Value("Brightness", value, value, value);
		}
	}

	/*-----------------------------------------------------------------------------------*/

}
