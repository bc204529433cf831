/*
 * Debug overlay at the top of the screen with two labels. One shows frames per second from its own
 * timer; the other shows physics updates per second and average update time from a UlSolver. The
 * text changes only in update(UlSolver), which also ticks the FPS timer, so the FPS figure
 * reflects how often that method is called.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.controls.Label;
import it.calleto.application.UlActivity;
import it.calleto.application.UlTimer;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlRect;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class PerfDialog extends Dialog
{
	private UlPanel mPanelRoot = null;
	private Label mLabelGfx = null;
	private Label mLabelPhy = null;
	
	private UlTimer mFpsTimer = null;
	
	public PerfDialog(
		ActionListener listener)
	{
		super(listener);
		
		mPanelRoot = new UlPanel();
		mLabelGfx = new Label();
		mLabelPhy = new Label();

		mPanelRoot.addChild(mLabelGfx);
		mPanelRoot.addChild(mLabelPhy);
		
		mFpsTimer = new UlTimer();
	}
	
	public PerfDialog()
	{
		this(null);
	}

	@Override
	public UlControl getRootControl()
	{
		return mPanelRoot;
	}

	@Override
	public void build(
		UlActivity activity,
		UlResourceX[] resources)
	{
		UlRect viewport = activity.getViewport();
		
		mPanelRoot.setSize(0.5f, 0.3f);
		mPanelRoot.setAlignment(0, -1);
		mPanelRoot.setPosition(0.0f, viewport.getTop());
	
		mLabelGfx.build(3, new UlColor(1.0f, 0.0f, 0.0f), resources);
		mLabelGfx.setText("FPS");
		// Width 0 combined with auto width lets each label's width follow its text.
		mLabelGfx.setSize(0.0f, 0.12f);
		mLabelGfx.setAlignment(0, -1);
		// The two labels sit 0.04 above and 0.04 below the panel's origin.
		mLabelGfx.setPosition(0.0f, 0.04f);
		mLabelGfx.setAutoWidth(true);
		
		mLabelPhy.build(3, new UlColor(0.0f, 0.0f, 1.0f), resources);
		mLabelPhy.setText("UPS");
		mLabelPhy.setSize(0.0f, 0.12f);
		mLabelPhy.setAlignment(0, -1);
		mLabelPhy.setPosition(0.0f, -0.04f);
		mLabelPhy.setAutoWidth(true);
		
		// Resetting here starts FPS measurement when the overlay is built, not when it is
		// constructed.
		mFpsTimer.reset();
	}
	
	public void update(UlSolver solver)
	{
		// The timer must tick before getFPS is read, so each call counts as one frame.
		mFpsTimer.update();
		mLabelGfx.setText("FPS: " + mFpsTimer.getFPS());
		mLabelPhy.setText("UPS: " + solver.getUpdatesPerSeconds() +
			" (" + solver.getAverageUpdateMillis() + " )");
	}
}
