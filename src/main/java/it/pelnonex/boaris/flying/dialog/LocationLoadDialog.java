/*
 * Shows a full-screen loading overlay: a panel drawn with the color buffer of the "surface_full"
 * surface, plus a progress bar and a percentage label near the bottom. The caller drives it
 * through setProgress, passing one of the STEP_ constants and a 0..1 progress value. The step
 * decides which controls are visible and how the panel's saturation and alpha are set. build must
 * run before setProgress or update, since both read the panel material that build assigns. update
 * also writes the panel's Alpha from the dialog animation, so the material keeps whichever of the
 * two writes ran last.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.controls.Label;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlProgressBar;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class LocationLoadDialog extends Dialog {
	/**
	 * Steps passed to setProgress: STEP_ZERO hides the whole panel, and only STEP_LOADING shows
	 * the bar and the label.
	 */
	public static final int STEP_ZERO = 0;
	public static final int STEP_FADE_IN = 1;
	public static final int STEP_LOADING = 2;
	public static final int STEP_FADE_OUT = 3;

	private UlPanel mPanelRoot = null;
	private UlProgressBar mProgressBar = null;
	private Label mLabelProgress = null;
	private Label mLabelMessage = null;
	
	public LocationLoadDialog() {
		super();
		setAnimationDuration(500);
		mPanelRoot = new UlPanel();
		mProgressBar = new UlProgressBar();
		mLabelProgress = new Label();
		mLabelMessage = new Label();
		mPanelRoot.addChild(mProgressBar);
		mPanelRoot.addChild(mLabelProgress);
		mPanelRoot.addChild(mLabelMessage);
	}

	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}

	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		super.build(activity, resources);
		
		UlRect viewport = activity.getViewport();
		
		UlMaterial material;
		// The backdrop samples the color buffer of the full-screen surface, so the panel shows
		// whatever that surface holds.
		material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		material.setTextureValue("ColorMap", UlResourceX.findSurface("surface_full", resources).getColorBuffer());
		
		mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());
		mPanelRoot.setMaterial(material);
		
		UlTexture barTexture = UlResourceX.findTexture("ui_bar", resources);
		UlTexture barMaskTexture = UlResourceX.findTexture("ui_bar_mask", resources);
		material = UlResourceX.findShader("shader_flat", resources).createMaterial();
		material.setTextureValue("ColorMap", barTexture);
		mProgressBar.setMaterial(material);
		material = UlResourceX.findShader("shader_mask", resources).createMaterial();
		material.setTextureValue("Mask", barMaskTexture);
		material.setColorValue("Color", Globals.COLOR_TITLE_BRUSH_1);
		mProgressBar.setBarMaterial(material);
		// The frame keeps the texture's aspect ratio at a height of 0.2, and the fill below gets
		// the same size.
		mProgressBar.setSize(0.2f * barTexture.getAspectRatio(), 0.2f);
		mProgressBar.setAlignment(0, 0);
		mProgressBar.setPosition(0.0f, -0.72f);
		mProgressBar.setBarSize(0.2f * barTexture.getAspectRatio(), 0.2f);
		mProgressBar.setBarAlignment(1, 0);
		// Shifts the fill's anchor left by half the frame width; with an aspect ratio of 5 the
		// frame is 1.0 wide and the anchor sits at -0.5.
		mProgressBar.setBarPosition(-(0.2f * barTexture.getAspectRatio() * 0.5f) + 0.0f, 0.0f);
		// With a maximum of 1, the value passed to setProgress is read as a fraction.
		mProgressBar.setMax(1.0f);
		mProgressBar.setValue(0.0f);
		
		mLabelProgress.build(3, Globals.COLOR_WHITE, resources);
		mLabelProgress.setAlignment(0, 1);
		mLabelProgress.setText("0%");
		mLabelProgress.setSize(0.0f, 0.16f);
		// Uses the same vertical position as the bar, so the percentage is drawn over it.
		mLabelProgress.setPosition(0.0f, -0.72f);
	}

	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long millisSinceLastCall) {
		super.update(activity, resources, millisSinceLastCall);
		float blend = UlMath.clamp(getAnimationProgress(), 0.0f, 1.0f);
		blend = UlMath.clamp(blend, 0.0f, 1.0f);
		UlMaterial material = mPanelRoot.getMaterial();
		material.setFloatValue("Alpha", blend);
	}

	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources) {
		super.refresh(activity, resources);
	}

	public void setProgress(int step, float progress) {
		UlMaterial panelMaterial = mPanelRoot.getMaterial();
		
		float saturation = 0.0f;
		// During fade-in the saturation falls from 1 at progress 0 to 0 at progress 1; every other
		// step leaves it at 0.
		if (step == STEP_FADE_IN)
			saturation = UlMath.clamp(1.0f - progress, 0.0f, 1.0f);
		
		float alpha = 1.0f;
		// Only fade-out lowers the alpha; for example, progress 0.25 gives 0.75.
		if (step == STEP_FADE_OUT)
			alpha = UlMath.clamp(1.0f - progress, 0.0f, 1.0f);
		
		mPanelRoot.setVisible(step != STEP_ZERO);
		
		mProgressBar.setVisible(step == STEP_LOADING);
		mLabelProgress.setVisible(step == STEP_LOADING);
		
		mProgressBar.setValue(progress);
		// The cast truncates, so 0.999 shows 99% and only exactly 1 shows 100%; the text is
		// updated on every step, even while it is hidden.
		mLabelProgress.setText((int)(progress * 100.0f));
		mLabelProgress.appendText('%');
		
		panelMaterial.setVector3Value("Saturation", saturation, saturation, saturation);
		panelMaterial.setFloatValue("Alpha", alpha);
	}
}
