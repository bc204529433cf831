/*
 * Builds and animates the home menu: one panel the size of the viewport holding a logo, play and
 * level-selection buttons, three menu buttons along the bottom, a hidden map button and two badge
 * labels. The constructor creates the controls and routes the buttons' events to this dialog.
 * build lays the controls out from resources and must run before refresh sets their translated
 * text. Each update call slides the controls in from the sides as the dialog animation advances. A
 * click is turned into the button's tagged action code through fireAction.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Cloud;
import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.ShadowLabel;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class HomeDialog extends Dialog {
	/**
	 * Action codes handed to the action listener through fireAction. build stores them as button
	 * tags, and both the level-selection and the map button carry ACTION_MAP.
	 */
	public static final int ACTION_START		= 1;
	public static final int ACTION_MAP			= 2;
	public static final int ACTION_EQUIPMENT	= 3;
	public static final int ACTION_ACHIEVEMENTS	= 4;
	public static final int ACTION_SETTINGS		= 5;
	
	/**
	 * Size of each bottom-row button; several offsets, image sizes and text heights below are
	 * scaled from it.
	 */
	private static final float MENU_BUTTON_SIZE				= 0.48f;
	private static final float MENU_BUTTON_ICON_SIZE		= 0.2688f;
	/**
	 * Side of the map button; its text height and text offset are derived from it.
	 */
	private static final float MENU_BUTTON_MAP_SIZE			= 1.16f;
	/**
	 * While true, the achievements button is shown and the bottom row keeps three slots whatever
	 * the reward count.
	 */
	private static final boolean MISSIONS_AVAILABLES		= true;
	
	private Globals mGlobals;
	private UlPanel mPanelMenu;
	private UlPictureBox mPictureBoxLogo;
	private Button mButtonStart;
	private Button mButtonMap;
	private Button mButtonLevelSelect;
	private Button mButtonEquipment;
	private Button mButtonAchievements;
	private Button mButtonSettings;
	private ShadowLabel mLabelNewLocation;
	private ShadowLabel mLabelRewardAvailable;
	
	public HomeDialog(Globals globals) {
		this(globals, null);
	}
	
	/**
	 * Creates every control once. Only the six buttons report events here; the logo and the two
	 * labels are passive children of the panel.
	 */
	public HomeDialog(Globals globals, ActionListener actionListener) {
		super(actionListener);
		setAnimationDuration(400);
		mGlobals = null;
		mPanelMenu = null;
		mPictureBoxLogo = null;
		mButtonStart = null;
		mButtonMap = null;
		mLabelNewLocation = null;
		mLabelRewardAvailable = null;
		mButtonLevelSelect = null;
		mButtonEquipment = null;
		mButtonAchievements = null;
		mButtonSettings = null;
		mGlobals = globals;
		mPanelMenu = new UlPanel();
		mPictureBoxLogo = new UlPictureBox();
		mButtonStart = new Button();
		mButtonMap = new Button();
		mLabelNewLocation = new ShadowLabel();
		mLabelRewardAvailable = new ShadowLabel();
		mButtonLevelSelect = new Button();
		mButtonEquipment = new Button();
		mButtonAchievements = new Button();
		mButtonSettings = new Button();
		// Registering this dialog as listener is what routes button clicks to onClick.
		mButtonStart.addEventsListener(this);
		mButtonLevelSelect.addEventsListener(this);
		mButtonMap.addEventsListener(this);
		mButtonEquipment.addEventsListener(this);
		mButtonAchievements.addEventsListener(this);
		mButtonSettings.addEventsListener(this);
		mPanelMenu.addChild(mPictureBoxLogo);
		mPanelMenu.addChild(mButtonStart);
		mPanelMenu.addChild(mButtonLevelSelect);
		mPanelMenu.addChild(mButtonMap);
		mPanelMenu.addChild(mButtonEquipment);
		mPanelMenu.addChild(mButtonAchievements);
		mPanelMenu.addChild(mButtonSettings);
		mPanelMenu.addChild(mLabelRewardAvailable);
		mPanelMenu.addChild(mLabelNewLocation);
	}
	
	@Override
	public UlControl getRootControl() {
		return mPanelMenu;
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		// The panel fills the viewport, so the half extents used in update come from the viewport
		// size.
		UlRect viewport = activity.getViewport();
		mPanelMenu.setSize(viewport.getWidth(), viewport.getHeight());
		// The title texture is bound to the shader's ColorMap slot. The logo width is the aspect
		// ratio times the 0.68 height, which keeps the image proportions; for example, aspect 2
		// gives 1.36 by 0.68.
		UlMaterial material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		UlTexture texture = UlResourceX.findTexture("ui_title", resources);
		material.setTextureValue("ColorMap", texture);
		mPictureBoxLogo.setMaterial(material);
		mPictureBoxLogo.setSize(texture.getAspectRatio() * 0.68f, 0.68f);
		mPictureBoxLogo.setAlignment(0, -1);
		
		// Tags set here are what onClick forwards, so clicks produce actions only after build has
		// run.
		mButtonStart.build(null, "ui_button_play", "ui_button_round", resources);
		mButtonStart.setTag(ACTION_START);
		mButtonStart.setSize(0.56f, 0.56f);
		mButtonStart.setImageSize(0.28f, 0.28f);
		mButtonStart.setAlignment(-1, 1);
		mButtonStart.setTextPosition(0.0f, -0.16f);
		mButtonStart.setTextAlignment(0, -1);
		mButtonStart.setTextHeight(MENU_BUTTON_SIZE * 0.4f);
		
		mButtonLevelSelect.build(null, "ui_button_level_select", "ui_button_round", resources);
		mButtonLevelSelect.setTag(ACTION_MAP);
		mButtonLevelSelect.setImageSize(0.28f, 0.28f);
		mButtonLevelSelect.setSize(0.56f, 0.56f);
		mButtonLevelSelect.setImageSize(0.28f, 0.28f);
		mButtonLevelSelect.setAlignment(-1, 1);
		mButtonLevelSelect.setTextPosition(0.0f, -0.16f);
		mButtonLevelSelect.setTextAlignment(0, -1);
		mButtonLevelSelect.setTextHeight(MENU_BUTTON_SIZE * 0.4f);
		
		// Built without an icon and left hidden; update never positions or shows it.
		mButtonMap.build(null, null, "ui_button_level_select", resources);
		mButtonMap.setTag(ACTION_MAP);
		mButtonMap.setTextHeight(MENU_BUTTON_MAP_SIZE * 0.16f);
		// The text x offset is half the text height: 1.16 * 0.16 * 0.5 = 0.0928.
		mButtonMap.setTextPosition(MENU_BUTTON_MAP_SIZE * 0.16f * 0.5f, -0.13919999f);
		mButtonMap.setTextMultiLine(true);
		mButtonMap.setTextLineJustification(2);
		mButtonMap.setTextLineSpacing(0.75f);
		mButtonMap.setSize(MENU_BUTTON_MAP_SIZE, MENU_BUTTON_MAP_SIZE);
		mButtonMap.setAlignment(-1, -1);
		
		mButtonMap.setVisible(false);
		
		mButtonEquipment.build(null, "ui_icon_equipment", "ui_button_balloon", resources);
		mButtonEquipment.setTag(ACTION_EQUIPMENT);
		mButtonEquipment.setSize(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
		mButtonEquipment.setAlignment(0, 1);
		// The icon is wider than its button: 0.48 * 1.68 = 0.8064 by 0.48 * 0.84 = 0.4032.
		mButtonEquipment.setImageSize(MENU_BUTTON_SIZE * 1.68f, MENU_BUTTON_SIZE * 0.84f);
		mButtonEquipment.setImagePosition(0.0f, MENU_BUTTON_SIZE * 0.08f);
		mButtonEquipment.setTextPosition(0.0f, -MENU_BUTTON_SIZE * 0.475f);
		mButtonEquipment.setTextAlignment(0, -1);
		mButtonEquipment.setTextHeight(0.11263999f);
		
		mButtonAchievements.build(null, "ui_icon_crossed_flags", "ui_button_balloon", resources);
		mButtonAchievements.setTag(ACTION_ACHIEVEMENTS);
		mButtonAchievements.setSize(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
		mButtonAchievements.setAlignment(0, 1);
		mButtonAchievements.setImageSize(MENU_BUTTON_SIZE * 0.72f, MENU_BUTTON_SIZE * 0.72f);
		mButtonAchievements.setImagePosition(0.0f, MENU_BUTTON_SIZE * 0.04f);
		mButtonAchievements.setTextPosition(0.0f, -MENU_BUTTON_SIZE * 0.475f);
		mButtonAchievements.setTextAlignment(0, -1);
		mButtonAchievements.setTextHeight(0.11263999f);
		
		mButtonSettings.build(null, "ui_icon_settings", "ui_button_balloon", resources);
		mButtonSettings.setTag(ACTION_SETTINGS);
		mButtonSettings.setSize(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
		mButtonSettings.setAlignment(0, 1);
		mButtonSettings.setImageSize(MENU_BUTTON_SIZE * 0.64f, MENU_BUTTON_SIZE * 0.64f);
		mButtonSettings.setImagePosition(0.0f, MENU_BUTTON_SIZE * 0.04f);
		mButtonSettings.setTextPosition(0.0f, -MENU_BUTTON_SIZE * 0.475f);
		mButtonSettings.setTextAlignment(0, -1);
		mButtonSettings.setTextHeight(0.11263999f);
		
		// Badge placed beside the level-selection button; update decides its visibility and
		// refresh gives it text.
		mLabelNewLocation.build(Globals.COLOR_RED, Globals.COLOR_DARK_RED, Globals.COLOR_WHITE, resources);
		mLabelNewLocation.setHeight(0.176f);
		mLabelNewLocation.setAlignment(-1, 1);
		
		mLabelRewardAvailable.build(Globals.COLOR_RED, Globals.COLOR_DARK_RED, Globals.COLOR_WHITE, resources);
		// Height 0.48 * 0.25 = 0.12. The text may span several lines, scaled to fit.
		mLabelRewardAvailable.setHeight(MENU_BUTTON_SIZE * 0.25f);
		mLabelRewardAvailable.setAlignment(0, 1);
		mLabelRewardAvailable.setTextMultiLine(true);
		mLabelRewardAvailable.setTextLineJustification(2);
		mLabelRewardAvailable.setTextLineSpacing(0.75f);
		mLabelRewardAvailable.setMultilineScale(true);
	}
	
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources) {
		// Every caption is looked up again for the activity's current locale, so a repeated call
		// replaces all texts.
		Locale locale = activity.getLocale();
		mButtonStart.setText(Strings.translate(locale, "PLAY"));
		mButtonLevelSelect.setText(Strings.translate(locale, "LEVEL SELECTION"));
		mLabelNewLocation.setText(Strings.translate(locale, "NEW!"));
		mButtonSettings.setText(Strings.translate(locale, "SETTINGS"));
		mButtonEquipment.setText(Strings.translate(locale, "UPGRADES"));
		mButtonAchievements.setText(Strings.translate(locale, "ACHIEVEMENTS"));
		mLabelRewardAvailable.setText(Strings.translate(locale, "CLAIM REWARD"));
	}
	
	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long deltaTime) {
		super.update(activity, resources, deltaTime);
		float panelHalfWidth = mPanelMenu.getWidth() * 0.5f;
		float panelHalfHeight = mPanelMenu.getHeight() * 0.5f;
		// Slide offset. With a half width of 1: progress 0 gives offset 1, progress 0.4 gives 1 -
		// 0.5 = 0.5, and progress 0.8 or more clamps to offset 0. The slide therefore finishes at
		// 80% of the animation.
		float offset = panelHalfWidth - UlMath.clamp(getAnimationProgress() * 1.25f, 0, 1) * panelHalfWidth;
		Cloud cloud = mGlobals.getCloudMirror();
		// The right column sits at halfWidth - 0.48 when settled, and a positive offset pushes it
		// to the right.
		mButtonStart.setPosition(panelHalfWidth + offset - MENU_BUTTON_SIZE, -panelHalfHeight + 0.16f);
		mButtonLevelSelect.setPosition(panelHalfWidth + offset - MENU_BUTTON_SIZE, -0.16f);
		mLabelNewLocation.setPosition(panelHalfWidth + offset - MENU_BUTTON_SIZE + MENU_BUTTON_SIZE * 0.24f, 0.23167998f);
		// Visibility is re-read every frame from the cloud mirror.
		mLabelNewLocation.setVisible(cloud.isAnyLocationUnlockable());
		// The logo settles a quarter of the panel width left of centre and moves left, the
		// opposite way to the right column.
		mPictureBoxLogo.setPosition(-(panelHalfWidth * 0.5f) - offset, panelHalfHeight - 0.16f);
		// Bottom-row slots. With a half width of 1 and offset 0: right = -0.24, left = -1 + 0.36 =
		// -0.64, centre = -0.44. Each moves left by the offset.
		float menuRight = -offset - MENU_BUTTON_SIZE * 0.5f;
		float menuLeft = -panelHalfWidth - offset + MENU_BUTTON_SIZE * 0.75f;
		float menuCenter = (menuLeft + menuRight) * 0.5f;
		// The constant true flag short-circuits the reward count, so the achievements button is
		// shown.
		boolean missionRewardAvailable = MISSIONS_AVAILABLES || mGlobals.getAchievementRewardablesCount() > 0;
		mButtonAchievements.setVisible(missionRewardAvailable);
		// The claim badge appears only when at least one achievement reward is pending.
		mLabelRewardAvailable.setVisible(mGlobals.getAchievementRewardablesCount() > 0);
		// With three slots, settings takes the left one, achievements the centre and equipment the
		// right, all at 0.808 of the half height below centre. The reward badge sits 0.383 above
		// achievements. Otherwise only equipment is placed, centred.
		if (missionRewardAvailable) {
			mButtonSettings.setPosition(menuLeft, -panelHalfHeight * 0.808f);
			mLabelRewardAvailable.setPosition(menuCenter, -panelHalfHeight * 0.808f + 0.38303998f);
			mButtonAchievements.setPosition(menuCenter, -panelHalfHeight * 0.808f);
			mButtonEquipment.setPosition(menuRight, -panelHalfHeight * 0.808f);
		} else
			mButtonEquipment.setPosition(menuCenter, -panelHalfHeight * 0.808f);
	}
	
	@Override
	public void onClick(UlActivity activity, UlControl sender) {
		// Events from controls without a tag are ignored. Tagged buttons carry the ACTION_ codes
		// set in build, which are passed on to the listener.
		if (sender.getTag() != null)
			fireAction(activity, (Integer) sender.getTag());
	}
}
