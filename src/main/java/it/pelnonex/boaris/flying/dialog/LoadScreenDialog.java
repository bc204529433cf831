/*
 * Builds the loading screen: a splash image that covers the viewport, a version label, a
 * percentage progress bar with its text, and a random tip. build() lays everything out once.
 * setProgress then updates the bar and its text together during loading, and setTipVisible picks a
 * fresh tip for the activity's locale each time it is called.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Tip;
import it.pelnonex.boaris.flying.controls.Label;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlProgressBar;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class LoadScreenDialog extends Dialog {

	private UlPanel mPanelLoad;
	private UlProgressBar mProgressBar;
	private Label mLabelProgress;
	private Label mLabelVersion;
	private Label mLabelTip;

	public LoadScreenDialog(ActionListener listener) {
		super(listener);
		mPanelLoad = null;
		mProgressBar = null;
		mLabelProgress = null;
		mLabelVersion = null;
		mLabelTip = null;

		// Sets how long this dialog's animation takes.
		setAnimationDuration(500);

		mPanelLoad = new UlPanel();
		mProgressBar = new UlProgressBar();
		mLabelProgress = new Label();
		mLabelVersion = new Label();
		mLabelTip = new Label();

		mPanelLoad.addChild(mProgressBar);
		mPanelLoad.addChild(mLabelProgress);
		mPanelLoad.addChild(mLabelVersion);
		mPanelLoad.addChild(mLabelTip);
	}

	public LoadScreenDialog() {
		this(null);
	}

	@Override
	public UlControl getRootControl() {
		return mPanelLoad;
	}

	@Override
	public void build(UlActivity activity, UlResourceX [] resourceEx) {

		UlRect viewport = activity.getViewport();		
		UlTexture textureSplash = UlResourceX.findTexture("splash", resourceEx);
		UlMaterial materialFlat = UlResourceX.findShader("shader_flat", resourceEx).createMaterial();
		materialFlat.setTextureValue("ColorMap", textureSplash);
		mPanelLoad.setMaterial(materialFlat);
		// Cover fit: a splash wider than the viewport matches its height and spills over the
		// sides; otherwise it matches the width and spills over the top and bottom. A 3x2 viewport
		// (aspect 1.5) with a splash of aspect 2 gives a 4x2 panel.
		if (textureSplash.getAspectRatio() > viewport.getAspectRatio()) {
			mPanelLoad.setSize(
				viewport.getHeight() * textureSplash.getAspectRatio(),
				viewport.getHeight());
		}
		else {
			mPanelLoad.setSize(
				viewport.getWidth(),
				viewport.getWidth() / textureSplash.getAspectRatio());
		}

		mLabelVersion.build(2, Globals.COLOR_WHITE, resourceEx);
		mLabelVersion.setText(Globals.getVersionName(activity));
		mLabelVersion.setAlignment(-1, 0);
		// The x comes from the viewport aspect ratio, pulled 0.04 inward, so the label follows the
		// screen's width.
		mLabelVersion.setPosition(viewport.getAspectRatio() - 0.04f, -0.9f);
		mLabelVersion.setHeight(0.12f);

		UlTexture textureBar = UlResourceX.findTexture("ui_bar", resourceEx);
		UlTexture maskTexture = UlResourceX.findTexture("ui_bar_mask", resourceEx);
		UlMaterial bgMaterial = UlResourceX.findShader("shader_flat", resourceEx).createMaterial();
		bgMaterial.setTextureValue("ColorMap", textureBar);
		mProgressBar.setMaterial(bgMaterial);
		UlMaterial barMaterial = UlResourceX.findShader("shader_mask", resourceEx).createMaterial();
		barMaterial.setTextureValue("Mask", maskTexture);
		barMaterial.setColorValue("Color", Globals.COLOR_TITLE_BRUSH_1);
		mProgressBar.setBarMaterial(barMaterial);
		// Same background, mask and fill layout as the HUD bars, at height 0.2 and with the title
		// colour as the fill.
		mProgressBar.setSize( 0.2f * textureBar.getAspectRatio(), 0.2f );
		mProgressBar.setAlignment(0, 0);
		mProgressBar.setPosition(0.0f, -0.9f);
		mProgressBar.setBarSize( 0.2f * textureBar.getAspectRatio(), 0.2f);
		mProgressBar.setBarAlignment(1, 0);
		mProgressBar.setBarPosition( -0.2f * textureBar.getAspectRatio() * 0.5f + 0.0f, 0.0f );
		// With a max of 100, setProgress can pass a percentage straight in; 50 fills half the bar.
		mProgressBar.setMax(100.0f);
		mProgressBar.setValue(0.0f);
		mLabelProgress.build(3, Globals.COLOR_WHITE, resourceEx);
		mLabelProgress.setAlignment(0, 0);
		mLabelProgress.setText("0%");
		mLabelProgress.setSize(0.0f, 0.16f);
		mLabelProgress.setPosition( 0.0f, -0.86f );

		mLabelTip.build(3, Globals.COLOR_WHITE, resourceEx);
		mLabelTip.setAlignment(0, 1);
		mLabelTip.setTextLineSpacing(0.75f);
		mLabelTip.setTextMultiLine(true);
		mLabelTip.setTextLineJustification(2);
		mLabelTip.setAutoWidth(true);
		// Auto-width together with multi-line scaling sizes the tip from its text at a line height
		// of 0.112.
		mLabelTip.setMultilineScale(true);
		mLabelTip.setHeight(0.112f);
		mLabelTip.setPosition(0.0f, -0.76f);
	}

	public void setTipVisible(UlActivity activity, boolean visible) {
		Locale locale = activity.getLocale();
		// A new random tip is chosen on every call, even one that hides the label.
		mLabelTip.setText(Tip.randomize(locale));
		mLabelTip.setVisible(visible);
	}

	public void setProgress(int progress) {
		// "%d%%" turns 42 into "42%"; the bar gets the same integer against its max of 100.
		mLabelProgress.setText( String.format("%d%%", progress) );
		mProgressBar.setValue(progress);
	}

}
