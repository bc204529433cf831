/*
 * Presents a swipeable carousel of location icons, each with its status (locked, best distance, or
 * completed with stars and best time), plus an accept button. A float offset mLocation positions
 * every icon: icon i is drawn at horizontal offset mLocation + i, so -mLocation is the fractional
 * index of the centred location. Drags on the swipe panel and presses of the next/prev buttons
 * either move mLocation or choose a target mLocationId, and onUpdate then animates mLocation
 * toward -mLocationId. Each frame, update derives the nearest index to set label visibility and
 * text and to fire ACTION_CHANGE. onPaint draws the icons into an offscreen surface whose colour
 * buffer textures both the root panel and the swipe panel, and input and animation wait while
 * mPaused is set.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Cloud;
import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.ProgressBar;
import it.calleto.application.UlActivity;
import it.calleto.application.UlTimer;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.base.UlContext;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlQuad;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderState;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlSurface;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class MapDialog extends Dialog {

	/**
	 * Action codes passed to fireAction: OK is the tag of the accept button, and CHANGE is fired
	 * from update with the nearest location index as its value.
	 */
	public static final int ACTION_OK = 1;
	public static final int ACTION_CANCEL = 2;
	public static final int ACTION_CHANGE = 3;

	private Globals mGlobals = null;

	private UlPanel mPanelRoot = null;
	private Button mButtonNext = null;
	private Button mButtonPrev = null;
	private Button mButtonOk = null;
	private UlPanel mPanelSwipe = null;
	private UlQuad mQuadStar = null;
	private UlQuad mQuadLock = null;
	/**
	 * One icon quad per location, indexed by location id; the array is sized in the constructor
	 * but only filled in build, so onPaint needs build to have run first.
	 */
	private UlQuad mQuads[] = null;
	private Label mLabelName = null;
	private UlSurface mSurfaceIcons = null;
	private Label mLabelCompleted = null;
	private UlPictureBox mPictureBoxTimer = null;
	private Label mLabelBestTime = null;
	private Label mLabelDistanceTitle = null;
	private Label mLabelDistance = null;
	private ProgressBar mProgressBarDistance = null;
	private Label mLabelUnlock = null;

	private UlRenderState mRenderState = null;
	/**
	 * Scratch matrices shared by every quad drawn in onPaint; each draw recomputes mTransform =
	 * mTranslate * mScale before using it, so their values carry no meaning between draws.
	 */
	private UlMatrix4x4 mTranslate = new UlMatrix4x4();
	private UlMatrix4x4 mScale = new UlMatrix4x4();
	private UlMatrix4x4 mTransform = new UlMatrix4x4();
	private UlTimer mSwipeTimer = new UlTimer();
	private UlTimer mUnlockTimer = new UlTimer();

	private boolean mSwiping = false;
	private boolean mCentering = false;
	private boolean mUnlocking = false;
	/**
	 * Starts true, so the first update in which the dialog is shown resets both timers; drags,
	 * clicks and animation steps are ignored while it is set.
	 */
	private boolean mPaused = true;

	/**
	 * mSwipeOrigin is the touch x at touch-down, mLocationOrigin the carousel offset when a drag
	 * or centring began, and mLocation the current offset, kept in [-(count-1), 0] by the drag
	 * handlers so that location k is centred when mLocation is -k.
	 */
	private float mSwipeOrigin = 0.0f;
	private float mLocationOrigin = 0.0f;
	private float mLocation = 0.0f;
	/**
	 * mLocationId is the location the centring animation moves to; mUnlockingLocationId is the
	 * location whose lock-opening animation plays while mUnlocking is set.
	 */
	private int mLocationId = 0;
	private int mUnlockingLocationId = 0;

	public MapDialog( Globals globals , ActionListener listener ) {
		super( listener );

		setAnimationDuration( 100 );

		mGlobals = globals;

		mQuadLock = new UlQuad();
		mQuadStar = new UlQuad();
		mRenderState = new UlRenderState();
		mQuads = new UlQuad[ Globals.getLocationsCount() ];
		mPanelRoot = new UlPanel();
		mPanelSwipe = new UlPanel();
		mLabelName = new Label();
		mLabelCompleted = new Label();
		mPictureBoxTimer = new UlPictureBox();
		mLabelBestTime = new Label();
		mLabelDistanceTitle = new Label();
		mLabelDistance = new Label();
		mProgressBarDistance = new ProgressBar();
		mLabelUnlock = new Label();
		mButtonNext = new Button();
		mButtonPrev = new Button();
		mButtonOk = new Button();

		// The dialog handles events from the swipe panel (drag, per-frame update and paint) and
		// from the three buttons itself; each handler checks the sender.
		mPanelSwipe.addEventsListener( this );
		mButtonNext.addEventsListener( this );
		mButtonPrev.addEventsListener( this );
		mButtonOk.addEventsListener( this );

		mPanelRoot.addChild( mLabelCompleted );
		mPanelRoot.addChild( mPictureBoxTimer );
		mPanelRoot.addChild( mLabelBestTime );
		mPanelRoot.addChild( mLabelDistanceTitle );
		mPanelRoot.addChild( mProgressBarDistance );
		mPanelRoot.addChild( mLabelDistance );
		mPanelRoot.addChild( mLabelUnlock );
		mPanelRoot.addChild( mPanelSwipe );
		mPanelRoot.addChild( mLabelName );
		mPanelRoot.addChild( mButtonNext );
		mPanelRoot.addChild( mButtonPrev );
		mPanelRoot.addChild( mButtonOk );
	}

	public MapDialog( Globals globals ) {
		this( globals , null );
	}

	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}

	@Override
	public void build( UlActivity activity , UlResourceX resources[] ) {
		super.build( activity , resources );

		UlRect viewport = activity.getViewport();
		UlResourceX.findFontMetrics( "font_met" , resources );

		mLabelName.build( 2 ,
				Globals.COLOR_TITLE_BRUSH_1 , Globals.COLOR_TITLE_BRUSH_2 , Globals.COLOR_TEXT_PEN , resources );
		mLabelName.setHeight( 0.28f );
		mLabelName.setAlignment( 0 , 0 );
		mLabelName.setPosition( 0.0f , 0.48f );

		mLabelCompleted.build( 2 , Globals.COLOR_TITLE , Globals.COLOR_TEXT_PEN , resources );
		mLabelCompleted.setHeight( 0.216f );
		mLabelCompleted.setAlignment( 0 , 0 );
		mLabelCompleted.setPosition( 0.0f , -0.58f );

		UlShader shaderBlitex = UlResourceX.findShader( "shader_blitex" , resources );
		UlTexture textureClock = UlResourceX.findTexture( "ui_icon_clock" , resources );

		UlMaterial materialClock = shaderBlitex.createMaterial();
		materialClock.setTextureValue( "ColorMap" , textureClock );

		mPictureBoxTimer.setMaterial( materialClock );
		mPictureBoxTimer.setSize( 0.2f , 0.2f );
		mPictureBoxTimer.setAlignment( -1 , 0 );
		mPictureBoxTimer.setPosition( -0.25f , -0.788f );

		mLabelBestTime.build( 2 , Globals.COLOR_WHITE , Globals.COLOR_TEXT_PEN , resources );
		mLabelBestTime.setHeight( 0.24f );
		mLabelBestTime.setAlignment( 1 , 0 );
		mLabelBestTime.setPosition( -0.18599999f , -0.805f );

		mLabelDistanceTitle.build( 2 , Globals.COLOR_TITLE , Globals.COLOR_TEXT_PEN , resources );
		mLabelDistanceTitle.setHeight( 0.216f );
		mLabelDistanceTitle.setAlignment( 0 , 0 );
		mLabelDistanceTitle.setPosition( 0.0f , -0.58f );

		mLabelDistance.build( 2 , Globals.COLOR_WHITE , Globals.COLOR_TEXT_PEN , resources );
		mLabelDistance.setHeight( 0.1948f );
		mLabelDistance.setAlignment( 0 , 0 );
		mLabelDistance.setPosition( 0.0f , -0.88f );
		mLabelDistance.enableTextThousandsSeparation( true );

		UlShader shaderFlat = UlResourceX.findShader( "shader_flat" , resources );
		UlTexture textureBase = UlResourceX.findTexture( "ui_progress_b" , resources );
		UlTexture textureMask = UlResourceX.findTexture( "ui_progress_m" , resources );
		UlTexture textureHandle = UlResourceX.findTexture( "ui_progress_h" , resources );

		UlMaterial materialBase = shaderFlat.createMaterial();
		materialBase.setTextureValue( "ColorMap" , textureBase );

		// The shaderBlitex variable briefly holds the mask shader here and is set back to
		// shader_blitex before the icon materials are created.
		shaderBlitex = UlResourceX.findShader( "shader_mask" , resources );

		UlMaterial materialMask = shaderBlitex.createMaterial();
		materialMask.setTextureValue( "Mask" , textureMask );
		materialMask.setColorValue( "Color" , 0.47f , 0.98f , 0.1f , 1.0f );

		UlMaterial materialHandle = shaderFlat.createMaterial();
		materialHandle.setTextureValue( "ColorMap" , textureHandle );

		mProgressBarDistance.setMaterial( materialBase );
		mProgressBarDistance.setBarMaterial( materialMask );
		mProgressBarDistance.setMaskMaterial( materialHandle );
		mProgressBarDistance.setPosition( 0.0f , -0.73f );
		mProgressBarDistance.setSize( 0.8f , 0.2f );
		mProgressBarDistance.setBarAlignment( 1 , 0 );
		mProgressBarDistance.setBarSize( 0.8F , 0.2F );
		mProgressBarDistance.setBarPosition( -0.4f , 0.0f );
		mProgressBarDistance.setTouchVisible( false );
		mProgressBarDistance.setMin( 0.0f );
		// A maximum of 100 * 100 = 10000 fills the bar at 10000 travelled meters, the same figure
		// the unlock message gives.
		mProgressBarDistance.setMax( 100f * 100f );

		mLabelUnlock.build( 2 , Globals.COLOR_TITLE , Globals.COLOR_TEXT_PEN , resources );
		mLabelUnlock.setHeight( 0.5184f );
		mLabelUnlock.setAlignment( 0 , 0 );
		mLabelUnlock.setPosition( 0.0f , -0.72f );
		mLabelUnlock.setTextMultiLine( true );
		mLabelUnlock.setTextLineJustification( 2 );
		mLabelUnlock.setTextLineSpacing( 0.72f );

		shaderBlitex = UlResourceX.findShader( "shader_blitex" , resources );

		// Icon textures are looked up through Globals.getLocationIconName(i), so mQuads follows
		// location id order.
		for ( int i = 0; i < Globals.getLocationsCount(); i++ ) {
			UlMaterial materialQuad = shaderBlitex.createMaterial();
			materialQuad.setTextureValue( "ColorMap" , UlResourceX.findTexture( Globals.getLocationIconName( i ) , resources ) );

			mQuads[ i ] = new UlQuad();
			mQuads[ i ].setMaterial( materialQuad );
		}

		UlMaterial materialLock = shaderBlitex.createMaterial();
		materialLock.setTextureValue( "ColorMap" , UlResourceX.findTexture( "ui_icon_lock" , resources ) );
		mQuadLock.setMaterial( materialLock );

		UlMaterial materialStar = shaderBlitex.createMaterial();
		materialStar.setTextureValue( "ColorMap" , UlResourceX.findTexture( "ui_icon_star" , resources ) );
		mQuadStar.setMaterial( materialStar );

		// onPaint draws the icons into this surface; its colour buffer is sampled by the root
		// panel material and by the swipe panel material, which adds an alpha mask on top.
		mSurfaceIcons = UlResourceX.findSurface( "surface_full" , resources );

		UlMaterial materialBkgnd = UlResourceX.findShader( "shader_blitex" , resources ).createMaterial();
		materialBkgnd.setTextureValue( "ColorMap" , mSurfaceIcons.getColorBuffer() );

		mPanelRoot.setSize( viewport.getWidth() , viewport.getHeight() );
		mPanelRoot.setMaterial( materialBkgnd );

		UlMaterial materialSwipe = UlResourceX.findShader( "shader_blitex" , resources ).createMaterial();
		materialSwipe.setTextureValue( "ColorMap" , mSurfaceIcons.getColorBuffer() );
		materialSwipe.setTextureValue( "AlphaMap" , UlResourceX.findTexture( "ui_swipe_mask" , resources ) );
		mPanelSwipe.setSize( viewport.getWidth() * 1.0f , viewport.getHeight() * 1.0f );
		mPanelSwipe.setMaterial( materialSwipe );

		mButtonPrev.build( null , null , "ui_button_navigate" , resources );
		// The previous button reuses the navigate image with a negated width and the opposite
		// alignment, and sits on the left edge of the viewport while next sits on the right.
		mButtonPrev.setSize( -0.48f , 0.48f );
		mButtonPrev.setAlignment( 1 , 0 );
		mButtonPrev.setPosition( -viewport.getWidth() * 0.5f , -0.04f );

		mButtonNext.build( null , null , "ui_button_navigate" , resources );
		mButtonNext.setSize( 0.48f , 0.48f );
		mButtonNext.setAlignment( -1 , 0 );
		mButtonNext.setPosition( viewport.getWidth() * 0.5f , -0.04f );

		mButtonOk.build( null , "ui_button_accept" , "ui_button_round" , resources );
		mButtonOk.setTag( ACTION_OK );
		mButtonOk.setSize( 0.48f , 0.48f );
		mButtonOk.setImageSize( 0.24f , 0.24f );
		mButtonOk.setAlignment( -1 , 1 );
		// With alignment (-1, 1) the accept button is anchored in the bottom-right corner, inset
		// 0.06 (half of 0.12) from each edge; onClick fires its ACTION_OK tag.
		mButtonOk.setPosition( +( viewport.getWidth() - 0.12f ) * 0.5f , -( viewport.getHeight() - 0.12f ) * 0.5f );
	}

	@Override
	public void refresh( UlActivity activity , UlResourceX resources[] ) {
		super.refresh( activity , resources );

		Locale locale = activity.getLocale();

		// Only the fixed texts are set here per locale; texts that depend on the current location
		// are set every frame in update.
		mLabelDistanceTitle.setText( Strings.translate( locale , "BEST DISTANCE" ) );
		mLabelCompleted.setText( Strings.translate( locale , "LEVEL COMPLETED!" ) );
		mLabelUnlock.setText( Strings.translate( locale , "REACH 10000 METERS\nIN THE PREVIOUS LEVEL\nTO UNLOCK" ) );
	}

	@Override
	public void update( UlActivity activity , UlResourceX resources[] , long deltaTime ) {
		super.update( activity , resources , deltaTime );

		// Root panel saturation falls as the dialog animation progresses and reaches 0 at progress
		// 0.8; for example, progress 0.4 gives 1 - 0.5 = 0.5.
		float saturation = UlMath.clamp( 1.0f - getAnimationProgress() * 1.25f , 0.0f , 1.0f );
		mPanelRoot.getMaterial().setVector3Value( "Saturation" , saturation , saturation , saturation );

		Cloud cloud = mGlobals.getCloudMirror();
		boolean unlocked , completed , isAllowed;

		// These two checks act on the shown/hidden transitions, so the timers are reset once per
		// transition rather than every frame.
		if ( isShown() && mPaused ) {
			mPaused = false;

			mUnlockTimer.reset();
			mSwipeTimer.reset();
		}

		if ( isHidden() && ( mPaused == false ) ) {
			mPaused = true;

			mUnlockTimer.reset();
			mSwipeTimer.reset();
		}

		// Status follows the location nearest the current, possibly mid-drag, offset, so the
		// labels switch as soon as a drag passes halfway between two icons.
		int nearest = (int) getNearest();
		unlocked = cloud.isLocationUnlocked( nearest );
		completed = cloud.isLevelCompleted( nearest );
		// An unlocked location that is not completed shows its best distance and progress bar, a
		// completed one shows the best time (and stars in onPaint), and a locked one shows only
		// the unlock message.
		isAllowed = unlocked && !completed;

		mLabelUnlock.setVisible( !unlocked );
		mLabelName.setVisible( unlocked );
		mLabelDistance.setVisible( isAllowed );
		mLabelDistanceTitle.setVisible( isAllowed );
		mProgressBarDistance.setVisible( isAllowed );
		mLabelCompleted.setVisible( completed );
		mPictureBoxTimer.setVisible( completed );
		mLabelBestTime.setVisible( completed );

		int travelledMeters = mGlobals.getCloudMirror().getLocationMeters( nearest );
		long bestTimeInterval = mGlobals.getCloudMirror().getLocationBestTime( nearest );

		mLabelName.setText( Globals.getLocationFriendlyName( nearest ) );
		mProgressBarDistance.setValue( travelledMeters );

		mLabelDistance.setText( travelledMeters );
		mLabelDistance.appendText( ' ' );
		mLabelDistance.appendText( Strings.translate( activity.getLocale() , "M" ) );

		mLabelBestTime.setTime( bestTimeInterval );

		// The accept button is hidden while the nearest location is locked.
		mButtonOk.setVisible( unlocked );

		// ACTION_CHANGE is fired on every update, not only when the nearest location changes.
		fireAction( activity , ACTION_CHANGE , nearest );
	}

	@Override
	public synchronized void onTouchDown( UlActivity activity , UlControl sender , UlTouchEvent event ) {
		if ( sender == mPanelSwipe ) {
			// A drag starts only when no unlock animation is playing and the dialog is not paused;
			// starting one cancels any centring in progress.
			if ( ( mUnlocking == false ) && ( mPaused == false ) ) {
				mSwiping = true;
				mCentering = false;
				mSwipeOrigin = event.getControlLocation().getX();
				mLocationOrigin = mLocation;
			}
		}
	}

	@Override
	public synchronized void onTouchMove( UlActivity activity , UlControl sender , UlTouchEvent event ) {
		if ( sender == mPanelSwipe ) {
			if ( mSwiping ) {
				float swipeProgress = event.getControlLocation().getX() - mSwipeOrigin;
				// The offset moves by the finger's x change, and icons sit 1.0 apart in offset
				// units; the clamp stops the carousel at the first and last location.
				mLocation = mLocationOrigin + swipeProgress;
				mLocation = UlMath.clamp( mLocation , ( Globals.getLocationsCount() - 1 ) * -1.0f , 0.0f );
			}
		}
	}

	@Override
	public synchronized void onTouchUp( UlActivity activity , UlControl sender , UlTouchEvent event ) {
		if ( sender == mPanelSwipe ) {
			if ( mSwiping ) {
				float swipeProgress = event.getControlLocation().getX() - mSwipeOrigin;
				mLocation = mLocationOrigin + swipeProgress;
				mLocation = UlMath.clamp( mLocation , ( Globals.getLocationsCount() - 1 ) * -1.0f , 0.0f );

				// Picks the location to settle on. Example: mLocation -2.35 gives swipeLocation
				// 2.35, floor 2 and ceil 3; neither is within 0.1, so a leftward drag (negative
				// swipeProgress) targets 3 and a rightward one targets 2. At 2.95 the ceil is
				// within 0.1 and wins whatever the direction.
				float swipeLocation = -mLocation , swipeFloor , swipeCeil , swipeDistance;
				swipeFloor = (float) Math.floor( swipeLocation );
				swipeFloor = UlMath.clamp( swipeFloor , 0.0f , Globals.getLocationsCount() - 1 );
				swipeCeil = (float) Math.ceil( swipeLocation );
				swipeCeil = UlMath.clamp( swipeCeil , 0.0f , Globals.getLocationsCount() - 1 );

				swipeDistance = swipeLocation - swipeFloor;

				if ( swipeCeil - swipeLocation < 0.1f ) mLocationId = (int) swipeCeil;
				else if ( swipeDistance < 0.1f ) mLocationId = (int) swipeFloor;
				else mLocationId = (int) ( ( swipeProgress < 0 ) ? swipeCeil : swipeFloor );

				// Centring starts from where the finger let go; onUpdate interpolates from
				// mLocationOrigin to -mLocationId.
				mLocationOrigin = mLocation;
				mSwiping = false;
				mCentering = true;
				mSwipeTimer.reset();
			}
		}
	}

	@Override
	public synchronized void onClick( UlActivity activity , UlControl sender ) {
		super.onClick( activity , sender );

		// Presses are ignored while a drag, centring or unlock animation is running, or while
		// paused.
		if ( mSwiping == false && mUnlocking == false && mCentering == false && mPaused == false ) {
			if ( sender == mButtonNext || sender == mButtonPrev ) {
				int delta = 0;

				if( sender == mButtonNext ) delta ++;
				if( sender == mButtonPrev ) delta --;

				mLocationId += delta;
				// The clamp keeps next on the last location and prev on the first within range;
				// the press then animates like a released swipe.
				mLocationId = UlMath.clamp( mLocationId , 0 , Globals.getLocationsCount() - 1 );
				mLocationOrigin = mLocation;
				mSwiping = false;
				mCentering = true;
				mSwipeTimer.reset();
			} else if ( sender.getTag() != null ) {
				fireAction( activity , (int) sender.getTag() );
			}
		}
	}

	@Override
	public synchronized void onUpdate( UlActivity activity , UlControl sender ) {
		if ( sender == mPanelSwipe ) {
			// Centring advances only when no drag is active; once the timer's scaled elapsed value
			// reaches 1, the offset is set exactly to -mLocationId so no interpolation residue
			// remains.
			if ( ( mSwiping == false ) && mCentering && ( mPaused == false ) ) {
				mSwipeTimer.update();

				if ( mSwipeTimer.getElapsedTime( 0.02f ) < 1.0f ) {
					mLocation = UlMath.lerp( mLocationOrigin , -mLocationId , mSwipeTimer.getElapsedTime( 0.02f ) );
				} else {
					mLocation = -mLocationId;
					mCentering = false;
				}
			}

			// The unlock timer is advanced only here; onPaint reads it and clears mUnlocking once
			// it reaches 1.
			if ( mUnlocking && ( mPaused == false ) ) {
				mUnlockTimer.update();
			}
		}
	}

	@Override
	public void onPaint( UlActivity activity , UlControl sender ) {
		if ( sender == mPanelSwipe ) {
			Cloud cloudMirror = mGlobals.getCloudMirror();
			UlRenderer renderer = activity.getRenderer();

			// The render state is saved before the target is switched to mSurfaceIcons and
			// restored at the end, so the rest of the frame draws to the previous target; the
			// surface is cleared to transparent on each paint.
			renderer.saveRenderState( mRenderState );
			renderer.setRenderTarget( mSurfaceIcons );
			renderer.clear( 0.0f , 0.0f , 0.0f , 0.0f );

			UlMath math = UlContext.GRAPHICS.getMath();
			int nearest = (int) getNearest();
			boolean unlocked = cloudMirror.isLocationUnlocked( nearest );
			boolean completed = cloudMirror.isLevelCompleted( nearest );

			for ( int i = 0; i < Globals.getLocationsCount(); i++ ) {
				float location = mLocation + 1.0f * i;
				// Icons shrink with distance from the centre: a centred icon (location 0) gets
				// 0.92, one a full slot away gets 0.5, and max holds farther icons at 0.5.
				float scale = UlMath.max( 0.5f , UlMath.lerp( 0.92f , 0.5f , UlMath.abs( location ) ) );

				mTranslate.setTranslate( location , -0.04f , 0.0f );
				mScale.setScale( scale , scale , 1.0f );
				math.multiply( mTransform , mTranslate , mScale );

				mQuads[ i ].setTransform( mTransform );

				// The unlocking icon goes from grey to full colour while its lock grows from 0.8
				// to 1.0 of the icon scale and fades out, all driven by the same clamped timer
				// value.
				if ( mUnlocking && mUnlockingLocationId == i ) {
					float saturation = UlMath.clamp( mUnlockTimer.getElapsedTime( 0.001f ) , 0.0f , 1.0f );
					float cScale = UlMath.lerp( scale * 0.8f , scale * 1.0f , UlMath.clamp( mUnlockTimer.getElapsedTime( 0.001f ) , 0.0f , 1.0f ) );
					float wAlpha = UlMath.clamp( 1.0f - mUnlockTimer.getElapsedTime( 0.001f ) * 1.0f , 0.0f , 1.0f );

					mQuads[ i ].getMaterial().setVector3Value( "Saturation" , saturation , saturation , saturation );
					renderer.drawQuad( mQuads[ i ] );

					mTranslate.setTranslate( location , -0.04f , 0.0f );
					mScale.setScale( cScale , cScale , 1.0f );
					math.multiply( mTransform , mTranslate , mScale );

					mQuadLock.setTransform( mTransform );
					mQuadLock.getMaterial().setFloatValue( "Alpha" , wAlpha );
					renderer.drawQuad( mQuadLock );

					// Clearing the flag here ends the animation on the first paint after the timer
					// reaches 1.
					if ( mUnlockTimer.getElapsedTime( 0.001f ) >= 1.0f ) {
						mUnlocking = false;
					}
				} else if ( cloudMirror.isLocationUnlocked( i ) ) {
					mQuads[ i ].getMaterial().setVector3Value( "Saturation" , 1 , 1 , 1 );
					renderer.drawQuad( mQuads[ i ] );
				} else {
					// Locked icons are drawn in greyscale with an opaque lock overlay at 0.8 of
					// the icon scale.
					mQuads[ i ].getMaterial().setVector3Value( "Saturation" , 0 , 0 , 0 );
					renderer.drawQuad( mQuads[ i ] );

					mTranslate.setTranslate( location , -0.04f , 0.0f );
					mScale.setScale( scale * 0.8f , scale * 0.8f , 1.0f );
					math.multiply( mTransform , mTranslate , mScale );

					// All locked icons and the unlocking one share the lock material, so its alpha
					// is reset to 1 here in case the unlocking branch lowered it.
					mQuadLock.getMaterial().setFloatValue( "Alpha" , 1.0f );
					mQuadLock.setTransform( mTransform );
					renderer.drawQuad( mQuadLock );
				}
			}

			if ( completed ) {
				// Three star slots are drawn at x 0.64, 0.80 and 0.96 on the best-time row (y
				// -0.805); as many of them as the location has stars are drawn in colour and the
				// rest in grey.
				int stars = mGlobals.getCloudMirror().getLocationStars( nearest );

				for ( int i = 0; i < 3; i++ ) {
					if ( i < stars ) mQuadStar.getMaterial().setVector3Value( "Saturation" , 1 , 1 , 1 );
					else mQuadStar.getMaterial().setVector3Value( "Saturation" , 0 , 0 , 0 );

					mTranslate.setTranslate( 0.16f * i + 0.640f , -0.805f , 0.0f );
					mScale.setScale( 0.2f , 0.2f , 1.0f );
					math.multiply( mTransform , mTranslate , mScale );

					mQuadStar.setTransform( mTransform );
					renderer.drawQuad( mQuadStar );
				}
			}

			renderer.restoreRenderState( mRenderState );
		}
	}

	@Override
	public void onValueChanged( UlControl sender ) {
		// DO NOTHING

	}

	/**
	 * Jumps the carousel straight to locationId without centring and can queue the unlock
	 * animation for that location; locationId is not clamped. Setting mPaused makes the next
	 * update in which the dialog is shown reset the timers, so the unlock animation starts from
	 * zero when the dialog appears.
	 */
	public synchronized void setLocationId( int locationId , boolean unlocking ) {
		mLocationId = locationId;
		mUnlockingLocationId = mLocationId;
		mLocation = -mLocationId;
		mCentering = false;
		mSwiping = false;
		mUnlocking = unlocking;
		mUnlockTimer.reset();
		mPaused = true;
	}

	/**
	 * Returns the target chosen by the last swipe, button press or setLocationId, which can differ
	 * from the nearest location during a drag.
	 */
	public synchronized int getLocationId() {
		return mLocationId;
	}

	/**
	 * Rounds -mLocation to the nearest location index in [0, count-1]; an exact half goes to the
	 * lower index, e.g. 2.5 gives ceil 3 and floor 2, and 0.5 < 0.5 is false, so the result is 2.
	 */
	private float getNearest() {
		float swipeLocation = -mLocation , swipeFloor , swipeCeil;
		swipeFloor = (float) Math.floor( swipeLocation );
		swipeFloor = UlMath.clamp( swipeFloor , 0.0f , Globals.getLocationsCount() - 1 );
		swipeCeil = (float) Math.ceil( swipeLocation );
		swipeCeil = UlMath.clamp( swipeCeil , 0.0f , Globals.getLocationsCount() - 1 );

		return ( ( swipeCeil - swipeLocation < swipeLocation - swipeFloor ) ? swipeCeil : swipeFloor );
	}
}
