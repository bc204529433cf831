/*
 * Shows a scrollable list of achievement panels inside a framed dialog with a title and a close
 * button. The constructor creates one panel per achievement and subscribes the dialog to every
 * panel, the swipe area and the close button. build sizes everything from the viewport height and
 * computes the scroll limits, and update then restacks every panel from the current scroll offset
 * on each frame. Dragging on the swipe area moves that offset, the swipe area's paint callbacks
 * switch the renderer's stencil mode to clip the list, and close clicks and reward claims leave as
 * actions.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.AchievementPanel;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.ShadowLabel;
import it.pelnonex.boaris.flying.game.Achievement;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class AchievementsDialog extends Dialog implements AchievementPanel.AchievementEventsListener {
	/**
	 * Fraction of a panel's height used as the vertical step between panels, so neighbouring
	 * panels overlap.
	 */
	private static final float ACHIEVEMENT_PANEL_HEIGHT_RATIO = .64f;
	private static final float PANEL_WIDTH_RATIO = 1.5644444f;
	private static final float PANEL_HEIGHT_RATIO = 110f / 125f;
	public static final int ACTION_CLOSE = 1;
	public static final int ACTION_REWARD = 2;
	private Globals mGlobals = null;
	private UlPanel mPanelRoot = null;
	private UlPanel mPanelFrame = null;
	private UlPanel mPanelSwipe = null;
	private Button mButtonClose = null;
	private ShadowLabel mLabelTitle = null;
	private AchievementPanel[] mAchievementPanels = null;
	/**
	 * Vertical position of the first panel; onTouchMove keeps it between mScrollMin and
	 * mScrollMax.
	 */
	private float mScroll = 0;
	private float mScrollMin = 0;
	private float mScrollMax = 0;
	/**
	 * Last touch Y on the swipe area, so each move adds only the distance since the previous
	 * event.
	 */
	private float mTouchY = 0;
	
	public AchievementsDialog(Globals globals, ActionListener actionListener) {
		super(actionListener);
		mGlobals = globals;
		mPanelRoot = new UlPanel();
		mPanelFrame = new UlPanel();
		mPanelSwipe = new UlPanel();
		mLabelTitle = new ShadowLabel();
		mButtonClose = new Button();
		mButtonClose.addEventsListener(this);
		mPanelSwipe.addEventsListener(this);
		mPanelRoot.addChild(mPanelFrame);
		mPanelFrame.addChild(mPanelSwipe);
		mPanelFrame.addChild(mLabelTitle);
		mPanelFrame.addChild(mButtonClose);
		// The array follows achievement index order, which sets the top-to-bottom order of the
		// list.
		mAchievementPanels = new AchievementPanel[Globals.getAchievementsCount()];
		for (int a = 0; a < Globals.getAchievementsCount(); ++a) {
			AchievementPanel panel = new AchievementPanel(globals, Globals.getAchievement(a));
			panel.addEventsListener(this);
			panel.setAchievementEventsListener(this);
			panel.setTouchVisible(false);
			mAchievementPanels[a] = panel;
			mPanelSwipe.addChild(panel);
		}
	}
	
	public AchievementsDialog(Globals globals) {
		this(globals, null);
	}
	
	public UlControl getRootControl() {
		return mPanelRoot;
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] sharedResources) {
		super.build(activity, sharedResources);
		final UlRect VIEWPORT = activity.getViewport();
		// Both the width and the height come from the viewport height, so the frame keeps a fixed
		// aspect ratio; a viewport height of 1000 gives a frame of about 1564 by 880.
		final float HEIGHT = VIEWPORT.getHeight() * PANEL_HEIGHT_RATIO;
		final float WIDTH = VIEWPORT.getHeight() * PANEL_WIDTH_RATIO;
		mPanelRoot.setSize(VIEWPORT.getWidth(), VIEWPORT.getHeight());
		mLabelTitle.build(Globals.COLOR_TITLE_BRUSH_1, Globals.COLOR_TITLE_BRUSH_2, Globals.COLOR_TEXT_PEN, Globals.COLOR_WHITE, sharedResources);
		mLabelTitle.setHeight(.272f);
		mLabelTitle.setAlignment(0, -1);
		mLabelTitle.setPosition(0f, HEIGHT * .42f);
		UlShader shaderBlitex = UlResourceX.findShader("shader_blitex", sharedResources);
		UlTexture textureFrame = UlResourceX.findTexture("ui_panel_7", sharedResources);
		UlMaterial materialFrame = shaderBlitex.createMaterial();
		materialFrame.setTextureValue("ColorMap", textureFrame);
		mPanelFrame.setSize(WIDTH, HEIGHT);
		mPanelFrame.setMaterial(materialFrame);
		mPanelFrame.setPosition(0, -HEIGHT * .04f);
		UlShader shaderFlat = UlResourceX.findShader("shader_flat", sharedResources);
		UlMaterial materialSwipe = shaderFlat.createMaterial();
		materialSwipe.setColorValue("Color", 0f, 0f, 0f, 0f);
		mPanelSwipe.setMaterial(materialSwipe);
		mPanelSwipe.setSize(WIDTH * .842f, HEIGHT * .62f);
		mPanelSwipe.setPosition(0, -HEIGHT * .06f);
		final float PANEL_HEIGHT = WIDTH * .988f * .2f;
		for (AchievementPanel panel : mAchievementPanels) {
			panel.build(activity, sharedResources);
		}
		// With a viewport height of 1000 and 10 panels, the panel height is about 309, the step
		// about 198 and the swipe area 545.6 high. mScrollMin is then 272.8 - 98.9 = 173.9, and
		// mScrollMax is 173.9 - 545.6 + 1978.5 = 1606.8.
		mScrollMin = HEIGHT * .620f * .5f - PANEL_HEIGHT * ACHIEVEMENT_PANEL_HEIGHT_RATIO * .5f;
		mScrollMax = mScrollMin - HEIGHT * .620f + mAchievementPanels.length * PANEL_HEIGHT * ACHIEVEMENT_PANEL_HEIGHT_RATIO;
		// The scroll position returns to the start each time build runs.
		mScroll = mScrollMin;
		mButtonClose.build(null, "ui_button_close", "ui_button_round", sharedResources);
		mButtonClose.setTag(ACTION_CLOSE);
		mButtonClose.setAlignment(-1, -1);
		// The close button's x position follows the frame texture's aspect ratio rather than
		// WIDTH.
		mButtonClose.setPosition(HEIGHT * .476f * textureFrame.getAspectRatio(), HEIGHT * .498f);
		mButtonClose.setSize(HEIGHT * .2f, HEIGHT * .2f);
		mButtonClose.setImageSize(HEIGHT * .1f, HEIGHT * .1f);
	}

	public void update(UlActivity activity, UlResourceX[] sharedResources, long deltaTime) {
		super.update(activity, sharedResources, deltaTime);
		final UlRect VIEWPORT = activity.getViewport();
		final float HEIGHT = VIEWPORT.getHeight() * PANEL_HEIGHT_RATIO;
		final float WIDTH = VIEWPORT.getHeight() * PANEL_WIDTH_RATIO;
		// PANEL_HEIGHT here must equal the formula in build; otherwise the scroll limits no longer
		// match the stacked list.
		final float PANEL_WIDTH = WIDTH * .988f;
		final float PANEL_HEIGHT = PANEL_WIDTH * .2f;
		float y = mScroll;
		for (AchievementPanel panel : mAchievementPanels) {
			panel.setSize(PANEL_WIDTH, PANEL_HEIGHT);
			panel.setPosition(0, y);
			// Each later panel sits one step lower. Nothing is cached, so scrolling and viewport
			// changes show up on the next frame.
			y -= PANEL_HEIGHT * ACHIEVEMENT_PANEL_HEIGHT_RATIO;
		}
	}
	
	public void refresh(UlActivity activity, UlResourceX[] sharedResources) {
		super.refresh(activity, sharedResources);
		final Locale LOCALE = activity.getLocale();
		mLabelTitle.setText(Strings.translate(LOCALE, "ACHIEVEMENTS"));
		for (AchievementPanel panel : mAchievementPanels) {
			panel.refresh(activity, sharedResources);
		}
	}
	
	public synchronized void onTouchDown(UlActivity activity, UlControl sender, UlTouchEvent event) {
		if (sender == mPanelSwipe) {
			mTouchY = event.getViewportLocation().getY();
		}
	}

	public synchronized void onTouchMove(UlActivity activity, UlControl sender, UlTouchEvent event) {
		if (sender == mPanelSwipe) {
			// The new offset is the old one plus the Y moved since the last event, then clamped.
			// For example, an offset of 173.9 moved by -50 stays at the minimum of 173.9.
			mScroll = UlMath.clamp(mScroll + (event.getViewportLocation().getY() - mTouchY), mScrollMin, mScrollMax);
			mTouchY = event.getViewportLocation().getY();
		}
	}

	public synchronized void onTouchUp(UlActivity activity, UlControl sender, UlTouchEvent event) {}
	
	public void onClick(UlActivity activity, UlControl sender) {
		// Within this class only the close button gets a tag. Panels forward their clicks here
		// too, but senders without a tag are ignored.
		if (sender.getTag() != null) {
			fireAction(activity, (Integer)sender.getTag());
		}
	}
	
	// The swipe panel writes the stencil, then its children are clipped against it
	public void onPaint(UlActivity activity, UlControl sender) {
		if (sender == mPanelSwipe) {
			activity.getRenderer().setStencilMode(1);
		}
	}
	
	public void onChildsBeginPaint(UlActivity activity, UlControl sender) {
		if (sender == mPanelSwipe) {
			activity.getRenderer().setStencilMode(2);
		}
	}

	public void onChildsEndPaint(UlActivity activity, UlControl sender) {
		if (sender == mPanelSwipe) {
			// Mode 0 is restored once the list's children are drawn, so the list's clipping is not
			// left active for other controls.
			activity.getRenderer().setStencilMode(0);
		}
	}
	
	@Override
	public void onReward(UlActivity activity, AchievementPanel sender, Achievement achievement) {
		// The action's data is the achievement read from the sending panel.
		fireAction(activity, ACTION_REWARD, sender.getAchievement());
	}
}
