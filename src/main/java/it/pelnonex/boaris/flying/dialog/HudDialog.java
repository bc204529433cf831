/*
 * In-game heads-up display built on a root panel that holds a stamina bar, a rotated trick-charge
 * bar, distance, coin and score readouts, pause and trick buttons and three star icons. The
 * constructor creates and parents every control, and build must then run before update, because
 * update writes a shader value into each star's material and those materials are only assigned in
 * build. Each update call slides the controls in from the screen edges as the dialog animates and
 * pops stars as they are earned. Game code pushes values in through the update and set methods,
 * and the touch callbacks turn input into the ACTION codes sent through fireAction.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.ProgressBar;
import it.pelnonex.boaris.flying.game.MatchStatistics;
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

public class HudDialog extends Dialog {

	/**
	 * Codes passed to fireAction: PAUSE comes from a click on the pause button, PRESSED and
	 * RELEASE from touch down and up on the root panel, and TRICK from touch down on the trick
	 * button.
	 */
	public final static int ACTION_PAUSE = 0x01;
	public final static int ACTION_PRESSED = 0x0a;
	public final static int ACTION_RELEASE = 0x0b;
	public final static int ACTION_TRICK = 0x0c;

	/**
	 * Owned statistics instance, refreshed by updateStatistics; update reads its star count every
	 * frame to decide which stars are lit.
	 */
	private MatchStatistics mMatchStatistics;
	private UlPanel mPanelRoot;
	private Button mButtonPause;
	private Button mButtonTrick;
	private ProgressBar mProgressBarStamina;
	private ProgressBar mProgressBarTrickCharge;
	private UlPictureBox mPictureBoxStaminaIcon;
	private Label mLabelDistanceToGo;
	private UlPictureBox mPictureBoxDistanceToGo;
	private Label mLabelCoins;
	private UlPictureBox mPictureBoxCoins;
	private Label mLabelScore;
	private UlPictureBox[] mPictureBoxStars;
	/**
	 * Per-star flag for whether the star is already lit, so the pop animation starts only on the
	 * frame it becomes lit.
	 */
	private boolean[] mUnlockedStars;
	/**
	 * The elapsed value seen on the frame each star lit; update measures the pop animation from
	 * it.
	 */
	private long[] mUnlockedStarsTime;

	public HudDialog(ActionListener listener) {
		super(listener);
		mMatchStatistics = new MatchStatistics();
		mPanelRoot = null;
		mButtonPause = null;
		mButtonTrick = null;
		mProgressBarStamina = null;
		mProgressBarTrickCharge = null;
		mPictureBoxStaminaIcon = null;
		mLabelDistanceToGo = null;
		mPictureBoxDistanceToGo = null;
		mLabelCoins = null;
		mPictureBoxCoins = null;
		mLabelScore = null;
		mPictureBoxStars = null;
		mUnlockedStars = new boolean[3];
		mUnlockedStarsTime = new long[ mUnlockedStars.length ];

		// update scales animation progress by 1.25, so the slide-in finishes at 80% of this
		// duration, 320 of 400.
		setAnimationDuration(400);
		setEarlyActivationEnabled(true);

		mPictureBoxStars = new UlPictureBox[3];
		for (int i = 0; i < mPictureBoxStars.length; i++)
			mPictureBoxStars[i] = new UlPictureBox();

		mPanelRoot = new UlPanel();
		mButtonPause = new Button();
		mButtonTrick = new Button();
		mPictureBoxStaminaIcon = new UlPictureBox();
		mProgressBarStamina = new ProgressBar();
		mProgressBarTrickCharge = new ProgressBar();
		mPictureBoxCoins = new UlPictureBox();
		mLabelCoins = new Label();
		mLabelScore = new Label();
		mPictureBoxDistanceToGo = new UlPictureBox();
		mLabelDistanceToGo = new Label();

		// The root panel covers the whole viewport, so its events report press and release
		// anywhere on screen; only the pause and trick buttons also register.
		mPanelRoot.addEventsListener(this);
		mButtonPause.addEventsListener(this);
		mButtonTrick.addEventsListener(this);

		mPanelRoot.addChild(mPictureBoxCoins);
		mPanelRoot.addChild(mLabelCoins);
		mPanelRoot.addChild(mLabelScore);
		mPanelRoot.addChild(mPictureBoxDistanceToGo);
		mPanelRoot.addChild(mLabelDistanceToGo);
		mPanelRoot.addChild(mPictureBoxStaminaIcon);
		mPanelRoot.addChild(mProgressBarStamina);
		mPanelRoot.addChild(mProgressBarTrickCharge);
		mPanelRoot.addChild(mButtonPause);
		mPanelRoot.addChild(mButtonTrick);
		for (int i = 0; i < mPictureBoxStars.length; i++)
			mPanelRoot.addChild(mPictureBoxStars[i]);
	}

	/**
	 * Builds the dialog with a null listener.
	 */
	public HudDialog() {
		this(null);
	}

	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}

	public UlControl getTrickButton() {
		return mButtonTrick;
	}

	@Override
	public void build(UlActivity activity, UlResourceX [] resourceEx) {
		UlRect viewport = activity.getViewport();
		// Coordinates are centred on the panel, so update treats plus or minus half its width and
		// height as the screen edges.
		mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());
		UlShader shaderBlitEx = it.calleto.resource.UlResourceX.findShader("shader_blitex", resourceEx);
		// Each star gets its own material because update sets a different Saturation value per
		// star; a shared material would give all stars the same look.
		for (int i = 0; i < mPictureBoxStars.length; i++) {
			UlTexture texture = it.calleto.resource.UlResourceX.findTexture("ui_icon_star", resourceEx);
			UlMaterial material = shaderBlitEx.createMaterial();
			material.setTextureValue("ColorMap", texture);
			mPictureBoxStars[i].setSize(0.16f, 0.16f);
			mPictureBoxStars[i].setAlignment(0, -1);
			mPictureBoxStars[i].setMaterial(material);
		}

		UlShader shaderBlit = it.calleto.resource.UlResourceX.findShader("shader_blit", resourceEx);
		UlTexture textureHeart = it.calleto.resource.UlResourceX.findTexture("ui_icon_heart", resourceEx);
		UlMaterial materialBlit = shaderBlit.createMaterial();
		materialBlit.setTextureValue("ColorMap", textureHeart);
		mPictureBoxStaminaIcon.setMaterial(materialBlit);
		mPictureBoxStaminaIcon.setSize(0.16f, 0.16f);
		mPictureBoxStaminaIcon.setAlignment(1, -1);

		UlTexture textureBar = it.calleto.resource.UlResourceX.findTexture("ui_bar", resourceEx);

		UlTexture maskTexture = it.calleto.resource.UlResourceX.findTexture("ui_bar_mask", resourceEx);
		UlMaterial bgMaterial = it.calleto.resource.UlResourceX.findShader("shader_flat", resourceEx).createMaterial();
		bgMaterial.setTextureValue("ColorMap", textureBar);
		mProgressBarStamina.setMaterial(bgMaterial);
		UlMaterial barMaterial = it.calleto.resource.UlResourceX.findShader("shader_mask", resourceEx).createMaterial();
		barMaterial.setTextureValue("Mask", maskTexture);
		barMaterial.setColorValue("Color", 1.0f, 0.0f, 0.0f, 0.75f);
		mProgressBarStamina.setBarMaterial(barMaterial);
		// Width is 0.16 times the texture's aspect ratio so the bar image keeps its proportions;
		// with aspect 4 the bar is 0.64 by 0.16.
		mProgressBarStamina.setSize( 0.16f * textureBar.getAspectRatio(), 0.16f );
		mProgressBarStamina.setAlignment(1, -1);
		mProgressBarStamina.setBarSize( 0.16f * textureBar.getAspectRatio(), 0.16f);
		mProgressBarStamina.setBarAlignment(1, 0);
		// Shifts the fill left by half its width, -0.32 for aspect 4, so the fill is anchored at
		// one end of the background.
		mProgressBarStamina.setBarPosition( -0.16f * textureBar.getAspectRatio() * 0.5f + 0.0f, 0.0f );
		// Starts full; later changes go through chaseValue, using the chasing period set next.
		mProgressBarStamina.setValue(1.0f);
		mProgressBarStamina.setChasingPeriod(60);

		// Same textures and layout as the stamina bar, but at half the height (0.08) and in
		// magenta instead of red.
		textureBar = it.calleto.resource.UlResourceX.findTexture("ui_bar", resourceEx);
		maskTexture = it.calleto.resource.UlResourceX.findTexture("ui_bar_mask", resourceEx);
		bgMaterial = it.calleto.resource.UlResourceX.findShader("shader_flat", resourceEx).createMaterial();
		bgMaterial.setTextureValue("ColorMap", textureBar);
		mProgressBarTrickCharge.setMaterial(bgMaterial);
		barMaterial = it.calleto.resource.UlResourceX.findShader("shader_mask", resourceEx).createMaterial();
		barMaterial.setTextureValue("Mask", maskTexture);
		barMaterial.setColorValue("Color", 1.0f, 0.0f, 1.0f, 0.75f);
		mProgressBarTrickCharge.setBarMaterial(barMaterial);
		mProgressBarTrickCharge.setSize( 0.08f * textureBar.getAspectRatio(), 0.08f );
		mProgressBarTrickCharge.setAlignment(0, 0);
		mProgressBarTrickCharge.setBarSize( 0.08f * textureBar.getAspectRatio(), 0.08f);
		mProgressBarTrickCharge.setBarAlignment(1, 0);
		mProgressBarTrickCharge.setBarPosition( -0.08f * textureBar.getAspectRatio() * 0.5f + 0.0f, 0.0f );
		mProgressBarTrickCharge.setValue(1.0f);
		// A quarter turn (pi/2) turns the horizontal bar upright.
		mProgressBarTrickCharge.setAngle(0.5f * (float)Math.PI);
		mProgressBarTrickCharge.setChasingPeriod(60);

		UlMaterial materialFlag = it.calleto.resource.UlResourceX.findShader("shader_blit", resourceEx).createMaterial();
		UlTexture textureFlag = it.calleto.resource.UlResourceX.findTexture("ui_icon_flag", resourceEx);
		materialFlag.setTextureValue("ColorMap", textureFlag);
		mPictureBoxDistanceToGo.setMaterial(materialFlag);
		mPictureBoxDistanceToGo.setSize(0.148f, 0.148f);
		mPictureBoxDistanceToGo.setAlignment(1, -1);
		mLabelDistanceToGo.build(2, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resourceEx);
		mLabelDistanceToGo.setAutoWidth(true);
		mLabelDistanceToGo.setSize(0.0f, 0.2f);
		mLabelDistanceToGo.setAlignment(1, -1);
		mLabelDistanceToGo.enableTextThousandsSeparation(true);

		UlMaterial materialCoins = it.calleto.resource.UlResourceX.findShader("shader_blit", resourceEx).createMaterial();
		UlTexture textureCoins = it.calleto.resource.UlResourceX.findTexture("ui_icon_balloon", resourceEx);
		materialCoins.setTextureValue("ColorMap", textureCoins);
		mPictureBoxCoins.setMaterial(materialCoins);
		mPictureBoxCoins.setSize(0.12f, 0.12f);
		mPictureBoxCoins.setAlignment(1, -1);
		mLabelCoins.build(2, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resourceEx);
		mLabelCoins.setAutoWidth(true);
		mLabelCoins.setSize(0.0f, 0.16f);
		mLabelCoins.setAlignment(1, -1);
		mLabelCoins.enableTextThousandsSeparation(true);

		mLabelScore.build(2, Globals.COLOR_WHITE, resourceEx);
		mLabelScore.setAutoWidth(true);
		mLabelScore.setHeight(0.2f);
		mLabelScore.setAlignment(1, -1);

		mButtonPause.build(null, null, "ui_button_pause", resourceEx);
		mButtonPause.setAlignment(-1, -1);
		mButtonPause.setSize(0.25f, 0.25f);

		// Trick button size and margin follow viewport height; with height 2 the button is 1 by 1
		// and the margin is 0.5.
		float trickButtonSize = viewport.getHeight() * 0.5f;
		float trickButtonMargin = viewport.getHeight() * 0.25f;

		mButtonTrick.build(null, "ui_button_trick", null, resourceEx);
		mButtonTrick.setAlignment(1, 1);
		mButtonTrick.setSize(trickButtonSize, trickButtonSize);
		mButtonTrick.setImageSize(0.32f, 0.32f);
		mButtonTrick.setImageAlignment(1, 1);
		// With a margin of 0.5 the 0.32 image sits at (-0.34, -0.42) inside the large touch area.
		mButtonTrick.setImagePosition(-trickButtonMargin + 0.16f, -trickButtonMargin + 0.08f);
	}

	@Override
	public void update(UlActivity activity, UlResourceX [] resourceEx, long elapsed) {
		super.update(activity, resourceEx, elapsed);
		float hw = mPanelRoot.getWidth() * 0.5f, hh = mPanelRoot.getHeight() * 0.5f;
		// x is how far the controls still are from their final places: with hw 1 and progress 0.4,
		// t is 0.5 and x is 0.5; at t 0 the left-side items sit a full screen width to the left.
		float t = UlMath.clamp( getAnimationProgress() * 1.25f, 0.0f, 1.0f );
		float x = hw - hw * t;
		float y = hh - 0.04f;
		mPictureBoxStaminaIcon.setPosition(-hw - x, y);
		mProgressBarStamina.setPosition( -hw - x + 0.16f, y );
		mPictureBoxDistanceToGo.setPosition(-hw - x + 0.012f, hh - 0.206f );
		mLabelDistanceToGo.setPosition(-hw - x + 0.16f, hh - 0.2f );
		mPictureBoxCoins.setPosition(-hw - x + 0.02f, hh - 0.376f );
		mLabelCoins.setPosition(-hw - x + 0.16f, hh - 0.36f );
		mLabelScore.setPosition(-hw - x + 0.02f, hh - 0.52f );
		// stars slide in from above while the dialog animates
		y += 0.2f - 0.2f * t;

		// Three stars are spaced 0.2 apart at -0.2, 0 and 0.2, centred on the screen.
		float xshift = -0.2f;
		for (int i = 0; i < mPictureBoxStars.length; i++) {
			float starSize = 0.16f, desaturation = 0.0f;
			// Stars below the current star count are lit; the first lit frame records elapsed as
			// the start of the pop.
			if (i < mMatchStatistics.getStars()) {
				if (!mUnlockedStars[i]) {
					mUnlockedStars[i] = true;
					mUnlockedStarsTime[i] = elapsed;
				}
				// The star shrinks from 0.2 to 0.16 over 125 units of elapsed; 60 after unlocking,
				// t is 0.48 and the size is 0.1808.
				t = UlMath.clamp(elapsed - mUnlockedStarsTime[i], 0L, 125L) / 125.0f;
				starSize = UlMath.lerp(0.2f, 0.16f, t);
				desaturation = 1.0f;
			}
			else {
				// Clearing the flag when the count drops lets the star pop again if it is earned
				// back.
				mUnlockedStars[i] = false;
				mUnlockedStarsTime[i] = 0;
			}
			mPictureBoxStars[i].setPosition(xshift, y);
			mPictureBoxStars[i].setSize(starSize, starSize);
			mPictureBoxStars[i].getMaterial().setVector3Value("Saturation", desaturation, desaturation, desaturation);
			xshift += 0.2f;
		}

		// The pause button slides in from the right edge, mirroring the left-side items.
		mButtonPause.setPosition( hw + x, hh );

		mButtonTrick.setPosition( -hw - x, -hh );
		// The charge bar sits 0.08 right of the trick button's corner and 0.24 above the bottom
		// edge, and it moves with the button.
		mProgressBarTrickCharge.setPosition( -hw - x + 0.08f, -hh + 0.08f + 0.16f );
	}

	@Override
	public void onTouchDown(UlActivity activity, UlControl sender, UlTouchEvent event) {
		// The two checks are independent, and only the trick button sends TRICK on touch down
		// rather than on click.
		if (sender == mPanelRoot)
			fireAction(activity, ACTION_PRESSED);
		if (sender == mButtonTrick)
			fireAction(activity, ACTION_TRICK);
	}

	@Override
	public void onTouchUp(UlActivity activity, UlControl sender, UlTouchEvent event) {
		if (sender == mPanelRoot)
			fireAction(activity, ACTION_RELEASE);
	}

	@Override
	public void onClick(UlActivity activity, UlControl sender) {
		if (sender == mButtonPause)
			fireAction(activity, ACTION_PAUSE);
	}

	/**
	 * The parameter shadows the field, so this. is needed; the score label is set from the
	 * argument before the stored copy is updated.
	 */
	public void updateStatistics(MatchStatistics mMatchStatistics) {
		mLabelScore.setText(mMatchStatistics.getScore());
		this.mMatchStatistics.assign(mMatchStatistics);
	}

	public void updateDistanceToGo(int distanceToGo) {
		// Negative distances are shown as 0.
		mLabelDistanceToGo.setText(Math.max(0, distanceToGo));
	}

	public void updateCoins(int coins) {
		mLabelCoins.setText(coins);
	}

	public void updateStamina(float value) {
		mProgressBarStamina.chaseValue(value);
	}

	public void updateTrickCharge(float value) {
		mProgressBarTrickCharge.chaseValue(value);
	}

	public void setTrickButtonEnabled(boolean value) {
		mButtonTrick.setEnabled(value);
	}

	public void setTrickButtonVisible(boolean value) {
		// The charge bar is hidden and shown together with the button; setTrickButtonEnabled
		// leaves the bar's state alone.
		mButtonTrick.setVisible(value);
		mProgressBarTrickCharge.setVisible(value);
	}
}
