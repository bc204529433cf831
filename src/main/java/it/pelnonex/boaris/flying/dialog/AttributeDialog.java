/*
 * Wraps a single UpgradePanel for one attribute and slides it in from the right edge of the
 * viewport while the dialog animates. Upgrade clicks from the panel become ACTION_UPGRADE actions
 * carrying the attribute index, and forceAttributeLevel lets callers snap the panel to a new
 * level.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.controls.UpgradePanel;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class AttributeDialog extends Dialog {
	public static final int ACTION_UPGRADE = 1;
	private Globals mGlobals = null;
	private UpgradePanel mPanelUpgrade = null;
	private UpgradePanel.UpgradeEventsListener mUpgradeEventsListener = new UpgradePanel.UpgradeEventsListener() {
		public void onUpgrade(UlActivity activity, UpgradePanel sender, int attribute) {
			fireAction(activity, ACTION_UPGRADE, attribute);
		}
	};
	
	public AttributeDialog(int attribute, Globals globals, ActionListener actionListener) {
		super(actionListener);
		setAnimationDuration(400);
		mGlobals = globals;
		mPanelUpgrade = new UpgradePanel(globals, attribute);
		mPanelUpgrade.setUpgradeEventsListener(mUpgradeEventsListener);
	}
	
	public UlControl getRootControl() {
		return mPanelUpgrade;
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] sharedResources) {
		super.build(activity, sharedResources);
		final UlRect VIEWPORT = activity.getViewport();
		mPanelUpgrade.build(activity, sharedResources);
		// The panel is a square at 80% of the viewport height, anchored by its alignment to the
		// viewport's bottom-right corner.
		mPanelUpgrade.setSize(VIEWPORT.getHeight() * .8f, VIEWPORT.getHeight() * .8f);
		mPanelUpgrade.setAlignment(-1, 1);
		mPanelUpgrade.setPosition(VIEWPORT.getRight(), VIEWPORT.getBottom());
	}

	public void update(UlActivity activity, UlResourceX[] sharedResources, long deltaTime) {
		super.update(activity, sharedResources, deltaTime);
		final UlRect VIEWPORT = activity.getViewport();
		// The slide finishes at 80% of the animation. A progress of 0.4 gives 0.5, so the panel is
		// pushed half its width to the right; from 0.8 on, the offset is 0.
		final float PROGRESS = UlMath.clamp(getAnimationProgress() * 1.25f, 0f, 1f);
		final float OFFSET = mPanelUpgrade.getWidth() * (1f - PROGRESS);
		mPanelUpgrade.setPosition(VIEWPORT.getRight() + OFFSET, VIEWPORT.getBottom());
	}
	
	public void refresh(UlActivity activity, UlResourceX[] sharedResources) {
		super.refresh(activity, sharedResources);
		mPanelUpgrade.refresh(activity, sharedResources);
	}
	
	/**
	 * Updates the bar, button and description at once instead of waiting for the panel's per-frame
	 * check.
	 */
	public void forceAttributeLevel(UlActivity activity) {
		mPanelUpgrade.forceUpdate(activity);
	}
	
	public int getAttribute() {
		return mPanelUpgrade.getAttribute();
	}
}
