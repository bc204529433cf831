/*
 * The end-of-match results dialog: the constructor creates every control and links them into one
 * tree under mPanelRoot. build then sizes and places them from the viewport height. init loads the
 * current Summary and sets how long the animation runs. update animates the dialog each frame from
 * the animation timestamp. onClick forwards the tag of the pressed button to the listener as an
 * action code. setSummary has to be called before build, init and update, because update reads the
 * summary with no null check and build picks the Boaris sprite frames from it.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.Summary;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.NumericLabel;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

/**
 * The summary panel shown in the final results of the match.
 *
 */
public class SummaryDialog extends Dialog
{

	/**
	 * Action codes. build stores them as button tags, and onClick passes the tag of the clicked
	 * button to fireAction.
	 */
	public static final int						ACTION_HOME = 1;
	public static final int						ACTION_REPLAY = 2;
	public static final int						ACTION_PLAY_NEXT = 3;
	public static final int						ACTION_DOUBLE_COINS = 4;
	public static final int						ACTION_EQUIPMENT = 5;


	/**
	 * Timeline in milliseconds, measured against getAnimationTimestamp. Stars begin after the
	 * intro time and each star gets its own slot. The side panels slide out during the wait time
	 * that follows the last earned star.
	 */
	private static final long					SUMMARY_INTRO_TIME = 500;
	private static final long					SUMMARY_STAR_TIME = 500;
	private static final long					SUMMARY_WAIT_TIME = 100;
	private static final long					SUMMARY_OUTRO_TIME = 100;

	/**
	 * Root of the control tree. build sizes it to the whole viewport, and getRootControl returns
	 * it.
	 */
	private UlPanel								mPanelRoot = null;

	private UlPanel								mPanelEquipment = null;
	private Label								mLabelEquipmentTitle = null;
	private UlPictureBox						mPictureBoxEquipment = null;
	private Button								mButtonEquipment = null;

	private UlPanel								mPanelMain = null;
	private Button								mButtonHome = null;
	private Button								mButtonRestart = null;
	private UlPictureBox						mPictureBoxDistance = null;
	private Label								mLabelDistanceTitle = null;
	private Label								mLabelDistance = null;
	private Label								mLabelLevelCompleted = null;
	private UlPictureBox						mPictureBoxTimer = null;
	private Label								mLabelTime = null;
	private Label								mLabelRecord = null;

	private UlPanel								mPanelCoins = null;
	private UlPictureBox						mPictureBoxCoins = null;
	private Label								mLabelCoinsTitle = null;
	private NumericLabel						mLabelCoins = null;
	private Label								mLabelBonusCoinsTitle = null;
	private NumericLabel						mLabelBonusCoins = null;
	private Button								mButtonCoinsX2 = null;

	private Summary								mSummary = null;

	private UlPanel								mPanelBoaris = null;
	private UlPictureBox						mPictureBoxBase = null;
	private UlPictureBox						mPictureBoxBaseShadow = null;
	private UlPictureBox						mPictureBoxBoaris = null;
	/**
	 * Always three stars, indices 0 to 2. build and update give each star its layout and its
	 * fill-in state by index.
	 */
	private UlPictureBox[]						mPictureBoxStars = null;

	/**
	 * Stops doubleCoins from doubling twice and hides the double button once it is used.
	 * setSummary and init reset it to false.
	 */
	private boolean								mDoubledCoins = false;


	/**
	 * Registers this dialog as the events listener of the four buttons, so only their clicks reach
	 * onClick. The 3000 ms duration holds until init sets one from the summary.
	 */
	public SummaryDialog(ActionListener listener)
	{
		super(listener);
		setAnimationDuration(3000);

		// The stars are created first so the loop further down can add them to the main panel.
		mPictureBoxStars = new UlPictureBox[3];
		for(int i=0; i<mPictureBoxStars.length; i++) {
			mPictureBoxStars[i] = new UlPictureBox();
		}
		mPanelRoot = new UlPanel();
		mPanelEquipment = new UlPanel();
		mLabelEquipmentTitle = new Label();
		mPictureBoxEquipment = new UlPictureBox();
		mButtonEquipment = new Button();

		mPictureBoxBoaris = new UlPictureBox();
		mPanelMain = new UlPanel();
		mButtonHome = new Button();
		mButtonRestart = new Button();
		mPictureBoxDistance = new UlPictureBox();
		mLabelDistanceTitle = new Label();
		mLabelDistance = new Label();
		mLabelLevelCompleted = new Label();
		mPictureBoxTimer = new UlPictureBox();
		mLabelTime = new Label();
		mLabelRecord = new Label();
		mPanelCoins = new UlPanel();
		mPictureBoxCoins = new UlPictureBox();
		mLabelCoinsTitle = new Label();
		mLabelCoins = new NumericLabel();
		mLabelBonusCoinsTitle = new Label();
		mLabelBonusCoins = new NumericLabel();
		mButtonCoinsX2 = new Button();

		mPanelBoaris = new UlPanel();
		mPictureBoxBase = new UlPictureBox();
		mPictureBoxBaseShadow = new UlPictureBox();
		mPictureBoxBoaris = new UlPictureBox();


		mButtonHome.addEventsListener(this);
		mButtonRestart.addEventsListener(this);
		mButtonEquipment.addEventsListener(this);
		mButtonCoinsX2.addEventsListener(this);

		mPanelCoins.addChild(mPictureBoxCoins);
		mPanelCoins.addChild(mLabelCoinsTitle);
		mPanelCoins.addChild(mLabelCoins);
		mPanelCoins.addChild(mButtonCoinsX2);

		mPanelEquipment.addChild(mLabelEquipmentTitle);
		mPanelEquipment.addChild(mPictureBoxEquipment);
		mPanelEquipment.addChild(mButtonEquipment);

		mPanelMain.addChild(mPictureBoxDistance);
		mPanelMain.addChild(mLabelDistanceTitle);
		mPanelMain.addChild(mLabelDistance);
		mPanelMain.addChild(mButtonRestart);
		mPanelMain.addChild(mButtonHome);
		mPanelMain.addChild(mLabelLevelCompleted);
		mPanelMain.addChild(mPictureBoxTimer);
		mPanelMain.addChild(mLabelTime);
		for(int i=0; i<mPictureBoxStars.length; i++) {
			mPanelMain.addChild(mPictureBoxStars[i]);
		}

		mPanelBoaris.addChild(mPictureBoxBase);
		mPanelBoaris.addChild(mPictureBoxBaseShadow);
		mPanelBoaris.addChild(mPictureBoxBoaris);

		// The four sub-panels hang under the root. Their positions are set in build, and update
		// changes several of them every frame.
		mPanelRoot.addChild(mPanelBoaris);
		mPanelRoot.addChild(mPanelCoins);
		mPanelRoot.addChild(mPanelEquipment);
		mPanelRoot.addChild(mPanelMain);
	}


	@Override
	public UlControl getRootControl() { return mPanelRoot; }


	/**
	 * Every size comes from screen, which is 82% of the viewport height. For a viewport height of
	 * 2.0, screen = 1.64, btnSize ≈ 0.479 and dlgHeight ≈ 0.918.
	 */
	@Override
	public void build(UlActivity act, UlResourceX[] resx)
	{
		UlShader shader, baseShader;
		UlTexture texture;
		UlMaterial material;

		UlRect view = act.getViewport();
		float screen = view.getHeight() * 0.82f;
		float btnSize = screen * 0.292f;
		float dlgHeight = screen * 0.56f;

		mPanelRoot.setSize(view.getWidth(), view.getHeight());

		shader = UlResourceX.findShader("shader_blitex", resx);

		// Each star gets its own material because update sets the Saturation value one star at a
		// time. A shared material would light every star together.
		for(int i=0; i<mPictureBoxStars.length; i++) {
			texture = UlResourceX.findTexture("ui_icon_star", resx);
			material = shader.createMaterial();
			material.setTextureValue("ColorMap", texture);

			mPictureBoxStars[i].setSize(0.4f * screen, 0.4f * screen);
			// i-1 maps the stars to -1, 0 and 1, for both alignment and x offset. The stars sit at
			// -0.22, 0 and +0.22 times screen, all at y = 0.2 times screen.
			mPictureBoxStars[i].setAlignment(i-1, 1);
			mPictureBoxStars[i].setPosition((i-1) * 0.22f * screen, 0.2f * screen);
			mPictureBoxStars[i].setMaterial(material);
		}

		texture = UlResourceX.findTexture("ui_panel_4", resx);
		material = UlResourceX.findShader("shader_blitex", resx).createMaterial();
		material.setTextureValue("ColorMap", texture);

		// Height is dlgHeight and width follows the texture aspect ratio. update overwrites this
		// position every frame while the panel slides.
		mPanelEquipment.setSize(dlgHeight * texture.getAspectRatio(), dlgHeight);
		mPanelEquipment.setMaterial(material);
		mPanelEquipment.setPosition(-screen * 0.7f, -screen * 0.0512f);

		texture = UlResourceX.findTexture("ui_panel_4", resx);
		shader = UlResourceX.findShader("shader_blitex", resx);
		material = shader.createMaterial();
		material.setTextureValue("ColorMap", texture);

		// The centre panel is a full screen tall, while the side panels are dlgHeight (56% of
		// screen) tall.
		mPanelMain.setSize(screen * texture.getAspectRatio(), screen);
		mPanelMain.setMaterial(material);

		texture = UlResourceX.findTexture("ui_icon_equipment", resx);
		// shader here still refers to shader_blitex, found just above.
		material = shader.createMaterial();
		material.setTextureValue("ColorMap", texture);

		mPictureBoxEquipment.setMaterial(material);
		mPictureBoxEquipment.setSize(screen * 0.24f * 2.0f, screen * 0.24f);
		mPictureBoxEquipment.setPosition(0.0f, dlgHeight * 0.2f);
		mPictureBoxEquipment.setMaterial(material);

		mLabelEquipmentTitle.build(2, Globals.COLOR_TITLE_BRUSH_1, Globals.COLOR_TITLE_BRUSH_2, Globals.COLOR_TEXT_PEN, resx);
		mLabelEquipmentTitle.setHeight(screen * 0.082f);
		mLabelEquipmentTitle.setPosition(0.0f, -dlgHeight * 0.064f);

		texture = UlResourceX.findTexture("ui_icon_crossed_flags", resx);
		material = shader.createMaterial();
		material.setTextureValue("ColorMap", texture);

		mPictureBoxDistance.setMaterial(material);
		mPictureBoxDistance.setSize(screen * 0.32f, screen * 0.32f);
		mPictureBoxDistance.setPosition(0.0f, screen * 0.112f);
		mPictureBoxDistance.setMaterial(material);

		mLabelDistanceTitle.build(2, Globals.COLOR_TITLE_BRUSH_1, Globals.COLOR_TITLE_BRUSH_2, Globals.COLOR_TEXT_PEN, resx);
		mLabelDistanceTitle.setHeight(screen * 0.12f);
		// Placed at the same point as mLabelLevelCompleted, 0.032 times screen. update shows
		// exactly one of the two depending on the match result.
		mLabelDistanceTitle.setPosition(0.0f,  screen * 0.112f - screen * 0.08f);
		mLabelDistanceTitle.setAlignment(0, -1);

		mLabelDistance.build(2, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_TEXT_PEN, resx);
		mLabelDistance.setHeight(screen * 0.192f);
		mLabelDistance.setPosition(0.0f, -screen * 0.16f);
		mLabelDistance.enableTextThousandsSeparation(true);

		mLabelLevelCompleted.build(2, Globals.COLOR_TITLE_BRUSH_1, Globals.COLOR_TITLE_BRUSH_2, Globals.COLOR_TEXT_PEN, resx);
		mLabelLevelCompleted.setHeight(screen * 0.24f);
		mLabelLevelCompleted.setPosition(0.0f, 0.112f * screen - 0.08f * screen);
		mLabelLevelCompleted.setAlignment(0, -1);
		mLabelLevelCompleted.setTextLineJustification(2);
		mLabelLevelCompleted.setTextLineSpacing(0.72f);
		mLabelLevelCompleted.setTextMultiLine(true);
		mLabelLevelCompleted.setNewLine(' ');

		texture = UlResourceX.findTexture("ui_icon_clock", resx);
		material = shader.createMaterial();
		material.setTextureValue("ColorMap", texture);

		mPictureBoxTimer.setMaterial(material);
		// The icon and mLabelTime get alignments but no positions here. update places them every
		// frame, since the pair is centred on the label's current width.
		mPictureBoxTimer.setAlignment(-1, 0);
		mPictureBoxTimer.setSize(screen * 0.096f, screen * 0.096f);
		mPictureBoxTimer.setMaterial(material);

		mLabelTime.build(2, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_TEXT_PEN, resx);
		mLabelTime.setHeight(screen * 0.12f);
		mLabelTime.setAlignment(1, 0);

		mLabelRecord.build(3, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resx);
		mLabelRecord.setHeight(screen * 0.064f);
		mLabelRecord.setPosition(0.0f, -screen * 0.2f);

		texture = UlResourceX.findTexture("ui_panel_4", resx);
		shader = UlResourceX.findShader("shader_blitex", resx);
		material = shader.createMaterial();
		material.setTextureValue("ColorMap", texture);

		mPanelCoins.setSize(dlgHeight * texture.getAspectRatio(), dlgHeight);
		mPanelCoins.setMaterial(material);
		// Mirrors the equipment panel on the right side, at +0.7 times screen.
		mPanelCoins.setPosition(screen * 0.7f, -screen * 0.0512f);

		texture = UlResourceX.findTexture("ui_icon_balloons", resx);
		material = shader.createMaterial();
		material.setTextureValue("ColorMap", texture);

		mPictureBoxCoins.setMaterial(material);
		mPictureBoxCoins.setSize(screen * 0.272f, screen * 0.272f);
		mPictureBoxCoins.setPosition(0.0f, dlgHeight * 0.2f);
		mPictureBoxCoins.setMaterial(material);

		mLabelCoinsTitle.build(2, Globals.COLOR_TITLE_BRUSH_1, Globals.COLOR_TITLE_BRUSH_2, Globals.COLOR_TEXT_PEN, resx);
		mLabelCoinsTitle.setHeight(screen * 0.082f);
		mLabelCoinsTitle.setPosition(0.0f, -dlgHeight * 0.064f);

		mLabelCoins.build(2, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_TEXT_PEN, resx);
		mLabelCoins.setHeight(screen * 0.152f);
		mLabelCoins.setPosition(0.0f, -dlgHeight * 0.24f);
		mLabelCoins.enableTextThousandsSeparation(true);

		mLabelBonusCoinsTitle.build(2, Globals.COLOR_TITLE_BRUSH_1, Globals.COLOR_TITLE_BRUSH_2, Globals.COLOR_TEXT_PEN, resx);
		mLabelBonusCoinsTitle.setHeight(screen * 0.082f);
		mLabelBonusCoinsTitle.setPosition(0.0f, -screen * 0.10f);

		mLabelBonusCoins.build(2, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_TEXT_PEN, resx);
		mLabelBonusCoins.setHeight(screen * 0.152f);
		mLabelBonusCoins.setPosition(0.0f, -screen * 0.2f);
		mLabelBonusCoins.enableTextThousandsSeparation(true);

		mButtonHome.build(null, "ui_button_home", "ui_button_round", resx);
		mButtonHome.setTag(ACTION_HOME);
		mButtonHome.setSize(btnSize, btnSize);
		mButtonHome.setImageSize(btnSize * 0.5f, btnSize * 0.5f);
		// Home and replay sit symmetrically at ∓0.2 times screen, 0.42 times screen below the
		// centre.
		mButtonHome.setPosition(-screen * 0.2f, -screen * 0.42f);

		mButtonRestart.build(null, "ui_button_replay", "ui_button_round", resx);
		mButtonRestart.setTag(ACTION_REPLAY);
		mButtonRestart.setSize(btnSize, btnSize);
		mButtonRestart.setImageSize(btnSize * 0.5f, btnSize * 0.5f);
		mButtonRestart.setPosition(0.2f * screen, -screen * 0.42f);

		mButtonCoinsX2.build(null, "ui_button_video", "ui_button_round", resx);
		mButtonCoinsX2.setTag(ACTION_DOUBLE_COINS);
		mButtonCoinsX2.setSize(btnSize, btnSize);
		mButtonCoinsX2.setImageSize(btnSize * 0.5f, btnSize * 0.5f);
		// The +0.0512·screen term matches the -0.0512·screen y offset of the coins and equipment
		// panels. This button and the equipment button share the same local position, each inside
		// its own panel.
		mButtonCoinsX2.setPosition(0.0f, -screen * 0.42f + screen * 0.0512f);
		mButtonCoinsX2.setTextHeight(btnSize * 0.32f);
		mButtonCoinsX2.setTextPosition(0.0f, -btnSize * 0.5f);
		mButtonCoinsX2.setTextColor(Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_TEXT_PEN);

		mButtonEquipment.build(null, "ui_button_equipment", "ui_button_round", resx);
		mButtonEquipment.setTag(ACTION_EQUIPMENT);
		mButtonEquipment.setSize(btnSize, btnSize);
		mButtonEquipment.setImageSize(btnSize * 0.5f, btnSize * 0.5f);
		mButtonEquipment.setPosition(0.0f, -screen * 0.42f + screen * 0.0512f);
		mButtonEquipment.setTextHeight(btnSize * 0.32f);
		mButtonEquipment.setTextPosition(0.0f, -btnSize * 0.5f);
		mButtonEquipment.setTextColor(Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_TEXT_PEN);

		// The Boaris group uses fixed viewport units, not multiples of screen. The base and its
		// shadow overlap exactly at y = -0.32.
		baseShader = UlResourceX.findShader("shader_blitex", resx);
		texture = UlResourceX.findTexture("base", resx);
		material = baseShader.createMaterial();
		material.setTextureValue("ColorMap", texture);
		mPictureBoxBase.setMaterial(material);
		mPictureBoxBase.setSize(0.64f, 0.32f);
		mPictureBoxBase.setPosition(0.0f, -0.32f);

		texture = UlResourceX.findTexture("base_shadow", resx);
		material = baseShader.createMaterial();
		material.setTextureValue("ColorMap", texture);
		mPictureBoxBaseShadow.setMaterial(material);
		mPictureBoxBaseShadow.setSize(0.64f, 0.32f);
		mPictureBoxBaseShadow.setPosition(0.0f, -0.32f);

		texture = UlResourceX.findTexture("boaris_poses", resx);
		material = baseShader.createMaterial();
		material.setTextureValue("ColorMap", texture);
		mPictureBoxBoaris.setMaterial(material);
		// The 4×4 sheet holds 16 frames at 90 ms each. setupBoarisAnimation picks which frames
		// play, so the summary set before build decides the pose.
		mPictureBoxBoaris.setFrameDuration(90);
		mPictureBoxBoaris.setSpriteSheetSize(4, 4);
		mPictureBoxBoaris.setSize(0.64f, 0.64f);
		mPictureBoxBoaris.setPosition(0.0f, 0.0f);
		setupBoarisAnimation();
	}


	/**
	 * The per-frame animation runs off getAnimationTimestamp. panelIn ramps from 0 to 1 over the
	 * first 120 ms, so at 60 ms it is 0.5. At that point Boaris is halfway between 0.32 left of
	 * the viewport edge and -0.7 times screen.
	 */
	@Override
	public void update(UlActivity activity, UlResourceX[] resx, long millis)
	{
		super.update(activity, resx, millis);
		mPanelCoins.setVisible(true);
		mPanelMain.setVisible(true);
		mPanelEquipment.setVisible(true);

		UlRect view = activity.getViewport();
		long time = getAnimationTimestamp();

		float screen = view.getHeight() * 0.82f;

		float panelIn = UlMath.clamp(time, 0L, 120L) / 120.0f;
		float boarisLft = view.getLeft() - 0.32f;
		float boarisRgt = -screen * 0.7f;
		float boarisBtm = view.getBottom() + 0.64f * 0.72f;

		// mSummary is dereferenced here without a check, so update must not run before setSummary.
		int stars = mSummary.getMatchSatistics().getStars();
		int coins = mSummary.getMatchSatistics().getEarnedCoins();
		boolean level_ok = mSummary.getResult() == 1;

		mPanelBoaris.setPosition(UlMath.lerp(boarisLft, boarisRgt, panelIn), boarisBtm);
		mLabelLevelCompleted.setVisible(level_ok);
		mLabelTime.setVisible(level_ok);
		mPictureBoxTimer.setVisible(level_ok);
		mLabelDistanceTitle.setVisible(!level_ok);
		mLabelDistance.setVisible(!level_ok);

		// Centres the icon and label pair. With an icon width of 0.1 and a label width of 0.3,
		// width is 0.4, and both controls get x = -0.1, the point where they meet. Their opposite
		// alignments from build place them on either side of that point.
		float width = mPictureBoxTimer.getWidth() + mLabelTime.getWidth();
		mPictureBoxTimer.setPosition(-width*0.5f + mPictureBoxTimer.getWidth(), -screen * 0.228f);
		mLabelTime.setPosition(width*0.5f - mLabelTime.getWidth(), -screen * 0.232f);

		for(int i=0; i<3; i++) {
			mPictureBoxStars[i].setVisible(level_ok);
			if(level_ok) {
				// Star i starts at 500 + 500·i ms, that is 500, 1000 and 1500. An earned star
				// shrinks from 0.5 to 0.4 times screen over 125 ms at full saturation. At time
				// 1060, star 1 is at size 0.5 - 0.1·0.48 = 0.452. Unearned stars, and stars whose
				// time has not come, stay at 0.4 with saturation 0.
				long time_from = i * SUMMARY_STAR_TIME + SUMMARY_INTRO_TIME;
				float size = 0.4f, luma = 0.0f;
				if(stars > i && time >= time_from) {
					size = UlMath.lerp(0.5f, size, UlMath.clamp(time - time_from, 0L, 125L) / 125.0f);
					luma = 1.0f;
				}
				mPictureBoxStars[i].setSize(screen * size, screen * size);
				mPictureBoxStars[i].getMaterial().setVector3Value("Saturation", luma, luma, luma);
			}
		}

		// The side panels wait for the intro plus every earned star, then move from the centre to
		// their places over 100 ms. With two stars they start at 1500 ms, and at 1550 ms the
		// equipment panel is at -0.35 times screen. A failed level starts them at 500 ms.
		long panelTime = (level_ok ? stars*SUMMARY_STAR_TIME : 0);
		float panelEnd = UlMath.clamp(time - (SUMMARY_INTRO_TIME + panelTime), 0L, SUMMARY_WAIT_TIME) / (float)SUMMARY_WAIT_TIME;

		mPanelEquipment.setPosition(boarisRgt * panelEnd, -screen * 0.0512f);
		mPanelCoins.setPosition(screen * 0.7f * panelEnd, -screen * 0.0512f);

		mButtonHome.setVisible(isShown());
		mButtonRestart.setVisible(isShown());
		mButtonEquipment.setVisible(isShown());
		// The double button also needs a ready rewarded video, coins not yet doubled, and at least
		// 250 earned coins.
		mButtonCoinsX2.setVisible(isShown() && activity.getAdServices().isRewardedVideoAdReady() && !mDoubledCoins && coins >= 250);
	}


	/**
	 * The duration is 700 ms plus 500 ms per star on a completed level, so three stars give 2200
	 * ms. Without a summary, init keeps the previous duration and leaves mDoubledCoins as it was.
	 */
	@Override
	public void init(UlActivity activity, UlResourceX[] resx)
	{
		super.init(activity, resx);

		if(mSummary != null) {
			boolean level_ok = mSummary.getResult() == 1;
			long time = 700;

			if(level_ok)
				time += SUMMARY_STAR_TIME * mSummary.getMatchSatistics().getStars();
			setAnimationDuration(time);
			mDoubledCoins = false;

			mLabelTime.setTime(mSummary != null ? mSummary.getMatchSatistics().getTime() : 0);
			mLabelDistance.setText(mSummary != null ? mSummary.getMatchSatistics().getMeters() : 0);
			mLabelDistance.appendText(" ");
			mLabelDistance.appendText(Strings.translate(activity.getLocale(), "M"));

			// setValue shows the coin count straight away. Only doubleCoins makes the label count
			// up with chaseValue.
			mLabelCoins.setValue(mSummary.getMatchSatistics().getEarnedCoins());
		}
	}


	/**
	 * Re-applies the localized texts for the current locale. The distance text is rebuilt so its
	 * unit suffix follows a locale change. With no summary, it shows 0.
	 */
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resx)
	{
		super.refresh(activity, resx);

		Locale locale = activity.getLocale();

		mLabelDistance.setText(mSummary != null ? mSummary.getMatchSatistics().getMeters() : 0);
		mLabelDistance.appendText(" ");
		mLabelDistance.appendText(Strings.translate(locale, "M"));
		mButtonCoinsX2.setText(Strings.translate(locale, "DOUBLE!"));
		mLabelEquipmentTitle.setText(Strings.translate(locale, "UPGRADES"));
		mLabelDistanceTitle.setText(Strings.translate(locale, "DISTANCE"));
		mLabelCoinsTitle.setText(Strings.translate(locale, "BALLOONS"));
		mLabelRecord.setText(Strings.translate(locale, "NEW RECORD!"));
		mLabelLevelCompleted.setText(Strings.translate(locale, "LEVEL COMPLETED!"));
	}


	/**
	 * The tag is unboxed as an Integer action code. Controls without a tag are ignored.
	 */
	@Override
	public void onClick(UlActivity activity, UlControl control)
	{
		if(control.getTag() != null) {
			fireAction(activity, (Integer)control.getTag());
		}
	}


	/**
	 * A new summary clears the doubled state, so its coins can be doubled once.
	 */
	public void setSummary(Summary sum)
	{
		mSummary = sum;
		mDoubledCoins = false;
	}


	/**
	 * Works only on the first call per summary. The increase rate is the current value clamped to
	 * 1–1000, and the target is twice the value. 300 coins give a rate of 300 and a target of 600.
	 * 5000 coins give a rate of 1000 and a target of 10000.
	 */
	public void doubleCoins()
	{
		if(!mDoubledCoins) {
			mDoubledCoins = true;
			mButtonCoinsX2.setVisible(false);
			mLabelCoins.setIncreaseRate(UlMath.clamp(mLabelCoins.getValue(), 1, 1000));
			mLabelCoins.chaseValue(mLabelCoins.getValue() * 2);
		}
	}


	/**
	 * Returns the text key for a result of 1 or -1. It returns null for any other result or when
	 * there is no summary.
	 */
	private String getResultString()
	{
		String result = null;
		if(mSummary != null) {
			switch(mSummary.getResult())
			{
			case 1:
				result = "LEVEL COMPLETED!";
				break;
			case -1:
				result = "LEVEL FAILED!";
				break;
			}
		}
		return result;
	}


	/**
	 * 5000 meters or more plays frames 0 to 9 of the sheet, and less shows only frame 10, so 4999
	 * meters gets the still frame. build is the only caller, so later summaries take effect only
	 * after another build.
	 */
	private void setupBoarisAnimation()
	{
		if(mSummary != null && mSummary.getMatchSatistics().getMeters() >= 5000) {
			mPictureBoxBoaris.setFrames(0, 9);
		}
		else {
			mPictureBoxBoaris.setFrames(10, 10);
		}
	}

}
