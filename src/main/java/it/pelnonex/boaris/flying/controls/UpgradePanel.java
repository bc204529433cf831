/*
 * Shows one upgradeable attribute as a panel with an icon, a 0 to 20 level bar, a description that
 * includes a recharge time, and either an upgrade button labelled with the cost or a max-level
 * label. build must run first to give every child its materials and the bar range. refresh then
 * sets the translated texts, and the per-frame update re-reads cost, level and coins from the
 * shared globals to show, hide and colour the button. A click on the button goes through the
 * internal events listener to the single UpgradeEventsListener, with this panel's attribute
 * attached. The panel itself never changes levels or coins.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class UpgradePanel extends UlPanel {
	public interface UpgradeEventsListener {
	    /**
	     * Event launched after "Upgrade" button pressing.
	     */
		void onUpgrade(UlActivity activity, UpgradePanel sender, int attribute);
	}
	
	/**
	 * Only one listener is kept, so setting a new one replaces the old one. While it is null,
	 * clicks are dropped.
	 */
	private UpgradeEventsListener mUpgradeEventsListener = null;
	private UlPictureBox mPictureBoxIcon = null;
	private ProgressBar mProgressBarLevel = null;
	private LabelButton mButtonUpgrade = null;
	private Label mLabelMaxLevel = null;
	private Label mLabelDescription = null;
	private Globals mGlobals = null;
	/**
	 * Attribute index given at construction; it is used to look up the cost, level, icon and
	 * description text.
	 */
	private int mAttribute = -1;
	/**
	 * Level last shown. update compares against it to animate the bar and rebuild the description
	 * only on a change. Because it starts at 0, the first update at a higher level chases the bar
	 * unless forceUpdate ran first.
	 */
	private int mLevel = 0;
	
	public UpgradePanel(Globals globals, int attribute) {
		mGlobals = globals;
		mAttribute = attribute;
        mPictureBoxIcon = new UlPictureBox();
        mProgressBarLevel = new ProgressBar();
        mButtonUpgrade = new LabelButton();
        mLabelMaxLevel = new Label();
        mLabelDescription = new Label();
		addChild(mPictureBoxIcon);
		addChild(mProgressBarLevel);
		addChild(mButtonUpgrade);
		addChild(mLabelMaxLevel);
		addChild(mLabelDescription);
		// Java runs instance field initializers before the constructor body, so mEventsListener is
		// already set here even though it is declared further down.
		mButtonUpgrade.addEventsListener(mEventsListener);
	}
	
	@Override
	protected void onLayoutChanged() {
		super.onLayoutChanged();
		// The icon is sized from the width and every other child from the height. For example, a
		// 500 by 500 panel gets a 320 by 80 bar at y -9.6, and the description sits 40 lower, half
		// a bar height below it.
		final float WIDTH = mSize.getWidth();
		final float HEIGHT = mSize.getHeight();
		mPictureBoxIcon.setSize(WIDTH * .24f, WIDTH * .24f);
		mPictureBoxIcon.setPosition(0, HEIGHT * .5f - WIDTH * .28f);
		mProgressBarLevel.setSize(HEIGHT * .16f * 4f, HEIGHT * .16f);
		mProgressBarLevel.setPosition(0, -HEIGHT * .16f * .12f);
		mProgressBarLevel.setBarSize(HEIGHT * .16f * 4f, HEIGHT * .16f);
		mProgressBarLevel.setBarPosition(-HEIGHT * .16f * 4f * .5f, 0);
		// The max-level label and the upgrade button share this position; forceUpdate and update
		// keep exactly one of them visible.
		mLabelMaxLevel.setPosition(0, -HEIGHT * .42f + HEIGHT * .12f);
		mLabelMaxLevel.setHeight(HEIGHT * .128f);
		mButtonUpgrade.setSize(HEIGHT * .24f * 3f, HEIGHT * .24f);
		mButtonUpgrade.setPosition(0, -HEIGHT * .42f + HEIGHT * .12f);
		mButtonUpgrade.setTextHeight(HEIGHT * .072f);
		mButtonUpgrade.setLabelHeight(HEIGHT * .1f);
		mButtonUpgrade.setImageSize(HEIGHT * .072f, HEIGHT * .072f);
		mButtonUpgrade.defaultLayout();
		mLabelDescription.setPosition(0, -HEIGHT * .16f * .12f - HEIGHT * .16f * .5f);
		mLabelDescription.setTextMultiLine(true);
		mLabelDescription.setTextLineJustification(2);
		mLabelDescription.setTextLineSpacing(.8f);
		mLabelDescription.setAutoWidth(true);
		mLabelDescription.setHeight(HEIGHT * .12f);
	}

	@Override
	public void update(UlActivity activity, long currentTime, long deltaTime) {
		// Runs the base update first, then refreshes the button state from the current globals on
		// every frame.
		super.update(activity, currentTime, deltaTime);
		update(activity);
	}
	
	public void build(UlActivity activity, UlResourceX[] sharedResources) {
		UlShader shaderBlitex = UlResourceX.findShader("shader_blitex", sharedResources);
		UlMaterial materialBackground = shaderBlitex.createMaterial();
		materialBackground.setTextureValue("ColorMap",
				UlResourceX.findTexture("ui_panel_4", sharedResources));
		setMaterial(materialBackground);
		UlMaterial materialIcon = shaderBlitex.createMaterial();
		materialIcon.setTextureValue("ColorMap",
				UlResourceX.findTexture(Globals.getAttributeIconName(mAttribute), sharedResources));
		mPictureBoxIcon.setMaterial(materialIcon);
		mPictureBoxIcon.setAlignment(0, 0);
		UlShader shaderFlat = UlResourceX.findShader("shader_flat", sharedResources);
		UlTexture textureBar = UlResourceX.findTexture("ui_progress_b", sharedResources);
		UlMaterial materialBar = shaderFlat.createMaterial();
		materialBar.setTextureValue("ColorMap", textureBar);
		mProgressBarLevel.setMaterial(materialBar);
		UlShader shaderMask = UlResourceX.findShader("shader_mask", sharedResources);
		UlTexture textureMask = UlResourceX.findTexture("ui_progress_m", sharedResources);
		UlMaterial materialBarMask = shaderMask.createMaterial();
		materialBarMask.setTextureValue("Mask", textureMask);
		materialBarMask.setColorValue("Color", .47f, .98f, .1f, 1f);
		mProgressBarLevel.setBarMaterial(materialBarMask);
		UlTexture textureHighlight = UlResourceX.findTexture("ui_progress_h", sharedResources);
		UlMaterial materialHighlight = shaderFlat.createMaterial();
		materialHighlight.setTextureValue("ColorMap", textureHighlight);
		mProgressBarLevel.setMaskMaterial(materialHighlight);
		mProgressBarLevel.setAlignment(0, 0);
		mProgressBarLevel.setBarAlignment(1, 0);
		// The range 0 to 20 matches the level at which forceUpdate and update treat the attribute
		// as maxed.
		mProgressBarLevel.setMin(0f);
		mProgressBarLevel.setMax(20f);
		mLabelMaxLevel.build(3, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, sharedResources);
		mLabelMaxLevel.setAlignment(0, 0);
		mLabelDescription.build(3,
				Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_VALUE_BRUSH_1, Globals.COLOR_TEXT_PEN, sharedResources);
		mLabelDescription.setAlignment(0, -1);
		UlMaterial materialBalloon = shaderFlat.createMaterial();
		materialBalloon.setTextureValue("ColorMap",
				UlResourceX.findTexture("ui_icon_balloon", sharedResources));
		mButtonUpgrade.build(null, null, "ui_button_4", sharedResources);
		mButtonUpgrade.setAlignment(0, 0);
		mButtonUpgrade.setImageMaterial(materialBalloon);
		mButtonUpgrade.enableLabelThousandsSeparation(true);
	}

	/**
	 * Replaces the button, label and description texts with translations for the activity's
	 * locale. The description uses mLevel, so it shows the last level seen by forceUpdate or
	 * update.
	 */
	public void refresh(UlActivity activity, UlResourceX[] sharedResources) {
		Locale locale = activity.getLocale();
		mButtonUpgrade.setText(Strings.translate(locale, "UPGRADE"));
		mLabelMaxLevel.setText(Strings.translate(locale, "MAX LEVEL"));
		updateDescription(locale);
	}
	
	public void setUpgradeEventsListener(UpgradeEventsListener listener) {
		mUpgradeEventsListener = listener;
	}
	
	public int getAttribute() {
		return mAttribute;
	}
	
	/**
	 * Sets every part from the current level and coins at once. The bar jumps straight to the
	 * level through setValue instead of animating, and the description is always rebuilt. At level
	 * 20 the button is hidden and the max-level label is shown.
	 */
	public void forceUpdate(UlActivity activity) {
		Locale locale = activity.getLocale();
		final int COST = mGlobals.getAttributeUpgradeCost(mAttribute);
		final int LEVEL = mGlobals.getCloudMirror().getAttributeLevel(mAttribute);
		final int COINS = mGlobals.getCloudMirror().getCoins();
		final boolean MAX = LEVEL == 20;
		// The label turns red only when the cost is strictly greater than the coins; a cost of 500
		// with 500 coins stays white.
		final boolean LESS_THAN_COST = COST > COINS;
		mLevel = LEVEL;
		mButtonUpgrade.setVisible(!MAX);
		mLabelMaxLevel.setVisible(MAX);
		mButtonUpgrade.setLabel(COST);
		mButtonUpgrade.setLabelColor(LESS_THAN_COST ? Globals.COLOR_RED : Globals.COLOR_WHITE,
				LESS_THAN_COST ? Globals.COLOR_DARK_RED : Globals.COLOR_TEXT_PEN);
		mProgressBarLevel.setValue(LEVEL);
		updateDescription(locale);
	}

	/**
	 * Button visibility and cost colour are refreshed on every call. Only when the level differs
	 * from mLevel does the bar animate through chaseValue and the description get rebuilt.
	 */
	private void update(UlActivity activity) {
		Locale locale = activity.getLocale();
		final int COST = mGlobals.getAttributeUpgradeCost(mAttribute);
		final int LEVEL = mGlobals.getCloudMirror().getAttributeLevel(mAttribute);
		final int COINS = mGlobals.getCloudMirror().getCoins();
		final boolean MAX = LEVEL == 20;
		final boolean LESS_THAN_COST = COST > COINS;
		mButtonUpgrade.setVisible(!MAX);
		mLabelMaxLevel.setVisible(MAX);
		mButtonUpgrade.setLabel(COST);
		mButtonUpgrade.setLabelColor(LESS_THAN_COST ? Globals.COLOR_RED : Globals.COLOR_WHITE,
				LESS_THAN_COST ? Globals.COLOR_DARK_RED : Globals.COLOR_TEXT_PEN);
		if (LEVEL != mLevel) {
			mLevel = LEVEL;
			mProgressBarLevel.chaseValue(LEVEL);
			updateDescription(locale);
		}
	}
	
	private void updateDescription(Locale locale) {
		// Seconds are converted to milliseconds and truncated; for example, 2.5 plus 0.3 gives
		// 2800. The text is assembled as description part 0, then the time, then part 1.
		final long TIME = (long)((Globals.fartRechargeDefaultTime() + Globals.fartRechargeTimeFromFart(mLevel)) * 1000f);
		mLabelDescription.setText(Globals.getAttributeDescription(mAttribute, 0, locale));
		mLabelDescription.appendSeconds(TIME);
		mLabelDescription.appendText(Globals.getAttributeDescription(mAttribute, 1, locale));
	}
	
    /**
     * Only onClick acts, and only for the upgrade button; the other callbacks are required by the
     * interface and do nothing.
     */
    private EventsListener mEventsListener = new EventsListener() {
    	public void onClick(UlActivity activity, UlControl sender) {
    		if (sender == mButtonUpgrade) {
    			fireOnUpgrade(activity);
    		}
    	}
    	
		public void onTouchMove(UlActivity activity, UlControl sender, UlTouchEvent event) {}
		public void onTouchDown(UlActivity activity, UlControl sender, UlTouchEvent event) {}
		public void onTouchUp(UlActivity activity, UlControl sender, UlTouchEvent event) {}
		public void onPaint(UlActivity activity, UlControl sender) {}
		public void onChildsBeginPaint(UlActivity activity, UlControl sender) {}
		public void onChildsEndPaint(UlActivity activity, UlControl sender) {}
		public void onUpdate(UlActivity activity, UlControl sender) {}
		public void onValueChanged(UlControl sender) {}
	};
	
	/**
	 * Synchronized on this panel. It forwards the stored attribute, not anything taken from the
	 * click event.
	 */
	private synchronized void fireOnUpgrade(UlActivity activity) {
    	if (mUpgradeEventsListener != null) {
			mUpgradeEventsListener.onUpgrade(activity, this, mAttribute);
    	}
    }
}
