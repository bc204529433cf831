/*
 * Simulates one flying character as two copies of its state: a physics copy advanced by
 * update(UlSolver, long) and a graphics copy advanced by update(UlActivity, long) and drawn by
 * render. Each physics step refreshes position and velocity, flying time, health, fatigue and the
 * fart cycle in that order, then posts a StateAction. That action later copies relative health,
 * fatigue and statistics snapshots into the graphics fields. Farting, explosions and resizing hand
 * their effects to the graphics side the same way, through posted actions that createAction builds
 * from their ids. Every derived stat adds the optional PowerUp and Vehicle bonuses to a base value
 * and converts the sum through Globals. attach must come before any position or transform query,
 * because mBody stays null until then.
 */
package it.pelnonex.boaris.flying.game;

import it.pelnonex.boaris.flying.Cloud;
import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.LifetimeStatistics;
import it.pelnonex.boaris.flying.resource.BoarisResX;
import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSprite;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class Boaris extends Item {
	
	/**
	 * Receives fart notifications, once with PHYSICS when updateFarting starts a fart and once
	 * with GRAPHICS when the posted FartAction runs, so the context tells the two apart.
	 */
	public static interface EventsListener {
		
		public void onFart(UlContext context, Boaris who, long totalTime);
		
	}
	
	public static final int BOARIS_ACTION_ID = 3000;
	/**
	 * Codes passed to solver.postAction; createAction maps each of these four to a new instance of
	 * the matching action class.
	 */
	public static final int BOARIS_ACTION_STATE_ID = 3001;
	public static final int BOARIS_ACTION_FART_ID = 3002;
	public static final int BOARIS_ACTION_RESIZE_ID = 3003;
	public static final int BOARIS_ACTION_SET_IN_FIRE_ID = 3004;
	
	/**
	 * Returns the base fly time in seconds, not a rate; getFatigueRate divides max health by it,
	 * so 100 HP gives a base of 10 seconds.
	 */
	public static float getDefaultFatigueRate() {
		return BOARIS_BASE_FLY_TIME;
	}
	
	public static float getDefaultHealthPoints() {
		return BOARIS_BASE_HEALTH_POINTS;
	}
	
	/**
	 * Base edge of both bounding boxes and sprite transforms; resize multiplies it by its factors.
	 */
	private static final float BOARIS_DEFAULT_SIZE = 1.03f;

	private static final float BOARIS_BASE_HEALTH_POINTS = 100f;
	private static final float BOARIS_BASE_FLY_TIME = 10f; // in seconds

	/**
	 * Horizontal speed is clamped to [1, 2.16] outside the FARTING phase; a fart adds 2.4, and an
	 * explosion takes off up to 0.8.
	 */
	private static final float BOARIS_MIN_VELOCITY = 1f;
	private static final float BOARIS_MAX_VELOCITY = 2.16f;
	private static final float BOARIS_HIGH_VELOCITY = 2.0736f;
	private static final float BOARIS_FART_VELOCITY_INCREASE = 2.4f;
	private static final float BOARIS_DAMAGE_VELOCITY_DECREASE = 0.8f;
	
	/**
	 * The fart sheet plays 16 frames of 83 ms (1328 ms); only the first 6 frames (498 ms) count as
	 * the physics FARTING phase.
	 */
	private static final long FART_FRAME_DURATION = 83L;
	private static final long FART_FRAMES = 16L;
	private static final long FART_FARTING_FRAMES = 6L;
	private static final long FART_FARTING_DURATION = FART_FRAME_DURATION * FART_FARTING_FRAMES;

	/**
	 * Fart cycle: fart() moves READY to REQUESTED, updateFarting moves it to FARTING, then to
	 * RECHARGING after 498 ms, then back to READY when the charge reaches 1.
	 */
	private static final int FART_READY = 0;
	private static final int FART_REQUESTED = 1;
	private static final int FART_FARTING = 2;
	private static final int FART_RECHARGING = 3;

	private EventsListener mEventsListener = null;
	private UlResourceX mResourceX = null;

	private UlObject mBody = null;
	
	private UlSprite mSpriteSheet = null;
	private UlModel mModel = null;
	
	private UlSprite mEyesSpriteSheet = null;
	private UlModel mEyesModel = null;
	
	private UlSprite mSnortSpriteSheet = null;
	private UlModel mSnortModel = null;
	
	private UlSprite mFartSpriteSheet = null;
	private UlModel mFartModel = null;

	/**
	 * Scratch objects reused on every call; the Pv ones serve physics queries and the Gv/Gm ones
	 * serve graphics.
	 */
	private UlVector3 mPv3 = new UlVector3();
	private UlVector4 mPv4 = new UlVector4();
	private UlVector4 mGv4 = new UlVector4();

	private UlVector3 mPv3_c1 = new UlVector3();
	private UlVector3 mPv3_c2 = new UlVector3();

	private UlMatrix4x4 mGm41 = new UlMatrix4x4();
	private UlMatrix4x4 mGm42 = new UlMatrix4x4();
	
	/**
	 * getPosition and getBoundingBox return these shared instances, so a caller's result is
	 * overwritten by the next call for the same context.
	 */
	private UlVector2 mGfxLocation = new UlVector2();
	private UlVector2 mPhyLocation = new UlVector2();
	
	private UlRect mGfxBoundingBox = new UlRect();
	private UlRect mPhyBoundingBox = new UlRect();
	
	/**
	 * World position sampled in the last updatePosition; checkCollision and distanceFrom measure
	 * from it, not from the body's current transform.
	 */
	private UlVector3 mPosition = new UlVector3();
	private long mPositionUpdateTime = 0L;
	
	private Location mLocation = null;
	
	/**
	 * The physics statistics are updated during solver steps, while the graphics ones are only
	 * overwritten from StateAction snapshots.
	 */
	private MatchStatistics mPhyMatchStatistics = new MatchStatistics();
	private MatchStatistics mGfxMatchStatistics = new MatchStatistics();
	
	/**
	 * The reference holds the lifetime totals loaded from the cloud; the physics lifetime copy is
	 * recomputed as reference plus the current match.
	 */
	private LifetimeStatistics mRefLifetimeStatistics = new LifetimeStatistics();
	private LifetimeStatistics mPhyLifetimeStatistics = new LifetimeStatistics();
	private LifetimeStatistics mGfxLifetimeStatistics = new LifetimeStatistics();
	
	private Vehicle mVehicle = null;
	private PowerUp mPowerUp = null;
	private Stripe mStripe = null;

	// stats
	private float mFart = 0f;
	/**
	 * Raw character stats set from outside; the getters add power-up and vehicle bonuses before
	 * converting them through Globals.
	 */
	private float mStamina = 0f;
	private float mEndurance = 0f;
	
	private float mArmor = 0f;
	private float mAgility = 0f;
	
	// coins
	private volatile int mMatchCoins = 0;
	/**
	 * mCoins is the running total and mMatchCoins counts only this match; addCoins raises both.
	 */
	private volatile int mCoins = 0;
	
	// location variables
	private float mDistance = 0f;
	/**
	 * mDistance is the largest x reached so far and never drops; mDelta is the latest x minus the
	 * previous maximum and can be negative.
	 */
	private float mDelta = 0f;
	private float mAltitude = 0f;
	
	private boolean mOutOfRoad = false;
	
	// gameplay variables
	private UlVector2 mVelocity = new UlVector2();
	
	/**
	 * Written by the public fart() and by updateFarting, hence volatile.
	 */
	private volatile int mFartState = FART_READY;
	private volatile long mFartStateChangedTime = 0L;
	private long mFlyingUpdateTime = 0L;
	private long mFlyingTime = 0L;
	private long mHealthPointsUpdatedTime = 0L;
	/**
	 * Physics health; it drains while the vehicle runs, and once it reaches 0 fatigue starts to
	 * build.
	 */
	private float mHealthPoints = 0f;
	private float mFatigueRate = 0f;
	private long mFatigueUpdatedTime = 0L;
	private float mFatigue = 0f;
	private boolean mFatigued = false;
	private boolean mOutOfEnergy = false;
	private boolean mWinner = false;
	
	/**
	 * Physics size, which feeds bounding boxes and collision radii; mGfxWidth and mGfxHeight
	 * follow through ResizeAction.
	 */
	private float mWidth = BOARIS_DEFAULT_SIZE;
	private float mHeight = BOARIS_DEFAULT_SIZE;
	
	/**
	 * Ranges 0 to 1; set to 0 when a fart starts and refilled at getFartRechargeRate per second.
	 */
	private float mFartCharge = 1f;
	private long mFartChargeUpdatedTime = 0L;
	
	/**
	 * While true, the eyes and body switch to their fired frames and snorting is allowed at any
	 * health.
	 */
	private boolean mFired = true;
	private long mFiredTime = 0L;
	
	private boolean mBlinking = false;
	private long mBlinkingTime = 0L;
	private long mBlinkingSpan = 0L;
	
	private boolean mSnorting = false;
	private long mSnortingTime = 0L;
	
	private boolean mGfxFarting = false;
	private long mGfxFartingTime = 0L;
	
	// graphics variables
	private float mGfxHealthPoints = 0f;
	private float mGfxFatigue = 0f;
	private float mGfxWidth = BOARIS_DEFAULT_SIZE;
	private float mGfxHeight = BOARIS_DEFAULT_SIZE;

	/**
	 * Only creates the sprite and model pairs; materials and sheet grids are assigned later, in
	 * build.
	 */
	public Boaris(EventsListener eventsListener) {
		mEventsListener = eventsListener;

		mResourceX = new BoarisResX();
		
		// body
		mSpriteSheet = new UlSprite();
		mModel = mSpriteSheet.createModel();

		// eyes
		mEyesSpriteSheet = new UlSprite();
		mEyesModel = mEyesSpriteSheet.createModel();

		// snort
		mSnortSpriteSheet = new UlSprite();
		mSnortModel = mSnortSpriteSheet.createModel();

		// fart
		mFartSpriteSheet = new UlSprite();
		mFartModel = mFartSpriteSheet.createModel();
	}

	@Override
	public boolean manualRendering() {
		return true;
	}

	@Override
	public void build(UlActivity activity, UlResourceX[] res) {
		UlMatrix4x4 matrix = new UlMatrix4x4();
		
		// body
		UlMaterial material = UlResourceX.findShader("shader_blitex", res).createMaterial();
		material.setTextureValue("ColorMap", UlResourceX.findTexture("boaris", res));
		
		mModel.setMaterial(material);
		mSpriteSheet.setSpriteSheetSize(4, 4);
		
		// eyes
		material = UlResourceX.findShader("shader_blitex", res).createMaterial();
		material.setTextureValue("ColorMap", UlResourceX.findTexture("boaris_eyes", res));
		
		mEyesModel.setMaterial(material);
		mEyesSpriteSheet.setSpriteSheetSize(2, 2);

		// snort
		material = UlResourceX.findShader("shader_blitex", res).createMaterial();
		material.setTextureValue("ColorMap", UlResourceX.findTexture("boaris_snort", res));
		
		mSnortModel.setMaterial(material);
		mSnortSpriteSheet.setSpriteSheetSize(2, 4);
		mSnortSpriteSheet.setFrameIndex(7);
		
		// fart
		material = UlResourceX.findShader("shader_blitex", res).createMaterial();
		material.setTextureValue("ColorMap", UlResourceX.findTexture("boaris_fart", res));
		
		mFartModel.setMaterial(material);
		mFartSpriteSheet.setSpriteSheetSize(2, 8);
		mFartSpriteSheet.setFrameIndex(0);
	}

	@Override
	public void update(UlActivity activity, long totalTime) {
		UlMath math = UlContext.GRAPHICS.getMath();
		
		int bodyState = 0;
		int eyesState = 0;
		int snortState = 7;
		int fartState = 0;
		long value = 0L;
		
		// eyes
		long elapsedTime = totalTime - mBlinkingTime;
		
		// A blink lasts 120 ms. After 1000 ms without one, a draw runs once per distinct elapsed
		// value, and its upper bound falls from 40 at 1000 ms to 0 at 5000 ms, narrowing the range
		// toward 0, the value that triggers a blink.
		if(mBlinking == true) {
			if(elapsedTime > 120L) {
				blink(totalTime, false);
			}
		} else {
			if(elapsedTime != mBlinkingSpan && elapsedTime > 1000L) {
				value = math.random(0L, UlMath.max(0L, 50L - (elapsedTime / 100L)));
				
				if(value == 0L) {
					blink(totalTime, true);
				} else {
					mBlinkingSpan = elapsedTime;
				}
			}
		}
		
		// Eye frames: 1 while blinking, 3 when tired (graphics fatigue above 0.05) or on fire,
		// otherwise 0; the fart check below can also force 3.
		if(mBlinking == true) eyesState = 1;
		else if(mGfxFatigue > 0.05f || mFired == true) eyesState = 3;
		
		// snort
		elapsedTime = totalTime - mSnortingTime;
		
		// A snort plays frames 0 to 7 at 125 ms each and stops after 1000 ms; frame 7 doubles as
		// the resting frame.
		if(mSnorting == true) {
			int frame = (int)(elapsedTime / 125L);
			
			if(frame > 7) mSnorting = false;
			else snortState = frame;
		} else {
			// Snorts start only at low relative health or while on fire, and more often when
			// tired: with fatigue 0.5 the gap is (1 - 0.5) * 2000 = 1000 ms.
			if(
				mGfxHealthPoints < 0.25f || mFired == true) {
				if(elapsedTime > (long)((1f - mGfxFatigue) * 2000f)) {
					mSnortingTime = totalTime;
					mSnorting = true;
					
					snortState = 0;
				}
			}
		}
		
		// fart
		elapsedTime = totalTime - mGfxFartingTime;
		
		// Fart frame is elapsed / 83 ms; frames 0 to 5 also force tired eyes, and after frame 15
		// the animation ends and frame 0 is restored.
		if(mGfxFarting == true) {
			fartState = (int)(elapsedTime / FART_FRAME_DURATION);
			
			if(fartState < FART_FARTING_FRAMES) eyesState = 3;
			if(fartState > FART_FRAMES - 1L) {
				mGfxFarting = false;
				fartState = 0;
			}
		} else {
			// nothing to do
		}
		
		elapsedTime = totalTime - mFiredTime;
		// The fire effect ends once elapsed / 125 exceeds 6, that is from 875 ms on.
		if(mFired == true && elapsedTime / 125L > 6L) mFired = false;
		
		// body
		if(mFired == true) bodyState = (int)((elapsedTime / 125L) + 6L);
		else bodyState = (int)((totalTime / 125L) % 6L);
		
		mEyesSpriteSheet.setFrameIndex(eyesState);
		mSnortSpriteSheet.setFrameIndex(snortState);
		mFartSpriteSheet.setFrameIndex(fartState);
		mSpriteSheet.setFrameIndex(bodyState);
		
		mGm41.setScale(mGfxWidth, mGfxHeight, 1f);
		
		mModel.setTransform(mGm41);
		mEyesModel.setTransform(mGm41);
		
		// The snort sits half the absolute width to the right; abs keeps it on that side even when
		// a negative width mirrors the sprite.
		mGm42.setTranslate(UlMath.abs(mGfxWidth) * 0.5f, 0f, 0f);
		math.multiply(mGm42, mGm41, mGm42);

		mSnortModel.setTransform(mGm42);
		
		// The fart sprite is twice as tall and sits half a width to the left, opposite the snort.
		mGm41.setScale(mGfxWidth, mGfxHeight * 2f, 1f);
		mGm42.setTranslate(-(UlMath.abs(mGfxWidth) * 0.5f), 0f, 0f);
				
		math.multiply(mGm42, mGm41, mGm42);

		mFartModel.setTransform(mGm42);
	}

	@Override
	public void render(UlActivity activity, UlResourceX[] resources) {
		// Draws the fart before the body and the body before the eyes and snort; the power-up
		// comes last.
		UlRenderer renderer = activity.getRenderer();
		
		if(mGfxFarting == true) renderer.drawModel(mFartModel);
		
		renderer.drawModel(mModel);
		renderer.drawModel(mEyesModel);

		renderer.drawModel(mSnortModel);
		
		if(mPowerUp != null) mPowerUp.render(activity, resources);
	}

	@Override
	public void init(UlActivity activity, UlResourceX[] res) {
		mGfxMatchStatistics.clear();
		
		mWidth = BOARIS_DEFAULT_SIZE;
		mHeight = BOARIS_DEFAULT_SIZE;
		
		mFired = false;
		mFiredTime = 0L;
		
		mBlinking = false;
		mBlinkingTime = 0L;
		mBlinkingSpan = 0L;
		
		mSnorting = false;
		mSnortingTime = 0L;
		
		mGfxFarting = false;
		mGfxFartingTime = 0L;
		
		mGfxHealthPoints = 0f;
		mGfxFatigue = 0f;
	}

	@Override
	public void init(UlSolver solver) {
		mPhyMatchStatistics.clear();
		mPhyLifetimeStatistics.sum(mRefLifetimeStatistics, mPhyMatchStatistics);
		
		mGfxWidth = BOARIS_DEFAULT_SIZE;
		mGfxHeight = BOARIS_DEFAULT_SIZE;
		
		mDistance = 0f;
		mAltitude = 0f;
		
		// Counts as off road until the first updatePosition compares the altitude with the stripe.
		mOutOfRoad = true;
		
		mFlyingTime = 0L;
		mMatchCoins = 0;
		mFatigue = 0f;
		mFatigued = false;
		mFartState = FART_READY;
		mFartCharge = 1f;
		mFatigueRate = 0.625f;
		mOutOfEnergy = false;
		mFlyingUpdateTime = 0L;
		mHealthPointsUpdatedTime = 0L;
		mFatigueUpdatedTime = 0L;
		mFartChargeUpdatedTime = 0L;
		mFartStateChangedTime = 0L;
		mPositionUpdateTime = 0L;
		mWinner = false;
		
		mHealthPoints = getMaxHealthPoints();
		
		// Starts at minimum speed; getVelocity overwrites y from agility.
		mVelocity.set(BOARIS_MIN_VELOCITY, BOARIS_MIN_VELOCITY);
	}
	
	@Override
	public void pre(UlSolver solver, long elapsedTime) {
		// Advances the match statistics by the step's elapsed time before the physics update.
		mPhyMatchStatistics.update(elapsedTime);
	}

	@Override
	public UlResourceX getResourceX() {
		return mResourceX;
	}
	
	@Override
	public UlObject get(UlContext context) {
		if(context == UlContext.PHYSICS) {
			return mBody;
		} else if(context == UlContext.GRAPHICS) {
			return mModel;
		}
		
		return null;
	}
	
	@Override
	public UlVector2 getPosition(UlContext context) {
		if(context == UlContext.PHYSICS) {
			// Transforming an identity vector yields the world origin of the object, of which x
			// and y are kept.
			mBody.transform(mPv4.setIdentity(), UlSpace.WORLD);
			
			return mPhyLocation.set(mPv4.getX(), mPv4.getY());
		} else if(context == UlContext.GRAPHICS) {
			mModel.transform(mGv4.setIdentity(), UlSpace.WORLD);
			
			return mGfxLocation.set(mGv4.getX(), mGv4.getY());
		}
		
		return null;
	}
	
	@Override
	public UlRect getBoundingBox(UlContext context) {
		if(context == UlContext.PHYSICS) {
			return mPhyBoundingBox.set(mWidth, mHeight);
		} else if(context == UlContext.GRAPHICS) {
			return mGfxBoundingBox.set(mGfxWidth, mGfxHeight);
		}
		
		return null;
	}
	
	/**
	 * Contexts other than PHYSICS and GRAPHICS get the default size.
	 */
	public float getWidth(UlContext context) {
		if(context == UlContext.PHYSICS) {
			return mWidth;
		} else if(context == UlContext.GRAPHICS) {
			return mGfxWidth;
		}
		
		return BOARIS_DEFAULT_SIZE;
	}
	
	public float getHeight(UlContext context) {
		if(context == UlContext.PHYSICS) {
			return mHeight;
		} else if(context == UlContext.GRAPHICS) {
			return mGfxHeight;
		}
		
		return BOARIS_DEFAULT_SIZE;
	}
	
	public MatchStatistics getMatchStatistics(UlContext context) {
		if(context == UlContext.PHYSICS) {
			return mPhyMatchStatistics;
		} else if(context == UlContext.GRAPHICS) {
			return mGfxMatchStatistics;
		}
		
		return null;
	}
	
	public LifetimeStatistics getLifetimeStatistics(UlContext context) {
		if(context == UlContext.PHYSICS) {
			return mPhyLifetimeStatistics;
		} else if(context == UlContext.GRAPHICS) {
			return mGfxLifetimeStatistics;
		}
		
		return null;
	}
	
	public void setCoins(int value) {
		mCoins = value;
	}
	
	public int getCoins() {
		return mCoins;
	}
	
	public synchronized void setLifeTimeStatistics(Cloud cloud) {
		// Loads the lifetime baseline that init(UlSolver) and each physics update add the match
		// statistics to.
		mRefLifetimeStatistics.assign(cloud.getLifetimeStatistics());
	}
	
	public synchronized void updateLifeTimeStatistics(Cloud cloud) {
		// Writes baseline plus current match back into the cloud's lifetime statistics.
		cloud.getLifetimeStatistics().sum(mRefLifetimeStatistics, mPhyMatchStatistics);
	}
	
	public synchronized int getMatchCoins() {
		return mMatchCoins;
	}
	
	@Override
	public void setLight(UlVector3 value) {
		// Only the body material is modulated; eyes, snort and fart keep their own colour.
		mModel.getMaterial().setVector3Value("Modulation", value);
	}

	@Override
	public void attach(Item base) {
		// The base's physics object becomes mBody, and all four models are parented to it so they
		// follow its transform.
		mBody = base.get(UlContext.PHYSICS);
		
		mModel.setParent(base.get(UlContext.PHYSICS));
		mEyesModel.setParent(base.get(UlContext.PHYSICS));
		mSnortModel.setParent(base.get(UlContext.PHYSICS));
		mFartModel.setParent(base.get(UlContext.PHYSICS));
	}
	
	@Override
	public void detach() {
		mBody = null;
		
		mModel.setParent(null);
		mEyesModel.setParent(null);
		mSnortModel.setParent(null);
		mFartModel.setParent(null);
	}
	
	public void setFart(float value) {
		mFart = value;
	}
	
	public void setStamina(float value) {
		mStamina = value;
	}
	
	public void setEndurance(float value) {
		mEndurance = value;
	}
	
	public void setArmor(float value) {
		mArmor = value;
	}
	
	public void setAgility(float value) {
		mAgility = value;
	}
	
	public void addCoins(int value) {
		// Coins are counted in the match statistics, the match counter and the running total.
		mPhyMatchStatistics.addCoins(value);
		
		mMatchCoins += value;
		mCoins += value;
	}
	
	public void addPoppedBalloon(Balloon balloon) {
		mPhyMatchStatistics.addPoppedBalloon(balloon.getType());
	}
	
	public void collectStar() {
		mPhyMatchStatistics.addStar();
	}
	
	public void updateFarting(UlSolver solver, long timeA) {
		// The three checks run in sequence, so one call can move REQUESTED to FARTING, and FARTING
		// to RECHARGING and on into a recharge step.
		FartAction action;
		
		if(mFartState == FART_REQUESTED) {
			mFartState = FART_FARTING;
			mFartStateChangedTime = timeA;
			mFartCharge = 0f;

			// This boost is not clamped while FARTING, since updatePosition holds the speed for
			// that phase.
			mVelocity.setX(mVelocity.getX() + BOARIS_FART_VELOCITY_INCREASE);
			
			mPhyMatchStatistics.addFarting();
			
			if(solver != null) {
				action = (FartAction)solver.postAction(timeA, BOARIS_ACTION_FART_ID);
				if(action != null) action.setWho(this);
			}
			
			fireFartEvent(UlContext.PHYSICS, timeA);
		}
		
		if(mFartState == FART_FARTING) {
			if(timeA - mFartStateChangedTime >= FART_FARTING_DURATION) {
				mFartState = FART_RECHARGING;
				// Advancing by the fixed duration instead of setting timeA keeps the phase
				// boundary exact, and recharge starts counting from that boundary, so any
				// overshoot of this call is charged right away.
				mFartStateChangedTime += FART_FARTING_DURATION;
				mFartChargeUpdatedTime = mFartStateChangedTime;
			}
		}
		
		if(mFartState == FART_RECHARGING) {
			long timeB = timeA - mFartChargeUpdatedTime;
			
			mFartChargeUpdatedTime = timeA;
			
			if(timeB > 0L) {
				float rate = getFartRechargeRate();
				
				// The rate is per second: with a 3 s recharge time, 1500 ms adds 0.001 * 1500 / 3
				// = 0.5.
				mFartCharge = mFartCharge + 0.001f * (float)timeB * rate;
				
				if(mFartCharge >= 1f) {
					mFartCharge = 1f;
					mFartState = FART_READY;
					mFartStateChangedTime = timeA;
				}
			}
		}
	}
	
	/**
	 * The first call only stamps the time, and repeated calls with the same time do nothing;
	 * otherwise it samples the body position and updates distance, road state, statistics and
	 * speed.
	 */
	private void updatePosition(long totalTime) {
		float deltaTime = 0f;
		
		if(totalTime != mPositionUpdateTime) {
			if (mPositionUpdateTime > 0L) {
				UlMath math = UlContext.PHYSICS.getMath();
				long time = totalTime - mPositionUpdateTime;
				
				mPositionUpdateTime = totalTime;
				if(time > 0L) {
					deltaTime = 0.001f * (float)time;
					
					// get Boaris position
					mBody.transform(mPv4.setIdentity(), UlContext.PHYSICS, UlSpace.WORLD);
					UlMath.convert(mPosition, mPv4);

					float oldDistance = mDistance;
					
					mDelta = mPosition.getX() - mDistance;
					mDistance = mPosition.getX() > mDistance ? mPosition.getX() : mDistance;
					mPhyMatchStatistics.setMeters(getDistanceAsMeters());
					mAltitude = mPosition.getY();
					
					// Progress scaled by 10, the same factor getDistanceAsMeters uses; moving back
					// earns nothing.
					float inc = (mDistance - oldDistance) * 10f;

					// get Stripe-Y position for current distance & compare with the Boaris altitude
					if(mStripe != null) {
						mStripe.interpolate(mPv3, mDistance);
						
						float stripeY = mPv3.getY();
						float areaHalfHeight = mPv3.getZ() * 0.5f;
						
						// On road means within half the stripe width (the interpolated z) of the
						// stripe centre y at the current distance.
						if(mAltitude < stripeY - areaHalfHeight || mAltitude > stripeY + areaHalfHeight) {
							mOutOfRoad = true;
						} else {
							mOutOfRoad = false;
						}
					} else {
						mOutOfRoad = true;
					}
					
					if(mOutOfRoad == false) {
						float k = 1f + (mDistance / 1000f);
						// Accuracy weight grows with distance: 1 unit of progress at distance 500
						// gives inc 10, k 1.5 and 10 * 1.5 * 0.05 = 0.75.
						mPhyMatchStatistics.getAccuracy().add(inc, inc * k * 0.05f);
					}
					
					if(mOutOfRoad == true) {
						mPhyMatchStatistics.getOutOfRoad().add(inc, inc * 1f * 0.02f);
					}
					
					// velocity
					float currentVelocity = mVelocity.getX();
					float nextVelocity;
					
					// The target is the minimum speed off road and the maximum on road. At or
					// below the target the speed grows by 0.25 per second up to the max; above it,
					// outside FARTING, it falls; during FARTING it is held.
					if((mOutOfRoad == true ? BOARIS_MIN_VELOCITY : BOARIS_MAX_VELOCITY) - currentVelocity >= 0f) {
						// acceleration by 1/4 per second
						nextVelocity = UlMath.min(deltaTime * 0.25f + currentVelocity, BOARIS_MAX_VELOCITY);
					} else if(mFartState != FART_FARTING) {
						// deceleration grows with the excess over the maximum velocity
						float k = (currentVelocity - BOARIS_MAX_VELOCITY) / BOARIS_FART_VELOCITY_INCREASE;
						
						// The deceleration per second goes from 0.5 at the max to 5.76 when a full
						// fart boost is over it: at 4.56, k is 1.
						nextVelocity = UlMath.max(currentVelocity - UlMath.lerp(0.5f, 5.76f, k, true) * deltaTime, BOARIS_MIN_VELOCITY);
					} else {
						nextVelocity = currentVelocity;
					}
					
					// Outside FARTING this clamp caps the result at the maximum in the same step.
					if(mFartState != FART_FARTING) nextVelocity = UlMath.clamp(nextVelocity, BOARIS_MIN_VELOCITY, BOARIS_MAX_VELOCITY);
					
					mVelocity.setX(nextVelocity);
					
					// Progress counts as high speed only when the speed stays above the max across
					// the step, weighted by 10.
					if(currentVelocity > BOARIS_MAX_VELOCITY && nextVelocity > BOARIS_MAX_VELOCITY) {
						if(mPhyMatchStatistics != null) mPhyMatchStatistics.getHighSpeed().add(inc, inc * 10f);
					}
				}
			} else {
				mPositionUpdateTime = totalTime;
			}
		}
	}
	
	/**
	 * Needs a vehicle and a location once timing has started, since both are read without a null
	 * check; time counts only while the vehicle runs and the match is not yet won.
	 */
	private void updateFlyingTime(long totalTime) {
		if(mFlyingUpdateTime > 0L) {
			long elapsedTime = totalTime - mFlyingUpdateTime;
			
			mFlyingUpdateTime = totalTime;
			
			if(mVehicle.isRunning() == true && isWinner() == false && elapsedTime > 0L) {
				if (mDistance >= mLocation.getDistanceToGo()) {
					// On the step that crosses the finish, only the share before the line counts:
					// previous max 95, goal 100 and delta 10 add half of elapsed.
					mFlyingTime = mFlyingTime + (long)UlMath.lerp(0f, (float)elapsedTime, (mLocation.getDistanceToGo() - (mDistance - mDelta)) / mDelta);
				} else {
					mFlyingTime = mFlyingTime + elapsedTime;
				}
				
				mPhyMatchStatistics.setTime(mFlyingTime);
			}
		} else {
			mFlyingUpdateTime = totalTime;
		}
	}
	
	/**
	 * Health drains at getFatigueRate points per second while the vehicle runs; e.g. 10 per second
	 * over 500 ms removes 5.
	 */
	public void updateHealthPoints(long totalTime) {
		if (mHealthPointsUpdatedTime > 0L) {
			long time = totalTime - mHealthPointsUpdatedTime;
			
			mHealthPointsUpdatedTime = totalTime;
			
			if(isOutOfEnergy() == false && isWinner() == false) {
				if (mVehicle != null && mVehicle.isRunning() == true && time > 0L) {
					// health update
					mHealthPoints = mHealthPoints - (0.001f * (float)time * getFatigueRate());
					
					// Tested before the clamp, so reaching exactly 0 marks the character fatigued.
					mFatigued = mHealthPoints <= 0f;
					mHealthPoints = UlMath.clamp(mHealthPoints, 0f, getMaxHealthPoints());
				}
			}
		} else {
			mHealthPointsUpdatedTime = totalTime;
		}
	}
	
	/**
	 * Fatigue builds only while fatigued and reaching 1 means out of energy; when no longer
	 * fatigued it resets to 0. Once out of energy, this method and health drain stop until
	 * addHealthPoints clears the state.
	 */
	public void updateFatigue(long totalTime) {
		if(mFatigueUpdatedTime > 0L) {
			long elapsedTime = totalTime - mFatigueUpdatedTime;
			
			mFatigueUpdatedTime = totalTime;
			
			if(isOutOfEnergy() == false && isWinner() == false) {
				if(elapsedTime > 0L) {
					if(mFatigued == true) {
						// fatigue update
						mFatigue = mFatigue + (0.001f * (float)elapsedTime * mFatigueRate);

						mOutOfEnergy = mFatigue >= 1f;
						mFatigue = UlMath.min(mFatigue, 1f); 
					} else {
						mFatigue = 0f;
						mOutOfEnergy = false;
					}
				}
			}
		} else {
			mFatigueUpdatedTime = totalTime;
		}
	}
	
	public float getFatigue() {
		return mFatigue;
	}
	
	public void removeHealthPoints(float value) {
		// Damage is scaled by armor mitigation; a hit that empties health skips the fatigue
		// build-up and goes straight to out of energy.
		mHealthPoints = mHealthPoints - (value * getDamageMitigation());
		if(mHealthPoints <= 0f) {
			mHealthPoints = 0f;
			
			// boaris out of energy
			mFatigued = true;
			mFatigue = 1f;
			mOutOfEnergy = true;
		}
	}
	
	public void addHealthPoints(float value) {
		// Not clamped here; updateHealthPoints clamps to the max on its next running step.
		// Reviving from out of energy awards 500 to the lucky-savings stat.
		mHealthPoints = mHealthPoints + value;
		
		if(mOutOfEnergy == true) {
			// boaris reenters in the world
			mFatigue = 0f;
			mOutOfEnergy = false;

			if(mPhyMatchStatistics != null) mPhyMatchStatistics.getLuckySavings().increase(500);
		}
	}
	
	public float getMaxHealthPoints() {
		float value = mStamina;
		
		if(mPowerUp != null) value += mPowerUp.getStaminaBonus();
		if(mVehicle != null) value += mVehicle.getStaminaBonus();
		
		return BOARIS_BASE_HEALTH_POINTS + Globals.healthPointsFromStamina(value);
	}
	
	public float getHealthPoints() {
		return mHealthPoints;
	}
	
	public float getHealthPoints(boolean relative) {
		return relative ? getHealthPoints() / getMaxHealthPoints() : getHealthPoints();
	}
	
	public float getFatigueRate() {
		float enduranceFinal = mEndurance;
		// Base flying time is max health / 10 seconds; endurance adds time, and the result is HP
		// lost per second: 100 HP over 10 + 5 seconds drains about 6.67 per second.
		float flyingTimeFinal = getMaxHealthPoints() / getDefaultFatigueRate();
		
		if(mPowerUp != null) {
			enduranceFinal += mPowerUp.getEnduranceBonus();
		}
		
		if(mVehicle != null) {
			enduranceFinal += mVehicle.getEnduranceBonus();
		}
		
		flyingTimeFinal += Globals.flyingTimeFromEndurance(enduranceFinal);
		
		return getMaxHealthPoints() / flyingTimeFinal;
	}
	
	public float getFartRechargeTime() {
		float value = mFart;
		
		if(mPowerUp != null) value += mPowerUp.getFartBonus();
		if(mVehicle != null) value += mVehicle.getFartBonus();
		
		// Seconds for a full recharge; getFartRechargeRate inverts it into charge per second.
		return Globals.fartRechargeDefaultTime() + Globals.fartRechargeTimeFromFart(value);
	}
	
	public float getFartRechargeRate() {
		return 1f / getFartRechargeTime(); // it is a time so the inverse is the rate
	}
	
	public float getDamageMitigation() {
		float value = mArmor;
		
		if(mPowerUp != null) value += mPowerUp.getArmorBonus();
		if(mVehicle != null) value += mVehicle.getArmorBonus();
		
		return Globals.damageMitigationFromArmor(value);
	}
	
	public void explosion(Balloon balloon, UlSolver solver, long timeA) {
		// only bomb balloons explode
		if (balloon.getType() == Balloon.BALLOON_TYPE_BOMB) {
			// d is the gap between the two skins and r is how far the blast reaches beyond the
			// balloon's own radius. Every bomb counts as an explosion, near or far.
			float d = distanceFromSkins(balloon);
			float r = balloon.getActionRay(UlContext.PHYSICS) - balloon.getBoundingRay(UlContext.PHYSICS);
			
			mPhyMatchStatistics.addExplosion();
			
			if(d < r) {
				if(mFartState != FART_FARTING) {
					// Damage falls linearly with the gap: d 0.5 and r 2 give k 0.75, so 75% of the
					// bomb's damage and a 0.6 speed loss.
					float k = (1f - UlMath.clamp(d / r, 0f, 1f));
					
					removeHealthPoints(balloon.getDamage() * k);
					
					mVelocity.setX(UlMath.max(mVelocity.getX() - BOARIS_DAMAGE_VELOCITY_DECREASE * k, BOARIS_MIN_VELOCITY));
				} else {
					if(mPhyMatchStatistics != null) {
						// Flying through a blast while farting avoids damage and earns a growing
						// bonus, 100 times the current count plus one.
						int i = mPhyMatchStatistics.getThroughExplosions().getValue();
						
						mPhyMatchStatistics.getThroughExplosions().increase(100 * (i + 1));
					}
				}
				
				// The fire effect is posted whether or not the hit was absorbed.
				if(solver != null) {
					SetInFireAction action = (SetInFireAction)solver.postAction(timeA, BOARIS_ACTION_SET_IN_FIRE_ID);
					if(action != null) action.setWho(this);
				}
			}
		}
	}
	
	public UlVector2 getVelocity() {
		float value = mAgility;
		
		if(mPowerUp != null) value += mPowerUp.getAgilityBonus();
		if(mVehicle != null) value += mVehicle.getAgilityBonus();
		
		// y comes from agility and x is the physics forward speed; the returned vector is the
		// shared field itself.
		mVelocity.setY(Globals.velocityFromAgility(value));
		
		return mVelocity;
	}
	
	public boolean isOutOfEnergy() {
		return mOutOfEnergy;
	}
	
	public boolean isWinner() {
		return mWinner;
	}
	
	public float getFartCharge() {
		return UlMath.min(mFartCharge, 1f);
	}
	
	public boolean isFartReady() {
		return mFartState == FART_READY;
	}

	public int getDistanceAsMeters(boolean safe) {
		// Truncates units times 10, so 12.37 units become 123.
		return (int)(getDistance(safe) * 10f);
	}
	
	public int getDistanceAsMeters() {
		return getDistanceAsMeters(true);
	}
	
	public float getDistance(boolean safe) {
		// The safe form clamps to [0, distance to go] when a location is set, so the finish
		// overshoot is hidden.
		return mLocation != null && safe == true ?
			UlMath.clamp(mDistance, 0f, mLocation.getDistanceToGo()) :
			mDistance;
	}
	
	public float getDistance() {
		return getDistance(true);
	}
	
	public float getAltitude() {
		return mAltitude;
	}
	
	public long getFlyingTime() {
		return mFlyingTime;
	}
	
	public void goFlyingAndNeverGiveUp() {
		if(mVehicle != null) mVehicle.fly();
	}
	
	public void showYourselfToTheWorld() {
		if(mVehicle != null) mVehicle.showcase();
	}

	public void lift() {
		if(mVehicle != null) mVehicle.lift();
	}
	
	public void glide() {
		if(mVehicle != null) mVehicle.glide();
	}
	
	public void fart() {
		// Only a READY cycle accepts a request; the next physics update turns it into a fart.
		if(isFartReady() == true) mFartState = FART_REQUESTED;
	}
	
	private void setInFire(long time) {
		mFired = true;
		mFiredTime = time;
	}
	
	private void fart(long time) {
		// Graphics-side start of the fart animation, reached through FartAction.
		mGfxFarting = true;
		mGfxFartingTime = time;
		
		fireFartEvent(UlContext.GRAPHICS, time);
	}
	
	public void blink(long time, boolean flag) {
		if(flag == true) {
			mBlinking = true;
			mBlinkingTime = time;
			mBlinkingSpan = 0L;
		} else {
			// Clearing keeps mBlinkingTime, so the next blink wait is measured from when this
			// blink started.
			mBlinking = false;
		}
	}
	
	public void setEnvironment(Location location) {
		mLocation = location;
	}
	
	public void setVehicle(Vehicle vehicle) {
		mVehicle = vehicle;
	}

	public void setPowerUp(PowerUp powerUp) {
		mPowerUp = powerUp;
	}
	
	public void setStripe(Stripe stripe) {
		mStripe = stripe;
	}

	public boolean isOutOfRoad() {
		return mOutOfRoad;
	}

	/**
	 * Compares squared distances between the current world origins of both objects; contexts other
	 * than PHYSICS and GRAPHICS return false. It overwrites the shared scratch vectors.
	 */
	public boolean checkDistance(UlContext context, Item item, float distance) {
		UlMath math = context.getMath();

		UlVector4 lv1 = null;

		if(context == UlContext.GRAPHICS) {
			lv1 = mGv4;
		} else if(context == UlContext.PHYSICS) {
			lv1 = mPv4;
		}
		
		if(lv1 == null) return false;
		
		lv1.setIdentity();
		item.get(context).transform(lv1, UlSpace.WORLD);

		float x1 = lv1.getX();
		float y1 = lv1.getY();
		
		float dx = 0f;
		float dy = 0f;
		
		lv1.setIdentity();
		get(context).transform(lv1, UlSpace.WORLD);

		dx = x1 - lv1.getX();
		dy = y1 - lv1.getY();
		
		return dx * dx + dy * dy < distance * distance;
	}
	
	public boolean checkCollision(Item item) {
		UlMath m = UlContext.PHYSICS.getMath();
		
		mPv4.setIdentity();
		item.get(UlContext.PHYSICS).transform(mPv4, UlSpace.WORLD);
		UlMath.convert(mPv3_c2, mPv4);
		
		m.subtract(mPv3, mPv3_c2, mPosition);
		
		// Touching means the centre gap is below half this width plus the item's bounding radius.
		float bd = UlMath.abs(mWidth) * 0.5f + item.getBoundingRay(UlContext.PHYSICS);
		
		return m.squaredLength(mPv3) < bd * bd;
	}
	
	public float distanceFrom(Item item) {
		UlMath m = UlContext.PHYSICS.getMath();
		
		mPv4.setIdentity();
		item.get(UlContext.PHYSICS).transform(mPv4, UlSpace.WORLD);
		UlMath.convert(mPv3_c2, mPv4);
		
		m.subtract(mPv3, mPv3_c2, mPosition);
		
		return m.length(mPv3);
	}
	
	public float distanceFromSkins(Item item) {
		float bdItem = item.getBoundingRay(UlContext.PHYSICS);
		float bdMine = UlMath.abs(mWidth) * 0.5f;
		
		// Negative when the two bounds overlap.
		return distanceFrom(item) - (bdItem + bdMine);
	}

	public void resize(float wk, float hk, UlSolver solver, long timeA) {
		ResizeAction action;
		
		// The factors are relative to the default: 2 and 1 give 2.06 by 1.03. The posted action
		// carries copies of these values to the graphics side.
		mWidth = BOARIS_DEFAULT_SIZE * wk;
		mHeight = BOARIS_DEFAULT_SIZE * hk;
		
		if(solver != null) {
			action = (ResizeAction)solver.postAction(timeA, BOARIS_ACTION_RESIZE_ID);
			if(action != null) {
				action.setWho(this);
				action.setWidth(mWidth);
				action.setHeight(mHeight);
			}
		}
	}
	
	public void update(UlSolver solver, long timeA) {
		// Position first so distance and delta are fresh for flying time, and health before
		// fatigue so the fatigued flag comes from this step.
		updatePosition(timeA);
		updateFlyingTime(timeA);
		updateHealthPoints(timeA);
		updateFatigue(timeA);
		updateFarting(solver, timeA);
		
		// update the statistics
		mPhyLifetimeStatistics.sum(mRefLifetimeStatistics, mPhyMatchStatistics);
		
		// check the winner
		if (mDistance >= mLocation.getDistanceToGo()) {
			mWinner = true;
		}
		
		// update the view
		if(solver != null) {
			StateAction action = (StateAction)solver.postAction(timeA, BOARIS_ACTION_STATE_ID);
			if(action != null) {
				action.setWho(this);
				// The snapshot carries health relative to the max, which StateAction clamps to [0,
				// 1].
				action.setHealthPoints(getHealthPoints(true));
				action.setFatigue(getFatigue());
				action.assignMatchStatistics(getMatchStatistics(UlContext.PHYSICS));
				action.assignLifetimeStatistics(getLifetimeStatistics(UlContext.PHYSICS));
			}
		}
	}
	
	/**
	 * Graphics-side setters, reached only through the actions' execute methods.
	 */
	private void update(float healthPoints, float fatigue) {
		mGfxHealthPoints = healthPoints;
		mGfxFatigue = fatigue;
	}
	
	private void resize(float width, float height) {
		mGfxWidth = width;
		mGfxHeight = height;
	}
	
	private void updateStatistics(MatchStatistics matchStatistics, LifetimeStatistics lifetimeStatistics) {
		mGfxMatchStatistics.assign(matchStatistics);
		mGfxLifetimeStatistics.assign(lifetimeStatistics);
	}
	
	private void fireFartEvent(UlContext context, long totalTime) {
		if(mEventsListener != null) mEventsListener.onFart(context, this, totalTime);
	}
	
	/**
	 * Each action needs setWho before execute, since it dereferences the stored character; every
	 * execute returns true.
	 */
	private static class FartAction implements UlAction {

		private Boaris mWho = null;

		public FartAction() {}

		@Override
		public boolean execute(long timeA) {
			mWho.fart(timeA);
			
			return true;
		}

		public void setWho(Boaris who) {
			mWho = who;
		}

	}
	
	private static class SetInFireAction implements UlAction {

		private Boaris mWho = null;

		public SetInFireAction() {}

		@Override
		public boolean execute(long timeA) {
			mWho.setInFire(timeA);
			
			return true;
		}

		public void setWho(Boaris who) {
			mWho = who;
		}

	}
	
	/**
	 * Holds copies of the statistics taken when posted, so the graphics side receives the values
	 * as of that physics step.
	 */
	private static class StateAction implements UlAction {
		
		private MatchStatistics mMatchStatistics = new MatchStatistics();
		private LifetimeStatistics mLifetimeStatistics = new LifetimeStatistics();
		
		private Boaris mWho = null;
		private float mHealthPoints = 0f;
		private float mFatigue = 0f;
		
		public StateAction() { }
		
		public void setWho(Boaris who) {
			mWho = who;
		}
		
		public void setHealthPoints(float value) {
			mHealthPoints = UlMath.clamp(value, 0f, 1f);
		}
		
		public void setFatigue(float value) {
			mFatigue = UlMath.clamp(value, 0f, 1f);
		}

		public void assignMatchStatistics(MatchStatistics value) {
			mMatchStatistics.assign(value);
		}
		
		public void assignLifetimeStatistics(LifetimeStatistics value) {
			mLifetimeStatistics.assign(value);
		}
		
		@Override
		public boolean execute(long timeA) {
			mWho.update(mHealthPoints, mFatigue);
			mWho.updateStatistics(mMatchStatistics, mLifetimeStatistics);
			
			return true;
		}
		
	}
	
	private static class ResizeAction implements UlAction {
		
		private Boaris mWho = null;
		private float mWidth = 1f;
		private float mHeight = 1f;

		public ResizeAction() {}
		
		public void setWho(Boaris who) {
			mWho = who;
		}
		
		public void setWidth(float value) {
			mWidth = value;
		}
		
		public void setHeight(float value) {
			mHeight = value;
		}
		
		@Override
		public boolean execute(long timeA) {
			mWho.resize(mWidth, mHeight);
			
			return true;
		}

	}
	
	/**
	 * Builds a fresh action for a posted id; any other code gives null.
	 */
	public static UlAction createAction(int code) {
		switch(code) {
		case BOARIS_ACTION_STATE_ID: return new StateAction();
		case BOARIS_ACTION_FART_ID: return new FartAction();
		case BOARIS_ACTION_RESIZE_ID: return new ResizeAction();
		case BOARIS_ACTION_SET_IN_FIRE_ID: return new SetInFireAction();
		}
		
		return null;
	}
	
}
