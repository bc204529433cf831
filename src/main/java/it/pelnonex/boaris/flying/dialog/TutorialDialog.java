/*
 * Runs the tutorial overlay: a text panel slides up from the bottom with a character miniature,
 * the step's text is typed out a few letters at a time, and some steps add a hint such as a
 * pulsing hand, a bobbing arrow, the stamina bar or the trick button. A caller picks the step with
 * show(activity, step, gameTime), which records the step and its start time. Each update then
 * reads mStep and the time since mStepTime, moves the progress fields between 0 and 1, and places
 * every control from them. build must run before update, because update reads mPanelRoot's size,
 * which build sets. Clicks on tagged buttons, and touches in steps 14, 21 and 31, become actions
 * through fireAction.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Tutorial;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.ProgressBar;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class TutorialDialog extends Dialog {

	/**
	 * Action codes handed to fireAction; ACTION_STEP_NEXT and ACTION_HOME are also the tags of the
	 * next and home buttons, which onClick passes on as they are.
	 */
	public static final int ACTION_STEP_NEXT = 1;
	public static final int ACTION_HOME = 2;
	public static final int ACTION_RESTART = 3;
	
	/**
	 * Height of the text panel and the distance it slides; fitLabel also uses it as the height of
	 * the hint labels.
	 */
	private static final float PANEL_TEXT_SIZE = 0.320000f;
	/**
	 * Side of the square character miniatures, their slide distance and the gap left of the typed
	 * text.
	 */
	private static final float MINIATURE_SIZE = 0.75f;
	private static final float BUTTON_HOME_SIZE = 0.32f;

	/**
	 * The root covers the whole viewport and receives touches in steps 14 and 21; mLabelTextMeter
	 * is never added to it and only measures words in displayText.
	 */
	private UlPanel mPanelRoot = null;
	private UlPictureBox mPictureBoxBoaris = null;
	private UlPictureBox mPictureBoxTodd = null;
	private UlPanel mPanelText = null;
	private Label mLabelText = null;
	private Label mLabelTextMeter = null;
	private Button mButtonNext = null;
	private Button mButtonHome = null;
	private ProgressBar mProgressBarStamina = null;
	private UlPictureBox mPictureBoxStaminaIcon = null;
	private Button mButtonTrick = null;
	private UlPictureBox mPictureBoxHand = null;
	private UlPictureBox mPictureBoxIndicator = null;
	private Label mLabelTapAndRelease = null;
	private Label mLabelTouchToContinue = null;

	/**
	 * Animation progress in [0,1], where 0 is hidden off screen and 1 is fully shown; update
	 * accumulates them frame by frame.
	 */
	private float mBoarisPosition = 0.0f;
	private float mToddPosition = 0.0f;
	private float mHandPosition = 0.0f;
	private float mIndicatorX = 0.0f;
	private float mIndicatorY = 0.0f;
	private float mIndicatorAngle = 0.0f;
	private float mPanelPosition = 0.0f;
	/**
	 * Localized text of the current step; displayText types it into mLabelText.
	 */
	private String mStepText = null;
	/**
	 * Game time at which the current step was shown; each timed animation counts from here.
	 */
	private long mStepTime = 0;
	private int mStep = 0;
	
	/**
	 * Creates all controls and builds the tree. The text label and next button are children of
	 * mPanelText, so they move with it as it slides.
	 */
	public TutorialDialog(final ActionListener listener) {
		super(listener);
		setAnimationDuration(100);
		mPanelRoot = new UlPanel();
		mPictureBoxBoaris = new UlPictureBox();
		mPictureBoxTodd = new UlPictureBox();
		mPanelText = new UlPanel();
		mLabelText = new Label();
		mLabelTextMeter = new Label();
		mButtonNext = new Button();
		mButtonHome = new Button();
		mProgressBarStamina = new ProgressBar();
		mPictureBoxStaminaIcon = new UlPictureBox();
		mButtonTrick = new Button();
		mPictureBoxHand = new UlPictureBox();
		mPictureBoxIndicator = new UlPictureBox();
		mLabelTapAndRelease = new Label();
		mLabelTouchToContinue = new Label();
		mPanelRoot.addEventsListener(this);
		mButtonNext.addEventsListener(this);
		mButtonHome.addEventsListener(this);
		mButtonTrick.addEventsListener(this);
		mPanelText.addChild(mLabelText);
		mPanelText.addChild(mButtonNext);
		mPanelRoot.addChild(mPanelText);
		mPanelRoot.addChild(mPictureBoxBoaris);
		mPanelRoot.addChild(mPictureBoxTodd);
		mPanelRoot.addChild(mPictureBoxHand);
		mPanelRoot.addChild(mPictureBoxIndicator);
		mPanelRoot.addChild(mLabelTapAndRelease);
		mPanelRoot.addChild(mLabelTouchToContinue);
		mPanelRoot.addChild(mProgressBarStamina);
		mPanelRoot.addChild(mPictureBoxStaminaIcon);
		mPanelRoot.addChild(mButtonTrick);
		mPanelRoot.addChild(mButtonHome);

	}
	
	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}
	
	public UlControl getTrickButton() {
		return mButtonTrick;
	}
	
	/**
	 * Sizes, materials and layout for every control, in viewport units; the positions that change
	 * over time are set in update instead.
	 */
	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		final UlRect viewport = activity.getViewport();
		final float w = viewport.getWidth();
		final float h = viewport.getHeight();
		final UlShader blitex = UlResourceX.findShader("shader_blitex", resources);
		final UlMaterial blur = blitex.createMaterial();
		blur.setTextureValue("ColorMap", UlResourceX.findSurface("surface_full", resources).getColorBuffer());
		// PanelRoot
		mPanelRoot.setSize(w, h);
		// With no material the root itself draws nothing; its touches stay off until update turns
		// them on for steps 14 and 21.
		mPanelRoot.setMaterial(null);
		mPanelRoot.setTouchVisible(false);
		// PanelText
		final UlShader blit = UlResourceX.findShader("shader_blit", resources);
		final UlTexture ui_panel_tutorial = UlResourceX.findTexture("ui_panel_tutorial", resources);
		final UlMaterial panelMaterial = blit.createMaterial();
		panelMaterial.setTextureValue("ColorMap", ui_panel_tutorial);
		mPanelText.setMaterial(panelMaterial);
		mPanelText.setSize(w, PANEL_TEXT_SIZE);
		mPanelText.setAlignment(0, 1);
		// LabelText
		mLabelText.build(2, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resources);
		mLabelText.setHeight(0.13312f);
		mLabelText.setAlignment(1, 0);
		// Starts the text right of the miniature with a 0.04 gap; e.g. w = 3.0 gives -1.5 + 0.75 +
		// 0.04 = -0.71.
		mLabelText.setPosition(-w * 0.5f + MINIATURE_SIZE + 0.04f, -0.01f);
		mLabelText.setTextMultiLine(true);
		mLabelText.setMultilineScale(true);
		mLabelText.setTextLineSpacing(0.88f);
		// LabelTextMeter
		mLabelTextMeter.build(2, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resources);
		mLabelTextMeter.setHeight(0.13312f);
		mLabelTextMeter.setTextMultiLine(true);
		mLabelTextMeter.setMultilineScale(true);
		mLabelTextMeter.setTextLineSpacing(0.72f);
		// ButtonNext
		mButtonNext.build(null, "ui_button_play", null, resources);
		mButtonNext.setSize(0.32f, 0.32f);
		mButtonNext.setImageSize(0.16f, 0.16f);
		mButtonNext.setAlignment(-1, 0);
		// Inset 0.08 from the right edge of the panel.
		mButtonNext.setPosition(w * 0.5f - 0.08f, 0);
		mButtonNext.setTag(ACTION_STEP_NEXT);
		// ButtonHome
		mButtonHome.build(null, "ui_button_home", "ui_button_round", resources);
		mButtonHome.setTag(ACTION_HOME);
		mButtonHome.setSize(0.32f, 0.32f);
		mButtonHome.setImageSize(0.16f, 0.16f);
		mButtonHome.setAlignment(0, 0);
		// PictureBoxBoaris
		final UlShader shader_boaris = UlResourceX.findShader("shader_blitex", resources);
		final UlTexture texture_boaris = UlResourceX.findTexture("boaris_miniature", resources);
		UlMaterial material = shader_boaris.createMaterial();
		material.setTextureValue("ColorMap", texture_boaris);
		mPictureBoxBoaris.setMaterial(material);
		mPictureBoxBoaris.setSize(MINIATURE_SIZE, MINIATURE_SIZE);
		mPictureBoxBoaris.setAlignment(1, 1);
		// PictureBoxTodd
		final UlShader shader_todd = UlResourceX.findShader("shader_blitex", resources);
		final UlTexture texture_todd = UlResourceX.findTexture("todd_miniature", resources);
		material = shader_todd.createMaterial();
		material.setTextureValue("ColorMap", texture_todd);
		mPictureBoxTodd.setMaterial(material);
		mPictureBoxTodd.setSize(MINIATURE_SIZE, MINIATURE_SIZE);
		mPictureBoxTodd.setAlignment(1, 1);
		// PictureBoxHand
		final UlShader shader_hand = UlResourceX.findShader("shader_blitex", resources);
		final UlTexture texture_hand = UlResourceX.findTexture("ui_tutorial_hand", resources);
		material = shader_hand.createMaterial();
		material.setTextureValue("ColorMap", texture_hand);
		mPictureBoxHand.setMaterial(material);
		mPictureBoxHand.setAlignment(0, -1);
		mPictureBoxHand.setSize(0.5f, 0.5f);
		// PictureBoxIndicator
		final UlShader shader_indicator = UlResourceX.findShader("shader_blitex", resources);
		final UlTexture texture_indicator = UlResourceX.findTexture("ui_tutorial_arrow", resources);
		material = shader_indicator.createMaterial();
		material.setTextureValue("ColorMap", texture_indicator);
		mPictureBoxIndicator.setMaterial(material);
		mPictureBoxIndicator.setAlignment(0, 0);
		mPictureBoxIndicator.setSize(0.42f, 0.42f);
		// LabelTapAndRelease
		mLabelTapAndRelease.build(2, Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, resources);
		mLabelTapAndRelease.setTextMultiLine(true);
		mLabelTapAndRelease.setTextLineJustification(2);
		mLabelTapAndRelease.setTextLineSpacing(0.72f);
		mLabelTapAndRelease.setHeight(0.5f);
		mLabelTapAndRelease.setAlignment(0, 1);
		// LabelTouchToContinue
		mLabelTouchToContinue.build(2, Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, resources);
		mLabelTouchToContinue.setTextMultiLine(true);
		mLabelTouchToContinue.setTextLineJustification(2);
		mLabelTouchToContinue.setTextLineSpacing(0.72f);
		mLabelTouchToContinue.setHeight(0.5f);
		mLabelTouchToContinue.setAlignment(0, 1);
		// ProgressBarStamina
		final float staminaSize = 0.16f;
		UlTexture icon = UlResourceX.findTexture("ui_icon_heart", resources);
		material = blit.createMaterial();
		material.setTextureValue("ColorMap", icon);
		mPictureBoxStaminaIcon.setMaterial(material);
		mPictureBoxStaminaIcon.setSize(staminaSize, staminaSize);
		mPictureBoxStaminaIcon.setAlignment(1, -1);
		UlTexture bar = UlResourceX.findTexture("ui_bar", resources);
		UlTexture mask = UlResourceX.findTexture("ui_bar_mask", resources);
		UlShader flat = UlResourceX.findShader("shader_flat", resources);
		UlShader shaderMask = UlResourceX.findShader("shader_mask", resources);
		UlMaterial materialBar = flat.createMaterial();
		materialBar.setTextureValue("ColorMap", bar);
		mProgressBarStamina.setMaterial(materialBar);
		materialBar = shaderMask.createMaterial();
		materialBar.setTextureValue("Mask", mask);
		materialBar.setColorValue("Color", 1, 0, 0, 0.75f);
		mProgressBarStamina.setBarMaterial(materialBar);
		// The bar width follows the texture's aspect ratio at a height of 0.16; e.g. an aspect
		// ratio of 4 gives 0.64 by 0.16.
		mProgressBarStamina.setSize(staminaSize * bar.getAspectRatio(), staminaSize);
		mProgressBarStamina.setAlignment(1, -1);
		mProgressBarStamina.setBarSize(staminaSize * bar.getAspectRatio(), staminaSize);
		mProgressBarStamina.setBarAlignment(1, 0);
		// Shifts the bar left by half its width, matching its (1, 0) alignment.
		mProgressBarStamina.setBarPosition(-staminaSize * bar.getAspectRatio() * 0.5f + 0.0f, 0.0f);
		mProgressBarStamina.setValue(1.0f);
		// Sets how updateStamina's chaseValue moves the bar toward a new value.
		mProgressBarStamina.setChasingPeriod(60);
		// ButtonTrick
		mButtonTrick.build(null, "ui_button_trick", null, resources);
		mButtonTrick.setAlignment(1, 1);
		// The touch area is a square half the screen high; the image is offset inward from the
		// corner by a quarter of h, less 0.16 and 0.08.
		mButtonTrick.setSize(h * 0.5f, h * 0.5f);
		mButtonTrick.setImageSize(0.32f, 0.32f);
		mButtonTrick.setImageAlignment(1, 1);
		mButtonTrick.setImagePosition(-h * 0.25f + 0.16f, -h * 0.25f + 0.08f);
	}

	/**
	 * Loads the localized texts for the two fixed hint labels (indices 14 and 21, the steps that
	 * show them) and rereads the current step's text, so a locale change takes effect. fitLabel
	 * runs after setText because the label width depends on its text.
	 */
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources) {
		Locale locale = activity.getLocale();
		mLabelTapAndRelease.setText(Tutorial.getText(locale, 14));
		mLabelTouchToContinue.setText(Tutorial.getText(locale, 21));
		mStepText = Tutorial.getText(locale, mStep);
		fitLabel(mLabelTapAndRelease);
		fitLabel(mLabelTouchToContinue);
	}
	
	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long gameTime) {
		super.update(activity, resources, gameTime);
		final float w = mPanelRoot.getWidth();
		final float h = mPanelRoot.getHeight();
		final float halfScreenW = 0.5f * w;
		final float halfScreenH = 0.5f * h;
		final float boarisX = -halfScreenW;
		final float boarisY = -halfScreenH;
		final float stepPosition = UlMath.clamp(getAnimationProgress() * 1.25f, 0.0f, 1.0f);
		// Elapsed step time over 100, added to the progress fields every frame rather than set. A
		// frame after 100 ms fills a field at once; before that the sums add up, e.g. frames at
		// 16, 32 and 48 ms give 0.16 + 0.32 + 0.48 = 0.96.
		final float boarisPosition = (gameTime - mStepTime) / 100.0f;
		switch (mStep) {
			// Step 0 snaps the panel and both miniatures off screen.
			case 0:
				mBoarisPosition = 0.0f;
				mToddPosition = 0.0f;
				mPanelPosition = 0.0f;
				break;
			case 14: case 21:
				// Tap hint: the hand pulses while the panel and Boaris slide away.
				showHand((gameTime - mStepTime));
				hideBoaris(boarisPosition);
				// As mHandPosition goes 0 to 1 the hand rises 0.12, grows by 0.042 and fades from
				// alpha 1 to 0.5.
				mPictureBoxHand.setPosition(+0.5f * halfScreenW, -0.08f + 0.12f * mHandPosition);
				mPictureBoxHand.setSize(0.48f + mHandPosition * 0.042f, 0.48f + mHandPosition * 0.042f);
				mPictureBoxHand.getMaterial().setFloatValue("Alpha", 1.0f - mHandPosition * 0.5f);
				mLabelTapAndRelease.setPosition(+0.5f * halfScreenW, +0.116f);
				mLabelTouchToContinue.setPosition(+0.5f * halfScreenW, +0.116f);
				break;
			case 31:
				hideBoaris(boarisPosition);
				showTrickIndicator(activity, (gameTime - mStepTime));
				break;
			// The stamina step leaves the panel and miniatures where they are.
			case 17:
				showStaminaIndicator(activity, (gameTime - mStepTime));
				break;
			case 25: case 26:
				// Boaris snaps out at once while Todd and the panel slide in.
				hideBoaris();
				showTodd(boarisPosition);
				break;
			default:
				// The ordinary text steps hide all hints and slide Boaris in with the panel.
				hideHand();
				hideTodd();
				hideIndicator();
				showBoaris(boarisPosition);
				break;
		}
		// At progress 0 the panel sits one panel height below the bottom edge, and at 1 it sits on
		// the edge.
		mPanelText.setPosition(0.0f, -halfScreenH - (1.0f - mPanelPosition) * PANEL_TEXT_SIZE);
		// At 0 the home button is 0.32 beyond the top-right corner; at 1 it has moved in by 0.32 *
		// 1.62 = 0.5184, ending 0.1984 inside the corner on both axes.
		mButtonHome.setPosition(halfScreenW + BUTTON_HOME_SIZE - mPanelPosition * BUTTON_HOME_SIZE * 1.62f, halfScreenH + BUTTON_HOME_SIZE - mPanelPosition * BUTTON_HOME_SIZE * 1.62f);
		// Each miniature slides from MINIATURE_SIZE left of the screen to the left edge as its
		// progress goes 0 to 1.
		mPictureBoxBoaris.setPosition(boarisX - (1.0f - mBoarisPosition) * MINIATURE_SIZE, boarisY);
		mPictureBoxTodd.setPosition(boarisX - (1.0f - mToddPosition) * MINIATURE_SIZE, boarisY);
		mButtonTrick.setVisible(mStep == 31);
		mButtonTrick.setPosition(boarisX, boarisY);
		mLabelTapAndRelease.setVisible(mStep == 14);
		mLabelTouchToContinue.setVisible(mStep == 21);
		// onTouchDown only sees root touches because of this, so only steps 14 and 21 advance on a
		// tap anywhere.
		mPanelRoot.setTouchVisible(mStep == 14 || mStep == 21);
		// Runs last so the typing follows the same gameTime as the layout.
		displayText(activity, gameTime);
	}
	
	@Override
	public void onClick(final UlActivity activity, final UlControl control) {
		if (control.getTag() != null) {
			fireAction(activity, (int)control.getTag());
		}
	}
	
	@Override
	public void onTouchDown(final UlActivity activity, final UlControl control, final UlTouchEvent event) {
		if (mStep == 14 || mStep == 21) {
			if (control == mPanelRoot) {
				if (mStep == 14) {
					fireAction(activity, ACTION_STEP_NEXT);
				} else {
					fireAction(activity, ACTION_STEP_NEXT);
				}
			}
		}
		if (mStep == 31) {
			if (control == mButtonTrick) {
				fireAction(activity, ACTION_STEP_NEXT);
			}
		}
	}
	
	/**
	 * Clears both labels so displayText starts typing again from the first character, then hands
	 * gameTime to the base show.
	 */
	public void show(final UlActivity activity, final int step, final long gameTime) {
		Locale locale = activity.getLocale();
		mStepTime = gameTime;
		mStep = step;
		mLabelText.clearText();
		mLabelTextMeter.clearText();
		mStepText = Tutorial.getText(locale, mStep);
		show(gameTime);
	}
	
	public void updateStamina(final float value) {
		mProgressBarStamina.chaseValue(value);
	}
	
	/**
	 * Lets the label size itself to its text at panel height. If it reaches 40% of the screen
	 * width (e.g. 1.2 when the width is 3.0), it takes that fixed width and grows in height
	 * instead, so the text wraps.
	 */
	private void fitLabel(final Label label) {
		label.setAutoWidth(true);
		label.setHeight(PANEL_TEXT_SIZE);
		if (label.getWidth() >= mPanelRoot.getWidth() * 0.5f * 0.8f) {
			label.setAutoHeight(true);
			label.setWidth(mPanelRoot.getWidth() * 0.5f * 0.8f);
		}
	}
	
	/**
	 * Types the step text into mLabelText at a fixed rate, wrapping whole words onto a new line
	 * when they would overflow the space right of the miniature.
	 */
	private void displayText(final UlActivity activity, final long gameTime) {
    	float halfScreenW = activity.getViewport().getWidth() * 0.5f;
    	float boarisX = -halfScreenW;
    	float padding = 0.39999998f;
    	float labelX = boarisX + MINIATURE_SIZE;
    	// Width free for the text: from the miniature's right side to 0.4 short of the right edge.
    	float labelW = halfScreenW - padding - labelX;
		int startTime = 100; // first 100 milliseconds are for panel open animation
		int wordDelay = 40; // milliseconds
		if (mLabelText.getTextLength() < mStepText.length()) {
	    	// Count of letters due so far, e.g. 500 ms into the step gives (500 - 100) / 40 = 10.
	    	// A negative count during the first 100 ms means nothing is typed. The loop starts at
	    	// the current label length, so each frame appends only the new letters.
	    	final int length = UlMath.min((int)((gameTime - (mStepTime + startTime)) / wordDelay), mStepText.length());
	    	for (int i = mLabelText.getTextLength(); i < length; ++i) {
	    		char letter = mStepText.charAt(i);
	    		// word composer
	    		if (i == 0 || letter == ' ') {
		    		mLabelTextMeter.appendText(letter);
		    		for (int j = i + 1; j < mStepText.length(); ++j) {
		    			final char next = mStepText.charAt(j);
		    			if (next == ' ') {
		    				break;
		    			}
		    			mLabelTextMeter.appendText(next);
		    		}
		    		float w = mLabelTextMeter.getWidth();
		    		// If the line would overflow with this word, the space becomes a newline in
		    		// both labels, keeping the meter's width measure in step with the label.
		    		if (letter == ' ' && w > labelW) {
		    			letter = '\n';
		    			mLabelTextMeter.replaceText(letter, i);
		    		}
	    		}	    		
	    		mLabelText.appendText(letter);
	    	}
		}
	}
	
	/**
	 * Moves the panel and Boaris together; a negative amount slides them out, and both stay
	 * clamped to [0,1].
	 */
	private void showBoaris(final float amount) {
		mPanelPosition = UlMath.clamp(mPanelPosition + amount, 0.0f, 1.0f);
		mBoarisPosition = UlMath.clamp(mBoarisPosition + amount, 0.0f, 1.0f);
	}
	
	private void hideBoaris(final float amount) {
		showBoaris(-amount);
	}
	
    /**
     * Snaps Boaris off screen without touching the panel, so Todd can take over the panel.
     */
    private void hideBoaris() {
		mBoarisPosition = 0.0f;
    }
	
	private void showTodd(final float amount) {
		mPanelPosition = UlMath.clamp(mPanelPosition + amount, 0.0f, 1.0f);
		mToddPosition = UlMath.clamp(mToddPosition + amount, 0.0f, 1.0f);
	}
	
	private void hideTodd(final float amount) {
		showTodd(-amount);
	}
	
	private void hideTodd() {
		mToddPosition = 0.0f;
	}
	
	/**
	 * The hand follows a 600 ms loop: rest for 200 ms, press over 100 ms, hold for 200 ms, release
	 * over 100 ms; e.g. t = 250 gives 0.5.
	 */
	private void showHand(final long elapsedTime) {
		final long t = elapsedTime % 600;
		mPictureBoxHand.setVisible(true);
		if (t < 200) {
			mHandPosition = 0.0f;
		} else if (t < 300) {
			mHandPosition = (t - 200) / 100.0f;
		} else if (t < 500) {
			mHandPosition = 1.0f;
		} else {
			mHandPosition = 1.0f - (t - 500) / 100.0f;
		}
	}
	
	private void hideHand() {
		mPictureBoxHand.setVisible(false);
	}
	
	private void showStaminaIndicator(final UlActivity activity, final long elapsedTime) {
		final float halfScreenW = 0.5f * mPanelRoot.getWidth();
		final float halfScreenH = 0.5f * mPanelRoot.getHeight();
		final float boarisX = -halfScreenW;
		// The sine of time, with its peaks clipped at plus and minus 0.82, makes the arrow bob
		// with a flat top about every 628 ms; its height stays within 0.5344 to 0.6656.
		float angle = (float)Math.sin(elapsedTime * 0.01);
		angle = UlMath.clamp(angle, -0.82f, +0.82f);
		final float indicatorX = boarisX + 0.4f;
		final float indicatorY = 0.60f + 0.08f * angle;
		mPictureBoxIndicator.setVisible(true);
		mProgressBarStamina.setVisible(true);
		mPictureBoxStaminaIcon.setVisible(true);
		// Places the heart icon and the bar 0.04 below the top edge on the left, with the bar 0.16
		// right of the icon.
		mPictureBoxStaminaIcon.setPosition(boarisX, halfScreenH - 0.04f);
		mProgressBarStamina.setPosition(boarisX + 0.16f, halfScreenH - 0.04f);
		mPictureBoxIndicator.setPosition(indicatorX, indicatorY);
		mPictureBoxIndicator.setAngle(0.0f);
		mPictureBoxIndicator.setSize(0.24f, 0.24f);
	}
	
	private void showTrickIndicator(final UlActivity activity, final long elapsedTime) {
		final float halfScreenW = 0.5f * mPanelRoot.getWidth();
		final float halfScreenH = 0.5f * mPanelRoot.getHeight();
		final float boarisX = -halfScreenW;
		float angle = (float)Math.sin(elapsedTime * 0.01);
		angle = UlMath.clamp(angle, -0.82f, +0.82f);
		// Like the stamina arrow but below the middle and turned half a turn (π against 0), with
		// the bob reversed, so it points at the trick button in the bottom-left corner.
		final float indicatorX = boarisX + 0.32f;
		final float indicatorY = -0.36f - 0.08f * angle;
		mPictureBoxIndicator.setVisible(true);
		mButtonTrick.setVisible(true);
		mButtonTrick.setPosition(boarisX, -halfScreenH);
		mPictureBoxIndicator.setPosition(indicatorX, indicatorY);
		mPictureBoxIndicator.setAngle((float)Math.PI);
		mPictureBoxIndicator.setSize(0.24f, 0.24f);
	}
	
	/**
	 * Also hides the stamina bar and icon that showStaminaIndicator reveals, so they appear only
	 * during step 17.
	 */
	private void hideIndicator() {
		mPictureBoxIndicator.setVisible(false);
		mProgressBarStamina.setVisible(false);
		mPictureBoxStaminaIcon.setVisible(false);
	}
}
