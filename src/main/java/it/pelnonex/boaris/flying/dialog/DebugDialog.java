/*
 * Shows a column of six numbered buttons at the viewport's right edge, each reporting its number
 * as an action through the base class. Build divides the viewport height evenly among the buttons
 * and stacks them downward from the top.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.controls.Button;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.graphics.UlRect;
import it.calleto.resource.UlResourceX;

public class DebugDialog extends Dialog {
	private static final int MAX_BUTTONS = 6;
	
	private UlPanel mPanelRoot = null;
	private Button[] mButtons = null;
	
	public DebugDialog() {
		this(null);
	}
	
	public DebugDialog(ActionListener listener) {
		super(listener);
		
		mPanelRoot = new UlPanel();
		mButtons = new Button[MAX_BUTTONS];
		
		for(int buttonIndex = 0; buttonIndex < MAX_BUTTONS; buttonIndex++) {
			mButtons[buttonIndex] = new Button();
			mButtons[buttonIndex].addEventsListener(this);
			mPanelRoot.addChild(mButtons[buttonIndex]);
		}
	}

	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		UlRect rcViewport = activity.getViewport();
		// With a viewport height of 2 each button is 1/3 high; button 0's top is at 1 and button
		// 5's at about -0.667.
		float buttonHeight = rcViewport.getHeight() / mButtons.length;
		
		mPanelRoot.setSize(0.32f, rcViewport.getHeight());
		mPanelRoot.setAlignment(-1, 0);
		mPanelRoot.setPosition(rcViewport.getRight(), 0);
		
		for(int buttonIndex = 0; buttonIndex < mButtons.length; buttonIndex++) {
			mButtons[buttonIndex].build(String.format("%d", buttonIndex + 1), null, null, resources);
			// The tag equals the shown number, 1 to 6, and becomes the action code onClick passes
			// to fireAction.
			mButtons[buttonIndex].setTag(buttonIndex + 1);
			mButtons[buttonIndex].setTextHeight(0.12f);
			mButtons[buttonIndex].setSize(mPanelRoot.getWidth(), buttonHeight);
			mButtons[buttonIndex].setAlignment(0, -1);
			mButtons[buttonIndex].setPosition(0, mPanelRoot.getHeight() * 0.5f - buttonHeight * buttonIndex);
		}
	}
	
	@Override
	public void onClick(UlActivity activity, UlControl sender) {
		if(sender.getTag() != null)
			fireAction(activity, (Integer)sender.getTag());
	}
}
