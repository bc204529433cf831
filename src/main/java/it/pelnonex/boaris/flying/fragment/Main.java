/*
 * Runs the whole game screen as one phase state machine, advanced once per frame by onFrame and
 * drawn by onRender. Dialog buttons, the back key, account, billing and ad callbacks request
 * changes through setPhase, home, pause, resume and start, which only write mNextPhase. applyPhase
 * then switches phases at the top of the next frame. Two solvers run the physics: mSolver runs a
 * match and mShowcaseSolver runs the equipment screens. Their listeners step every object and post
 * actions that carry HUD values, summaries and tutorial results back to the fragment. Loading
 * follows the fragment callbacks onPreLoad, onWaitBeforeLoad, onLoad, onWaitAfterLoad and onBuild,
 * in that order.
 */
package it.pelnonex.boaris.flying.fragment;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.reward.RewardItem;

import it.pelnonex.boaris.flying.Cloud;
import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.LifetimeStatistics;
import it.pelnonex.boaris.flying.Settings;
import it.pelnonex.boaris.flying.Summary;
import it.pelnonex.boaris.flying.Tutorial;
import it.pelnonex.boaris.flying.dialog.AchievementsDialog;
import it.pelnonex.boaris.flying.dialog.AttributeDialog;
import it.pelnonex.boaris.flying.dialog.AttributeUpgradeDialog;
import it.pelnonex.boaris.flying.dialog.CollectablesDialog;
import it.pelnonex.boaris.flying.dialog.CreditsDialog;
import it.pelnonex.boaris.flying.dialog.DebugDialog;
import it.pelnonex.boaris.flying.dialog.Dialog;
import it.pelnonex.boaris.flying.dialog.EquipmentDialog;
import it.pelnonex.boaris.flying.dialog.EquipmentPurchaseDialog;
import it.pelnonex.boaris.flying.dialog.ExitDialog;
import it.pelnonex.boaris.flying.dialog.FartDialog;
import it.pelnonex.boaris.flying.dialog.HomeDialog;
import it.pelnonex.boaris.flying.dialog.HudDialog;
import it.pelnonex.boaris.flying.dialog.LevelCompletedDialog;
import it.pelnonex.boaris.flying.dialog.LoadScreenDialog;
import it.pelnonex.boaris.flying.dialog.LocationLoadDialog;
import it.pelnonex.boaris.flying.dialog.LocationUnlockedDialog;
import it.pelnonex.boaris.flying.dialog.MapDialog;
import it.pelnonex.boaris.flying.dialog.NotEnoughDialog;
import it.pelnonex.boaris.flying.dialog.PauseDialog;
import it.pelnonex.boaris.flying.dialog.PerfDialog;
import it.pelnonex.boaris.flying.dialog.PortfolioDialog;
import it.pelnonex.boaris.flying.dialog.PowerUpDialog;
import it.pelnonex.boaris.flying.dialog.SettingsDialog;
import it.pelnonex.boaris.flying.dialog.ShopDialog;
import it.pelnonex.boaris.flying.dialog.SummaryDialog;
import it.pelnonex.boaris.flying.dialog.TitleDialog;
import it.pelnonex.boaris.flying.dialog.TutorialDialog;
import it.pelnonex.boaris.flying.dialog.UpgradeDialog;
import it.pelnonex.boaris.flying.dialog.VehicleDialog;
import it.pelnonex.boaris.flying.dialog.WaitDialog;
import it.pelnonex.boaris.flying.game.Achievement;
import it.pelnonex.boaris.flying.game.Balloon;
import it.pelnonex.boaris.flying.game.Boaris;
import it.pelnonex.boaris.flying.game.Camera;
import it.pelnonex.boaris.flying.game.Equipment;
import it.pelnonex.boaris.flying.game.InAppProduct;
import it.pelnonex.boaris.flying.game.Item;
import it.pelnonex.boaris.flying.game.Location;
import it.pelnonex.boaris.flying.game.Map;
import it.pelnonex.boaris.flying.game.MatchStatistics;
import it.pelnonex.boaris.flying.game.Npc;
import it.pelnonex.boaris.flying.game.PowerUp;
import it.pelnonex.boaris.flying.game.SpecialEffect;
import it.pelnonex.boaris.flying.game.Star;
import it.pelnonex.boaris.flying.game.Storm;
import it.pelnonex.boaris.flying.game.Stripe;
import it.pelnonex.boaris.flying.game.Vehicle;
import it.pelnonex.boaris.flying.game.Wind;
import it.pelnonex.boaris.flying.resource.GameResX;
import it.pelnonex.boaris.flying.resource.MiniatureResX;
import it.pelnonex.boaris.flying.resource.SharedResX;
import it.calleto.application.UlActivity;
import it.calleto.application.UlFragment;
import it.calleto.application.UlProgress;
import it.calleto.application.UlTimer;
import it.calleto.base.UlContext;
import it.calleto.google.UlSnapshot;
import it.calleto.graphics.UlCamera;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlQuad;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderState;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSurface;
import it.calleto.graphics.UlSurfaceView;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlSurfaceResource;
import it.calleto.sound.UlPlayer;
import it.calleto.sound.UlSound;

import java.util.ArrayList;
import java.util.List;

/**
 * Every dialog that takes a listener is given this instance, so both onAction overloads receive
 * all button presses and route them by comparing the sender with the dialog fields.
 */
public class Main extends UlFragment implements Dialog.ActionListener {
	//
	//	C O N S T A N T S
	//
	private static final String PHASE_NAME_HOME = "home";
	private static final String PHASE_NAME_SHOP = "shop";
	private static final String PHASE_NAME_EQUIPMENT = "equipment";
	private static final String PHASE_NAME_GAME = "game";
	private static final String PHASE_NAME_SETTINGS = "settings";
	private static final String PHASE_NAME_MAP = "map";
	private static final String PHASE_NAME_ACHIEVEMENTS = "achievements";
	//
	private static final int SOUND_POP_01 = 0;
	/**
	 * Together with SOUND_POP_01 above, these are indexes into mPopSounds and must match the order
	 * in which onBuild adds the pop sounds: 0 and 1 plain pops, 2 and 3 booms, 4 heart, 5 star.
	 */
	private static final int SOUND_POP_02 = 1;
	private static final int SOUND_POP_BOOM_01 = 2;
	private static final int SOUND_POP_BOOM_02 = 3;
	private static final int SOUND_POP_HEART = 4;
	private static final int SOUND_POP_STAR = 5;
	//
	private static final int SOUND_PRIORITY_LOW = 0;
	/**
	 * Priority levels handed to UlSound.setPriority in onBuild; the star pop gets the highest and
	 * the plain pops the lowest.
	 */
	private static final int SOUND_PRIORITY_MEDIUM = 1;
	private static final int SOUND_PRIORITY_HIGH = 2;
	private static final int SOUND_PRIORITY_HIGHEST = 3;
	//
	private static final int PHASE_CREATE = 0;
	/**
	 * Phase codes held in mPhase and mNextPhase. setPhase accepts only codes below PHASE_PAUSED,
	 * so the codes from 100 up are reached only through pause and resume, which write mNextPhase
	 * directly.
	 */
	private static final int PHASE_HOME = 1;
	private static final int PHASE_TUTORIAL = 2;
	private static final int PHASE_GAME = 3;
	private static final int PHASE_LEVEL_COMPLETED = 4;
	private static final int PHASE_LOCATION_UNLOCKED = 5;
	private static final int PHASE_SUMMARY = 6;
	private static final int PHASE_TUTORIAL_ENDED = 7;
	private static final int PHASE_MAP = 8;
	private static final int PHASE_SETTINGS = 9;
	private static final int PHASE_CREDITS = 10;
	private static final int PHASE_ACHIEVEMENTS = 11;
	private static final int PHASE_COLLECTABLES = 12;
	private static final int PHASE_EQUIPMENT = 13;
	private static final int PHASE_POWERUPS = 14;
	private static final int PHASE_VEHICLES = 15;
	private static final int PHASE_FART = 16;
	private static final int PHASE_SHOP = 17;
	private static final int PHASE_NOT_ENOUGH = 18;
	private static final int PHASE_EQUIPMENT_PURCHASE = 19;
	private static final int PHASE_ATTRIBUTE_UPGRADE = 20;
	//
	private static final int PHASE_LOCATION_LOAD = 50;
	private static final int PHASE_EQUIPMENT_LOAD = 51; 
	private static final int PHASE_EXIT = 30;
	/**
	 * PHASE_PAUSED is the first code that setPhase refuses; it is set only by pause, and
	 * PHASE_RESUME only by resume.
	 */
	private static final int PHASE_PAUSED = 100;
	private static final int PHASE_RESUME = 101;
	private static final int PHASE_WAITING = 102;
	//
	private static final int LOCATION_LOAD_STEP_ZERO = 0;
	/**
	 * Steps of locationChange, one handled per frame while the phase is PHASE_LOCATION_LOAD;
	 * beginLocationChange rewinds to LOCATION_LOAD_STEP_ZERO.
	 */
	private static final int LOCATION_LOAD_STEP_SAVE_BUFFER = 1;
	private static final int LOCATION_LOAD_STEP_PAUSE = 2;
	private static final int LOCATION_LOAD_STEP_UNLOADING = 3;
	private static final int LOCATION_LOAD_STEP_LOADING = 4;
	private static final int LOCATION_LOAD_STEP_BUILDING = 5;
	private static final int LOCATION_LOAD_STEP_COMPLETED = 6;
	//
	private static final int EQUIPMENT_CHANGE_STEP_ZERO = 0;
	/**
	 * Steps of equipmentChange, one handled per frame while the phase is PHASE_EQUIPMENT_LOAD.
	 * Between UNLOADING and CREATE the vehicle or power-up can be null, so onFrame and onRender
	 * use the showcase only in the ZERO, HIDING, SHOWING and COMPLETED steps.
	 */
	private static final int EQUIPMENT_CHANGE_STEP_HIDING = 1;
	private static final int EQUIPMENT_CHANGE_STEP_UNLOADING = 2;
	private static final int EQUIPMENT_CHANGE_STEP_CREATE = 3;
	private static final int EQUIPMENT_CHANGE_STEP_LOADING = 4;
	private static final int EQUIPMENT_CHANGE_STEP_BUILDING = 5;
	private static final int EQUIPMENT_CHANGE_STEP_SHOWING = 6;
	private static final int EQUIPMENT_CHANGE_STEP_COMPLETED = 7;
	//
	private static final int PAUSE_NO_REASON = 0;
	/**
	 * Why the game was paused. getPauseReason reports PAUSE_NO_REASON whenever the current phase
	 * is not PHASE_PAUSED, whatever mPauseReason still holds.
	 */
	private static final int PAUSE_USER_DRIVEN = 1;
	private static final int PAUSE_PHONE_DRIVEN = 2;
	private static final int PAUSE_TUTORIAL = 10;
	//
	private static final int GAME_PHASE_IDLE = 0;
	/**
	 * Match stages kept in mGamePhase on the solver side: onPreSimulationStep moves IDLE to INTRO
	 * on the first step, INTRO to RUN once the vehicle runs, and onPostSimulationStep moves RUN to
	 * END once Boaris has finished and left the camera.
	 */
	private static final int GAME_PHASE_INTRO = 1;
	private static final int GAME_PHASE_RUN = 2;
	private static final int GAME_PHASE_TUTORIAL = 3;
	private static final int GAME_PHASE_END = 4;
	//
	private static final int TRACK_MUSIC = 0;
	/**
	 * Track indexes in mPlayer; the constructor creates eight tracks, and TRACK_MUSIC is the only
	 * one tied to the music setting, all others follow the sound effects setting.
	 */
	private static final int TRACK_WIND = 1;
	private static final int TRACK_FART = 2;
	private static final int TRACK_THUNDER = 3;
	//
	private static final int ACTION_UPDATE_HUD_ID = 1;
	/**
	 * Ids of the fragment's own solver actions. They are small, so onActionCreate's group test
	 * falls through to its default branch, where each id creates its action class.
	 */
	private static final int ACTION_TUTORIAL_STEP_CHANGED_ID = 2;
	private static final int ACTION_GAME_PHASE_CHANGED_ID = 3;
	private static final int ACTION_GAME_SUMMARY_ID = 4;
	private static final int ACTION_TUTORIAL_ENDED_ID = 5;
	//
	//
	//	C L A S S E S
	//
	//
	private class UpdateHudAction implements UlAction {
		//
		//	A T T R I B U T E S
		//
		private MatchStatistics mMatchStatistics;
		/**
		 * Snapshot fields that setup copies from Boaris during a physics step and execute later
		 * pushes into the HUD and tutorial dialogs.
		 */
		private LifetimeStatistics mLifetimeStatistics;
		private int mMatchCoins;
		private int mCoins;
		private float mStamina;
		private float mVelocity;
		private int mDistance;
		private int mDistanceToGo;
		private float mAltitude;
		private float mTrickCharge;
		private boolean mTrickReady;
	
		/**
		 * Starts from zeros and empty statistics so that values exist before setup has copied real
		 * ones.
		 */
		public UpdateHudAction() {
			super();
			mMatchStatistics = new MatchStatistics();
			mLifetimeStatistics = new LifetimeStatistics();
			mMatchCoins = 0;
			mCoins = 0;
			mStamina = 0;
			mVelocity = 0;
			mDistance = 0;
			mDistanceToGo = 0;
			mAltitude = 0;
			mTrickCharge = 0;
			mTrickReady = false;
		}
		/**
		 * Shows the remaining distance as the clamped difference: with 2500 to go and 400 flown
		 * the HUD gets 2100, and with 2600 flown it gets 0 rather than a negative value. The
		 * tutorial dialog mirrors stamina only while the tutorial runs.
		 */
		@Override
		public boolean execute(long time) {
			//
			//
			mDialogHud.updateDistanceToGo(UlMath.clamp(mDistanceToGo - mDistance, 0, mDistanceToGo));
			mDialogHud.updateCoins(mCoins);
			mDialogHud.updateStamina(mStamina);
			mDialogHud.updateTrickCharge(mTrickCharge);
			mDialogHud.setTrickButtonEnabled(mTrickReady);
			mDialogHud.updateStatistics(mMatchStatistics);
			if(isTutorialRunning()) {
				mDialogTutorial.updateStamina(mStamina);
			}
			//
			//
			return true;
		}
		/**
		 * Called by onPostSimulationStep on the action the solver hands out; the tutorial uses a
		 * fixed 2500 m course instead of the location's own distance.
		 */
		public void setup(Boaris boaris, Location location) {
			mMatchStatistics = boaris.getMatchStatistics(UlContext.PHYSICS);
			mLifetimeStatistics = boaris.getLifetimeStatistics(UlContext.PHYSICS);
			mMatchCoins = boaris.getMatchCoins();
			mCoins = boaris.getCoins();
			mStamina = boaris.getHealthPoints(true);
			mDistanceToGo = isTutorialRunning() ? 2500 : location.getDistanceToGoAsMeters();
			mDistance = boaris.getDistanceAsMeters();
			mVelocity = boaris.getVelocity().getX();
			mAltitude = boaris.getAltitude();
			mTrickCharge = boaris.getFartCharge();
			mTrickReady = boaris.isFartReady();
		}
	}
	/**
	 * Action that advances the tutorial through nextTutorialStep when the solver executes it; that
	 * method ignores the call while a step change is still pending.
	 */
	private class TutorialNextStepAction implements UlAction {
		@Override
		public boolean execute(long time) {
			//
			//
			nextTutorialStep();
			//
			//
			return true;
		}
	}
	/**
	 * Carries the game phase chosen by setGamePhase; postGamePhaseChangedAction stores the value
	 * through set once the solver has handed out the action.
	 */
	private class GamePhaseChangedAction implements UlAction {
		private int mGamePhase;

		public GamePhaseChangedAction() {
			super();
			mGamePhase = 0;
		}
		@Override
		public boolean execute(long time) {
			//
			//
			int gamePhase = mGamePhase;
			//
			//
			return true;
		}
		public void set(int gamePhase) {
			mGamePhase = gamePhase;
		}
	}
	/**
	 * Its Summary is filled on the physics side by postGameSummaryActionAndSave; execute hands it
	 * to end, which copies it into mSummary and picks the next phase.
	 */
	private class GameSummaryAction implements UlAction {
		private Summary mSummary = new Summary();

		@Override
		public boolean execute(long time) {
			end(mSummary);
			return true;
		}
		public Summary getContent() {
			return mSummary;
		}
	}
	/**
	 * Carries whether Boaris won the tutorial run; execute passes the flag to endTutorial, which
	 * stores progress and moves to PHASE_TUTORIAL_ENDED.
	 */
	private class TutorialEndedAction implements UlAction {
		//
		//	A T T R I B U T E S
		//
		private boolean mCompleted;
		
		public TutorialEndedAction() {
			super();
			mCompleted = false;
		}
		@Override
		public boolean execute(long time) {
			//
			//
			endTutorial(mCompleted);
			//
			//
			return true;
		}
		/**
		 * Filled from Boaris.isWinner by postTutorialEndedActionAndSave.
		 */
		public void setCompleted(boolean completed) {
			mCompleted = completed;
		}
	}
	
	
	//
	//	F I E L D S
	//
	private Globals mGlobals;
	//
	private UlResourceX mSharedResX;
	/**
	 * Resource groups registered with the fragment in the constructor; power-up, vehicle and
	 * location groups are added later, once Globals knows which ones are selected.
	 */
	private UlResourceX mMainResX;
	private UlResourceX mGameResX;
	private UlResourceX mMiniatureResX;
	private UlPlayer mPlayer;
	private UlSolver mSolver;
	/**
	 * mSolver simulates a match with all items; mShowcaseSolver simulates only Boaris, the
	 * vehicle, the power-up and the wind for the equipment screens.
	 */
	private UlSolver mShowcaseSolver;
	/**
	 * Replaced by equipmentChange or resumeEquipmentChange when the selection in Globals changes;
	 * briefly null during an equipment change.
	 */
	private Vehicle mVehicle;
	private PowerUp mPowerUp;
	private Camera mCamera;
	private UlCamera mShowcaseCamera;
	private UlMatrix4x4 mShowcaseCameraTransform;
	private Map mMap;
	private Stripe mStripe;
	private Wind mWind;
	private Storm mStorm;
	private Boaris mBoaris;
	/**
	 * Fixed pool of balloons created once in the constructor and reused through recycle and
	 * generate.
	 */
	private Balloon[] mBalloons;
	/**
	 * Same length as mBalloons; checkCollisions writes the flying, non-colliding balloons to its
	 * front on each run step, and SpecialEffect.apply reads it right after.
	 */
	private Balloon[] mActiveBalloons;
	private Npc[] mNpcs;
	private Npc[] mActiveNpcs;
	private SpecialEffect[] mSpecialEffects;
	private Location mLocation;
	//
	private UlSound mIntroMusic;
	private UlSound mMainThemeMusic;
	private UlSound mStoreMusic;
	private UlSound mFartSound;
	private UlSound mThunderSound;
	/**
	 * Filled in onBuild; cleared first there so a rebuild does not append duplicates and shift the
	 * indexes.
	 */
	private ArrayList<UlSound> mWindSounds;
	private ArrayList<UlSound> mPopSounds;
	//
	private long mStartTime;
	/**
	 * Base time for the five second timer that getLoadingProgress blends in on the first load.
	 */
	private long mLoadingTime;
	/**
	 * True until onBuild runs once; it shows the loading tip and slows the progress bar on the
	 * first load only.
	 */
	private boolean mFirstLoad;
	/**
	 * Set by saveAndWaitForSignOut, and cleared by signOutIfNeeded when a snapshot save callback
	 * arrives, so sign-out happens only after the save has finished.
	 */
	private boolean mWaitSaveForSignOut;
	//
	private int mPhase;
	/**
	 * Requested phase; differs from mPhase only while a request waits for applyPhase at the start
	 * of the next frame.
	 */
	private int mNextPhase;
	/**
	 * Phase left by the last applyPhase call; onFrame uses it to decide how much to reset on
	 * entry.
	 */
	private int mPreviousPhase;
	/**
	 * Phase to return to from the shop, purchase, not-enough and upgrade screens and from both
	 * load phases.
	 */
	private int mCallingPhase;
	/**
	 * Reset by applyPhase on every phase change, so getPhaseTime measures time spent in the
	 * current phase.
	 */
	private UlTimer mPhaseTimer;
	/**
	 * Set by refresh; refreshIfNeeded consumes it once per frame.
	 */
	private boolean mRefreshNeeded;
	/**
	 * Chosen by playRewardedVideoAd: 1 grants coins, 2 doubles the last match's coins; 0 means
	 * none.
	 */
	private int mRewardType;
	/**
	 * Set by the ad callback through reward and granted on the next frame by rewardIfNeeded.
	 */
	private boolean mToReward;
	/**
	 * Starts as PAUSE_USER_DRIVEN and is overwritten by each pause call.
	 */
	private int mPauseReason;
	//
	private int mLocationLoadStep;
	private UlTimer mLocationLoadTimer;
	/**
	 * Current step of equipmentChange, rewound by beginEquipmentChange.
	 */
	private int mEquipmentChangeStep;
	private UlTimer mEquipmentLoadTimer;
	//
	private int mGamePhase;
	/**
	 * Set when the vehicle reports running in the graphics context; the HUD is resumed only after
	 * that, and it is cleared whenever the match objects are reset.
	 */
	private boolean mGameRunning;
	//
	private int mTutorialStep;
	/**
	 * Pending tutorial step; applyTutorialStep copies it into mTutorialStep once per frame, the
	 * same pattern as mNextPhase.
	 */
	private int mNextTutorialStep;
	/**
	 * Step at which the tutorial opens; onFrame waits for the HUD before showing its dialog.
	 */
	private int mFirstTutorialStep;
	/**
	 * Furthest step saved in the cloud mirror, used as the limit for Tutorial.getNextStep.
	 */
	private int mMaxTutorialStep;
	private UlTimer mTutorialStepTimer;
	//
	private Summary mSummary;
	/**
	 * Render state saved and restored around onRender and the first step of locationChange, plus a
	 * full-screen quad that copies surface_full to the screen.
	 */
	private UlRenderState mRenderState;
	private UlQuad mRenderQuad;
	private UlMatrix4x4 mRenderQuadTransform;
	private UlMaterial mRenderQuadMaterial;
	//
	private LoadScreenDialog mDialogLoadScreen;
	private HomeDialog mDialogHome;
	private PortfolioDialog mDialogPortfolio;
	private TitleDialog mDialogTitle;
	private SettingsDialog mDialogSettings;
	private CreditsDialog mDialogCredits;
	private AchievementsDialog mDialogAchievements;
	private CollectablesDialog mDialogCollectables;
	private MapDialog mDialogMap;
	private LocationLoadDialog mDialogLocationLoad;
	private FartDialog mDialogFart;
	private PowerUpDialog mDialogPowerUp;
	private VehicleDialog mDialogVehicle;
	private UpgradeDialog mDialogUpgrade;
	private ShopDialog mDialogShop;
	private EquipmentPurchaseDialog mDialogEquipmentPurchase;
	private AttributeUpgradeDialog mDialogAttributeUpgrade;
	private NotEnoughDialog mDialogNotEnough;
	private TutorialDialog mDialogTutorial;
	private HudDialog mDialogHud;
	private LocationUnlockedDialog mDialogLocationUnlocked;
	private LevelCompletedDialog mDialogLevelCompleted;
	private SummaryDialog mDialogSummary;
	private WaitDialog mDialogRestarting;
	private PauseDialog mDialogPause;
	private ExitDialog mDialogExit;
	/**
	 * Every dialog except the load screen, in creation order; buildAll, refreshAll, updateAll and
	 * the visibility helpers work on this array.
	 */
	private Dialog[] mDialogs;
	//
	private UlSurface mSurfaceFull;
	//
	private PerfDialog mDialogPerf;
	private DebugDialog mDialogDebug;


	
	//
	//	C O N S T R U C T O R S
	//
	public Main(UlActivity activity, UlResourceX sharedResX, Globals globals) {
		// Initial state: mPhase is PHASE_CREATE and mNextPhase PHASE_HOME, so the first frame
		// after loading switches straight to home.
		super(activity);
		//
		//
		{
			//
			//
			mGlobals = globals;
			mStartTime = 0;
			mLoadingTime = 0;
			mFirstLoad = true;
			mWaitSaveForSignOut = false;
			mPhase = PHASE_CREATE;
			// Already differs from mPhase, so setPhase calls are ignored until the first
			// applyPhase.
			mNextPhase = PHASE_HOME;
			mPreviousPhase = PHASE_CREATE;
			mCallingPhase = PHASE_HOME;
			mPhaseTimer = new UlTimer();
			mRefreshNeeded = false;
			mRewardType = 0;
			mToReward = false;
			mPauseReason = PAUSE_USER_DRIVEN;
			//
			mLocationLoadStep = LOCATION_LOAD_STEP_ZERO;
			mLocationLoadTimer = new UlTimer();
			mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_ZERO;
			mEquipmentLoadTimer = new UlTimer();
			//
			mGamePhase = GAME_PHASE_IDLE;
			mGameRunning = false;
			//
			mTutorialStep = 0;
			mNextTutorialStep = 0;
			// Placeholder until initTutorial reads the saved progress.
			mFirstTutorialStep = 1;
			mMaxTutorialStep = 0;
			mTutorialStepTimer = new UlTimer();
			//
			mSummary = new Summary();
			mRenderState = new UlRenderState();
			mRenderQuad = new UlQuad();
			mRenderQuadTransform = new UlMatrix4x4();
			mRenderQuadMaterial = null;
		}
		//
		//
		{
			//
			//
			mSharedResX = sharedResX != null ? sharedResX : new SharedResX(); 
			// Main resources start without the surfaces; onPreLoad adds surface_full and
			// surface_quarter once the view size is known.
			mMainResX = new MainResX();
			mGameResX = new GameResX();
			mMiniatureResX = new MiniatureResX();
			mSolver = new UlSolver(mSolverEventsListener);
			// Collisions are not evaluated by the solvers; the listener's checkCollisions tests
			// Boaris against balloons and NPCs itself during run steps.
			mSolver.setCollisionsEvalutionEnabled(false);
			mShowcaseSolver = new UlSolver(mShowcaseSolverEventsListener);
			mShowcaseSolver.setCollisionsEvalutionEnabled(false);
			mPlayer = new UlPlayer();
			// Eight player tracks; each is muted from the local settings right away, track 0 by
			// the music flag and all others by the sound effects flag.
			for(int i = 0; i < 8; ++i) {
				//
				// The first two tracks use 8 bits, the first four tracks are compressed
				mPlayer.addTrack(2, 44100, i < 2 ? 8 : 16, i < 4);
				Settings localSettings = globals.getLocalSettings();
				mPlayer.setMuted(i, (i == TRACK_MUSIC) ? !localSettings.isMusicEnabled() : !localSettings.isSfxEnabled());
			}
			// The wind loop plays at 70% of full volume.
			mPlayer.setVolume(TRACK_WIND, 0.7f);
			mShowcaseCamera = new UlCamera();
			mShowcaseCameraTransform = new UlMatrix4x4();
			mCamera = new Camera(activity, mSolver);
			mWind = new Wind(mSolver);
			mStorm = new Storm(mStormEventsListener);
			mBoaris = new Boaris(mBoarisEventsListener);
			// Fixed pools: 43 balloons, 16 NPCs and 16 special effects, all sharing mSolver and
			// this fragment's listeners.
			mBalloons = Balloon.createPool(activity, mSolver, mBalloonEventsListener, 43);
			mNpcs = Npc.createPool(activity, mSolver, mNpcEventsListener, 16);
			mSpecialEffects = SpecialEffect.createPool(activity, mSolver, mSpecialEffectEventsListener, 16);
			// Sized to the balloon pool, so checkCollisions can never write past its end.
			mActiveBalloons = new Balloon[mBalloons.length];
			mMap = new Map();
			mStripe = new Stripe(mCamera);
			mWindSounds = new ArrayList<UlSound>();
			mPopSounds = new ArrayList<UlSound>();
			//
			//
		}
		//
		//
		{
			//
			//
			ArrayList<Dialog> dialogs = new ArrayList<Dialog>();
			//
			//
			{
				//
				//
				mDialogLoadScreen = new LoadScreenDialog();
				// The load screen is attached on its own and kept out of mDialogs, so the bulk
				// show, hide and build calls leave it alone; onPreLoad builds it separately.
				addControl(mDialogLoadScreen.getRootControl());
			}
			//
			//
			{
				//
				//
				mDialogLocationLoad = new LocationLoadDialog();
				dialogs.add(mDialogLocationLoad);
				//
				//
				mDialogHome = new HomeDialog(mGlobals, this);
				dialogs.add(mDialogHome);
				//
				//
				mDialogAchievements = new AchievementsDialog(mGlobals, this);
				dialogs.add(mDialogAchievements);
				//
				//
				mDialogCollectables = new CollectablesDialog(mGlobals, this);
				dialogs.add(mDialogCollectables);
				//
				//
				mDialogSettings = new SettingsDialog(mGlobals, this);
				dialogs.add(mDialogSettings);
				//
				//
				mDialogCredits = new CreditsDialog();
				dialogs.add(mDialogCredits);
				//
				//
				mDialogMap = new MapDialog(mGlobals, this);
				dialogs.add(mDialogMap);
				//
				//
				mDialogUpgrade = new UpgradeDialog(mGlobals, this);
				dialogs.add(mDialogUpgrade);
				//
				//
				mDialogFart = new FartDialog(mGlobals, this);
				dialogs.add(mDialogFart);
				//
				//
				mDialogPowerUp = new PowerUpDialog(mGlobals, this);
				dialogs.add(mDialogPowerUp);
				//
				//
				mDialogVehicle = new VehicleDialog(mGlobals, this);
				dialogs.add(mDialogVehicle);
				//
				//
				mDialogShop = new ShopDialog(mGlobals, this);
				dialogs.add(mDialogShop);
				//
				//
				mDialogTitle = new TitleDialog(mGlobals, this);
				dialogs.add(mDialogTitle);
				//
				//
				mDialogPortfolio = new PortfolioDialog(mGlobals, this);
				dialogs.add(mDialogPortfolio);
				//
				//
				mDialogAttributeUpgrade = new AttributeUpgradeDialog(mGlobals, this);
				dialogs.add(mDialogAttributeUpgrade);
				//
				//
				mDialogEquipmentPurchase = new EquipmentPurchaseDialog(mGlobals, this);
				dialogs.add(mDialogEquipmentPurchase);
				//
				//
				mDialogNotEnough = new NotEnoughDialog(this);
				dialogs.add(mDialogNotEnough);
				//
				//
				mDialogHud = new HudDialog(this);
				dialogs.add(mDialogHud);
				//
				//
				mDialogTutorial = new TutorialDialog(this);
				dialogs.add(mDialogTutorial);
				//
				//
				mDialogLevelCompleted = new LevelCompletedDialog();
				dialogs.add(mDialogLevelCompleted);
				//
				//
				mDialogLocationUnlocked = new LocationUnlockedDialog();
				dialogs.add(mDialogLocationUnlocked);
				//
				//
				mDialogSummary = new SummaryDialog(this);
				dialogs.add(mDialogSummary);
				//
				//
				mDialogRestarting = new WaitDialog();
				dialogs.add(mDialogRestarting);
				//
				//
				mDialogPause = new PauseDialog(this);
				dialogs.add(mDialogPause);
				//
				//
				mDialogExit = new ExitDialog(this);
				dialogs.add(mDialogExit);
				//
				//
				mDialogPerf = new PerfDialog();
				dialogs.add(mDialogPerf);
				//
				//
				mDialogDebug = new DebugDialog(this);
				dialogs.add(mDialogDebug);
				//
				//
				for(Dialog dialog : dialogs) {
					// Each dialog's root control joins the fragment in list order.
					addControl(dialog.getRootControl());
				}
				//
				//
				mDialogs = dialogs.toArray(new Dialog[dialogs.size()]);
			}
			//
			//
			{
				//
				//
				mDialogLoadScreen.hide();
			}
			//
			//
			{
				//
				//
				addResourceX(mSharedResX);
				// Registered groups are loaded together by the fragment's load steps.
				addResourceX(mMainResX);
				addResourceX(mGameResX);
				addResourceX(mMiniatureResX);
				// Boaris and wind resources are fixed; the selected power-up, vehicle and location
				// are registered in onWaitBeforeLoad once Globals is ready.
				addResourceX(mBoaris.getResourceX());
				addResourceX(mWind.getResourceX());
			}
		}
	}

	//
	//	A T T R I B U T E S
	//
	Location.EventsListener mLocationEventsListener = new Location.EventsListener() {
		@Override
		public boolean onStripeRender(UlActivity activity, float cameraX, boolean now) {
			// The stripe is drawn once the camera is at x 1.0 or beyond.
			if(now || cameraX >= 1.0f) {
				//
				//
				mStripe.render(activity, getResourceXs());
				return true;
			}
			return false;
		}
		// Items are drawn only in match-related phases, so home and menu backgrounds show the
		// location without balloons, NPCs or effects.
		@Override
		public boolean onItemsRender(UlActivity activity, float cameraX, boolean now) {
			//
			//
			switch(getPhase()) {
			//
			//
			case PHASE_TUTORIAL:
			case PHASE_GAME:
			case PHASE_LEVEL_COMPLETED:
			case PHASE_LOCATION_UNLOCKED:
			case PHASE_SUMMARY:
			case PHASE_TUTORIAL_ENDED:
			case PHASE_PAUSED:
			case PHASE_RESUME:
				break;
			//
			//
			default:	
				return false;
			}
			if(now || cameraX >= 1.0f) {
				//
				//
				UlResourceX[] resourceXs = getResourceXs();
				Item.renderAll(mBalloons, activity, resourceXs);
				Item.renderAll(mNpcs, activity, resourceXs);
				Item.renderAll(mSpecialEffects, activity, resourceXs);
				return true;
			}
			return false;
		}
		// The vehicle is drawn in the same match phases, once the camera reaches the vehicle's own
		// distance; with no vehicle it always reports false.
		@Override
		public boolean onVehicleRender(UlActivity activity, float cameraX, boolean now) {
			//
			//
			if(mVehicle != null) {
				//
				//
				switch(getPhase()) {
				//
				//
				case PHASE_TUTORIAL:
				case PHASE_GAME:
				case PHASE_LEVEL_COMPLETED:
				case PHASE_LOCATION_UNLOCKED:
				case PHASE_SUMMARY:
				case PHASE_TUTORIAL_ENDED:
				case PHASE_PAUSED:
				case PHASE_RESUME:
					break;
				//
				//
				default:
					return false;
				}
				//
				//
				if(now || cameraX >= mVehicle.getDistance(UlContext.GRAPHICS)) {
					//
					//
					mVehicle.render(activity, getResourceXs());
					return true;
				}
			}
			return false;
		}
	};
	
	/**
	 * The fart sound plays only for the graphics-context call, so each fart is heard once.
	 */
	Boaris.EventsListener mBoarisEventsListener = new Boaris.EventsListener() {
		@Override
		public void onFart(UlContext context, Boaris boaris, long time) {
			//
			//
			if(context == UlContext.GRAPHICS) {
				//
				//
				mPlayer.play(TRACK_FART, mFartSound);
			}
		}
	};
	
	/**
	 * Passes the storm's light to Boaris, the vehicle and the location; all three must exist while
	 * a storm can run.
	 */
	Storm.EventsListener mStormEventsListener = new Storm.EventsListener() {
		@Override
		public void onLightChanged(UlContext context, Storm storm, UlVector3 light) {
			//
			//
			mBoaris.setLight(light);
			mVehicle.setLight(light);
			mLocation.setLight(light);
		}
		// A lightning strike pops every balloon in the pool during the physics step.
		@Override
		public void onLighting(UlContext context, Storm storm, long time) {
			//
			//
			if(context == UlContext.PHYSICS) {
				//
				//
				Balloon.popAll(mBalloons, mSolver, time);
				
			}
		}
	};
	
	SpecialEffect.EventsListener mSpecialEffectEventsListener = new SpecialEffect.EventsListener() {
		@Override
		public void onEvent(UlContext context, SpecialEffect specialEffect, long time) {
			//
			//
		}
	};
	
	/**
	 * Called once per context. The physics call starts an explosion effect eight times the bomb's
	 * bounding ray; the graphics call plays a boom sound and shakes the camera.
	 */
	Npc.EventsListener mNpcEventsListener = new Npc.EventsListener() {
		@Override
		public void onCollided(UlContext context, Npc npc, long time) {
			//
			//
			UlMath math = context.getMath();
			//
			//
			if(context == UlContext.PHYSICS) {
				//
				//
				if(npc.getType() == Npc.NPC_TYPE_FLYING_BOMB) {
					//
					//
					SpecialEffect specialEffect = SpecialEffect.pick(mSpecialEffects);
					if(specialEffect != null) {
						// SpecialEffect.pick can return null, so with all 16 effects busy the
						// explosion is skipped.
						specialEffect.trigger(npc, 1, npc.getBoundingRay(context) * 8.0f, mSolver, time);
					}
				}
			}
			//
			//
			if(context == UlContext.GRAPHICS) {
				//
				//
				if(npc.getType() == Npc.NPC_TYPE_FLYING_BOMB) {
					//
					//
					mPlayer.play(mPopSounds.get(math.random(SOUND_POP_BOOM_01, SOUND_POP_BOOM_02)));
					mCamera.shake(time);
				}
			}
		}
	};
	
	Star.EventsListener mStarEventsListener = new Star.EventsListener() {
		@Override
		public void onCapture(UlContext context, Star star, long time) {
			//
			//
		}
	};
	
	/**
	 * Called once per context: the physics call changes game state, the graphics call plays the
	 * matching sound.
	 */
	Balloon.EventsListener mBalloonEventsListener = new Balloon.EventsListener() {
		@Override
		public void onPopped(UlContext context, Balloon balloon, long time) {
			//
			//
			UlMath math = context.getMath();
			//
			//
			if(context == UlContext.PHYSICS) {
				//
				//
				mBoaris.addPoppedBalloon(balloon);
				//
				//
				switch(balloon.getType()) {
				//
				//
				case Balloon.BALLOON_TYPE_POINTS:
					// A points balloon adds its coins to Boaris.
					mBoaris.addCoins(balloon.getCoins());
					break;
				//
				//
				case Balloon.BALLOON_TYPE_BOMB:
					{
						// A bomb balloon hits Boaris with an explosion and, if a special effect is
						// free, starts effect type 1 over the balloon's action radius.
						mBoaris.explosion(balloon, mSolver, time);
						//
						//
						SpecialEffect specialEffect = SpecialEffect.pick(mSpecialEffects);
						if(specialEffect != null) {
							specialEffect.trigger(balloon, 1, balloon.getActionRay(context), mSolver, time);
						}
					}
					break;
				//
				//
				case Balloon.BALLOON_TYPE_HEART:
					{
						// A heart balloon restores health, the amount being asked of the balloon
						// for this Boaris, and starts effect type 2.
						mBoaris.addHealthPoints(balloon.getHealthPoint(mBoaris));
						//
						//
						SpecialEffect specialEffect = SpecialEffect.pick(mSpecialEffects);
						if(specialEffect != null) {
							specialEffect.trigger(balloon, 2, balloon.getActionRay(context), mSolver, time);
						}
					}
					break;
				//
				//
				case Balloon.BALLOON_TYPE_STAR:
					// A star balloon is counted as a collected star.
					mBoaris.collectStar();
					break;
				//
				//
				case Balloon.BALLOON_TYPE_LIGHTING:
					// A lightning balloon starts the storm, whose onLighting callback later pops
					// all balloons.
					mStorm.begin(mSolver, time);
				}
			}
			//
			//
			if(context == UlContext.GRAPHICS) {
				//
				//
				switch(balloon.getType()) {
				//
				//
				case Balloon.BALLOON_TYPE_BOMB:
					// Bombs also shake the camera; any other type falls to the default pop sound.
					mPlayer.play(mPopSounds.get(math.random(SOUND_POP_BOOM_01, SOUND_POP_BOOM_02)));
					mCamera.shake(time);
					break;
				//
				//
				case Balloon.BALLOON_TYPE_HEART:
					mPlayer.play(mPopSounds.get(SOUND_POP_HEART));
					break;
				//
				//
				case Balloon.BALLOON_TYPE_STAR:
					mPlayer.play(mPopSounds.get(SOUND_POP_STAR));
					break;
				//
				//
				case Balloon.BALLOON_TYPE_LIGHTING:
					// Thunder has its own track, so it plays alongside other sounds.
					mPlayer.play(TRACK_THUNDER, mThunderSound);
					break;
				//
				//
				default:
					mPlayer.play(mPopSounds.get(math.random(SOUND_POP_01, SOUND_POP_02)));
					break;
				}
			}
		}
	};
	
	Vehicle.EventsListener mVehicleEventsListener = new Vehicle.EventsListener() {
		@Override
		public void onLifting(UlContext context, Vehicle vehicle, long time) {
			//
			//
		}
		// The only vehicle event used: running in the graphics context lets onFrame resume the
		// HUD.
		@Override
		public void onRunning(UlContext context, Vehicle vehicle, long time) {
			//
			//
			if(context == UlContext.GRAPHICS) {
				//
				//
				mGameRunning = true;
			}
		}
		@Override
		public void onGliding(UlContext context, Vehicle vehicle, long time) {
			//
			//
		}
		@Override
		public void onTricking(UlContext context, Vehicle vehicle, long time) {
			//
			//
		}
	};
	
	/**
	 * Drives a match: it initialises every object, steps them in a fixed order each frame and
	 * advances mGamePhase.
	 */
	UlSolver.EventsListener mSolverEventsListener = new UlSolver.EventsListener() {
		// Writes flying balloons that did not hit Boaris to the front of mActiveBalloons. With a
		// pool A (flying, no hit), B (landed), C (hit), D (flying, no hit), C collides and the
		// array starts A, D.
		private void checkCollisions(Boaris boaris, Balloon[] balloons, UlSolver solver, long time) {
			//
			//
			int count = 0;
			for(Balloon balloon : balloons) {
				//
				//
				if(!balloon.isFlying()) {
					//
					//
					continue;
				}
				// A null Boaris means no hits, so every flying balloon counts as active.
				if(boaris != null && boaris.checkCollision(balloon)) {
					//
					//
					balloon.doCollide(solver, time);
				}
				else {
					//
					//
					mActiveBalloons[count++] = balloon;
				}
			}
		}
		// Same test for NPCs, which have no active list.
		private void checkCollisions(Boaris boaris, Npc[] npcs, UlSolver solver, long time) {
			//
			//
			for(Npc npc : npcs) {
				//
				//
				if(!npc.isFlying()) {
					//
					//
					continue;
				}
				if(boaris != null && boaris.checkCollision(npc)) {
					//
					//
					npc.collided(solver, time);
				}
			}
		}
		private void postTutorialNextStepAction(UlSolver solver, long time) {
			//
			//
			TutorialNextStepAction action = (TutorialNextStepAction) solver.postAction(time, ACTION_TUTORIAL_STEP_CHANGED_ID);
		}
		// postAction can return null, in which case nothing is carried.
		private void postGamePhaseChangedAction(int gamePhase, UlSolver solver, long time) {
			//
			//
			GamePhaseChangedAction action = (GamePhaseChangedAction) solver.postAction(time, ACTION_GAME_PHASE_CHANGED_ID);
			if(action != null) {
				//
				//
				action.set(gamePhase);
			}
		}
		// The action records the result; endTutorial applies it when the solver executes the
		// action.
		private void postTutorialEndedActionAndSave(Boaris boaris, UlSolver solver, long time) {
			//
			//
			TutorialEndedAction action = (TutorialEndedAction) solver.postAction(time, ACTION_TUTORIAL_ENDED_ID);
			if(action != null) {
				//
				//
				action.setCompleted(boaris.isWinner());
			}
		}
		// Fills the summary and writes the match into the cloud mirror during the physics step
		// that ends the match.
		private void postGameSummaryActionAndSave(Boaris boaris, Location location, UlSolver solver, long time) {
			//
			//
			GameSummaryAction action = (GameSummaryAction) solver.postAction(time, ACTION_GAME_SUMMARY_ID);
			if(action != null) {
				//
				//
				MatchStatistics matchStatistics = boaris.getMatchStatistics(UlContext.PHYSICS);
				Cloud cloud = mGlobals.getCloudMirror();
				Summary summary = action.getContent();
				summary.clear();
				summary.setLocationId(location.getId());
				// The previous record is read before updateLocationMeters, so the summary compares
				// the match against the old best.
				summary.setPreviousRecord(cloud.getLocationMeters(location.getId()));
				summary.setResult(boaris.isWinner() ? 1 : -1);
				summary.setMatchStatistics(matchStatistics);
				//
				//
				boaris.updateLifeTimeStatistics(cloud);
				//
				//
				cloud.setCoins(boaris.getCoins());
				// The mirror takes Boaris's total coins and then the match bonus. For example, 900
				// coins held and a 50 bonus give 950, and the bonus also counts as earned.
				cloud.addCoins(matchStatistics.getBonusCoins());
				cloud.getLifetimeStatistics().addCoinsEarned(matchStatistics.getBonusCoins());
				cloud.updateLocationMeters(location.getId(), matchStatistics.getMeters());
				if(boaris.isWinner()) {
					//
					//
					cloud.updateLocationStars(location.getId(), matchStatistics.getStars());
					cloud.updateLocationBestTime(location.getId(), boaris.getFlyingTime());
					// Only a win can unlock the next location id. The summary flag is set only if
					// the location is unlockable after beginUnlockLocation, and it later sends the
					// flow through PHASE_LOCATION_UNLOCKED.
					if(cloud.isLocationLocked(location.getId() + 1)) {
						//
						//
						cloud.beginUnlockLocation(location.getId() + 1);
						if(cloud.isLocationUnlockable(location.getId() + 1)) {
							//
							//
							summary.setNextLocationUnlocked(true);
						}
					}
				}
			}
		}
		// Stores the phase and posts an action that carries the new value.
		private void setGamePhase(int gamePhase, UlSolver solver, long time) {
			//
			//
			mGamePhase = gamePhase;
			postGamePhaseChangedAction(gamePhase, solver, time);
		}
		// Prepares a match each time the solver is initialised; Boaris takes coins, statistics and
		// attributes from the cloud mirror before init.
		@Override
		public void onSimulationInit(UlSolver solver) {
			//
			//
			{
				//
				//
				Cloud cloud = mGlobals.getCloudMirror();
				//
				//
				setGamePhase(GAME_PHASE_IDLE, solver, 0);
				// The cloud value is copied, so coins gained in the match live in Boaris until the
				// summary or a pause writes them back.
				mBoaris.setCoins(mGlobals.getCloudMirror().getCoins());
				mBoaris.setLifeTimeStatistics(mGlobals.getCloudMirror());
				mBoaris.setEnvironment(mLocation);
				mBoaris.setStripe(mStripe);
				mBoaris.setVehicle(mVehicle);
				mBoaris.setPowerUp(mPowerUp);
				mBoaris.setFart(cloud.getFart());
				mBoaris.setStamina(cloud.getStamina());
				mBoaris.setEndurance(cloud.getEndurance());
				mBoaris.setArmor(cloud.getArmor());
				mBoaris.setAgility(cloud.getAgility());
				// init runs on every object and pooled item before anything is attached.
				mBoaris.init(solver);
				mVehicle.init(solver);
				mCamera.init(solver);
				mPowerUp.init(solver);
				mStorm.init(solver);
				mWind.init(solver);
				Item.initAll(mBalloons, solver);
				Item.initAll(mNpcs, solver);
				Item.initAll(mSpecialEffects, solver);
			}
			//
			//
			{
				//
				//
				mVehicle.setPilot(mBoaris);
				// The pilot is set before the vehicle is placed, and the camera and Boaris are
				// attached only after placement.
				mVehicle.placeAtStartingLine(mCamera);
				mCamera.attach(mVehicle);
				mBoaris.attach(mVehicle);
				mPowerUp.attach(mBoaris);
			}
			//
			//
			{
				//
				//
				mLocation.setTutorialMode(isTutorialRunning());
				mMap.setTutorialMode(isTutorialRunning());
				mLocation.attach(mCamera);
				mLocation.fillStripe(mStripe);
				mLocation.fillItemsMap(mMap, mStripe);
				mStripe.reset();
				mMap.reset();
			}
			//
			//
			mBoaris.goFlyingAndNeverGiveUp();
		}
		@Override
		public void onSimulationStart(UlSolver solver, long time) {
			//
			//
			postGamePhaseChangedAction(GAME_PHASE_IDLE, solver, time);
		}
		// Each step updates all objects, applies wind and moves NPCs towards Boaris, then advances
		// the match stage.
		@Override
		public void onPreSimulationStep(UlSolver solver, long time) {
			//
			//
			mLocation.pre(solver, time);
			// The storm steps before the camera and Boaris.
			mStorm.pre(solver, time);
			mCamera.pre(solver, time);
			mBoaris.pre(solver, time);
			mPowerUp.pre(solver, time);
			mVehicle.pre(solver, time);
			mWind.pre(solver, time);
			Item.preAll(mBalloons, solver, time);
			Item.preAll(mNpcs, solver, time);
			Item.preAll(mSpecialEffects, solver, time);
			//
			//
			mVehicle.applyWind(mWind);
            // Wind acts on the vehicle, balloons and NPCs after every object's pre call.
            Balloon.applyWind(mBalloons, mWind);
			Npc.applyWind(mNpcs, mWind);
			Npc.move(mNpcs, mBoaris);
			//
			//
			switch(mGamePhase) {
			//
			//
			case GAME_PHASE_IDLE:
				//
				//
				setGamePhase(GAME_PHASE_INTRO, solver, time);
				// IDLE lasts a single step.
				break;
			//
			//
			case GAME_PHASE_INTRO:
				//
				//
				if(mVehicle.isRunning()) {
					//
					//
					setGamePhase(GAME_PHASE_RUN, solver, time);
				}
				// INTRO waits until the vehicle runs; the player cannot collide with anything
				// before that.
				break;	
			//
			//
			case GAME_PHASE_RUN:
				//
				//
				mBoaris.update(mSolver, time);
				// Collisions are tested only during RUN and after Boaris has moved, and
				// mActiveBalloons is refreshed just before SpecialEffect.apply reads it.
				checkCollisions(mBoaris, mBalloons, mSolver, time);
				checkCollisions(mBoaris, mNpcs, mSolver, time);
				SpecialEffect.apply(mSpecialEffects, mVehicle, mActiveBalloons);
				break;
			}
		}
		// Post-steps every object, posts a HUD snapshot, then during RUN recycles and generates
		// items and checks for the end of the match.
		@Override
		public void onPostSimulationStep(UlSolver solver, long time) {
			//
			//
			mCamera.post(solver, time);
			mBoaris.post(solver, time);
			mPowerUp.post(solver, time);
			mVehicle.post(solver, time);
			mWind.post(solver, time);
			Item.postAll(mBalloons, solver, time);
			Item.postAll(mNpcs, solver, time);
			Item.postAll(mSpecialEffects, solver, time);
			//
			//
			UpdateHudAction action = (UpdateHudAction) solver.postAction(time, ACTION_UPDATE_HUD_ID);
			if(action != null) {
				//
				//
				action.setup(mBoaris, mLocation);
			}
			//
			//
			switch(mGamePhase) {
			//
			//
			case GAME_PHASE_INTRO:
				//
				//
				break;
			//
			//
			case GAME_PHASE_RUN:
				//
				//
				Balloon.recycle(mBalloons, mBoaris, mCamera, solver, time);
				Npc.recycle(mNpcs, mBoaris, solver, time);
				mMap.generate(mBalloons, mSolver, mBoaris.getPosition(UlContext.PHYSICS).getX() + 10.6f, time);
				mMap.generate(mNpcs, mSolver, mBoaris.getPosition(UlContext.PHYSICS).getX() + 10.6f, time);
				// When Boaris wins or runs out of energy the camera stops following. The end is
				// declared only once Boaris is out of sight.
				if(mBoaris.isWinner() || mBoaris.isOutOfEnergy()) {
					//
					//
					mCamera.unlink();
					if(mBoaris.isOutOfSight(UlContext.PHYSICS, mCamera)) {
						//
						//
						setGamePhase(GAME_PHASE_END, solver, time);
						// The switch to END stops this branch, so exactly one tutorial-ended or
						// summary action is posted per match.
						if(isTutorialRunning()) {
							//
							//
							postTutorialEndedActionAndSave(mBoaris, solver, time);
						}
						else {
							//
							//
							postGameSummaryActionAndSave(mBoaris, mLocation, solver, time);
						}
					}
				}
				else {
					//
					//
					mCamera.link(time);
				}
				break;
			}
		}

		@Override
		public void onSimulationPause(UlSolver solver, long time) {
			//
			//
		}
		@Override
		public void onSimulationResume(UlSolver solver, long time) {
			//
			//
		}
		@Override
		public void onSimulationStop(UlSolver solver, long time) {
			//
			//
		}
		@Override
		public UlAction onActionCreate(int id) {
			//
			// Ids are grouped by thousands, one group for each item hierarchy
			switch(id / 1000 * 1000) {
			//
			//
			case Balloon.BALLOON_ACTION_ID:
				// Ids are grouped by thousands: an id of 2017 is routed by its group 2000 to the
				// hierarchy that owns that group. Ids that match nothing return null.
				return Balloon.createAction(id);
			//
			//
			case Boaris.BOARIS_ACTION_ID:
				return Boaris.createAction(id);
			//
			//
			case Vehicle.VEHICLE_ACTION_ID:
				return Vehicle.createAction(id);
			//
			//
			case SpecialEffect.SPECIAL_EFFECT_ACTION_ID:
				return SpecialEffect.createAction(id);
			//
			//
			case Npc.NPC_ACTION_ID:
				return Npc.createAction(id);
			//
			//
			case Storm.STORM_ACTION_ID:
				return Storm.createAction(id);
			//
			//
			case Location.LOCATION_ACTION_ID:
				return Location.createAction(id);
			//
			//
			case Star.STAR_ACTION_ID:
				return Star.createAction(id);
			//
			//
			default:
				{
					//
					//
					switch(id) {
					//
					//
					case ACTION_UPDATE_HUD_ID:
						return new UpdateHudAction();
					//
					//
					case ACTION_TUTORIAL_STEP_CHANGED_ID:
						return new TutorialNextStepAction();
					//
					//
					case ACTION_GAME_PHASE_CHANGED_ID:
						return new GamePhaseChangedAction();
					//
					//
					case ACTION_GAME_SUMMARY_ID:
						return new GameSummaryAction();
					//
					//
					case ACTION_TUTORIAL_ENDED_ID:
						return new TutorialEndedAction();
					}
				}
			}
			return null;
		}
	};
	
	/**
	 * Steps only Boaris, the vehicle, the power-up and the wind, with no items, storm or camera,
	 * for the equipment screens.
	 */
	UlSolver.EventsListener mShowcaseSolverEventsListener = new UlSolver.EventsListener() {
		@Override
		public void onSimulationInit(UlSolver solver) {
			//
			//
			mBoaris.setPowerUp(mPowerUp);
			mBoaris.setVehicle(mVehicle);
			mBoaris.init(solver);
			mVehicle.init(solver);
			mPowerUp.init(solver);
			mWind.init(solver);
			mVehicle.setPilot(mBoaris);
			// The vehicle stands at the origin, which the showcase camera in onRender frames.
			mVehicle.placeAtZero();
			mBoaris.attach(mVehicle);
			mPowerUp.attach(mBoaris);
			//
			//
			mBoaris.showYourselfToTheWorld();
		}

		@Override
		public void onSimulationStart(UlSolver solver, long time) {
			//
			//
		}
		@Override
		public void onPreSimulationStep(UlSolver solver, long time) {
			//
			//

			mBoaris.pre(solver, time);
			mVehicle.pre(solver, time);
			mPowerUp.pre(solver, time);
			mWind.pre(solver, time);
			//
			//
			mVehicle.applyWind(mWind);
		}
		@Override
		public void onPostSimulationStep(UlSolver solver, long time) {
			//
			//
			mBoaris.post(solver, time);
			mVehicle.post(solver, time);
			mPowerUp.post(solver, time);
			mWind.post(solver, time);
		}

		@Override
		public void onSimulationPause(UlSolver solver, long time) {
			//
			//
		}
		@Override
		public void onSimulationResume(UlSolver solver, long time) {
			//
			//
		}
		@Override
		public void onSimulationStop(UlSolver solver, long time) {
			//
			//
		}

		@Override
		public UlAction onActionCreate(int actionName) {
			return null;
		}
	};
	
	@Override
	public void onPreLoad(UlActivity activity) {
		// Runs before each load; it can also resume a location or equipment change that was
		// interrupted.
		super.onPreLoad(activity);
		//
		//
		if(!mMainResX.containsResource("surface_full")) {
			//
			//
			UlSurfaceView surfaceView = activity.getSurface();
			// Offscreen surfaces are created once at the view size and at half of each side; a
			// 1080×1920 view gives 1080×1920 and 540×960.
			mMainResX.addResource(new UlSurfaceResource("surface_full", surfaceView.getWidth(), surfaceView.getHeight()));
		}
		if(!mMainResX.containsResource("surface_quarter")) {
			//
			//
			UlSurfaceView surfaceView = activity.getSurface();
			mMainResX.addResource(new UlSurfaceResource("surface_quarter", surfaceView.getWidth() / 2, surfaceView.getHeight() / 2));
		}
		switch(mPhase) {
		//
		//
		case PHASE_LOCATION_LOAD:
			// An interrupted location change is finished here directly, then the flow goes home.
			mLocation.cleanup();
			mLocation.load(activity, mGlobals, mGlobals.getLocationId());
			mDialogLocationLoad.hide();
			setPhase(PHASE_HOME);
			break;
		//
		//
		case PHASE_EQUIPMENT_LOAD:
			// The resource arrays are not needed there, so null is passed.
			resumeEquipmentChange(activity, null);
			break;
		}
		// Only the load screen is shown during loading; every other dialog stays invisible until
		// onBuild.
		mDialogLoadScreen.build(activity, getResourceXs());
		mDialogLoadScreen.setProgress(0);
		mDialogLoadScreen.setTipVisible(activity, mFirstLoad);
		mDialogLoadScreen.show();
		mDialogCredits.loadCreditsFile(activity, "credits");	
		Dialog.setInvisibleAll(mDialogs);
		// The time in game and the loading timer both start here.
		mStartTime = SystemClock.uptimeMillis();
		mLoadingTime = SystemClock.uptimeMillis();
	}

	@Override
	public boolean onWaitBeforeLoad(UlActivity activity) {
		// Keeps the fragment waiting, with true, until Globals is ready.
		int progress = getLoadingProgress(0);
		boolean isReady = mGlobals.isReady();
		// The selected equipment and location are created once, while still in PHASE_CREATE. Their
		// groups are registered so that the following load steps include them.
		if(isReady && mPhase == PHASE_CREATE) {
			//
			//
			mPowerUp = PowerUp.create(mGlobals.getPowerUpId());
			mVehicle = Vehicle.create(mGlobals.getVehicleId(), mVehicleEventsListener);
			mLocation = Location.create(mLocationEventsListener, mCamera);
			addResourceX(mPowerUp.getResourceX());
			addResourceX(mVehicle.getResourceX());
			addResourceX(mLocation.getResourceX());
			mPowerUp.getResourceX().initialize(activity);
			mVehicle.getResourceX().initialize(activity);
			mLocation.load(activity, mGlobals, mGlobals.getLocationId());
		}
		mDialogLoadScreen.setProgress(progress);
		// Returning false ends the wait.
		return !isReady;
	}
	
	@Override
	public void onLoad(UlActivity activity, UlProgress progress) {
		super.onLoad(activity, progress);
		//
		//
		activity.getRenderer().clear(new UlColor(1.0f, 1.0f, 1.0f));
		// Clears to white each load step and moves the bar.
		mDialogLoadScreen.setProgress(getLoadingProgress(progress.getPercentage()));
	}
	
	/**
	 * Waits while the blended progress is below 100. On the first load with loading done at 100%,
	 * 2.5 s after onPreLoad the bar shows (100 + 50) / 2 = 75, so the wait lasts until five
	 * seconds have passed.
	 */
	@Override
	public boolean onWaitAfterLoad(UlActivity activity) {
		int progress = getLoadingProgress(100);
		mDialogLoadScreen.setProgress(progress);
		return progress < 100;
	}
	
	@Override
	public void onBuild(UlActivity activity) {
		super.onBuild(activity);
		//
		//
		{
			//
			//
			UlResourceX[] resourceXs = getResourceXs();
			// Later loads show the real progress without the timer.
			mFirstLoad = false;
			mCamera.build(activity, resourceXs);
			mLocation.build(activity, resourceXs);
			mBoaris.build(activity, resourceXs);
			mPowerUp.build(activity, resourceXs);
			mVehicle.build(activity, resourceXs);
			mStorm.build(activity, resourceXs);
            mWind.build(activity, resourceXs);
			mStripe.build(activity, resourceXs);
			Item.buildAll(mSpecialEffects, activity, resourceXs);
			Item.buildAll(mBalloons, activity, resourceXs);
            Item.buildAll(mNpcs, activity, resourceXs);
            // Dialogs are built and refreshed with all resources available, then made visible.
            Dialog.buildAll(mDialogs, activity, resourceXs);
            Dialog.refreshAll(mDialogs, activity, resourceXs);
            Dialog.setVisibleAll(mDialogs);
		}
		//
		//
		{
			//
			//
			mSurfaceFull = UlResourceX.findSurface("surface_full", getResourceXs());
			// The blit material samples surface_full's color buffer, so drawing mRenderQuad copies
			// whatever was rendered into that surface.
			mRenderQuadMaterial = UlResourceX.findShader("shader_blitex", getResourceXs()).createMaterial();
			mRenderQuadMaterial.setTextureValue("ColorMap", mSurfaceFull.getColorBuffer());
			mRenderQuad.setMaterial(mRenderQuadMaterial);
		}
		//
		//
		{
			//
			//
			mWindSounds.clear();
			// Lists are rebuilt on each build so the SOUND_POP_* indexes stay valid.
			mPopSounds.clear();
			mWindSounds.add(UlResourceX.findSound("fx_wind_01", getResourceXs()));
			mWindSounds.add(UlResourceX.findSound("fx_wind_02", getResourceXs()));
			mPopSounds.add(UlResourceX.findSound("fx_pop_01", getResourceXs()));
			mPopSounds.add(UlResourceX.findSound("fx_pop_02", getResourceXs()));
			mPopSounds.add(UlResourceX.findSound("fx_pop_boom_01", getResourceXs()));
			mPopSounds.add(UlResourceX.findSound("fx_pop_boom_02", getResourceXs()));
			mPopSounds.add(UlResourceX.findSound("fx_pop_heart", getResourceXs()));
			mPopSounds.add(UlResourceX.findSound("fx_pop_star", getResourceXs()));
			mFartSound = UlResourceX.findSound("fx_boaris_fart", getResourceXs());	
			mThunderSound = UlResourceX.findSound("fx_thunder", getResourceXs());
			//
			//
			mIntroMusic = UlResourceX.findSound("fx_intro", getResourceXs());
			mMainThemeMusic = UlResourceX.findSound("fx_main_theme", getResourceXs());
			mStoreMusic = UlResourceX.findSound("fx_store", getResourceXs());
		}
		//
		//
		{
			//
			//
			int priority = SOUND_PRIORITY_LOW;
			// Higher priorities go to star, boom and heart pops.
			mPopSounds.get(SOUND_POP_STAR).setPriority(SOUND_PRIORITY_HIGHEST);
			mPopSounds.get(SOUND_POP_BOOM_01).setPriority(SOUND_PRIORITY_HIGH);
			mPopSounds.get(SOUND_POP_BOOM_02).setPriority(SOUND_PRIORITY_HIGH);
			mPopSounds.get(SOUND_POP_HEART).setPriority(SOUND_PRIORITY_MEDIUM);
			mPopSounds.get(SOUND_POP_01).setPriority(priority);
			mPopSounds.get(SOUND_POP_02).setPriority(priority);
		}
		// Current purchases arrive in onPurchasesUpdated, where consumable ones are consumed and
		// granted.
		activity.getBillingManager().queryPurchases();
	}

	/**
	 * Per frame, in order: applies a pending phase, resets solvers on entry, runs load steps,
	 * updates the simulation, switches music, sets up dialogs for the new phase, drives the
	 * tutorial, and applies refresh and reward requests.
	 */
	@Override
	public void onFrame(UlActivity activity) {
		super.onFrame(activity);
		//
		//
		{
			//
			//
			UlResourceX[] resourceXs = getResourceXs();
			UlMath math = UlContext.GRAPHICS.getMath();
			// Requests made later in this frame are applied at the start of the next one.
			boolean phaseChanged = applyPhase();
			int previousPhase = getPreviousPhase();
			int phase = getPhase();
			long realTime = SystemClock.uptimeMillis();
			//
			//
			if(phaseChanged) {
				//
				//
				switch(phase) {
				//
				//
				case PHASE_GAME:
				case PHASE_TUTORIAL:
					// Replaying after a summary or tutorial end resets every object and detaches
					// the vehicle and wind from both solvers before reattaching them to mSolver.
					if(previousPhase == PHASE_SUMMARY || previousPhase == PHASE_TUTORIAL_ENDED) {
						//
						//
						mSolver.init();
						mSolver.stop();
						mShowcaseSolver.stop();
						mBoaris.init(activity, resourceXs);
						mVehicle.init(activity, resourceXs);
						mCamera.init(activity, resourceXs);
						mPowerUp.init(activity, resourceXs);
						mStorm.init(activity, resourceXs);
						mWind.init(activity, resourceXs);
						Item.initAll(mBalloons, activity, resourceXs);
						Item.initAll(mNpcs, activity, resourceXs);
						Item.initAll(mSpecialEffects, activity, resourceXs);
						mGameRunning = false;
						mVehicle.remove(mSolver);
						mVehicle.remove(mShowcaseSolver);
						mWind.remove(mSolver);
						mWind.remove(mShowcaseSolver);
					}
					mVehicle.add(mSolver);
					mWind.add(mSolver);
					// A stopped solver means a fresh match, so the location restarts at time 0.
					// Coming back through PHASE_RESUME the solver is only paused, and the location
					// keeps its time.
					if(mSolver.isStopped()) {
						//
						//
						mLocation.resync(0);
					}
					mSolver.start();
					break;
				//
				//
				case PHASE_HOME:
					//
					//
					mLocation.resync(realTime);
					// Home from most phases ends any match and resets everything. Coming from exit
					// or a location load keeps the current state.
					if(previousPhase != PHASE_EXIT && previousPhase != PHASE_LOCATION_LOAD) {
						//
						//
						mSolver.init();
						mSolver.stop();
						mShowcaseSolver.stop();
						mBoaris.init(activity, resourceXs);
						mVehicle.init(activity, resourceXs);
						mCamera.init(activity, resourceXs);
						mPowerUp.init(activity, resourceXs);
						mStorm.init(activity, resourceXs);
						mWind.init(activity, resourceXs);
						Item.initAll(mBalloons, activity, resourceXs);
						Item.initAll(mNpcs, activity, resourceXs);
						Item.initAll(mSpecialEffects, activity, resourceXs);
						mGameRunning = false;
						mVehicle.remove(mSolver);
						mVehicle.remove(mShowcaseSolver);
						mWind.remove(mSolver);
						mWind.remove(mShowcaseSolver);
					}
					break;
					
				//
				//
				case PHASE_POWERUPS:
				// The equipment tabs restart Boaris's pose in the showcase.
				case PHASE_VEHICLES:
					//
					//
					mBoaris.init(activity, resourceXs);
					break;
					
				//
				//
				case PHASE_EQUIPMENT:
					//
					//
					if(previousPhase == PHASE_SUMMARY) {
						//
						//
						mSolver.stop();
						mShowcaseSolver.stop();
						mBoaris.init(activity, resourceXs);
						mVehicle.init(activity, resourceXs);
						mGameRunning = false;
						mVehicle.remove(mSolver);
						mVehicle.remove(mShowcaseSolver);
						mWind.remove(mSolver);
						mWind.remove(mShowcaseSolver);
						//
						//
						mLocation.resync(realTime);
					}
					// The vehicle and wind always join the showcase solver. Only when coming from
					// a summary is the match state cleared first.
					mVehicle.add(mShowcaseSolver);
					mWind.add(mShowcaseSolver);
					mShowcaseSolver.start();
					break;
				//
				//
				case PHASE_PAUSED:
					//
					//
					mSolver.pause();
					break;
				}
			}
			//
			//
			switch(phase) {
			//
			//
			case PHASE_EQUIPMENT_LOAD:
				//
				//
				equipmentChange(activity, resourceXs);
				break;
			//
			//
			case PHASE_LOCATION_LOAD:
				//
				//
				locationChange(activity, resourceXs);
				break;
			}
			//
			//
			long elapsedTime = 0;
			// Showcase phases advance the showcase solver and match phases advance mSolver; both
			// synchronize with the uptime clock. The location always moves, on real time outside a
			// match.
			switch(phase) {
			//
			//
			case PHASE_EQUIPMENT:
			case PHASE_POWERUPS:
			case PHASE_VEHICLES:
			case PHASE_FART:
			case PHASE_NOT_ENOUGH:
			case PHASE_EQUIPMENT_PURCHASE:
			case PHASE_ATTRIBUTE_UPGRADE:
				//
				//
				elapsedTime = mShowcaseSolver.synchronize(realTime);
				mLocation.update(activity, realTime);
				mBoaris.update(activity, elapsedTime);
				mVehicle.update(activity, elapsedTime);
				mPowerUp.update(activity, elapsedTime);
				break;
			//
			//
			case PHASE_EQUIPMENT_LOAD:
				//
				//
				mLocation.update(activity, realTime);
				// Between unloading and creating, the vehicle or power-up can be null, so they are
				// updated only in the steps where they exist.
				if(	mEquipmentChangeStep == EQUIPMENT_CHANGE_STEP_ZERO || mEquipmentChangeStep == EQUIPMENT_CHANGE_STEP_HIDING ||
					mEquipmentChangeStep == EQUIPMENT_CHANGE_STEP_SHOWING || mEquipmentChangeStep == EQUIPMENT_CHANGE_STEP_COMPLETED) 
				{
					//
					// The showcase runs only while the equipment is visible
					elapsedTime = mShowcaseSolver.synchronize(realTime);
					mBoaris.update(activity, elapsedTime);
					mVehicle.update(activity, elapsedTime);
					mPowerUp.update(activity, elapsedTime);
				}
				break;
			//
			//
			case PHASE_PAUSED:
			case PHASE_RESUME:
			case PHASE_TUTORIAL:
			case PHASE_GAME:
			case PHASE_LEVEL_COMPLETED:
			case PHASE_LOCATION_UNLOCKED:
			case PHASE_TUTORIAL_ENDED:
			case PHASE_SUMMARY:
				//
				//
				elapsedTime = mSolver.synchronize(realTime);
				mLocation.update(activity, elapsedTime);
				mCamera.update(activity, elapsedTime);
				mBoaris.update(activity, elapsedTime);
				mVehicle.update(activity, elapsedTime);
				mPowerUp.update(activity, elapsedTime);
				mWind.update(activity, elapsedTime);
				mStorm.update(activity, elapsedTime);
				mStripe.update(activity, elapsedTime);
				Item.updateAll(mBalloons, activity, elapsedTime);
				Item.updateAll(mNpcs, activity, elapsedTime);
				Item.updateAll(mSpecialEffects, activity, elapsedTime);
				break;
				//
				//
			case PHASE_HOME:	
			case PHASE_EXIT:
				//
				//
				mLocation.update(activity, realTime);
				// elapsedTime is still 0 on this path.
				mStripe.update(activity, elapsedTime);
				break;
			//
			//
			default:
				//
				//
				mLocation.update(activity, realTime);
				break;
			}
			//
			//
			if(phaseChanged && phase == PHASE_HOME && previousPhase != PHASE_EXIT) {
				//
				//
				mCamera.init(activity, resourceXs);
				mBoaris.init(activity, resourceXs);
				mPowerUp.init(activity, resourceXs);
				mVehicle.init(activity, resourceXs);
				mStorm.init(activity, resourceXs);
				mWind.init(activity, resourceXs);
				mLocation.init(activity, resourceXs);
				// Every object is re-initialised on entering home, except when coming back from
				// the exit dialog; the clipping argument is 2.0 once the tutorial is completed and
				// 1.0 before.
				mLocation.setClipping(isTutorialCompleted() ? 2.0f : 1.0f, 0);
				mStripe.init(activity, resourceXs);
				Item.initAll(mBalloons, activity, resourceXs);
				Item.initAll(mNpcs, activity, resourceXs);
				Item.initAll(mSpecialEffects, activity, resourceXs);
			}
			//
			//
			if(phaseChanged) {
				//
				//
				mPlayer.resume();
				// The player is resumed on any phase change. Home loops the intro music and
				// silences wind and fart. A match queues the theme and one of the two wind loops.
				// The equipment screen loops the store music.
				switch(phase) {
				//
				//
				case PHASE_HOME:
					//
					//
					mPlayer.play(TRACK_MUSIC, mIntroMusic, -1);
					mPlayer.stop(TRACK_WIND);
					mPlayer.stop(TRACK_FART);
					break;
				//
				//
				case PHASE_LEVEL_COMPLETED:
				case PHASE_LOCATION_UNLOCKED:
				case PHASE_SUMMARY:
					previousPhase = getPreviousPhase();
					break;
				//
				//
				case PHASE_TUTORIAL:
				case PHASE_GAME:
					//
					//
					mPlayer.playNext(TRACK_MUSIC, mMainThemeMusic, -1);
					mPlayer.playNext(TRACK_WIND, mWindSounds.get(math.random(0, mWindSounds.size() - 1)), -1);
					// Thunder resumes and fart is paused when a match starts or resumes.
					mPlayer.play(TRACK_THUNDER);
					mPlayer.pause(TRACK_FART);
					break;
				//
				//
				case PHASE_EQUIPMENT:
					mPlayer.play(TRACK_MUSIC, mStoreMusic, -1);
					break;
				//
				//
				case PHASE_PAUSED:
					//
					//
					mPlayer.pause(TRACK_WIND);
					mPlayer.pause(TRACK_FART);
					mPlayer.pause(TRACK_THUNDER);
					break;
				}
			}
			//
			//
			if(phaseChanged) {
				//
				//
				switch(phase) {
				//
				//
				case PHASE_HOME:
				// Extra balloons are hidden at home and in a match, and shown after a completed
				// level. After a tutorial they are shown only from step 35 on, which endTutorial
				// sets for a win.
				case PHASE_TUTORIAL:
				case PHASE_GAME:
					//
					//
					mLocation.hideExtraBalloons();
					break;
				//
				//
				case PHASE_LEVEL_COMPLETED:
					//
					//
					mLocation.showExtraBalloons();
					break;
					//
					//
				case PHASE_TUTORIAL_ENDED:
					//
					//
					if(getTutorialStep() >= 35) {
						//
						//
						mLocation.showExtraBalloons();
					}
					break;
				//
				//
				case PHASE_PAUSED:
					//
					//
					switch(getPauseReason()) {
					//
					//
					case PAUSE_TUTORIAL:
						//
						//
						mBoaris.blink(elapsedTime, false);
						break;
					}
					break;
				}
			}
			//
			//
			switch(phase) {
			//
			//
			case PHASE_MAP:
				//
				//
				if(phaseChanged) {
					//
					//
					mGlobals.logPhaseChanged(PHASE_NAME_MAP);
					// The map shows over an empty scene; other screens are hidden.
					mDialogHome.hide();
					mDialogSummary.hide();
					mDialogLevelCompleted.hide();
					mDialogLocationUnlocked.hide();
					mDialogPortfolio.hide();
					//
					//
					if(mGlobals.existsUnlockableLocation()) {
						//
						//
						mDialogMap.setLocationId(mGlobals.getNextUnlockableLocationId(), true);
						// If a location is waiting to be unlocked, the map opens on it with the
						// unlock flag and the unlock is committed at once. Otherwise it opens on
						// the current location.
						mGlobals.unlockNextUnlockableLocation();
					}
					else {
						//
						//
						mDialogMap.setLocationId(mGlobals.getLocationId(), false);
					}
					mDialogTitle.setShopButtonVisible(false);
					mDialogTitle.setPortfolioVisible(false);
					mDialogTitle.setTitle(activity, "LEVEL SELECTION");
					mDialogTitle.show(realTime);
					//
					//
					mDialogMap.show(realTime);
				}
				break;
			//
			//
			case PHASE_CREATE:
				//
				//
				Dialog.hideAll(mDialogs);
				// PHASE_CREATE only hides every dialog and requests home.
				setPhase(PHASE_HOME);
				break;
			//
			//
			case PHASE_ACHIEVEMENTS:
				//
				//
				if(phaseChanged) {
					//
					//
					mGlobals.logPhaseChanged(PHASE_NAME_ACHIEVEMENTS);
					mDialogHome.hide();
					mDialogPortfolio.hide();
					mDialogAchievements.show(realTime);
				}
				break;
			//
			//
			case PHASE_COLLECTABLES:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogCollectables.show(realTime);
				}
				break;
			//
			//
			case PHASE_LOCATION_LOAD:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogTitle.hide();
					mDialogMap.hide();
					mDialogLocationLoad.show();
				}
				break;
			//
			//
			case PHASE_HOME:
				//
				//
				{
					//
					//
					if(phaseChanged) {
						//
						//
						mGlobals.logPhaseChanged(PHASE_NAME_HOME);
						// Entering home hides every other screen and shows the home and portfolio
						// dialogs.
						mDialogLocationLoad.hide(realTime);
						mDialogLoadScreen.hide();
						mDialogPowerUp.hide();
						mDialogFart.hide();
						mDialogVehicle.hide();
						mDialogUpgrade.hide();
						mDialogAchievements.hide();
						mDialogCollectables.hide();
						mDialogShop.hide();
						mDialogPowerUp.hide();
						mDialogVehicle.hide();
						mDialogSummary.hide();
						mDialogLevelCompleted.hide();
						mDialogLocationUnlocked.hide();
						mDialogMap.hide();
						mDialogSettings.hide();
						mDialogHud.hide();
						mDialogTutorial.hide();
						mDialogExit.hide();
						mDialogRestarting.hide();
						mDialogPause.hide();
						//
						//
						mDialogTitle.hide(realTime);
						mDialogPortfolio.show(realTime);
						mDialogHome.show(realTime);
					}
				}
				break;
			//
			//
			case PHASE_LEVEL_COMPLETED:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogHud.hide(realTime);
					// The HUD fades out on entry.
					mDialogHome.hide();
				}
				// The dialog appears 500 ms into the phase. At 2000 ms the flow moves on, to
				// PHASE_LOCATION_UNLOCKED when the summary unlocked the next location and to
				// PHASE_SUMMARY otherwise.
				if(mDialogLevelCompleted.isHidden() && getPhaseTime() >= 500L) {
					//
					//
					mDialogLevelCompleted.show(realTime);
				}
				if(getPhaseTime() >= 2000L) {
					//
					//
					setPhase(mSummary.isNextLocationUnlocked() ? PHASE_LOCATION_UNLOCKED : PHASE_SUMMARY);
				}
				break;
			//
			//
			case PHASE_LOCATION_UNLOCKED:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogHud.hide(realTime);
					mDialogHome.hide();
					mDialogLevelCompleted.hide();
					// The unlocked location is the one after the played one.
					mDialogLocationUnlocked.setLocationId(mSummary.getLocationId() + 1);
					mDialogLocationUnlocked.init(activity, resourceXs);
				}
				// This phase shows its dialog after 500 ms and hands over to the summary at 3200
				// ms.
				if(mDialogLocationUnlocked.isHidden() && getPhaseTime() >= 500L) {
					//
					//
					mDialogLocationUnlocked.show(realTime);
				}
				if(getPhaseTime() >= 3200L) {
					//
					//
					setPhase(PHASE_SUMMARY);
				}
				break;
			//
			//
			case PHASE_SUMMARY:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogHud.hide(realTime);
					mDialogHome.hide();
					mDialogLevelCompleted.hide();
					mDialogLocationUnlocked.hide();
					// The summary dialog takes mSummary, already copied by end, and shows 500 ms
					// into the phase.
					mDialogSummary.setSummary(mSummary);
					mDialogSummary.init(activity, resourceXs);
				}
				if(mDialogSummary.isHidden() && getPhaseTime() >= 500L) {
					//
					//
					mDialogSummary.show(realTime);
				}
				break;
			//
			//
			case PHASE_EQUIPMENT:
				//
				//
				if(phaseChanged) {
					//
					//
					if(previousPhase == PHASE_HOME || previousPhase == PHASE_SUMMARY) {
						//
						//
						mGlobals.logPhaseChanged(PHASE_NAME_EQUIPMENT);
						// PHASE_EQUIPMENT only routes. Entered from home or a summary, it loads
						// the current selections and jumps to the last used tab's phase. Entered
						// from anywhere else, such as back from a tab, it goes home.
						mDialogVehicle.setEquipmentId(activity, mGlobals.getVehicleId());
						mDialogPowerUp.setEquipmentId(activity, mGlobals.getPowerUpId());
						mDialogFart.forceAttributeLevel(activity);
						switch(mDialogUpgrade.getSelectedTab()) {
						//
						//
						case UpgradeDialog.TAB_POWERUPS:
							// setPhase is accepted here because applyPhase has just made mPhase
							// equal mNextPhase.
							setPhase(PHASE_POWERUPS);
							break;
						//
						//
						case UpgradeDialog.TAB_VEHICLES:
							setPhase(PHASE_VEHICLES);
							break;
						//
						//
						default:
							setPhase(PHASE_FART);
							break;
						}
					}
					else {
						//
						//
						setPhase(PHASE_HOME);
					}
				}
				break;
			//
			//
			case PHASE_EQUIPMENT_LOAD:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogEquipmentPurchase.hide();
				}
				break;
			//
			//
			case PHASE_FART:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogTitle.setPortfolioVisible(true);
					// Each tab phase shows the title, tab bar and its own dialog, and hides every
					// other shop dialog.
					mDialogTitle.setShopButtonVisible(true);
					mDialogTitle.setTitle(activity, "SUPER BREEZE");
					mDialogUpgrade.setSelectedTab(UpgradeDialog.TAB_FART);
					mDialogTitle.show(realTime);
					mDialogUpgrade.show(realTime);
					mDialogFart.show(realTime);
					mDialogPowerUp.hide();
					mDialogVehicle.hide();
					mDialogHome.hide();
					mDialogSummary.hide();
					mDialogPortfolio.hide();
					mDialogShop.hide();
					mDialogNotEnough.hide();
					mDialogEquipmentPurchase.hide();
					mDialogAttributeUpgrade.hide();
				}
				break;
			//
			//
			case PHASE_WAITING:
				//
				//
				break;
			//
			//
			case PHASE_RESUME:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogTutorial.hide(realTime);
					// The pause and tutorial dialogs close. start runs once the pause dialog is
					// hidden and picks the game or tutorial phase, which restarts mSolver.
					mDialogPause.hide(realTime);
				}
				if(mDialogPause.isHidden()) {
					//
					//
					start();
				}
				break;
			//
			//
			case PHASE_POWERUPS:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogTitle.setPortfolioVisible(true);
					mDialogTitle.setShopButtonVisible(true);
					mDialogTitle.setTitle(activity, "POWER-UP");
					mDialogUpgrade.setSelectedTab(UpgradeDialog.TAB_POWERUPS);
					mDialogTitle.show(realTime);
					mDialogUpgrade.show(realTime);
					mDialogPowerUp.show(realTime);
					mDialogFart.hide();
					mDialogVehicle.hide();
					mDialogHome.hide();
					mDialogSummary.hide();
					mDialogPortfolio.hide();
					mDialogShop.hide();
					mDialogEquipmentPurchase.hide();
					mDialogAttributeUpgrade.hide();
					mDialogNotEnough.hide();
				}
				break;
			//
			//
			case PHASE_VEHICLES:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogTitle.setPortfolioVisible(true);
					mDialogTitle.setShopButtonVisible(true);
					mDialogTitle.setTitle(activity, "HANG-GLIDER");
					mDialogUpgrade.setSelectedTab(UpgradeDialog.TAB_VEHICLES);
					mDialogTitle.show(realTime);
					mDialogUpgrade.show(realTime);
					mDialogVehicle.show(realTime);
					mDialogPowerUp.hide();
					mDialogFart.hide();
					mDialogHome.hide();
					mDialogSummary.hide();
					mDialogPortfolio.hide();
					mDialogShop.hide();
					mDialogEquipmentPurchase.hide();
					mDialogAttributeUpgrade.hide();
					mDialogNotEnough.hide();
				}
				break;
			//
			//
			case PHASE_SETTINGS:
				//
				//
				if(phaseChanged) {
					//
					//
					mGlobals.logPhaseChanged(PHASE_NAME_SETTINGS);
					mDialogHome.hide();
					mDialogPortfolio.hide();
					mDialogCredits.hide();
					mDialogTitle.setShopButtonVisible(false);
					mDialogTitle.setPortfolioVisible(false);
					mDialogTitle.setTitle(activity, "SETTINGS");
					mDialogTitle.show(realTime);
					mDialogSettings.show(realTime);
				}
				break;
			//
			//
			case PHASE_SHOP:
				//
				//
				if(phaseChanged) {
					//
					//
					mGlobals.logPhaseChanged(PHASE_NAME_SHOP);
					mDialogHome.hide();
					mDialogPortfolio.hide();
					mDialogUpgrade.hide();
					mDialogPowerUp.hide();
					mDialogVehicle.hide();
					mDialogEquipmentPurchase.hide();
					mDialogAttributeUpgrade.hide();
					mDialogNotEnough.hide();
					mDialogFart.hide();
					//
					//
					mDialogTitle.setPortfolioVisible(true);
					mDialogTitle.setShopButtonVisible(false);
					mDialogTitle.setTitle(activity, "SHOP");
					mDialogTitle.show(realTime);
					mDialogShop.show(realTime);
				}
				break;
			//
			//
			case PHASE_NOT_ENOUGH:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogNotEnough.show(realTime);
				}
				break;
			//
			//
			case PHASE_EQUIPMENT_PURCHASE:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogEquipmentPurchase.show(realTime);
				}
				break;
			//
			//
			case PHASE_ATTRIBUTE_UPGRADE:
				//
				//
				if(phaseChanged) {
					//
					//
					mDialogAttributeUpgrade.show(realTime);
				}
				break;
			//
			//
			case PHASE_TUTORIAL:
				//
				//
				{
					//
					//
					if(phaseChanged) {
						//
						//
						mDialogHome.hide(realTime);
						mDialogPortfolio.hide(realTime);
						mDialogTitle.hide(realTime);
						mDialogTutorial.hide();
						// In the tutorial the trick button stays hidden before step 30.
						mDialogHud.setTrickButtonVisible(mTutorialStep >= 30);
						mDialogHud.show(realTime, true);
					}
					// The HUD resumes only after the vehicle has reported running.
					if(mGameRunning && mDialogHud.isPaused()) {
						//
						//
						mDialogHud.resume();
					}
				}	
				break;
			//
			//
			case PHASE_GAME:
				//
				//
				{
					//
					//
					if(phaseChanged) {
						//
						//
						mGlobals.logPhaseChanged(PHASE_NAME_GAME);
						mDialogHome.hide(realTime);
						mDialogPortfolio.hide(realTime);
						mDialogTitle.hide(realTime);
						mDialogSummary.hide();
						mDialogLevelCompleted.hide();
						mDialogLocationUnlocked.hide();
						mDialogTutorial.hide();
						mDialogHud.setTrickButtonVisible(true);
						// A real match always shows the trick button.
						mDialogHud.show(realTime, true);
					}
					if(mGameRunning && mDialogHud.isPaused()) {
						//
						//
						mDialogHud.resume();
					}
				}	
				break;
			//
			//
			case PHASE_TUTORIAL_ENDED:
				//
				//
				{
					//
					//
					if(phaseChanged) {
						//
						//
						mDialogHud.hide(realTime);
					}
					// The tutorial-ended dialog shows the current step 500 ms into the phase.
					if(mDialogTutorial.isHidden() && getPhaseTime() >= 500L) {
						//
						//
						mDialogTutorial.show(activity, getTutorialStep(), realTime);
					}
				}
				break;	
			//
			//
			case PHASE_PAUSED:
				//
				//
				{
					//
					//
					if(phaseChanged) {
						//
						//
						mDialogHome.pause();
						// Background dialogs are paused. A user pause shows the pause dialog with
						// the current time, a phone pause shows it without one, and a tutorial
						// pause shows the tutorial dialog.
						mDialogTitle.pause();
						mDialogHud.pause();
						switch(getPauseReason()) {
						case PAUSE_USER_DRIVEN:
							mDialogPause.show(realTime);
							break;
						case PAUSE_PHONE_DRIVEN:
							mDialogPause.show();
							break;
						case PAUSE_TUTORIAL:
							mDialogTutorial.show(realTime);
							break;
						}
					}
				}
				break;
			//
			//
			case PHASE_EXIT:
				//
				//
				{
					//
					//
					if(phaseChanged) {
						//
						//
						mDialogHome.pause();
						// The exit dialog opens over a paused home screen.
						mDialogExit.show(realTime);
					}
				}
				break;
			//
			//
			case PHASE_CREDITS:
				//
				//
				{
					//
					//
					if(phaseChanged) {
						//
						//
						mDialogSettings.hide();
						mDialogTitle.setShopButtonVisible(false);
						mDialogTitle.setPortfolioVisible(false);
						mDialogTitle.setTitle(activity, "CREDITS");
						mDialogTitle.show(realTime);
						// Credits restart from the top each time they open.
						mDialogCredits.reset(activity, realTime);
						mDialogCredits.show(realTime);
					}
				}
				break;
			}
			//
			//
			switch(mPhase) {
			//
			//
			case PHASE_GAME:
				//
				//
				evaluateAchievements(activity, mBoaris.getLifetimeStatistics(UlContext.GRAPHICS));
				break;
			//
			//
			case PHASE_HOME:
				//
				//
				if(phaseChanged) {
					//
					//
					evaluateAchievements(activity);
					// In a match, achievements are checked every frame against the graphics-side
					// lifetime statistics. On entering home the full evaluation, which also
					// reports incremental progress, runs once and then all dialogs are refreshed.
					refresh();
				}
				break;
			}
			//
			//
			boolean tutorialChanged = applyTutorialStep();
			// The tutorial is driven only while it runs or in PHASE_TUTORIAL_ENDED.
			// tutorialChanged is true on the frame a new step becomes current.
			int tutorialStep = getTutorialStep();
			if(isTutorialRunning() || isTutorialEnded()) {
				//
				//
				if(tutorialStep == mFirstTutorialStep) {
					//
					//
					if(mDialogHud.isShown() && mDialogTutorial.isHidden()) {
						//
						//
						mDialogTutorial.show(activity, tutorialStep, realTime);
						// The first step waits until the HUD is up and no tutorial dialog is open,
						// then shows its text, pauses and zooms.
						pause(PAUSE_TUTORIAL);
						tutorialSetZoom();
					}
				}
				else {
					//
					//
					switch(tutorialStep) {
					//
					//
					case 15:
						//
						//
						if(tutorialChanged) {
							//
							//
							mDialogTutorial.hide();
							// On entering step 15 play resumes. Then each frame looks for a
							// visible heart balloon within 3.0 of Boaris. nextTutorialStep ignores
							// repeat calls while a change is pending, so several close balloons
							// advance only one step.
							resume();
						}
						else {
							//
							// Stops when a heart balloon gets close
							for(Balloon balloon : mBalloons) {
								//
								//
								if(balloon.isVisible() && balloon.getType() == Balloon.BALLOON_TYPE_HEART && mBoaris.checkDistance(UlContext.GRAPHICS, balloon, 3.0f)) {
									//
									//
									nextTutorialStep();
									pause(PAUSE_TUTORIAL);
								}
							}
						}
						break;
							
					//
					//
					case 22:
						//
						//
						if(tutorialChanged) {
							//
							//
							mDialogTutorial.hide();
							// Step 22 does the same for visible bomb balloons.
							resume();
						}
						else {
							//
							// Stops when a gold balloon gets close
							for(Balloon balloon : mBalloons) {
								//
								//
								if(balloon.isVisible() && balloon.getType() == Balloon.BALLOON_TYPE_BOMB && mBoaris.checkDistance(UlContext.GRAPHICS, balloon, 3.0f)) {
									//
									//
									nextTutorialStep();
									pause(PAUSE_TUTORIAL);
								}
							}
						}
						break;
					//
					//
					case 30:
						if(tutorialChanged) {
							//
							//
							mDialogHud.setTrickButtonVisible(true);
							// Step 30 reveals the trick button before showing its text.
							mDialogTutorial.show(activity, tutorialStep, realTime);
							pause(PAUSE_TUTORIAL);
						}
						break;
					//
					//
					case 32:
						if(tutorialChanged) {
							//
							//
							mDialogTutorial.hide();
							// Step 32 closes the dialog and resumes play.
							resume();
						}
						break;
					//
					//
					default:
						if(tutorialChanged) {
							//
							//
							mDialogTutorial.show(activity, tutorialStep, realTime);
							// Every other step shows its own text and pauses the game.
							pause(PAUSE_TUTORIAL);
						}
					}
					// The camera zoom follows each new step.
					if(tutorialChanged) {
						//
						//
						tutorialSetZoom();
					}
				}
			}
			//
			//
			Dialog.updateAll(mDialogs, activity, resourceXs, realTime);
			// Dialogs update first, then pending refreshes and rewards are applied, so a
			// callback's refresh shows up by the end of this frame.
			refreshIfNeeded(activity, resourceXs);
			rewardIfNeeded(activity);
			//
			//
			mDialogPerf.update(mSolver);
		}
	}
	
	@Override
	public void onRender(UlActivity activity) {
		// Each phase picks its own path. Depth test and face culling are switched off, and the
		// state saved here is restored at the end.
		super.onRender(activity);
		//
		//
		{
			//
			//
			UlRenderer renderer = activity.getRenderer();
			UlResourceX[] resourceXs = getResourceXs();
			UlRect viewport = activity.getViewport();
			// All dialogs are made visible each frame; the tutorial pause path hides three of them
			// again after painting them itself.
			Dialog.setVisibleAll(mDialogs);
			renderer.saveRenderState(mRenderState);
			renderer.setDepthTestMode(-1);
			renderer.setCullfaceMode(-1);
			renderer.setChannelMask(15);
			switch(getPhase()) {
			//
			//
			case PHASE_HOME:
			case PHASE_EXIT:
				//
				//
				renderer.setRenderTarget(null);
				// Home and exit draw the location straight to the screen.
				renderer.setCamera(mCamera.get());
				renderer.clear();
				mLocation.render(activity, resourceXs);
				break;
			//
			//
			case PHASE_TUTORIAL:
			case PHASE_GAME:
			case PHASE_LEVEL_COMPLETED:
			case PHASE_LOCATION_UNLOCKED:
			case PHASE_SUMMARY:
			case PHASE_TUTORIAL_ENDED:
			case PHASE_RESUME:
				//
				//
				renderer.setRenderTarget(null);
				renderer.setCamera(mCamera.get());
				renderer.clear();
				mLocation.render(activity, resourceXs);
				// Match phases add the storm on top of the location.
				mStorm.render(activity, resourceXs);
				break;
			//
			//
			case PHASE_MAP:
				//
				//
				renderer.setChannelMask(7);
				renderer.setRenderTarget(mSurfaceFull);
				renderer.setCamera(mCamera.get());
				renderer.clear();
				mLocation.render(activity, resourceXs);
				break;
			//
			//
			case PHASE_SETTINGS:
			case PHASE_CREDITS:
			case PHASE_ACHIEVEMENTS:
			case PHASE_COLLECTABLES:
			case PHASE_SHOP:
				//
				//
				renderer.setRenderTarget(null);
				renderer.setCamera(mCamera.get());
				renderer.clear();
				mLocation.render(activity, resourceXs);
				break;
			//
			//
			case PHASE_EQUIPMENT:
			case PHASE_POWERUPS:
			case PHASE_VEHICLES:
			case PHASE_FART:
			case PHASE_NOT_ENOUGH:
			case PHASE_EQUIPMENT_PURCHASE:
			case PHASE_ATTRIBUTE_UPGRADE:
				//
				//
				mShowcaseCamera.setOrtho(activity.getViewport().getAspectRatio() * 2, 2, 0, 1);
				// The showcase camera is orthographic, 2 × aspect wide and 2 high, shifted right
				// by 0.4 × aspect. At an aspect of 1.78 the view is 3.56 wide and shifted by about
				// 0.71. The vehicle goes into surface_full over a transparent clear.
				mShowcaseCameraTransform.setTranslate(activity.getViewport().getAspectRatio() * 0.4f, 0, 0);
				mShowcaseCamera.setTransform(mShowcaseCameraTransform);
				renderer.setRenderTarget(null);
				renderer.setCamera(mCamera.get());
				renderer.clear();
				mLocation.render(activity, resourceXs);
				renderer.setRenderTarget(mSurfaceFull);
				renderer.setCamera(mShowcaseCamera);
				renderer.clear(0, 0, 0, 0);
				mVehicle.render(activity, resourceXs);
				break;
			//
			//
			case PHASE_LOCATION_LOAD:
				//
				//
				if(mLocation.getResourceX().isLoadComplete()) {
					//
					//
					renderer.setRenderTarget(null);
					renderer.setCamera(mCamera.get());
					renderer.clear();
					mLocation.render(activity, resourceXs);
				}
				break;
			//
			//
			case PHASE_EQUIPMENT_LOAD:
				//
				//
				renderer.setRenderTarget(null);
				renderer.setCamera(mCamera.get());
				renderer.clear();
				mLocation.render(activity, resourceXs);
				// The location is drawn only after its resources have loaded. The vehicle is drawn
				// only in the equipment-change steps where it exists.
				switch(mEquipmentChangeStep) {
				//
				//
				case EQUIPMENT_CHANGE_STEP_ZERO:
				case EQUIPMENT_CHANGE_STEP_HIDING:
				case EQUIPMENT_CHANGE_STEP_SHOWING:
				case EQUIPMENT_CHANGE_STEP_COMPLETED:
					//
					//
					mShowcaseCamera.setOrtho(activity.getViewport().getAspectRatio() * 2, 2, 0, 1);
					mShowcaseCameraTransform.setTranslate(activity.getViewport().getAspectRatio() * 0.4f, 0, 0);
					mShowcaseCamera.setTransform(mShowcaseCameraTransform);
					renderer.setRenderTarget(mSurfaceFull);
					renderer.setCamera(mShowcaseCamera);
					renderer.clear(0, 0, 0, 0);
					mVehicle.render(activity, resourceXs);
					break;
				}
				break;
			//
			//
			case PHASE_PAUSED:
				//
				//
				{
					//
					//
					switch(getPauseReason()) {
					//
					//
					case PAUSE_TUTORIAL:
						//
						// Desaturated scene with the highlighted layers in full color
						mRenderQuadTransform.setScale(viewport.getWidth(), viewport.getHeight(), 1.0f);
						mRenderQuad.setTransform(mRenderQuadTransform);
						renderer.setChannelMask(7);
						renderer.setRenderTarget(mSurfaceFull);
						renderer.setCamera(mCamera.get());
						renderer.clear();
						//
						//
						switch(getTutorialStep()) {
						//
						//
						case 1:
						case 2:
						case 3:
							//
							//
							mLocation.render(0, activity, resourceXs);
							mLocation.render(1, activity, resourceXs);
							// Steps 1 to 3 draw layers 0 and 1 with saturation 0 and layer 2 with
							// saturation 1. Layer 3 follows without resetting the value, so it is
							// drawn at full saturation too.
							mRenderQuad.getMaterial().setVector3Value("Saturation", 0, 0, 0);
							renderer.setRenderTarget(null);
							renderer.setViewport(viewport);
							renderer.drawQuad(mRenderQuad);
							renderer.setChannelMask(15);
							renderer.setRenderTarget(mSurfaceFull);
							renderer.setCamera(mCamera.get());
							renderer.clear(0, 0, 0, 0);
							mLocation.render(2, activity, resourceXs);
							mRenderQuad.getMaterial().setVector3Value("Saturation", 1, 1, 1);
							renderer.setRenderTarget(null);
							renderer.setViewport(viewport);
							renderer.drawQuad(mRenderQuad);
							renderer.setChannelMask(15);
							renderer.setRenderTarget(mSurfaceFull);
							renderer.setCamera(mCamera.get());
							renderer.clear(0, 0, 0, 0);
							mLocation.render(3, activity, resourceXs);
							renderer.setRenderTarget(null);
							renderer.setViewport(viewport);
							renderer.drawQuad(mRenderQuad);
							break;
						//
						//
						case 18:
							//
							//
							{
								//
								//
								Item.maskAll(mNpcs, false);
								// Step 18 runs three passes over the layers with different masked
								// flags: every balloon but hearts with saturation 0, then only
								// hearts with saturation 1, then NPCs and effects with saturation
								// 0. Every item is left masked at the end.
								Item.maskAll(mSpecialEffects, false);
								for(Balloon balloon : mBalloons) {
									//
									//
									balloon.setMasked(balloon.getType() != Balloon.BALLOON_TYPE_HEART);
								}
								mLocation.render(0, activity, resourceXs);
								mLocation.render(1, activity, resourceXs);
								mLocation.render(2, activity, resourceXs);
								mLocation.render(3, activity, resourceXs);
								mRenderQuad.getMaterial().setVector3Value("Saturation", 0, 0, 0);
								renderer.setRenderTarget(null);
								renderer.setViewport(viewport);
								renderer.drawQuad(mRenderQuad);
								renderer.setChannelMask(15);
								renderer.setRenderTarget(mSurfaceFull);
								renderer.setCamera(mCamera.get());
								renderer.clear(0, 0, 0, 0);
								// Only heart balloons keep the masked flag for the full-saturation
								// pass over layer 3.
								for(Balloon balloon : mBalloons) {
									//
									//
									balloon.setMasked(balloon.getType() == Balloon.BALLOON_TYPE_HEART);
								}
								mLocation.render(3, activity, resourceXs);
								mRenderQuad.getMaterial().setVector3Value("Saturation", 1, 1, 1);
								renderer.setRenderTarget(null);
								renderer.setViewport(viewport);
								renderer.drawQuad(mRenderQuad);
								renderer.setChannelMask(15);
								renderer.setRenderTarget(mSurfaceFull);
								renderer.setCamera(mCamera.get());
								renderer.clear(0, 0, 0, 0);
								// The last pass clears the balloon flags and sets those of NPCs
								// and effects.
								Item.maskAll(mBalloons, false);
								Item.maskAll(mNpcs, true);
								Item.maskAll(mSpecialEffects, true);
								mLocation.render(3, activity, resourceXs);
								mRenderQuad.getMaterial().setVector3Value("Saturation", 0, 0, 0);
								renderer.setRenderTarget(null);
								renderer.setViewport(viewport);
								renderer.drawQuad(mRenderQuad);
								Item.maskAll(mBalloons, true);
								Item.maskAll(mNpcs, true);
								Item.maskAll(mSpecialEffects, true);
							}
							break;
						//
						//
						case 24:
							//
							//
							{
								//
								//
								Item.maskAll(mNpcs, false);
								Item.maskAll(mSpecialEffects, false);
								for(Balloon balloon : mBalloons) {
									//
									//
									balloon.setMasked(balloon.getType() != Balloon.BALLOON_TYPE_BOMB);
								}
								mLocation.render(0, activity, resourceXs);
								mLocation.render(1, activity, resourceXs);
								mLocation.render(2, activity, resourceXs);
								mLocation.render(3, activity, resourceXs);
								mRenderQuad.getMaterial().setVector3Value("Saturation", 0, 0, 0);
								renderer.setRenderTarget(null);
								renderer.setViewport(viewport);
								renderer.drawQuad(mRenderQuad);
								renderer.setChannelMask(15);
								renderer.setRenderTarget(mSurfaceFull);
								renderer.setCamera(mCamera.get());
								renderer.clear(0, 0, 0, 0);
								for(Balloon balloon : mBalloons) {
									//
									//
									balloon.setMasked(balloon.getType() == Balloon.BALLOON_TYPE_BOMB);
								}
								mLocation.render(3, activity, resourceXs);
								mRenderQuad.getMaterial().setVector3Value("Saturation", 1, 1, 1);
								renderer.setRenderTarget(null);
								renderer.setViewport(viewport);
								renderer.drawQuad(mRenderQuad);
								renderer.setChannelMask(15);
								renderer.setRenderTarget(mSurfaceFull);
								renderer.setCamera(mCamera.get());
								renderer.clear(0, 0, 0, 0);
								Item.maskAll(mBalloons, false);
								Item.maskAll(mNpcs, true);
								Item.maskAll(mSpecialEffects, true);
								mLocation.render(3, activity, resourceXs);
								mRenderQuad.getMaterial().setVector3Value("Saturation", 0, 0, 0);
								renderer.setRenderTarget(null);
								renderer.setViewport(viewport);
								renderer.drawQuad(mRenderQuad);
								Item.maskAll(mBalloons, true);
								Item.maskAll(mNpcs, true);
								Item.maskAll(mSpecialEffects, true);
							}
							break;
						//
						//
						default:
							//
							//
							mLocation.render(0, activity, resourceXs);
							mLocation.render(1, activity, resourceXs);
							mLocation.render(2, activity, resourceXs);
							mLocation.render(3, activity, resourceXs);
							mRenderQuad.getMaterial().setVector3Value("Saturation", 0, 0, 0);
							renderer.setRenderTarget(null);
							renderer.setViewport(viewport);
							renderer.drawQuad(mRenderQuad);
							break;
						}
						// In any tutorial pause the home, title and HUD dialogs are painted into
						// surface_full and blitted with saturation 0, then made invisible. This
						// keeps the normal dialog pass from drawing them over the grey copy.
						renderer.setChannelMask(15);
						renderer.setRenderTarget(mSurfaceFull);
						renderer.setViewport(activity.getViewport());
						renderer.clear(0, 0, 0, 0);
						mDialogHome.setVisible(true);
						mDialogTitle.setVisible(true);
						mDialogHud.setVisible(true);
						mDialogHome.getRootControl().paint(activity);
						mDialogTitle.getRootControl().paint(activity);
						mDialogHud.getRootControl().paint(activity);
						mRenderQuad.getMaterial().setVector3Value("Saturation", 0, 0, 0);
						renderer.setRenderTarget(null);
						renderer.setViewport(viewport);
						renderer.drawQuad(mRenderQuad);
						mDialogHome.setVisible(false);
						mDialogTitle.setVisible(false);
						mDialogHud.setVisible(false);
						break;
					//
					//
					default:
						//
						//
						renderer.setChannelMask(7);
						renderer.setRenderTarget(mSurfaceFull);
						renderer.setCamera(mCamera.get());
						renderer.clear();
						mLocation.render(activity, resourceXs);
						mStorm.render(activity, resourceXs);
						renderer.setViewport(activity.getViewport());
						mDialogHome.getRootControl().paint(activity);
						mDialogTitle.getRootControl().paint(activity);
						mDialogHud.getRootControl().paint(activity);
						break;
					}
				}
				break;
			}
			renderer.restoreRenderState(mRenderState);
		}
	}
	
	@Override
	public void onRenderResume(UlActivity activity) {
		// A new time-in-game interval starts. The solvers resume only when no pause is active or
		// pending; a paused game waits for the player.
		super.onRenderResume(activity);
		//
		//
		mStartTime = SystemClock.uptimeMillis();
		if(!isPaused() && !isPausing()) {
			//
			//
			mSolver.resume();
			mShowcaseSolver.resume();
		}
	}
	@Override
	public void onRenderPause(UlActivity activity) {
		super.onRenderPause(activity);
		//
		//
		pause(PAUSE_PHONE_DRIVEN);
		// Before the solvers stop, the play time of this interval is added to the lifetime
		// statistics and everything is saved.
		mGlobals.getCloudMirror().getLifetimeStatistics().addTimeInGame(SystemClock.uptimeMillis() - mStartTime);
		mGlobals.save(activity);
		mSolver.pause();
		mShowcaseSolver.pause();
		mPlayer.pause(TRACK_WIND);
		// The wind track is paused before the player is suspended.
		mPlayer.suspend();
	}

	@Override
	public boolean onKeyDown(UlActivity activity, int keyCode, KeyEvent event) {
		// Back is always consumed and handled by back.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//
			// 
			back(activity);
			return true;
		}
		return super.onKeyDown(activity, keyCode, event);
	}
	
	@Override
	public void onLocaleChanged(UlActivity activity) {
		// Stores the new locale in local settings and refreshes the dialogs.
		mGlobals.getLocalSettings().setLocale(activity.getLocale());
		refresh();
	}
	
	@Override
	public void onSignInSucceeded(UlActivity activity) {
		// Sign-in, sign-out and failure all re-send achievement state and refresh the dialogs.
		refreshAchievements(activity);
		refresh();
	}
	
	@Override
	public void onSignInFailed(UlActivity activity) {
		refreshAchievements(activity);
		refresh();
	}
	
	@Override
	public void onSignOut(UlActivity activity) {
		refreshAchievements(activity);
		refresh();
	}
	
	@Override
	public void onSnapshotSaveFailed(UlActivity activity, UlSnapshot snapshot) {
		// A save that fails or succeeds both finish a pending sign-out.
		signOutIfNeeded(activity);
	}
	
	@Override
	public void onSnapshotSaveSucceeded(UlActivity activity, UlSnapshot snapshot) {
		signOutIfNeeded(activity);
	}
	
	@Override
	public void onSkuDetails(UlActivity activity, List<SkuDetails> skuDetails) {
		// New product details trigger a refresh.
		refresh();
	}

	@Override
	public void onConsumeFinished(UlActivity activity, Purchase purchase) {
		// Scans the product list from index 0 until getInAppProduct returns null. A matching sku
		// adds its coins to the mirror and to the lifetime coins earned, and unlocks its power-up
		// or vehicle when the id is positive.
		for(int i = 0; true; ++i) {
			//
			//
			InAppProduct inAppProduct = Globals.getInAppProduct(i);
			if(inAppProduct != null && inAppProduct.getSku().equals(purchase.getSku())) {
				//
				//
				mGlobals.getCloudMirror().addCoins(inAppProduct.getCoins());
				mGlobals.getCloudMirror().getLifetimeStatistics().addCoinsEarned(inAppProduct.getCoins());
				if(inAppProduct.getPowerUpId() > 0) {
					//
					//
					mGlobals.getCloudMirror().unlockPowerUp(inAppProduct.getPowerUpId());
				}
				if(inAppProduct.getVehicleId() > 0) {
					//
					//
					mGlobals.getCloudMirror().unlockVehicle(inAppProduct.getVehicleId());
				}
				evaluateAchievements(activity);
				refresh();
			}
			if(inAppProduct == null) {
				//
				//
				break;
			}
		}
	}
	
	@Override
	public void onPurchasesUpdated(UlActivity activity, List<Purchase> purchases) {
		// Consumable purchases are consumed; the grant happens in onConsumeFinished.
		for(Purchase purchase : purchases) {
			//
			//
			if(InAppProduct.isConsumable(purchase.getSku())) {
				//
				//
				activity.getBillingManager().consumeAsync(purchase);
			}
		}
	}
	
	@Override
	public void onRewardedVideoAdClosed(UlActivity activity, RewardItem reward) {
		// Only a non-null reward schedules the grant, which the next frame applies.
		if(reward != null) {
			//
			//
			reward();
		}
	}
	
	@Override
	public void onAction(UlActivity activity, Dialog sender, int action) {
		//
		//
		if(sender == mDialogHome) {
		// Home: 1 starts the tutorial or a match (start picks), 2 map, 3 equipment, 4
		// achievements, 5 settings. The step fields are prepared even when the tutorial is already
		// completed.
		switch(action) {
		//
		//
		case 1:
			//
			//
			initTutorial();
			start();
			break;
		//
		//
		case 2:
			//
			//
			setPhase(PHASE_MAP);
			break;
		//
		//
		case 3:
			//
			//
			setPhase(PHASE_EQUIPMENT);
			break;
		//
		//
		case 4:
			//
			//
			setPhase(PHASE_ACHIEVEMENTS);
			break;
		//
		//
		case 5:
			//
			//
			setPhase(PHASE_SETTINGS);
			break;
		}}
		if(sender == mDialogHud) {
		// HUD: 1 pauses, 10 lifts, 11 glides, 12 triggers the fart trick.
		switch(action) {
		//
		//
		case 1:
			//
			//
			pause(PAUSE_USER_DRIVEN);
			break;
		//
		//
		case 10:
			//
			//
			mBoaris.lift();
			break;
		//
		//
		case 11:
			//
			//
			mBoaris.glide();
			break;
		//
		//
		case 12:
			//
			//
			mBoaris.fart();
			break;
		}}
		if(sender == mDialogSummary) {
		switch(action) {
		//
		//
		case 1:
			//
			//
			setPhase(PHASE_HOME);
			break;
		//
		//
		case 2:
			//
			//
			start();
			break;
		//
		//
		case 4:
			//
			//
			playRewardedVideoAd(activity, 2);
			// Summary 4 plays a rewarded ad of type 2, which doubles the match coins.
			break;
		//
		//
		case 5:
			//
			//
			setPhase(PHASE_EQUIPMENT);
			break;
		}}
		if(sender == mDialogAchievements) {
		//
		//
		switch(action) {
		//
		//
		case 1:
			//
			//
			back(activity);
			break;
		}}
		if(sender == mDialogPortfolio) {
		//
		//
		switch(action) {
		//
		//
		case 1:
			//
			//
			setCallingPhase(getPhase());
			// The portfolio's shop button remembers the current screen, so back from the shop
			// returns there.
			setPhase(PHASE_SHOP);
			break;
		}}
		if(sender == mDialogTitle) {
		//
		//
		switch(action) {
		//
		//
		case 1:
			//
			//
			back(activity);
			break;
		//
		//
		case 2:
			//
			//
			setCallingPhase(getPhase());
			// The title bar's shop button works the same way as the portfolio's.
			setPhase(PHASE_SHOP);
			break;
		}}
		if(sender == mDialogUpgrade) {
		//
		//
		switch(action) {
		//
		//
		case 1:
			//
			//
			setPhase(PHASE_POWERUPS);
			break;
		//
		//
		case 2:
			//
			//
			setPhase(PHASE_VEHICLES);
			break;
		//
		//
		case 3:
			//
			//
			setPhase(PHASE_FART);
			break;
		}}
		if(sender == mDialogEquipmentPurchase) {
			//
			//
			switch(action) {
			//
			//
			case 2:
				//
				//
				mGlobals.buyEquipment(activity, mDialogEquipmentPurchase.getEquipmentType(), mDialogEquipmentPurchase.getEquipmentId(), true);
				// After buying, the save is done before the change starts. beginEquipmentChange
				// returns to the calling phase set when the buy button was pressed.
				mGlobals.save(activity);
				beginEquipmentChange();
				refresh();
				break;
			//
			//
			case 1:
				//
				//
				back(activity);
				break;
			}
		}
		if(sender == mDialogAttributeUpgrade) {
			//
			//
			switch(action) {
			//
			//
			case 1:
				//
				//
				back(activity);
				break;
			//
			//
			case 2:
				//
				//
				mGlobals.upgradeAttribute(activity, mDialogAttributeUpgrade.getAttibute());
				// After the upgrade and save, back returns to the calling phase.
				mGlobals.save(activity);
				refresh();
				back(activity);
				break;
			}
		}
		if(sender == mDialogShop) {
			//
			//
			switch(action) {
			//
			//	
			case 2:
				//
				//
				playRewardedVideoAd(activity, 1);
				// Shop 2 plays a rewarded ad of type 1, worth 250 coins.
				break;
			}
		}
		if(sender == mDialogNotEnough) {
			//
			//
			switch(action) {
			//
			//
			case 2:
				//
				//
				setPhase(PHASE_SHOP);
				break;
			//
			//
			case 1:
				//
				//
				back(activity);
				break;
			}
		}
		if(sender == mDialogSettings) {
			//
			//
			Settings localSettings = mGlobals.getLocalSettings();
			// Settings: 2 cycles the locale, 5 toggles music, 4 toggles sound effects, 7 opens
			// credits, and 6 toggles vibration. 3 signs in after saving, or when signed in saves
			// and signs out once the save reports back. Every action ends in a refresh.
			switch(action) {
			//
			//
			case 2:
				//
				//
				activity.setLocale(localSettings.setNextLocale());
				break;
			//
			//
			case 5:
				//
				//
				localSettings.setMusicEnabled(!localSettings.isMusicEnabled());
				// The music flag changes only track 0's mute.
				setMusicEnabled(localSettings.isMusicEnabled());
				break;
			//
			//
			case 4:
				//
				//
				localSettings.setSfxEnabled(!localSettings.isSfxEnabled());
				// The sound effects flag changes the mute of every track from TRACK_WIND on.
				setSfxEnabled(localSettings.isSfxEnabled());
				break;
			//
			//
			case 7:
				//
				//
				setPhase(PHASE_CREDITS);
				break;
			//
			//
			case 3:
				//
				//
				if(activity.getAccount().isSignedIn()) {
					//
					//
					saveAndWaitForSignOut(activity);
				}
				else {
					//
					//
					saveAndSignIn(activity);
				}
				break;
			//
			//
			case 6:
			    //
			    //
			    localSettings.setVibrationEnabled(!localSettings.isVibrationEnabled());
			    break;
			}
			refresh();
		}
		if(sender == mDialogMap) {
			//
			//
			switch(action) {
			//
			//
			case 1:
				//
				//
				if(mLocation.getId() != mDialogMap.getLocationId() && mGlobals.getCloudMirror().isLocationUnlocked(mDialogMap.getLocationId())) {
					//
					//
					mGlobals.getCloudMirror().setLocationId(mDialogMap.getLocationId());
					// The location is changed only when the chosen one differs and is unlocked. It
					// is saved first, and the load returns home.
					mGlobals.save(activity);
					setCallingPhase(PHASE_HOME);
					beginLocationChange();
				}
				else {
					//
					//
					setPhase(PHASE_HOME);
				}
				break;
				//
				//
			case 2:
				//
				//
				setPhase(PHASE_HOME);	
				break;
			}
			
		}
		if(sender == mDialogTutorial) {
			//
			//
			switch(action) {
			//
			//
			case 1:
				//
				//
				nextTutorialStep();
				//
				//
				switch(getTutorialStep()) {
				//
				//
				case 14:	
				case 21:
					//
					//
					mDialogHud.getRootControl().touchInherit(activity, mDialogTutorial.getRootControl());
					// getTutorialStep still reports the step being confirmed, because
					// nextTutorialStep only schedules the change. Confirming steps 14 and 21
					// passes the touch on to the HUD and lifts; step 31 passes it to the trick
					// button and farts.
					mBoaris.lift();
					break;
				//
				//
				case 31:
					//
					//
					mDialogHud.getTrickButton().touchInherit(activity, mDialogTutorial.getTrickButton());
					mBoaris.fart();
					break;
				}
				break;
				//
				//
			case 2:
				//
				//
				home();
				// Tutorial 2 goes home; 3 restarts the tutorial from the saved step.
				break;
				//
				//
			case 3:
				//
				//
				initTutorial();
				start();
				break;
			}
		}
		if(sender == mDialogPause) {
			//
			//
			switch(action) {
			//
			//
			case 1:
				//
				//
				resume();
				// Pause 1 resumes through PHASE_RESUME; 2 goes home.
				break;
			//
			//
			case 2:
				//
				//
				home();
				break;
			}
		}
		if(sender == mDialogExit) {
			//
			//
			switch(action) {
			//
			//
			case 1:
				//
				//
				activity.finish();
				// Exit 1 closes the activity; 2 goes back home.
				break;
			//
			//
			case 2:
				//
				//
				home();
				break;
			}
		}
		if(sender == mDialogDebug) {
			//
			//
			switch(action) {
			//
			//
			case 1:
				//
				//
				mDialogSummary.hide(SystemClock.uptimeMillis());
				break;
			}
		}
	}

	@Override
	public void onAction(UlActivity activity, Dialog sender, int action, Object data) {
		//
		//
		if(sender == mDialogShop) {
			//
			//
			switch(action) {
			//
			//
			case 1:
				//
				//
				{
					//
					//
					InAppProduct inAppProduct = (InAppProduct) data;
					// A shop purchase starts only for a product whose store details have arrived.
					if(inAppProduct != null && inAppProduct.hasDetails()) {
						//
						//
						activity.getBillingManager().initiatePurchaseFlow(inAppProduct.getDetails().getSku(), inAppProduct.getDetails().getType());
					}
				}
				break;
			}
		}
		if(sender == mDialogAchievements) {
			//
			//
			switch(action) {
			//
			//
			case 2:
				//
				//
				{
					//
					//
					Achievement achievement = (Achievement) data;
					// Claims the achievement's reward, saves and refreshes.
					mGlobals.rewardAchievement(achievement.getId());
					mGlobals.save(activity);
					refresh();
				}
				break;
			}
		}
		if(sender == mDialogPowerUp ||  sender == mDialogVehicle) {
			//
			//
			EquipmentDialog equipmentDialog = (EquipmentDialog) sender;
			// Action 4 selects an owned item, saves it and swaps the showcase. Action 3 opens the
			// purchase dialog if the item is buyable, otherwise the not-enough dialog with the
			// shortfall.
			Equipment equipment = (Equipment) data;
			switch(action) {
			//
			//
			case 4:
				//
				//
				mGlobals.getCloudMirror().setEquipmentId(equipmentDialog.getEquipmentType(), equipment.getId());
				mGlobals.save(activity);
				setCallingPhase(getPhase());
				beginEquipmentChange();
				break;
			//
			//
			case 3:
				//
				//
				refresh();
				setCallingPhase(getPhase());
				if(mGlobals.isEquipmentBuyable(activity, equipment)) {
					//
					//
					mDialogEquipmentPurchase.setEquipmentType(equipmentDialog.getEquipmentType());
					mDialogEquipmentPurchase.setEquipmentId(equipment.getId());
					setPhase(PHASE_EQUIPMENT_PURCHASE);
				}
				else {
					//
					//
					mDialogNotEnough.setMissingCoins(equipment.getCost() - mGlobals.getCloudMirror().getCoins());
					// The shortfall is cost minus coins held: an item costing 500 with 320 coins
					// held shows 180.
					setPhase(PHASE_NOT_ENOUGH);
				}
				break;
			}
		}
		if(sender == mDialogFart) {
			//
			//
			AttributeDialog attributeDialog = (AttributeDialog) sender;
			// The fart dialog sends the attribute as an Integer; action 1 opens the upgrade dialog
			// or the not-enough dialog in the same way.
			int attribute = (Integer) data;
			switch(action) {
			//
			//
			case 1:
				//
				//
				refresh();
				setCallingPhase(getPhase());
				if(mGlobals.isAttributeUpgradable(activity, attribute)) {
					//
					//
					mDialogAttributeUpgrade.setAttribute(attribute);
					setPhase(PHASE_ATTRIBUTE_UPGRADE);
				}
				else {
					//
					//
					mDialogNotEnough.setMissingCoins(mGlobals.getAttributeUpgradeCost(attribute) - mGlobals.getCloudMirror().getCoins());
					setPhase(PHASE_NOT_ENOUGH);
				}
				break;
			}
		}
		
	}
	
	
	//
	//
	//	P R I V A T E   M E T H O D S	
	//
	//
	private int getLoadingProgress(int percentage) {
		// On the first load the progress also follows a five seconds timer
		return mFirstLoad ? (percentage + UlMath.clamp((int) ((SystemClock.uptimeMillis() - mLoadingTime) * 100 / 5000), 0, 100)) / 2 : percentage;
	}
	
	/**
	 * Starts at TRACK_WIND so the music track keeps its own setting, and continues while setMuted
	 * returns the index it was given.
	 */
	private void setSfxEnabled(boolean enabled) {
		//
		//
		for(int i = TRACK_WIND; mPlayer.setMuted(i, !enabled) == i; ++i) {
			//
			//
		}
	}
	
	private void setMusicEnabled(boolean enabled) {
		//
		//
		mPlayer.setMuted(TRACK_MUSIC, !enabled);
	}

	private int getPhase() {
		return mPhase;
	}

	private int getPreviousPhase() {
		return mPreviousPhase;
	}

	/**
	 * Milliseconds since the last phase change, updated by applyPhase each frame.
	 */
	private long getPhaseTime() {
		return mPhaseTimer.getElapsedTime();
	}

	/**
	 * Accepted only when no change is pending, the phase differs and it is below PHASE_PAUSED. If
	 * two dialogs ask in one frame, the first wins and the second is dropped.
	 */
	private synchronized void setPhase(int phase) {
		if(mPhase == mNextPhase && phase != mPhase && phase < PHASE_PAUSED) {
			//
			//
			mNextPhase = phase;
		}
	}
	
	/**
	 * Read back by the load steps and by back from the shop, purchase, not-enough and upgrade
	 * screens.
	 */
	private synchronized void setCallingPhase(int phase) {
		//
		//
		mCallingPhase = phase;
	}
	
	private synchronized int getCallingPhase() {
		//
		//
		return mCallingPhase;
	}

	/**
	 * Called once at the top of onFrame. A pending request becomes current, the old phase is kept
	 * as previous and the timer restarts; otherwise the timer advances.
	 */
	private synchronized boolean applyPhase() {
		if(mPhase != mNextPhase) {
			mPreviousPhase = mPhase;
			mPhase = mNextPhase;
			mPhaseTimer.reset();
			return true;
		}
		else {
			mPhaseTimer.update();
		}
		return false;
	}
	
	/**
	 * Writes mNextPhase directly, so going home overrides any pending request, including a pause.
	 */
	private synchronized void home() {
		//
		//
		mNextPhase = PHASE_HOME;
	}
	
	/**
	 * A completed tutorial starts a match, otherwise the tutorial phase.
	 */
	private synchronized void start() {
		//
		//
		if(isTutorialCompleted()) {
			//
			//
			setPhase(PHASE_GAME);
		}
		else {
			//
			//
			setPhase(PHASE_TUTORIAL);
		}
	}
	
	/**
	 * Checks the requested phase, so a match counts as started from the moment it is requested.
	 */
	private synchronized boolean isStarted() {
		//
		//
		return mNextPhase == PHASE_GAME || mNextPhase == PHASE_TUTORIAL;
	}
	
	/**
	 * Applies only while a match is started or resuming. The pause at home therefore does nothing.
	 * Before pausing, Boaris's coins and statistics are written back to the cloud mirror.
	 */
	private synchronized void pause(int reason) {
		//
		//
		if(isResuming() || isStarted()) {
			//
			//
			mGlobals.getCloudMirror().setCoins(mBoaris.getCoins());
			// This keeps the mirror current in case the game is left from the pause screen.
			mBoaris.updateLifeTimeStatistics(mGlobals.getCloudMirror());
			mNextPhase = PHASE_PAUSED;
			mPauseReason = reason;
			refresh();
		}
	}
	
	private synchronized boolean isPaused() {
		//
		//
		return mPhase == PHASE_PAUSED;
	}
	
	private synchronized boolean isPausing() {
		//
		//
		return mNextPhase == PHASE_PAUSED;
	}
	
	/**
	 * Reports a reason only while the current phase is PHASE_PAUSED.
	 */
	private synchronized int getPauseReason() {
		//
		//
		return isPaused() ? mPauseReason : PAUSE_NO_REASON;
	}
	
	/**
	 * Only a current pause can be resumed; a pause that is still pending is not.
	 */
	private synchronized void resume() {
		//
		//
		if(mPhase == PHASE_PAUSED) {
			//
			//
			mNextPhase = PHASE_RESUME;
		}
	}
	
	private synchronized boolean isResuming() {
		//
		//
		return mPhase == PHASE_RESUME;
	}
	
	/**
	 * In a started match, back pauses the game. Elsewhere each screen closes its dialog and
	 * returns to its parent, its calling phase or exit. Collectables ignore back, and the summary
	 * handles it only once its dialog shows.
	 */
	private synchronized void back(UlActivity activity) {
		//
		//
		int phase = getPhase();
		if(isStarted()) {
			//
			//
			pause(PAUSE_USER_DRIVEN);
		}
		else {
			//
			//
			switch(phase) {
			//
			//
			case PHASE_POWERUPS:
				//
				//
				mDialogPowerUp.back(activity);
				setPhase(PHASE_EQUIPMENT);
				break;
			//
			//
			case PHASE_FART:
				//
				//
				mDialogFart.back(activity);
				setPhase(PHASE_EQUIPMENT);
				break;
			//
			//
			case PHASE_VEHICLES:
				//
				//
				mDialogVehicle.back(activity);
				setPhase(PHASE_EQUIPMENT);
				break;
			//
			//
			case PHASE_COLLECTABLES:
				//
				//
				break;
			//
			//
			case PHASE_ACHIEVEMENTS:
				//
				//
				mDialogAchievements.back(activity);
				setPhase(PHASE_HOME);
				break;
			//
			//
			case PHASE_MAP:
				//
				//
				mDialogMap.back(activity);
				setPhase(PHASE_HOME);
				break;
			//
			//
			case PHASE_EQUIPMENT:
				//
				//
				mDialogUpgrade.back(activity);
				setPhase(PHASE_HOME);
				break;
			//
			//
			case PHASE_CREDITS:
				//
				//
				mDialogCredits.back(activity);
				setPhase(PHASE_SETTINGS);
				break;
			//
			//
			case PHASE_SETTINGS:
				//
				//
				mDialogSettings.back(activity);
				setPhase(PHASE_HOME);
				break;
			//
			//
			case PHASE_SHOP:
				//
				//
				mDialogShop.back(activity);
				setPhase(getCallingPhase());
				break;
			//
			//
			case PHASE_SUMMARY:
				//
				//
				if(mDialogSummary.isShown()) {
					//
					//
					setPhase(PHASE_HOME);
				}
				break;
			//
			//
			case PHASE_EQUIPMENT_PURCHASE:
				//
				//
				mDialogEquipmentPurchase.back(activity);
				setPhase(getCallingPhase());
				break;
			//
			//
			case PHASE_NOT_ENOUGH:
				//
				//
				mDialogNotEnough.back(activity);
				setPhase(getCallingPhase());
				break;
			//
			//
			case PHASE_EXIT:
				//
				//
				setPhase(PHASE_HOME);
				break;
				//
				//
			case PHASE_HOME:
				//
				//
				setPhase(PHASE_EXIT);
				break;
				//
				//
			case PHASE_ATTRIBUTE_UPGRADE:
				//
				//
				mDialogAttributeUpgrade.back(activity);
				setPhase(getCallingPhase());
				break;
			}
		}
	}
	
	/**
	 * Rewinds the step machine and requests the load phase; the caller sets the calling phase to
	 * return to.
	 */
	private synchronized void beginLocationChange() {
		//
		//
		mLocationLoadStep = LOCATION_LOAD_STEP_ZERO;
		setPhase(PHASE_LOCATION_LOAD);
	}
	
	/**
	 * One step per frame: capture the scene into surface_full, show progress, clean up, load,
	 * build, then return to the calling phase. Loading uses one resource per frame, so the
	 * progress bar moves between frames.
	 */
	private void locationChange(UlActivity activity, UlResourceX[] resourceXs) {
		//
		//
		UlRenderer renderer = activity.getRenderer();
		mLocationLoadTimer.update();
		switch(mLocationLoadStep) {
		//
		//
		case LOCATION_LOAD_STEP_ZERO:
		case LOCATION_LOAD_STEP_SAVE_BUFFER:
			{
				//
				//
				renderer.saveRenderState(mRenderState);
				renderer.setDepthTestMode(-1);
				renderer.setCullfaceMode(-1);
				renderer.setChannelMask(7);
				renderer.setRenderTarget(mSurfaceFull);
				renderer.setCamera(mCamera.get());
				renderer.clear();
				mLocation.render(activity, resourceXs);
				// The scene is captured once; the next frame goes on to the pause step.
				mLocationLoadStep = LOCATION_LOAD_STEP_PAUSE;
				mLocationLoadTimer.reset();
				renderer.restoreRenderState(mRenderState);
			}
			break;
		//
		//
		case LOCATION_LOAD_STEP_PAUSE:
			mDialogLocationLoad.setProgress(1, 1.0f);
			mLocationLoadStep = LOCATION_LOAD_STEP_UNLOADING;
			mLocationLoadTimer.reset();
			break;	
			
		//
		//
		case LOCATION_LOAD_STEP_UNLOADING:
			//
			//
			mLocation.cleanup();
			// The old location's resources are released before the new id is loaded.
			mLocationLoadStep = LOCATION_LOAD_STEP_LOADING;
			mLocationLoadTimer.reset();
			mDialogLocationLoad.setProgress(2, 0);
			break;
			
		//
		//
		case LOCATION_LOAD_STEP_LOADING:
			//
			//
			if(mLocation.getId() != mGlobals.getLocationId()) {
				//
				//
				mLocation.load(activity, mGlobals, mGlobals.getLocationId());
				// When the location id differs from the selection, the new location is loaded and
				// its resources initialised. While ids match, each frame loads one more resource
				// until the group completes.
				mLocation.getResourceX().initialize(activity);
				mDialogLocationLoad.setProgress(2, 0);
			}
			else {
				//
				//
				if(!mLocation.getResourceX().isLoadComplete()) {
					//
					//
					mLocation.getResourceX().loadNext(activity);
					mDialogLocationLoad.setProgress(2, mLocation.getResourceX().progress());
				}
				else {
					//
					//
					mDialogLocationLoad.setProgress(2, 1.0f);
					mLocationLoadStep = LOCATION_LOAD_STEP_BUILDING;
					mLocationLoadTimer.reset();
				}	
			}
			break;
		
		//
		//
		case LOCATION_LOAD_STEP_BUILDING:
			//
			//
			mLocation.build(activity, resourceXs);
			// The location is built after loading completes, then the next frame returns to the
			// calling phase.
			mLocationLoadStep = LOCATION_LOAD_STEP_COMPLETED;
			mLocationLoadTimer.reset();
			break;
		
		//
		//
		case LOCATION_LOAD_STEP_COMPLETED:
			//
			//
			mDialogLocationLoad.setProgress(3, 0);
			setPhase(getCallingPhase());
			break;
		}
	}
	
	private synchronized void beginEquipmentChange() {
		//
		//
		mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_ZERO;
		setPhase(PHASE_EQUIPMENT_LOAD);
	}
	
	/**
	 * Used from onPreLoad after a reload interrupted an equipment change. Items that no longer
	 * match the selection are dropped, new ones are created and registered before the load steps,
	 * and the flow returns to the calling phase.
	 */
	private void resumeEquipmentChange(UlActivity activity, UlResourceX[] resourceXs) {
		if(mPowerUp != null && mPowerUp.getId() != mGlobals.getPowerUpId()) {
			//
			//
			removeResourceX(mPowerUp.getResourceX());
			mPowerUp = null;
		}
		if(mVehicle != null && mVehicle.getId() != mGlobals.getVehicleId()) {
			//
			//
			removeResourceX(mVehicle.getResourceX());
			mVehicle = null;
		}
		if(mPowerUp == null) {
			//
			//
			mPowerUp = PowerUp.create(mGlobals.getPowerUpId());
			addResourceX(mPowerUp.getResourceX());
		}
		if(mVehicle == null) {
			//
			//
			mVehicle = Vehicle.create(mGlobals.getVehicleId(), mVehicleEventsListener);
			addResourceX(mVehicle.getResourceX());
		}
		// The tab bar is made fully visible again and the showcase restarts.
		mDialogUpgrade.setAlpha(1.0f);
		mShowcaseSolver.start();
		setPhase(getCallingPhase());
	}
	
	/**
	 * One step per frame: fade the tab bar out, drop items that no longer match, create the new
	 * ones, load one resource per frame, build, fade back in, and return.
	 */
	private void equipmentChange(UlActivity activity, UlResourceX[] resourceXs) {
		//
		//
		mEquipmentLoadTimer.update();
		switch(mEquipmentChangeStep) {
		//
		//
		case EQUIPMENT_CHANGE_STEP_ZERO:
			mDialogUpgrade.setAlpha(1.0f);
			mEquipmentLoadTimer.reset();
			mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_HIDING;
			break;
		//
		//
		case EQUIPMENT_CHANGE_STEP_HIDING:
			{
				//
				//
				float elapsedTime = mEquipmentLoadTimer.getElapsedTime(0.005f);
				// The timer's elapsed time is scaled by 0.005 and the alpha is 1 minus that value,
				// clamped; at a scaled value of 0.25 the bar shows at 0.75. The step ends when the
				// value reaches 1.0.
				mDialogUpgrade.setAlpha(UlMath.clamp(1.0f - elapsedTime, 0.0f, 1.0f));
				if(elapsedTime >= 1.0f) {
					//
					//
					mEquipmentLoadTimer.reset();
					mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_UNLOADING;
				}
			}
			break;
		//
		//
		case EQUIPMENT_CHANGE_STEP_UNLOADING:
			//
			//
			mShowcaseSolver.stop();
			// The showcase stops before the vehicle is removed from it, and the dialog stays
			// hidden until the showing step.
			mDialogUpgrade.setAlpha(0);
			{
				//
				//
				if(mPowerUp != null && mPowerUp.getId() != mGlobals.getPowerUpId()) {
					//
					//
					if(mPowerUp.getResourceX() != null) {
						//
						//
						removeResourceX(mPowerUp.getResourceX());
						// A replaced power-up's resources leave the fragment's list before they
						// are cleaned up.
						mPowerUp.getResourceX().cleanup();
					}
					mPowerUp = null;
				}
				if(mVehicle != null && mVehicle.getId() != mGlobals.getVehicleId()) {
					//
					//
					mVehicle.remove(mShowcaseSolver);
					// A replaced vehicle leaves the showcase solver first, then its resources.
					if(mVehicle.getResourceX() != null) {
						//
						//
						removeResourceX(mVehicle.getResourceX());
						mVehicle.getResourceX().cleanup();
					}
					mVehicle = null;
				}
			}
			mEquipmentLoadTimer.reset();
			mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_CREATE;
			break;
		//
		//
		case EQUIPMENT_CHANGE_STEP_CREATE:
			//
			//
			mDialogUpgrade.setAlpha(0);
			if(mPowerUp == null) {
				//
				//
				mPowerUp = PowerUp.create(mGlobals.getPowerUpId());
				if(mPowerUp.getResourceX() != null) {
					//
					//
					addResourceX(mPowerUp.getResourceX());
					mPowerUp.getResourceX().initialize(activity);
				}
			}
			if(mVehicle == null) {
				//
				//
				mVehicle = Vehicle.create(mGlobals.getVehicleId(), mVehicleEventsListener);
				// The new vehicle joins the showcase solver, and its resources are initialised for
				// the loading step.
				mVehicle.add(mShowcaseSolver);
				if(mVehicle.getResourceX() != null) {
					//
					//
					addResourceX(mVehicle.getResourceX());
					mVehicle.getResourceX().initialize(activity);
				}
			}
			mEquipmentLoadTimer.reset();
			mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_LOADING;
			break;
		//
		//
		case EQUIPMENT_CHANGE_STEP_LOADING:
			//
			//
			if(mPowerUp.getResourceX() != null && !mPowerUp.getResourceX().isLoadComplete()) {
				//
				//
				mPowerUp.getResourceX().loadNext(activity);
			}
			else if(mVehicle.getResourceX() != null && !mVehicle.getResourceX().isLoadComplete()) {
				//
				//
				mVehicle.getResourceX().loadNext(activity);
			}
			else {
				//
				//
				mEquipmentLoadTimer.reset();
				// The power-up loads before the vehicle; the step moves on once both are complete
				// or have no resources.
				mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_BUILDING;
			}
			break;
		//
		//
		case EQUIPMENT_CHANGE_STEP_BUILDING:
			//
			//
			mDialogUpgrade.setAlpha(0);
			// Dialogs take the new ids, the new items are built and the showcase restarts before
			// the fade-in.
			mDialogPowerUp.setEquipmentId(activity, mPowerUp.getId());
			mDialogVehicle.setEquipmentId(activity, mVehicle.getId());
			mDialogVehicle.refresh(activity, resourceXs);
			mVehicle.build(activity, resourceXs);
			mPowerUp.build(activity, resourceXs);
			mShowcaseSolver.start();
			mEquipmentLoadTimer.reset();
			mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_SHOWING;
			break;
		//
		//
		case EQUIPMENT_CHANGE_STEP_SHOWING: 
			//
			//
			{
				//
				//
				float elapsedTime = mEquipmentLoadTimer.getElapsedTime(0.005f);
				// Fades in with the same scaling as the hiding step.
				mDialogUpgrade.setAlpha(UlMath.clamp(elapsedTime, 0.0f, 1.0f));
				if(elapsedTime >= 1.0f) {
					//
					//
					mEquipmentLoadTimer.reset();
					mEquipmentChangeStep = EQUIPMENT_CHANGE_STEP_COMPLETED;
				}
			}
			break;
		//
		//
		case EQUIPMENT_CHANGE_STEP_COMPLETED:
			//
			//
			mDialogUpgrade.setAlpha(1.0f);
			// The bar is fully visible and the flow returns to the calling phase.
			setPhase(getCallingPhase());
			break;
		}
	}
	
	private synchronized void clearSummary() {
		//
		//
		mSummary.clear();
	}
	
	/**
	 * Unlocks on the account every achievement whose test passes on the given statistics.
	 * unlockAchievement does nothing unless signed in.
	 */
	private void evaluateAchievements(UlActivity activity, LifetimeStatistics lifetimeStatistics) {
		for(int i = 0; i < Globals.getAchievementsCount(); ++i) {
			//
			//
			Achievement achievement = Globals.getAchievement(i);
			if(achievement.evaluate(lifetimeStatistics)) {
				//
				//
				unlockAchievement(activity, achievement);
			}
		}
	}
	
	/**
	 * Asks Globals to evaluate each achievement, unlocks those whose cloud test passes with status
	 * 1 or 2, and reports progress of incremental ones still at status 0.
	 */
	private synchronized int evaluateAchievements(UlActivity activity) {
		//
		//
		int unlocked = 0;
		for(int i = 0; i < Globals.getAchievementsCount(); ++i) {
			//
			//
			mGlobals.evaluateAchievement(i);
			Cloud cloud = mGlobals.getCloudMirror();
			Achievement achievement = Globals.getAchievement(i);
			if(achievement.evaluate(cloud)) {
				//
				//
				if(achievement.getStatus() == 2 || achievement.getStatus() == 1) {
					//
					//
					unlockAchievement(activity, achievement);
					++unlocked;
				}
			}
			if(achievement.isIncremental() && achievement.getStatus() == 0) {
				//
				//
				reportAchievementProgress(activity, achievement, achievement.getProgress(cloud));							
			}
			if(achievement.getStatus() == 2) {
				//
				//
				++unlocked;
			}
		}
		return unlocked;
	}
	
	/**
	 * After sign-in or sign-out it re-sends progress of incremental achievements at status 0 and
	 * unlocks those at status 2 or above, only while signed in.
	 */
	private synchronized void refreshAchievements(UlActivity activity) {
		//
		//
		if(activity.getAccount().isSignedIn()) {
			//
			//
			Cloud cloud = mGlobals.getCloudMirror();
			for(int i = 0; i < Globals.getAchievementsCount(); ++i) {
				//
				//
				Achievement achievement = Globals.getAchievement(i);
				if(achievement.getStatus() == 0) {
					//
					//
					if(achievement.isIncremental()){
						//
						//
						reportAchievementProgress(activity, achievement, achievement.getProgress(cloud));
					}
				}
				else if(achievement.getStatus() >= 2) {
					//
					//
					unlockAchievement(activity, achievement);
				}
			}
		}
	}
	
	/**
	 * Only positive progress is reported, only for incremental achievements and only while signed
	 * in.
	 */
	private synchronized void reportAchievementProgress(UlActivity activity, Achievement achievement, int progress) {
		//
		//
		if(achievement != null && achievement.isIncremental() && progress > 0 && activity.getAccount().isSignedIn()) {
			//
			//
			activity.getAccount().setAchievementSteps(activity, achievement.getIdentifier(), progress);
		}
	}
	
	/**
	 * Incremental achievements are unlocked by setting all their steps; others by a direct unlock.
	 */
	private synchronized void unlockAchievement(UlActivity activity, Achievement achievement) {
		//
		//
		if(achievement != null && activity.getAccount().isSignedIn()) {
			//
			//
			if(achievement.isIncremental()) {
				//
				//
				activity.getAccount().setAchievementSteps(activity, achievement.getIdentifier(), achievement.getSteps());
			}
			else {
				//
				//
				activity.getAccount().unlockAchievement(activity, achievement.getIdentifier());
			}
		}
	}
	
	/**
	 * Only sets a flag; the grant happens on the next frame.
	 */
	private synchronized void reward() {
		//
		//
		mToReward = true;
	}
	
	/**
	 * The type is stored only when an ad is ready, so a missing ad leaves any previous type
	 * untouched.
	 */
	private synchronized void playRewardedVideoAd(UlActivity activity, int rewardType) {
		//
		//
		if(activity.getAdServices().isRewardedVideoAdReady()) {
			//
			//
			mRewardType = rewardType;
			activity.getAdServices().playRewardedVideoAd();
		}
	}
	
	/**
	 * Type 1 adds 250 coins and records a video ad. Type 2 adds the last match's earned and bonus
	 * coins again: 120 earned and 30 bonus add 150. Both re-evaluate achievements and refresh.
	 * After a grant the flag and type are cleared.
	 */
	private synchronized boolean rewardIfNeeded(UlActivity activity) {
		//
		//
		boolean rewarded = false;
		if(mToReward) {
			//
			//
			rewarded = true;
			if(mRewardType == 1) {
				//
				// Coins for a watched video
		    	mGlobals.getCloudMirror().addCoins(250);
		    	mGlobals.getCloudMirror().getLifetimeStatistics().addCoinsEarned(250L);
		    	mGlobals.getCloudMirror().getLifetimeStatistics().addVideoAd(System.currentTimeMillis());
		    	evaluateAchievements(activity);
		    	refresh();
			}
			else if(mRewardType == 2) {
				//
				// Doubles the coins of the last match
				MatchStatistics matchSatistics = mSummary.getMatchSatistics();
				int coins = matchSatistics.getEarnedCoins() + matchSatistics.getBonusCoins();
				mGlobals.getCloudMirror().addCoins(coins);
	        	mGlobals.getCloudMirror().getLifetimeStatistics().addCoinsEarned(coins);
	        	mGlobals.getCloudMirror().getLifetimeStatistics().addDoubleCoinsAd();
	        	mDialogSummary.doubleCoins();
	        	evaluateAchievements(activity);
	        	refresh();
			}
			else {
				//
				//
				rewarded = false;
			}
		}
		if(rewarded) {
			//
			//
			mToReward = false;
			mRewardType = 0;
		}
		return rewarded;
	}
	
	/**
	 * Only sets a flag; many refresh calls in one frame cost one refreshAll at the end of onFrame.
	 */
	private synchronized void refresh() {
		//
		//
		mRefreshNeeded = true;
	}
	
	private synchronized boolean refreshIfNeeded(UlActivity activity, UlResourceX[] resourceXs) {
		//
		//
		if(mRefreshNeeded) {
			//
			//
			mRefreshNeeded = false;
			Dialog.refreshAll(mDialogs, activity, resourceXs);
			return true;
		}
		return false;
	}
	
	/**
	 * Saves before sign-in starts.
	 */
	private synchronized void saveAndSignIn(UlActivity activity) {
		//
		//
		mGlobals.save(activity);
		activity.getAccount().signIn(activity);
	}
	
	/**
	 * Repeated requests while a sign-out is waiting are ignored.
	 */
	private synchronized void saveAndWaitForSignOut(UlActivity activity) {
		//
		//
		if(!mWaitSaveForSignOut) {
			//
			//
			mWaitSaveForSignOut = true;
			mGlobals.save(activity);
		}
	}
	
	private synchronized void signOutIfNeeded(UlActivity activity) {
		//
		//
		if(mWaitSaveForSignOut) {
			//
			//
			activity.getAccount().signOut(activity);
			mWaitSaveForSignOut = false;
		}
	}
	
	/**
	 * Copies the summary and picks the next phase directly: result 1 shows the level completed
	 * screen, -1 goes straight to the summary.
	 */
	private synchronized void end(Summary summary) {
		//
		//
		mSummary.assign(summary);
		mDialogSummary.setSummary(summary);
		mNextPhase = summary.getResult() == 1 ? PHASE_LEVEL_COMPLETED : PHASE_SUMMARY;
	}
	
	/**
	 * Current, first and pending steps all start at the step after 0 allowed by the saved
	 * progress, so no step change is pending afterwards.
	 */
	private synchronized void initTutorial() {
		//
		//
		mMaxTutorialStep = mGlobals.getCloudMirror().getTutorialStep();
		mFirstTutorialStep = Tutorial.getNextStep(0, mMaxTutorialStep);
		mTutorialStep = Tutorial.getNextStep(0, mMaxTutorialStep);
		mNextTutorialStep = Tutorial.getNextStep(0, mMaxTutorialStep);
	}
	
	/**
	 * A win stores step 33 and moves to step 35; a loss stores the current step and moves to step
	 * 34. Both then go to PHASE_TUTORIAL_ENDED.
	 */
	private synchronized void endTutorial(boolean won) {
		//
		//
		if(won) {
			//
			//
			mGlobals.getCloudMirror().setTutorialStep(33);
			mTutorialStep = 35;
			mNextTutorialStep = 35;
		}
		else {
			//
			//
			mGlobals.getCloudMirror().setTutorialStep(mTutorialStep);
			mTutorialStep = 34;
			mNextTutorialStep = 34;
		}
		mNextPhase = PHASE_TUTORIAL_ENDED;
	}
	
	/**
	 * Same guard as setPhase: accepted only when no change is pending and the step differs.
	 */
	private synchronized void setTutorialStep(int step) {
		//
		//
		if(mTutorialStep == mNextTutorialStep  && step != mTutorialStep) {
			//
			//
			mNextTutorialStep = step;
		}
	}
	
	/**
	 * Ignored while a step change is pending. Step 36 goes home, step 34 restarts. Any other step
	 * saves itself as progress and schedules the next allowed step.
	 */
	private synchronized void nextTutorialStep() {
		//
		//
		if(mTutorialStep == mNextTutorialStep) {
			//
			//
			if(mTutorialStep == 36) {
				//
				//
				home();
			}
			else if(mTutorialStep == 34) {
				//
				// The tutorial was lost, so it starts again
				initTutorial();
				start();
			}
			else {
				//
				//
				mGlobals.getCloudMirror().setTutorialStep(mTutorialStep);
				mNextTutorialStep = Tutorial.getNextStep(mTutorialStep, mMaxTutorialStep);
			}
		}
	}
	
	/**
	 * Called once per frame from onFrame; returns true on the frame a new step becomes current.
	 */
	private synchronized boolean applyTutorialStep() {
		//
		//
		if(mTutorialStep != mNextTutorialStep) {
			mTutorialStep = mNextTutorialStep;
			mTutorialStepTimer.reset();
			return true;
		}
		else {
			mTutorialStepTimer.reset();
		}
		return false;
	}
	
	private int getTutorialStep() {
		return mTutorialStep;
	}

	/**
	 * True before completion once initTutorial has set a step above 0.
	 */
	private boolean isTutorialRunning() {
		return !isTutorialCompleted() && mTutorialStep > 0;
	}
	
	/**
	 * True only in PHASE_TUTORIAL_ENDED.
	 */
	private boolean isTutorialEnded() {
		return getPhase() == PHASE_TUTORIAL_ENDED;
	}
	
	/**
	 * Completion is read from the cloud mirror on every call.
	 */
	private boolean isTutorialCompleted() {
		return mGlobals.getCloudMirror().isTutorialCompleted();
	}
	
	/**
	 * Sets the camera for the current step. Targets are Boaris's or the balloons' offset from the
	 * camera, and zooms use 3.2 as the last argument.
	 */
	private void tutorialSetZoom() {
		//
		//
		UlVector2 boarisPosition = mBoaris.getPosition(UlContext.GRAPHICS);
		UlVector2 cameraPosition = mCamera.getPosition(UlContext.GRAPHICS);
		switch(mTutorialStep) {
		//
		//
		case 1:
			// Steps 1 to 3 zoom in on Boaris at 0.5, 0.4 and 0.3, with a 0.2 x offset from step 2
			// on.
			mCamera.zoomIn(0.5f, 0.5f, boarisPosition.getX() - cameraPosition.getX(), boarisPosition.getY() - cameraPosition.getY(), 3.2f);
			break;
		
		//
		//
		case 2:
			mCamera.zoomIn(0.4f, 0.4f, boarisPosition.getX() - cameraPosition.getX() + 0.2f, boarisPosition.getY() - cameraPosition.getY(), 3.2f);
			break;
		case 3:
			mCamera.zoomIn(0.3f, 0.3f, boarisPosition.getX() - cameraPosition.getX() + 0.2f, boarisPosition.getY() - cameraPosition.getY(), 3.2f);
			break;
		case 4:
			// These steps zoom back out.
			mCamera.zoomOut(2.4f);
			break;
		//
		//
		case 10:
		case 11:
			// The stripe pulses from steps 10 and 11 until step 15.
			mStripe.setPulsing(true);
			mCamera.zoomOut(2.4f);
			break;
		//
		//
		case 15:
			mStripe.setPulsing(false);
			break;
		
		//
		//
		case 24:
		case 30:
			{
				//
				// Zooms on the visible gold balloons
				float top = -8;
				float bottom = 8;
				float sumX = 0;
				float sumY = 0;
				int count = 0;
				for(Balloon balloon : mBalloons) {
					//
					//
					if(balloon.isVisible() && balloon.getType() == Balloon.BALLOON_TYPE_BOMB) {
						//
						//
						UlVector2 position = balloon.getPosition(UlContext.GRAPHICS);
						float x = position.getX();
						float y = position.getY();
						++count;
						sumX += x;
						sumY += y;
						bottom = UlMath.min(bottom, y);
						top = UlMath.max(top, y);
					}
				}
				if(count > 0) {
					//
					//
					float scale = (top + 0.96000004f - (bottom - 0.96000004f)) / 4.8f;
					mCamera.zoomIn(scale, scale, sumX / (float)count - cameraPosition.getX(), sumY / (float)count - cameraPosition.getY(), 3.2f);
				}
			}
			break;
		
		//
		//
		case 18:
			{
				//
				// Zooms on the visible heart balloons near Boaris
				float top = -8;
				float bottom = 8;
				float sumX = 0;
				float sumY = 0;
				int count = 0;
				for(Balloon balloon : mBalloons) {
					//
					//
					if(balloon.isVisible() && balloon.getType() == Balloon.BALLOON_TYPE_HEART && mBoaris.checkDistance(UlContext.GRAPHICS, balloon, 4.0f)) {
						//
						//
						UlVector2 position = balloon.getPosition(UlContext.GRAPHICS);
						float x = position.getX();
						float y = position.getY();
						++count;
						sumX += x;
						sumY += y;
						bottom = UlMath.min(bottom, y);
						top = UlMath.max(top, y);
					}
				}
				if(count > 0) {
					//
					//
					float scale = (top + 1.2800001f - (bottom - 1.2800001f)) / 4.8f;
					// Same framing for hearts within 4.0 of Boaris, with a 1.28 margin: one heart
					// gives (1.28 + 1.28) / 4.8 ≈ 0.53.
					mCamera.zoomIn(scale, scale, sumX / (float)count - cameraPosition.getX(), sumY / (float)count - cameraPosition.getY(), 3.2f);
				}
			}
			break;
			
		//
		//
		case 20:
		case 21:
		case 31:
			mCamera.zoomOut(2.4f);
			break;
		}
	}
	
	
}
