/*
 * Base class for dialogs whose visibility and input enablement follow a shared show/hide
 * animation. Callers start a timed transition with show(timestamp) or hide(timestamp), or jump
 * straight to an end state with show() or hide(). Each frame, update(activity, resources,
 * timestamp) advances the inner Animation and pushes its state onto the control returned by
 * getRootControl. Subclasses supply that control and lay it out in build and refresh, then report
 * user choices to the ActionListener through fireAction. The static *All helpers apply one call
 * across an array of dialogs.
 */
package it.pelnonex.boaris.flying.dialog;

import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public abstract class Dialog implements UlControl.EventsListener
{
	/**
	 * The result code for actions that are not ended.
	 */
	public static final int RESULT_NONE = 0;
	/**
	 * The result code for actions that are canceled.
	 */
	public static final int RESULT_CANCEL = 1;
	/**
	 * The result code for actions that are ended.
	 */
	public static final int RESULT_OK = 2;
	
	/**
	 * Transition codes accepted by animate; any other value leaves the direction as it is but
	 * still applies pause/resume and update().
	 */
	public static final int ACTION_SHOW = 0;
	public static final int ACTION_HIDE = 1;
	
	public static final int ACTIONS_COUNT = 2;
	
	/**
	 * Progress runs from 0 (hidden) to 1 (shown); update() derives the root control's visibility
	 * and enablement from it.
	 */
	private Animation mAnimation;
	private long mAnimationDuration;
	
	
	/**
	 * Caller's visibility switch, ANDed with the animation state; while false, the dialog stays
	 * hidden even mid-animation.
	 */
	private boolean mVisible;
	/**
	 * true if the dialog is enabled, false otherwise.
	 */
	private boolean mEnabled;
	
	
	/**
	 * When true, the root control is enabled as soon as it is visible, instead of only once the
	 * show animation has completed.
	 */
	private boolean mEarlyActivationEnabled;
	
	private ActionListener mActionListener;
	
	/**
	 * Holds one of the RESULT_ codes; every show call resets it to RESULT_NONE, and subclasses
	 * change it through setResult.
	 */
	private int mResult;
	
	public Dialog(ActionListener actionListener)
	{
		mAnimation = new Animation();
		mAnimationDuration = 0;
		mVisible = true;
		mEnabled = true;
		mEarlyActivationEnabled = false;
		mActionListener = null;
		mResult = RESULT_NONE;
		
		mAnimation = new Animation();
		// May be null; fireAction then does nothing.
		mActionListener = actionListener;
	}
	
	public Dialog()
	{
		this(null);	
	}
	
	public void build(UlActivity activity, UlResourceX[] resources)
	{
		
	}
	
	public void create(UlActivity activity, UlResourceX resource)
	{
		
	}
	
	/**
	 * change() keeps the current progress and only flips direction, so a hide issued halfway
	 * through a show reverses from that point rather than restarting. For example, at progress 0.6
	 * moving forward, ACTION_HIDE leaves progress at 0.6 with completion cleared, so the dialog
	 * stays visible until progress reaches 0.
	 */
	public void animate(int action, long timestamp, boolean paused)
	{
		switch(action)
		{
			case ACTION_SHOW:
				mAnimation.change(timestamp, Animation.DIRECTION_FORWARD);
				break;
			case ACTION_HIDE:
				mAnimation.change(timestamp, Animation.DIRECTION_BACKWARD);
				break;
		}
		// A paused animation is armed but does not advance in Animation.update until resume() is
		// called.
		if(paused)
			pause();
		else
			resume();
		update();
	}
	
	public void animate(int action, long timestamp)
	{
		animate(action, timestamp, false);
	}
	
	public void show(long timestamp)
	{
		// The result is cleared so that an earlier OK or CANCEL is not read as the outcome of this
		// showing.
		animate(ACTION_SHOW, timestamp);
		mResult = RESULT_NONE;
	}
	
	public void show(long timestamp, boolean paused)
	{
		animate(ACTION_SHOW, timestamp, paused);
		mResult = RESULT_NONE;
	}
	
	public void hide(long timestamp)
	{
		animate(ACTION_HIDE, timestamp);
	}
	
	/**
	 * Jumps to fully shown without animating; resume() also clears any earlier pause so later
	 * timed transitions can advance.
	 */
	public void show()
	{
		mAnimation.setOne();
		mResult = RESULT_NONE;
		resume();
		update();
	}
	
	/**
	 * Leaves mResult untouched, so result() still reports the outcome after the dialog is hidden.
	 */
	public void hide()
	{
		mAnimation.setZero();
		resume();
		update();
	}
	
	public void refresh(UlActivity activity, UlResourceX[] resources)
	{
		
	}
	
	/**
	 * Per-frame entry point; subclasses call super first so they read the already advanced
	 * progress.
	 */
	public void update(UlActivity activity, UlResourceX[] resources, long timestamp)
	{
		mAnimation.update(timestamp);
		update();
	}
	
	public void init(UlActivity activity, UlResourceX[] resources)
	{
		// Lets subclasses load their text and data through their refresh override.
		refresh(activity, resources);
		
	}
	
	public void back(UlActivity activity)
	{
		
	}
	
	public void setEarlyActivationEnabled(boolean enabled)
	{
		mEarlyActivationEnabled = enabled;
	}
	
	public boolean isEarlyActivationEnabled()
	{
		return mEarlyActivationEnabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
		update();
	}
	
	public void setVisible(boolean visible)
	{
		// Returning early on an unchanged value avoids a redundant update().
		if(visible == mVisible)
			return;
		
		mVisible = visible;
		update();
	}
	
	public boolean isVisible()
	{
		// True for the whole time except when the animation has completed at zero, including
		// during a hide in progress.
		return !mAnimation.isZero() && mVisible;
	}
	
	public boolean isShown()
	{
		// False while a show is still running; it becomes true only once forward progress has
		// completed.
		return mAnimation.isOne();
	}
	
	public boolean isHidden()
	{
		return mAnimation.isZero();
	}
	
	public boolean isPaused()
	{
		return mAnimation.isPaused();
	}
	
	/**
	 * Reads the root control's state; returns false when there is no root control, as in this base
	 * class.
	 */
	public boolean isEnabled()
	{
		UlControl rootControl;
		
		rootControl = getRootControl();
		if(rootControl != null)
			return rootControl.isEnabled();
		
		return false;
	}
	
	public void update()
	{
		UlControl rootControl;
		
		rootControl = getRootControl();
		if(rootControl != null)
		{
			// Mid-show (forward, not completed) the control is visible because isZero is false,
			// but it is enabled only with early activation, since isOne is still false.
			rootControl.setVisible(!mAnimation.isZero() && mVisible);
			// This reads the visibility set on the previous line, so these two assignments must
			// stay in this order.
			rootControl.setEnabled((mAnimation.isOne() && mEnabled) ||
								   (mEarlyActivationEnabled && rootControl.isVisible()));
		}
	}
	
	public void pause()
	{
		mAnimation.pause();
	}
	
	public void resume()
	{
		mAnimation.resume();
	}
	
	/**
	 * Uses the same units as the timestamps passed to update; zero or a negative value makes the
	 * next update jump straight to the end state.
	 */
	public void setAnimationDuration(long duration)
	{
		mAnimation.setDuration(duration);
	}
	
	/**
	 * Progress scaled back into duration units; for example, progress 0.5 with duration 400 gives
	 * 200, clamped to [0, duration].
	 */
	public long getAnimationTimestamp()
	{
		return mAnimation.getTimestamp();
	}
	
	public float getAnimationProgress()
	{
		return mAnimation.getProgress();
	}
	
	public int result()
	{
		return mResult;
	}
	
	protected void setResult(int result)
	{
		mResult = result;
	}
	
	/**
	 * Each element is dereferenced, so a null entry in the array throws NullPointerException.
	 */
	public static void buildAll(Dialog[] dialogs, UlActivity activity, UlResourceX[] resources)
	{
		for(Dialog dialog : dialogs)
			dialog.build(activity, resources);
	}
	
	public static void showAll(Dialog[] dialogs)
	{
		for(Dialog dialog : dialogs)
			dialog.show();
	}
	
	public static void hideAll(Dialog[] dialogs)
	{
		for(Dialog dialog : dialogs)
			dialog.hide();
	}
	
	public static void setVisibleAll(Dialog[] dialogs)
	{
		for(Dialog dialog : dialogs)
			dialog.setVisible(true);
	}
	
	public static void setInvisibleAll(Dialog[] dialogs)
	{
		for(Dialog dialog : dialogs)
			dialog.setVisible(false);
	}
	
	/**
	 * Dialogs that are fully hidden or switched off with setVisible(false) are not ticked. A
	 * dialog just given show(timestamp) counts as visible, because change() clears the completed
	 * flag.
	 */
	public static void updateAll(Dialog[] dialogs, UlActivity activity, UlResourceX[] resources, long timestamp)
	{
		for(Dialog dialog : dialogs)
			if(dialog.isVisible())
				dialog.update(activity, resources, timestamp);
	}
	
	public static void refreshAll(Dialog[] dialogs, UlActivity activity, UlResourceX[] resources)
	{
		for(Dialog dialog : dialogs)
			dialog.refresh(activity, resources);
	}
	
	/**
	 * Does nothing when no listener was given.
	 */
	protected void fireAction(UlActivity activity, int action)
	{
		if(mActionListener != null)
			mActionListener.onAction(activity, this, action);
	}
	
	protected void fireAction(UlActivity activity, int action, Object parameter)
	{
		if(mActionListener != null)
			mActionListener.onAction(activity, this, action, parameter);
	}
	
	/**
	 * The listener callbacks are empty defaults, so subclasses override only what they need, such
	 * as onClick.
	 */
	@Override
	public void onValueChanged(UlControl control)
	{
		
	}

	@Override
	public void onClick(UlActivity activity, UlControl control)
	{
		
	}
	
	@Override
	public void onTouchDown(UlActivity activity, UlControl control, UlTouchEvent touchEvent)
	{
		
	}

	@Override
	public void onTouchMove(UlActivity activity, UlControl control, UlTouchEvent touchEvent)
	{
		
	}

	@Override
	public void onTouchUp(UlActivity activity, UlControl control, UlTouchEvent touchEvent)
	{
		
	}

	@Override
	public void onUpdate(UlActivity activity, UlControl control)
	{
		
	}

	@Override
	public void onChildsBeginPaint(UlActivity activity, UlControl control)
	{
		
	}

	@Override
	public void onPaint(UlActivity activity, UlControl control)
	{
		
	}

	@Override
	public void onChildsEndPaint(UlActivity activity, UlControl control)
	{
		
	}

	public void onLocaleChanged(UlActivity activity)
	{
		
	}

	/**
	 * With null, update() changes nothing and isEnabled() returns false; subclasses return their
	 * top-level control.
	 */
	public UlControl getRootControl()
	{
		return null;
	}
	
	public class Animation
	{
		public static final int DIRECTION_BACKWARD = -1;
		public static final int DIRECTION_FORWARD = 1;
		
		private long mTime;
		private long mDuration;
		private int mDirection;
		private boolean mCompleted;
		
		private float mProgress;
		
		private boolean mPaused;
		
		
		/**
		 * Starts completed, moving backward, at progress 0, so a new dialog is hidden until it is
		 * shown.
		 */
		public Animation()
		{
			mTime = 0;
			mDuration = 0;
			mDirection = DIRECTION_BACKWARD;
			mCompleted = true;
			mPaused = false;
			setZero();
		}
		
		public void pause()
		{
			mPaused = true;
		}
		
		public void resume()
		{
			mPaused = false;
		}
		
		public void setOne()
		{
			mDirection = DIRECTION_FORWARD;			
			mCompleted = true;
			mProgress = 1.0f;
		}
		
		public void setZero()
		{
			mDirection = DIRECTION_BACKWARD;
			mCompleted = true;
			mProgress = 0.0f;
		}
		
		/**
		 * Unlike change(), this restarts progress from the starting end for the given direction.
		 */
		public void reset(long timestamp, int direction)
		{
			mTime = timestamp;
			// Any negative value means backward; zero or positive means forward.
			mDirection = direction < 0 ? DIRECTION_BACKWARD : DIRECTION_FORWARD;
			mCompleted = false;
			
			switch(mDirection)
			{
				case DIRECTION_BACKWARD:
					mProgress = 1.0f;
					break;
				case DIRECTION_FORWARD:
					mProgress = 0.0f;
					break;
			}
		}
		
		public void change(long timestamp, int direction)
		{
			mTime = timestamp;
			mDirection = direction < 0 ? DIRECTION_BACKWARD : DIRECTION_FORWARD;
			mCompleted = false;
		}
		
		/**
		 * Progress moves by elapsed time divided by duration. For example, with duration 400,
		 * progress 0.2 forward, mTime 1000 and a timestamp of 1100, progress becomes 0.2 + 100/400
		 * = 0.45.
		 */
		public void update(long timestamp)
		{
			if(!mCompleted && !mPaused)
			{
				if(mDuration > 0)
				{
					long delta;
					
					
					delta = (timestamp - mTime);
					// A timestamp equal to or earlier than the last one leaves progress unchanged.
					if(delta > 0)
					{
						float normalizedDelta;
						
						
						normalizedDelta = (float)delta / (float)mDuration;
						switch(mDirection)
						{
							case DIRECTION_BACKWARD:
								mProgress -= normalizedDelta;
								break;
							case DIRECTION_FORWARD:
								mProgress += normalizedDelta;
								break;
						}
						
						// Crossing either bound clamps progress and marks the run completed, which
						// is what isZero and isOne test.
						if(mProgress <= 0.0f)
						{
							mProgress = 0.0f;
							mCompleted = true;
						}
						if(mProgress >= 1.0f)
						{
							mProgress = 1.0f;
							mCompleted = true;
						}
					}
				}
				else
				{
					// A duration of zero or less finishes the transition immediately at its target
					// end.
					mCompleted = true;
					switch(mDirection)
					{
						case DIRECTION_BACKWARD:
							mProgress = 0.0f;
							break;
						case DIRECTION_FORWARD:
							mProgress = 1.0f;
							break;
					}
				}
			}
			// Time is recorded even while paused or completed, so resuming does not apply the
			// paused interval as one large step.
			mTime = timestamp;
		}
		
		public void setDuration(long duration)
		{
			mDuration = duration;
		}
		
		public long getDuration()
		{
			return mDuration;
		}
		
		public int getDirection()
		{
			return mDirection;
		}
		
		public float getProgress()
		{
			return mProgress;
		}
		
		public long getTimestamp()
		{
			return UlMath.clamp((int)(mProgress * mDuration), 0L, mDuration);
		}
		
		public boolean isCompleted()
		{
			return mCompleted;
		}
		
		public boolean isPaused()
		{
			return mPaused;
		}
		
		/**
		 * Tests only completion and direction, not progress, so it is false throughout a running
		 * hide even near 0.
		 */
		public boolean isZero()
		{
			return mCompleted && mDirection == DIRECTION_BACKWARD;
		}
		
		public boolean isOne()
		{
			return mCompleted && mDirection == DIRECTION_FORWARD;
		}
	}
	
	/**
	 * The overload with a parameter carries extra data, for example the Equipment in
	 * EquipmentDialog.
	 */
	public interface ActionListener
	{
		public void onAction(UlActivity activity, Dialog dialog, int action);
		public void onAction(UlActivity activity, Dialog dialog, int action, Object parameter);
	}
}
