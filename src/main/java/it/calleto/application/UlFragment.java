/*
 * Serves as the base for a game fragment. It holds the resources and controls a subclass
 * registers, routes touch input to those controls, and drives their per-frame update and painting
 * with its own timer. Apart from touch dispatch, GUI update and render, and the render pause and
 * resume pair, every hook here has a trivial default body for subclasses to override. The touch
 * event object, timer and saved render state are single instances reused on every call. The pause
 * flag is the only state the render pause and resume hooks change.
 */
package it.calleto.application;

import android.hardware.SensorEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.reward.RewardItem;

import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.google.UlSnapshot;
import it.calleto.graphics.UlRenderState;
import it.calleto.graphics.UlRenderer;
import it.calleto.resource.UlResourceX;
import it.calleto.sound.UlPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @class UlFragment
 *
 * The base fragment.<br>
 * This class can be overridden to create the fragment of your game.<br>
 * A fragment defines the logic of your game, it contains the {@link UlResourceX resources} used in that part of the
 * game and {@link UlControl controls} used to manipulating the input.
 *
 * @see UlResourceX
 * @see UlControl
 */
public class UlFragment
{
    /**
     * Single instance reused for every pointer of every touch call; its fields are overwritten
     * each time, so controls receive a shared object rather than a fresh one.
     */
    private UlTouchEvent mTouchEvent = new UlTouchEvent();

    private ArrayList<UlResourceX> mResourceXs = new ArrayList<UlResourceX>();
    /**
     * Kept at the same length as mResourceXs so getResourceXs can fill it through toArray without
     * allocating; each add, remove and clear replaces it with an array of the new size.
     */
    private UlResourceX[] mResourceXList = new UlResourceX[0];

    private ArrayList<UlControl> mControls = new ArrayList<UlControl>();

    /**
     * Advanced only by onGUIUpdate and onRenderResume; its elapsed and frame times are what
     * controls receive in update.
     */
    private UlTimer mTimer = new UlTimer();

    private UlPlayer mPlayer = new UlPlayer();

    /**
     * Scratch holder: onGUIRender saves the renderer state into it before painting controls and
     * restores from it afterwards.
     */
    private UlRenderState mBackupRenderState = new UlRenderState();

    private boolean mRenderPaused = false;

    /**
     * The activity argument is neither used nor stored.
     */
    public UlFragment(UlActivity activity)
    {
    }

    protected void addResourceX(/* In */ UlResourceX resourceX)
    {
        // Null and duplicates are ignored, so each resource appears at most once.
        if(resourceX != null && !mResourceXs.contains(resourceX))
        {
            mResourceXs.add(resourceX);

            // After the list grows, for example from 2 to 3 entries, a 3-slot array replaces the
            // 2-slot one so the cache matches the list length again.
            mResourceXList = new UlResourceX[mResourceXs.size()];
        }
    }

    protected void removeResourceX(/* In */ UlResourceX resourceX)
    {
        if(resourceX != null && mResourceXs.contains(resourceX))
        {
            // The resource is cleaned up before it leaves the list; clearResourceXs does not do
            // this.
            resourceX.cleanup();

            mResourceXs.remove(resourceX);

            mResourceXList = new UlResourceX[mResourceXs.size()];
        }
    }

    protected UlResourceX getResourceX(/* In */ int index)
    {
        // Out-of-range indices, including negatives, return null rather than throwing.
        if(index >= 0 && index < mResourceXs.size())
            return mResourceXs.get(index);
        else
            return null;
    }

    protected void clearResourceXs()
    {
        // Drops every entry without calling cleanup on it, unlike removeResourceX.
        mResourceXs.clear();

        mResourceXList = new UlResourceX[0];
    }

    public UlResourceX[] getResourceXs()
    {
        // The cached array has exactly the list's size, so toArray fills and returns that same
        // array; every caller gets one shared instance that later calls overwrite.
        return mResourceXs.toArray(mResourceXList);
    }

    protected void addControl(/* In */ UlControl control)
    {
        // Unlike addResourceX there is no duplicate check, so the same control can be added, and
        // dispatched to, more than once.
        if(control != null)
            mControls.add(control);
    }

    protected void addControls(/* In */ UlControl[] controls)
    {
        // Elements are appended in array order; null elements inside the array are not filtered
        // out.
        if(controls != null)
            mControls.addAll(Arrays.asList(controls));
    }

    protected void removeControl(/* In */ UlControl control)
    {
        // Removes only the first occurrence if the control was added more than once.
        if(control != null)
            mControls.remove(control);
    }

    protected void clearControls()
    {
        mControls.clear();
    }

    protected UlControl getControl(/* In */ int index)
    {
        // Same bounds rule as getResourceX: any index outside the list yields null.
        if(index >= 0 && index < mControls.size())
            return mControls.get(index);
        else
            return null;
    }

    /**
     * Tells whether the rendering of this fragment is paused.
     *
     * @return TRUE if the rendering is paused, FALSE otherwise.
     */
    public boolean isRenderPaused()
    {
        return mRenderPaused;
    }

    /**
     * This method is called when the user touches the screen.<br>
     * The touch event is passed to the {@link UlControl controls} of this fragment until one of them consumes it.
     *
     * @param activity
     * @param event
     *
     * @return Always TRUE.
     *
     * @see UlControl#touchDown(UlActivity, UlTouchEvent)
     * @see UlControl#touchMove(UlActivity, UlTouchEvent)
     * @see UlControl#touchUp(UlActivity, UlTouchEvent)
     */
    public boolean onTouchEvent(/* In */ UlActivity activity,
                                /* In */ MotionEvent event)
    {
        // Move events carry positions for every active pointer, so each pointer is dispatched
        // separately; other actions concern only the pointer at the action index.
        if(event.getActionMasked() == MotionEvent.ACTION_MOVE)
        {
            int count = event.getPointerCount();

            for(int i = 0; i < count; ++i)
            {
                mTouchEvent.setPointerId(event.getPointerId(i));
                mTouchEvent.getViewLocation().set(event.getX(i), event.getY(i));

                // Converts the raw surface position to viewport coordinates once per pointer; the
                // control-local position is then recomputed for each control.
                activity.surfaceToViewport(mTouchEvent.getViewLocation(), mTouchEvent.getViewportLocation());

                boolean eventConsumed = false;

                // Move events visit controls in insertion order, first added first, stopping at
                // the first control that returns true.
                for(int j = 0; j < mControls.size() && !eventConsumed; ++j)
                {
                    UlControl control = mControls.get(j);

                    activity.viewportToClient(control, mTouchEvent.getViewportLocation(),
                                                   mTouchEvent.getControlLocation());

                    //Pass the touch event to a control and stop if it was consumed
                    eventConsumed = control.touchMove(activity, mTouchEvent);
                }
            }
        }
        else
        {
            // For down and up actions the action index selects the pointer that changed, for
            // example the second finger when it alone is lifted with ACTION_POINTER_UP.
            int index = event.getActionIndex();

            mTouchEvent.setPointerId(event.getPointerId(index));
            mTouchEvent.getViewLocation().set(event.getX(index), event.getY(index));

            activity.surfaceToViewport(mTouchEvent.getViewLocation(), mTouchEvent.getViewportLocation());

            boolean eventConsumed = false;

            // Down and up visit controls from last added to first, the reverse of the painting
            // order in onGUIRender, so the control painted last gets the first chance to consume
            // the touch.
            for(int i = mControls.size() - 1; i >= 0 && !eventConsumed; --i)
            {
                UlControl control = mControls.get(i);

                activity.viewportToClient(control, mTouchEvent.getViewportLocation(),
                                               mTouchEvent.getControlLocation());

                // Any other action, such as a cancel, matches neither branch, so the loop calls no
                // control.
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN ||
                   event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
                {
                    //Pass the touch event to a control and stop if it was consumed
                    eventConsumed = control.touchDown(activity, mTouchEvent);
                }
                else if(event.getActionMasked() == MotionEvent.ACTION_UP ||
                        event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
                {
                    eventConsumed = control.touchUp(activity, mTouchEvent);
                }
            }
        }

        // True is returned even when no control consumed the event.
        return true;
    }

    public void onGUIUpdate(/* In */ UlActivity activity)
    {
        // Must run before the controls update so they receive the delta since the previous update;
        // updates at 1000 ms and 1016 ms give a frame time of 16.
        mTimer.update();

        for(UlControl control : mControls)
        {
            // Hidden controls are skipped here and in onGUIRender, so they are neither updated nor
            // painted.
            if(control.isVisible())
                control.update(activity, mTimer.getElapsedTime(), mTimer.getFrameTime());
        }
    }

    public void onGUIRender(/* In */ UlActivity activity)
    {
        UlRenderer renderer = activity.getRenderer();

        // Saving first lets the restore at the end undo the target, viewport and cull face changes
        // below, so rendering done outside this method keeps its own state.
        renderer.saveRenderState(mBackupRenderState);

        renderer.setRenderTarget(null);
        renderer.setViewport(activity.getViewport());

        renderer.setCullfaceMode(-1);

        for(UlControl control : mControls)
        {
            if(control.isVisible())
                control.paint(activity);
        }

        renderer.restoreRenderState(mBackupRenderState);
    }

    public void onBillingManagerReady(UlActivity activity)
    {

    }

    public void onBuild(UlActivity activity)
    {

    }

    public void onConsumeFinished(UlActivity activity, Purchase purchase)
    {

    }

    public void onFrame(UlActivity activity)
    {

    }

    public boolean onKeyDown(UlActivity activity, int keyCode, KeyEvent event)
    {
        return false;
    }

    public boolean onKeyUp(UlActivity activity, int keyCode, KeyEvent event)
    {
        return false;
    }

    public void onLoad(UlActivity activity, UlProgress progress)
    {

    }

    public void onLocaleChanged(UlActivity activity)
    {

    }

    public void onPause(UlActivity activity)
    {

    }

    public void onPreLoad(UlActivity activity)
    {

    }

    public void onPurchasesUpdated(UlActivity activity, List<Purchase> purchases)
    {

    }

    public void onRender(UlActivity activity)
    {

    }

    /**
     * Marks the rendering as resumed and updates the timer.
     *
     * @param activity
     *
     * @see UlFragment#onRenderPause(UlActivity)
     */
    public void onRenderResume(/* In */ UlActivity activity)
    {
        mRenderPaused = false;

        // Moves the timer's last-update mark to the resume moment. With the last update at 10000
        // ms and resume at 15000 ms, the next onGUIUpdate at 15016 ms measures 16 ms rather than
        // 5016.
        mTimer.update();
    }

    /**
     * Marks the rendering as paused.
     *
     * @param activity
     *
     * @see UlFragment#onRenderResume(UlActivity)
     */
    public void onRenderPause(/* In */ UlActivity activity)
    {
        // Only the flag changes; the timer is not touched until onRenderResume.
        mRenderPaused = true;
    }

    public void onResume(UlActivity activity)
    {

    }

    public void onRewardedVideoAdClosed(UlActivity activity, RewardItem rewardItem)
    {

    }

    public void onRewardedVideoAdOpened(UlActivity activity)
    {

    }

    public void onSensorEvent(UlActivity activity, SensorEvent sensorEvent)
    {

    }

    public void onSignInFailed(UlActivity activity)
    {

    }

    public void onSignInSucceeded(UlActivity activity)
    {

    }

    public void onSignOut(UlActivity activity)
    {

    }

    public void onSkuDetails(UlActivity activity, List<SkuDetails> skuDetails)
    {

    }

    public void onSnapshotCloseFailed(UlActivity activity, UlSnapshot snapshot)
    {

    }

    public void onSnapshotCloseSucceeded(UlActivity activity, UlSnapshot snapshot)
    {

    }

    public UlSnapshot onSnapshotConflict(UlActivity activity, UlSnapshot localSnapshot,
                                         UlSnapshot remoteSnapshot)
    {
        // The default always picks the local snapshot and ignores the remote one.
        return localSnapshot;
    }

    public void onSnapshotLoadFailed(UlActivity activity, String snapshotName)
    {

    }

    public void onSnapshotLoadSucceeded(UlActivity activity, UlSnapshot snapshot)
    {

    }

    public void onSnapshotSaveFailed(UlActivity activity, UlSnapshot snapshot)
    {

    }

    public void onSnapshotSaveSucceeded(UlActivity activity, UlSnapshot snapshot)
    {

    }

    public void onSurfaceChanged(UlActivity activity, int width, int height)
    {

    }

    public void onTrackballEvent(UlActivity activity, int action, KeyEvent event)
    {

    }

    public void onUnload(UlActivity activity)
    {

    }

    public boolean onWaitAfterLoad(UlActivity activity)
    {
        // Both wait hooks return false unless overridden.
        return false;
    }

    public boolean onWaitBeforeLoad(UlActivity activity)
    {
        return false;
    }
}
