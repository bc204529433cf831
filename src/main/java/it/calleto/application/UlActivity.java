package it.calleto.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.reward.RewardItem;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.google.UlAccount;
import it.calleto.google.UlAdServices;
import it.calleto.google.UlBillingManager;
import it.calleto.google.UlSnapshot;
import it.calleto.graphics.UlDisplayMode;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSurfaceView;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector4;
import it.calleto.resource.UlResourceX;

import java.util.List;
import java.util.Locale;

abstract public class UlActivity
	extends Activity
	implements SensorEventListener, UlAccount.Listener, UlBillingManager.Listener, UlAdServices.Listener {

	// Constants
	private static final int FRAGMENT_PHASE_RUNNING = 0;
	private static final int FRAGMENT_PHASE_PRELOAD = 1;
	private static final int FRAGMENT_PHASE_WAIT_BEFORE_LOAD = 2;
	private static final int FRAGMENT_PHASE_LOAD = 3;
	private static final int FRAGMENT_PHASE_WAIT_AFTER_LOAD = 4;
	private static final int FRAGMENT_PHASE_BUILD = 5;
	private static final int FRAGMENT_PHASE_UNLOAD = 6;

	// Member data
	private UlMatrix4x4 mMm = new UlMatrix4x4();
	private UlVector4 mVv = new UlVector4();

	private UlAccount mAccount = null;
	private UlBillingManager mInAppBillingManager = null;
	private UlAdServices mAdServices = null;
	private UlRenderer mRenderer = null;
	private UlSurfaceView mSurfaceView = null;
	/**
	 * Guards mFragment against callbacks that may arrive on another thread while onDrawFrame swaps
	 * fragments.
	 */
	private Object mFragmentSync = new Object();
	private UlFragment mFragment = null;
	private UlFragment mNextFragment = null;
	private UlFragment mPrevFragment = null;
	private UlProgress mProgress = null;
	private int mFragmentPhase = FRAGMENT_PHASE_RUNNING;
	private boolean mFragmentNeedResume = false;
	private UlLoadReason mLoadReason = UlLoadReason.CONTEXT_CREATED;

	private Sensor mAccelerometer = null;
	private SensorManager mSensorManager = null;

	private boolean mPlayServicesSupportEnabled = false;
	private boolean mPlayServicesConnectOnStart = false;
	private boolean mInAppBillingSupportEnabled = false;
	private String mInAppBillingKey = null;
	private int mAdServiceFlags = 0;
	private String mAdApplicationId = null;
	private String mAdRewardedVideoId = null;
	private boolean mFullscreen = false;
	private boolean mKeepScreenOn = false;
	private UlScreenOrientation mScreenOrientation = UlScreenOrientation.SENSOR;
	/**
	 * The default viewport spans -1 to +1 on both axes, which matches normalised device
	 * coordinates.
	 */
	private UlRect mViewport = new UlRect(-1, +1, -1, +1);
	private Locale mLocale = Locale.getDefault();

	private class UlNonConfigurationInstance {
		private UlFragment mFragment = null;
		public UlNonConfigurationInstance(UlFragment fragment) { mFragment = fragment; }
		public UlFragment getFragment() { return mFragment; }
	}

	// Abstract activity

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features and orientation are set up before calling the superclass method.

		if (mFullscreen) {
			// If the user pressed HOME the then press icon again to run the app,
			// given there is enough memory, the app will not automatically enter
			// fullscreen mode. So we should request fullscreen here ourselves.

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (mKeepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		switch (mScreenOrientation) {
			case PORTRAIT: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
			case SENSOR_PORTRAIT: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); break;
			case LANDSCAPE: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
			case SENSOR_LANDSCAPE: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); break;
			default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
		}

		// Continue creating activity

		super.onCreate(savedInstanceState);

		mRenderer = new UlRenderer(this);
		mSurfaceView = new UlSurfaceView(this);
		mSurfaceView.setPreserveEGLContextOnPause(true); // for devices API level >= 11
		mSurfaceView.setImmersiveMode(mFullscreen); // for devices API level >= 19
		mSurfaceView.setRenderer(mRenderer);
		setContentView(mSurfaceView);

		// Setup accelerometer

		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// We have not loaded anything so set load reason to
		// context created

		mLoadReason = UlLoadReason.CONTEXT_CREATED;

		// Setup play services

		if (mPlayServicesSupportEnabled == true) {
			mAccount = new UlAccount(this, this);
		}

		// Setup in app billing

		if (mInAppBillingSupportEnabled == true) {
			mInAppBillingManager = new UlBillingManager(this, this, mInAppBillingKey);
		}

		// Setup ads support (flag 4 is the rewarded video service)

		if (mAdServiceFlags != 0) {
			mAdServices = new UlAdServices(this, this, mAdApplicationId, mAdServiceFlags);
			if ((mAdServiceFlags & 4) == 4) mAdServices.setRewardedVideoAdUnit(mAdRewardedVideoId);
			mAdServices.create();
		}

		// Restore fragment state

		if (getLastNonConfigurationInstance() != null) {
			// A retained fragment goes into mNextFragment while mFragment is still null. The first
			// frame then treats it as new and reloads it from PRELOAD.
			mNextFragment = ((UlNonConfigurationInstance)getLastNonConfigurationInstance()).getFragment();
			mFragmentNeedResume = true;
		}
	}

	@Override
	public void onDestroy() {
		// Call the super method to inform the application that we are destroying the surface
		super.onDestroy();

		// Destroy ad services and the in app billing manager
		if (mAdServices != null) mAdServices.destroy();
		if (mInAppBillingManager != null) mInAppBillingManager.destroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mAccount exists whenever this flag is true, because enablePlayServicesSupport sets both
		// flags together.
		if (mPlayServicesConnectOnStart == true) mAccount.signIn(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Call the super method to inform the application that a resume is occurring
		super.onResume();

		// Set the immersive mode since it might have changed
		mSurfaceView.setImmersiveMode(mFullscreen);

		// Resume fragment (if there is an active fragment object to resume)
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onResume(this);
		}

		// Resume the wrapped view
		if (mSurfaceView != null) mSurfaceView.onResume();

		// Resume ads
		if (mAdServices != null) mAdServices.resume();

		// Reinitialise accelerometer
		if (mSensorManager != null) mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		// Call the super method to inform the application that a pause is occurring
		super.onPause();

		// Pause our accelerometer first
		if (mSensorManager != null) mSensorManager.unregisterListener(this);

		// Pause ads
		if (mAdServices != null) mAdServices.pause();

		// Pause our surface view
		if (mSurfaceView != null) mSurfaceView.onPause();

		// Pause fragment
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onPause(this);
		}
	}

	// Forward message to mAccount

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mAccount != null) mAccount.onActivityResult(requestCode, resultCode, data);
	}

	// Save running fragment on configuration change

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only the fragment already swapped in is retained. A fragment passed to setFragment but
		// not yet picked up by onDrawFrame is lost.
		if (mFragment != null) return new UlNonConfigurationInstance(mFragment);
		return super.onRetainNonConfigurationInstance();
	}

	// Input handling

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// We do not consume KEYCODE_MENU, it is left to the system.
		} else {
			synchronized (mFragmentSync) {
				if (mFragment != null) {
					if (mFragment.onKeyDown(this, keyCode, event) == false) {
						// Volume keys change the music stream only when the fragment does not
						// consume them. Returning true keeps the system from adjusting the volume
						// a second time. With no fragment they fall through to the superclass.
						if      (keyCode == KeyEvent.KEYCODE_VOLUME_UP)   { volumeUp(); return true; }
						else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { volumeDown(); return true; }
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		synchronized (mFragmentSync) {
			if (mFragment != null) {
				// When a fragment exists, its result is final and the superclass never sees the
				// key.
				return mFragment.onKeyUp(this, keyCode, event);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (mFragmentSync) {
			if (mFragment != null) {
				// When a fragment exists, its result is final and the superclass never sees the
				// event.
				return mFragment.onTouchEvent(this, event);
			}
		}
		return super.onTouchEvent(event);
	}

	// Sensor events

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSensorEvent(this, event);
		}
	}

	// Play services events

	@Override
	public void onSignInFailed() {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSignInFailed(this);
		}
	}

	@Override
	public void onSignInSucceeded() {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSignInSucceeded(this);
		}
	}

	@Override
	public void onSignOut() {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSignOut(this);
		}
	}

	@Override
	public void onSnapshotLoadFailed(String filename) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSnapshotLoadFailed(this, filename);
		}
	}

	@Override
	public void onSnapshotLoadSucceeded(UlSnapshot snapshot) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSnapshotLoadSucceeded(this, snapshot);
		}
	}

	@Override
	public void onSnapshotSaveFailed(UlSnapshot snapshot) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSnapshotSaveFailed(this, snapshot);
		}
	}

	@Override
	public void onSnapshotSaveSucceeded(UlSnapshot snapshot) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSnapshotSaveSucceeded(this, snapshot);
		}
	}

	@Override
	public void onSnapshotCloseFailed(UlSnapshot snapshot) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSnapshotCloseFailed(this, snapshot);
		}
	}

	@Override
	public void onSnapshotCloseSucceeded(UlSnapshot snapshot) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSnapshotCloseSucceeded(this, snapshot);
		}
	}

	@Override
	public UlSnapshot onSnapshotConflict(UlSnapshot local, UlSnapshot remote) {
		synchronized (mFragmentSync) {
			if (mFragment != null) return mFragment.onSnapshotConflict(this, local, remote);
		}
		// With no fragment to decide, the local snapshot wins the conflict.
		return local;
	}

	// Billing manager events

	@Override
	public void onBillingManagerReady() {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onBillingManagerReady(this);
		}
	}

	@Override
	public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSkuDetails(this, skuDetails);
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onConsumeFinished(this, purchase);
		}
	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onPurchasesUpdated(this, purchases);
		}
	}

	// Ad services events

	@Override
	public void onRewardedVideoAdOpened() {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onRewardedVideoAdOpened(this);
		}
	}

	@Override
	public void onRewardedVideoAdClosed(RewardItem rewardItem) {
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onRewardedVideoAdClosed(this, rewardItem);
		}
	}

	// Render events

	public UlDisplayMode onDisplayInit(final UlDisplayMode[] displayUlModes) {
		// Here we are asked to chose a display mode for initialising our GL surface. We simply
		// return the first display mode in the list.

		return displayUlModes[0];
	}

	/**
	 * Restarts the current fragment from PRELOAD with reason CONTEXT_CREATED, so all its resources
	 * are reset and reloaded into the new context.
	 */
	public void onContextCreated() {
		// This method is not protected by locks.

		// When called reset fragment status. The full
		// fragment will restart loading all stuff necessary

		mFragmentPhase = FRAGMENT_PHASE_PRELOAD;
		mLoadReason = UlLoadReason.CONTEXT_CREATED;
	}

	public void onSurfaceChanged(int width, int height) {
		// Notify our fragment that our surface has changed
		synchronized (mFragmentSync) {
			if (mFragment != null) mFragment.onSurfaceChanged(this, width, height);
		}
	}

	public void onSurfaceCreated() {
	}

	/**
	 * Drives each fragment through phases, one step per frame, so the GUI is redrawn between
	 * steps. The order is PRELOAD, WAIT_BEFORE_LOAD, LOAD, WAIT_AFTER_LOAD, BUILD, RUNNING. A
	 * fragment swap that has a previous fragment runs UNLOAD first and then PRELOAD.
	 */
	public void onDrawFrame() {
		// This method uses mFragmentPhase as a guard depending on its value
		// some conditional section is skipped, we only make transitions on next
		// frames as specified by the new mFragmentPhase field

		// Reset render target by setting it to null before running our fragment. It
		// changes only under explicit user request.

		mRenderer.setRenderTarget(null);

		// First look for changes in mFragment. If they happened (i.e. there is a
		// new fragment to run) begin a new fragment.

		if (mNextFragment != mFragment) {
			// mNextFragment is read outside the lock, but the swap itself is locked. Input, sensor
			// and service callbacks never see a half-changed mFragment.
			synchronized (mFragmentSync) {
				mPrevFragment = mFragment;
				mFragment = mNextFragment;
				mProgress = null;

				// A first fragment, or one restored after a configuration change, has nothing to
				// unload and goes straight to PRELOAD.
				if (mPrevFragment != null) {
					mFragmentPhase = FRAGMENT_PHASE_UNLOAD;
				} else {
					mFragmentPhase = FRAGMENT_PHASE_PRELOAD;
				}
			}
		}

		// Fragment execution...

		if (mFragment != null) {
			switch (mFragmentPhase) {
				case FRAGMENT_PHASE_RUNNING:
					//
					// Running simply keeps fragment running
					//
					if (mFragment.isRenderPaused() == true) {
						mFragment.onRenderResume(this);
					}
					mFragment.onFrame(this);
					mFragment.onRender(this);
					mFragment.onGUIUpdate(this);
					mFragment.onGUIRender(this);
					break;

				case FRAGMENT_PHASE_PRELOAD:
					//
					// Before loading we call preload. Resources shared with the previous fragment
					// are kept only when the load reason is not CONTEXT_CREATED.
					//
					if ((mPrevFragment != null) && (mLoadReason != UlLoadReason.CONTEXT_CREATED)) {
						UlResourceX.reset(mFragment.getResourceXs(), mPrevFragment.getResourceXs());
					} else {
						UlResourceX.reset(mFragment.getResourceXs());
					}
					UlResourceX.initialize(this, mFragment.getResourceXs());
					// The progress starts from the count already loaded, so resources kept from
					// the previous fragment count as done.
					mProgress = new UlProgress(UlResourceX.loaded(mFragment.getResourceXs()), UlResourceX.size(mFragment.getResourceXs()));
					mFragment.onPreLoad(this);
					mFragment.onLoad(this, mProgress);
					mFragment.onGUIUpdate(this);
					mFragment.onGUIRender(this);
					mFragmentPhase = FRAGMENT_PHASE_WAIT_BEFORE_LOAD;
					break;

				case FRAGMENT_PHASE_WAIT_BEFORE_LOAD:
					//
					// The fragment may wait here before loading starts.
					//
					if (mFragment.onWaitBeforeLoad(this) == false) mFragmentPhase = FRAGMENT_PHASE_LOAD;
					mFragment.onGUIUpdate(this);
					mFragment.onGUIRender(this);
					break;

				case FRAGMENT_PHASE_LOAD:
					//
					// In load phase one resource is loaded per frame and progress is reported.
					//
					if (UlResourceX.isLoadComplete(mFragment.getResourceXs()) == false) {
						UlResourceX.loadNext(this, mFragment.getResourceXs());
						mProgress.report(UlResourceX.loaded(mFragment.getResourceXs()), null, false);
						mFragment.onLoad(this, mProgress);
						mFragment.onGUIUpdate(this);
						mFragment.onGUIRender(this);
					} else {
						mProgress.report(UlResourceX.loaded(mFragment.getResourceXs()), null, true);
						mFragment.onLoad(this, mProgress);
						mFragment.onGUIUpdate(this);
						mFragment.onGUIRender(this);
					}

					// Wait end of progress print
					if ((mProgress == null) || (mProgress.isCompleted() == true)) {
						mFragmentPhase = FRAGMENT_PHASE_WAIT_AFTER_LOAD;
						mProgress = null;
					}
					break;

				case FRAGMENT_PHASE_WAIT_AFTER_LOAD:
					//
					// After loading we enter here to do something different from load. Note this phase is
					// called even if there is no data to load after unloading.
					//
					if (mFragment.onWaitAfterLoad(this) == false) mFragmentPhase = FRAGMENT_PHASE_BUILD;
					mFragment.onGUIUpdate(this);
					mFragment.onGUIRender(this);
					break;

				case FRAGMENT_PHASE_BUILD:
					//
					// Here we build the fragment.
					//
					mFragment.onBuild(this);
					mFragment.onGUIUpdate(this);
					mFragment.onGUIRender(this);
					mFragmentPhase = FRAGMENT_PHASE_RUNNING;
					break;

				case FRAGMENT_PHASE_UNLOAD:
					//
					// Unloading phase. Here we can do something before completely removing
					// the previous fragment.
					//
					mPrevFragment.onUnload(this);
					if (mFragment != null) {
						// Passing the new fragment's list lets cleanup leave shared resources
						// loaded for the PRELOAD step that follows.
						UlResourceX.cleanup(mPrevFragment.getResourceXs(), mFragment.getResourceXs());
					} else {
						UlResourceX.cleanup(mPrevFragment.getResourceXs());
					}
					mFragmentPhase = FRAGMENT_PHASE_PRELOAD;
					break;
			}
		}
	}

	public synchronized void onRenderResume() {
		// Resume directly the render loop

		if ((mFragment != null) && (mFragment.isRenderPaused() == true)) {
			mFragment.onRenderResume(this);
		}
	}

	public synchronized void onRenderPause() {
		// Notify the fragment that we are pausing rendering.

		if ((mFragment != null) && (mFragment.isRenderPaused() == false)) {
			mFragment.onRenderPause(this);
		}
	}

	// Properties

	public void setFragment(UlFragment fragment) {
		// This only records the request. The swap happens at the start of the next onDrawFrame, on
		// the rendering side.
		mNextFragment = fragment;
		// FRAGMENT_SET lets the next PRELOAD keep resources shared with the current fragment.
		mLoadReason = UlLoadReason.FRAGMENT_SET;
	}

	public UlAccount getAccount() {
		return mAccount;
	}

	public UlBillingManager getBillingManager() {
		return mInAppBillingManager;
	}

	public UlAdServices getAdServices() {
		return mAdServices;
	}

	public UlRenderer getRenderer() {
		return mRenderer;
	}

	public UlSurfaceView getSurface() {
		return mSurfaceView;
	}

	public Locale getLocale() {
		return mLocale;
	}

	public Locale getDefaultLocale() {
		return Locale.getDefault();
	}

	public void setLocale(Locale locale) {
		// Null falls back to the system default locale. The fragment is notified only when the
		// locale actually changes.
		if (locale == null) locale = Locale.getDefault();
		if (mLocale.equals(locale) == false) {
			mLocale = locale;
			if (mFragment != null) mFragment.onLocaleChanged(this);
		}
	}

	public boolean isPlayServicesSupportEnabled() {
		return mPlayServicesSupportEnabled;
	}

	public void enablePlayServicesSupport(boolean connectOnStart) {
		mPlayServicesSupportEnabled = true;
		mPlayServicesConnectOnStart = connectOnStart;
	}

	public boolean isInAppBillingSupportEnabled() {
		return mInAppBillingSupportEnabled;
	}

	public void enableBillingSupport(String key) {
		mInAppBillingSupportEnabled = true;
		mInAppBillingKey = key;
	}

	public boolean isAdServiceSupported(int flags) {
		// Every bit in flags must be enabled. A flags value of 0 is always reported as supported.
		return ((mAdServiceFlags & flags) == flags);
	}

	public void enableAdSupport(String applicationId) {
		mAdApplicationId = applicationId;
	}

	public void enableRewardedVideoSupport(String rewardedVideoId) {
		mAdRewardedVideoId = rewardedVideoId;
		mAdServiceFlags |= 4;
	}

	public boolean isFullscreen() {
		return mFullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		mFullscreen = fullscreen;
	}

	public boolean isKeepScreenOn() {
		return mKeepScreenOn;
	}

	public void setKeepScreenOn(boolean keepScreenOn) {
		mKeepScreenOn = keepScreenOn;
	}

	public UlScreenOrientation getScreenOrientation() {
		return mScreenOrientation;
	}

	public void setScreenOrientation(UlScreenOrientation orientation) {
		mScreenOrientation = orientation;
	}

	public UlRect getViewport() {
		return mViewport;
	}

	protected void setViewport(final UlRect viewport) {
		mViewport.assign(viewport);
	}

	public void setViewport(float width, float height) {
		// Produces a viewport centred on the origin. For width 4 and height 2 the bounds are left
		// -2, right +2, bottom -1, top +1.
		float halfWidth = width * 0.5f;
		float halfHeight = height * 0.5f;
		mViewport.set(-halfWidth, +halfWidth, -halfHeight, +halfHeight);
	}

	public void setViewport(float left, float right, float bottom, float top) {
		mViewport.set(left, right, bottom, top);
	}

	// Utils

	public void volumeUp() {
		((AudioManager)getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public void volumeDown() {
		((AudioManager)getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	/**
	 * Uses the member scratch matrix and vector instead of allocating on each call. Calls to this
	 * method and to viewportToClient must not overlap.
	 */
	public void surfaceToViewport(final UlVector2 surfacePoint, UlVector2 viewportPoint) {
		UlMath math = UlContext.SYSTEM.getMath();
		float sw = mSurfaceView.getWidth();
		float sh = mSurfaceView.getHeight();
		mMm.setOrtho(mViewport.getLeft(), mViewport.getRight(), mViewport.getBottom(), mViewport.getTop(), 0, 1);
		// The inverted orthographic projection maps device coordinates back into viewport units.
		// With the default viewport it leaves the point unchanged.
		math.invert(mMm, mMm);
		// Converts pixels to the -1 to +1 range, flipping y because surface y grows downward. On
		// an 800 by 600 surface, the point (400, 0) becomes (0, +1), the top centre.
		mVv.set(surfacePoint.getX() / (sw * 0.5f) - 1, -(surfacePoint.getY() / (sh * 0.5f) - 1), 0, 1);
		math.multiply(mVv, mMm, mVv);
		viewportPoint.set(mVv.getX(), mVv.getY());
	}

	public void viewportToClient(UlObject object, final UlVector2 viewportPoint, UlVector2 clientPoint) {
		UlMath math = UlContext.SYSTEM.getMath();
		mVv.set(viewportPoint.getX(), viewportPoint.getY(), 0, 1);
		// The inverse of the object's world transform takes a viewport point into the object's
		// local space.
		math.invert(mMm, object.getTransform(mMm, UlContext.SYSTEM, UlSpace.WORLD));
		math.multiply(mVv, mMm, mVv);
		clientPoint.set(mVv.getX(), mVv.getY());
	}
}
