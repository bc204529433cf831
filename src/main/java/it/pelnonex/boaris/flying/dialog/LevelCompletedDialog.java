/*
 * Shows a translated "LEVEL COMPLETED!" title with a crossed-flags icon above it, and drops both
 * in from above as the dialog animates. build() configures the label and icon, refresh() sets the
 * text for the activity's locale, and update() places both controls each frame from the animation
 * progress.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.ShadowLabel;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class LevelCompletedDialog extends Dialog {

	private UlPanel mPanelRoot;
	private ShadowLabel mLabelLevelCompleted;
	private UlPictureBox mPictureBox;

	public LevelCompletedDialog() {
		mPanelRoot = null;
		mLabelLevelCompleted = null;
		mPictureBox = null;

		// Short animation, so the banner drops in quickly.
		setAnimationDuration(100);

		mPanelRoot = new UlPanel();
		mPictureBox = new UlPictureBox();
		mLabelLevelCompleted = new ShadowLabel();

		mPanelRoot.addChild(mPictureBox);
		mPanelRoot.addChild(mLabelLevelCompleted);
	}


	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}

	@Override
	public void build(UlActivity activity, UlResourceX [] resourceEx) {
		super.build(activity, resourceEx);
		// Line spacing equals the label height (0.64), and the lines are centred with
		// justification 2 in multi-line mode.
		mLabelLevelCompleted.build(Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, Globals.COLOR_WHITE, resourceEx);
		mLabelLevelCompleted.setHeight(0.64f);
		mLabelLevelCompleted.setTextLineSpacing(0.64f);
		mLabelLevelCompleted.setTextMultiLine(true);
		mLabelLevelCompleted.setNewLine(' ');
		mLabelLevelCompleted.setTextLineJustification(2);
		UlShader shaderBlitEx = UlResourceX.findShader("shader_blitex", resourceEx);
		UlTexture textureFlags = UlResourceX.findTexture("ui_icon_crossed_flags", resourceEx);
		UlMaterial materialBlitEx = shaderBlitEx.createMaterial();
		materialBlitEx.setTextureValue("ColorMap", textureFlags);
		mPictureBox.setMaterial(materialBlitEx);
		mPictureBox.setSize(0.58f, 0.58f);
		mPictureBox.setMaterial(materialBlitEx);
	}

	@Override
	public void refresh(UlActivity activity, UlResourceX [] resourceEx) {
		super.refresh(activity, resourceEx);
		Locale locale = activity.getLocale();
		// The text is set here rather than in build, so a refresh after a locale change
		// re-translates it.
		mLabelLevelCompleted.setText(Strings.translate(locale, "LEVEL COMPLETED!"));
	}

	@Override
	public void update(UlActivity activity, UlResourceX [] resourceEx, long elapsed) {
		super.update(activity, resourceEx, elapsed);
		float t = UlMath.clamp(getAnimationProgress(), 0.0f, 1.0f);
		float h = mPanelRoot.getHeight();
		// The drop offset goes from the full panel height at t = 0 down to 0 at t = 1; with h = 2
		// and t = 0.25, y = 1.5. The icon always stays 0.5 above the label.
		float y = h - t * h;
		mPictureBox.setPosition(0.0f, 0.5f + y );
		mLabelLevelCompleted.setPosition(0.0f, y);
	}
}
