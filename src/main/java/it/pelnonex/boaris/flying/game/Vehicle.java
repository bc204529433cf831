/*
 * Base for the glider vehicles: it owns a physics body (the gondola) and runs a bit-flag state
 * machine on the solver side, driven by request flags that fly, showcase, lift, glide and trick
 * set and that pre reads on each step. Each physics state change posts a StateChangedAction to the
 * solver, whose execute copies the state into a separate graphics copy and fires the listener
 * events again with the GRAPHICS context; distance follows the same path through
 * DistanceChangedAction. Subclasses hook in through stateUpdate and stateChanged. Per-id data
 * comes from static tables indexed by getId(), and create maps ids to the concrete gliders.
 */
package it.pelnonex.boaris.flying.game;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.game.vehicles.GliderBlack;
import it.pelnonex.boaris.flying.game.vehicles.GliderBlue;
import it.pelnonex.boaris.flying.game.vehicles.GliderGreen;
import it.pelnonex.boaris.flying.game.vehicles.GliderPurple;
import it.pelnonex.boaris.flying.game.vehicles.GliderRed;
import it.pelnonex.boaris.flying.game.vehicles.GliderWhite;
import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector4;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlBody;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class Vehicle extends Equipment
{
	/**
	 * Ids are contiguous from 0 and double as indexes into the per-id tables below and as the
	 * cases in create; createAll stops at the first id that has no case.
	 */
	public static final int VEHICLE_GLIDER_RED_ID = 0;
	public static final int VEHICLE_GLIDER_GREEN_ID = 1;
	public static final int VEHICLE_GLIDER_BLUE_ID = 2;
	public static final int VEHICLE_GLIDER_PURPLE_ID = 3;
	public static final int VEHICLE_GLIDER_WHITE_ID = 4;
	public static final int VEHICLE_GLIDER_BLACK_ID = 5;
	
	/**
	 * Only the two ids below map to actions in createAction; this one returns null there.
	 */
	public static final int VEHICLE_ACTION_ID = 4000;
	public static final int VEHICLE_ACTION_STATE_CHANGED_ID = 4001;
	public static final int VEHICLE_ACTION_DISTANCE_CHANGED_ID = 4002;
	
	/**
	 * States are bit flags in one int. IDLE is zero, so it can only be tested by equality. LIFTING
	 * is combined with RUNNING or TRICKING. SHOWCASE sets the sign bit, so any state holding it is
	 * a negative int.
	 */
	public static final int VEHICLE_STATE_IDLE = 0x00000000;
	public static final int VEHICLE_STATE_STARTING = 0x00000001;
	public static final int VEHICLE_STATE_RUNNING = 0x00000002;
	public static final int VEHICLE_STATE_TRICKING = 0x00000004;
	public static final int VEHICLE_STATE_FALLING = 0x00000010;
	public static final int VEHICLE_STATE_VICTORY = 0x00000020;
	public static final int VEHICLE_STATE_LIFTING = 0x00010000;
	public static final int VEHICLE_STATE_SHOWCASE = 0x80000000;
	
	// attribute bonus levels, 8 slots per vehicle id
	private static final int[] VEHICLE_BONUS_LEVEL =
	{
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0
	};
	
	private static final String[] VEHICLE_NAME_EN =
	{
		/* [RED GLIDER]		*/	"RED GLIDER",
		/* [GREEN GLIDER]	*/	"GREEN GLIDER",
		/* [BLUE GLIDER]	*/	"BLUE GLIDER",
		/* [PURPLE GLIDER]	*/	"PURPLE GLIDER",
		/* [WHITE GLIDER]	*/	"WHITE GLIDER",
		/* [BLACK GLIDER]	*/	"BLACK GLIDER"
	};
	
	/**
	 * Empty, so an Italian lookup in getName always falls back to the English names.
	 */
	private static final String[] VEHICLE_NAME_IT = new String[0];

	private static final String[] VEHICLE_DESC_EN =
	{
		/* [RED GLIDER]		*/	"RED PASSION",
		/* [GREEN GLIDER]	*/	"GREEN PEACE",
		/* [BLUE GLIDER]	*/	"MY WORLD IS BLUE!",
		/* [PURPLE GLIDER]	*/	"PURPLE RAIN",
		/* [WHITE GLIDER]	*/	"SNOWWHITE",
		/* [BLACK GLIDER]	*/	"GLIDERS IN BLACK"
	};
	
	private static final String[] VEHICLE_DESC_IT = new String[0];
	
	/**
	 * Both extended-description tables are empty, so getDescEx returns null for every id and
	 * locale.
	 */
	private static final String[] VEHICLE_DESC_EX_EN = new String[0];
	
	private static final String[] VEHICLE_DESC_EX_IT = new String[0];

	private static final String[] VEHICLE_MINIATURE_NAME =
	{
		/* [RED GLIDER]		*/	"vehicle_min_glider_red",
		/* [GREEN GLIDER]	*/	"vehicle_min_glider_green",
		/* [BLUE GLIDER]	*/	"vehicle_min_glider_blue",
		/* [PURPLE GLIDER]	*/	"vehicle_min_glider_purple",
		/* [WHITE GLIDER]	*/	"vehicle_min_glider_white",
		/* [BLACK GLIDER]	*/	"vehicle_min_glider_black"
	};
	
	/**
	 * Read through getCost by vehicle id; ids outside the table also give 0.
	 */
	private static final int[] VEHICLE_COST =
	{
		/* [RED GLIDER]		*/	0,
		/* [GREEN GLIDER]	*/	20000,
		/* [BLUE GLIDER]	*/	20000,
		/* [PURPLE GLIDER]	*/	20000,
		/* [WHITE GLIDER]	*/	50000,
		/* [BLACK GLIDER]	*/	50000
	};
	
	private static final int[] VEHICLE_PACK =
	{
		/* [RED GLIDER]		*/	0,
		/* [GREEN GLIDER]	*/	0,
		/* [BLUE GLIDER]	*/	0,
		/* [PURPLE GLIDER]	*/	0,
		/* [WHITE GLIDER]	*/	0,
		/* [BLACK GLIDER]	*/	0
	};
	
	/**
	 * Each change is reported twice: first with PHYSICS when the solver-side state changes, then
	 * with GRAPHICS when the posted action applies it; setter is the vehicle whose state changed.
	 */
	public static interface EventsListener
	{
		  public void onRunning(UlContext context, Vehicle setter, long time);
		  public void onLifting(UlContext context, Vehicle setter, long time);
		  public void onGliding(UlContext context, Vehicle setter, long time);
		  public void onTricking(UlContext context, Vehicle setter, long time);
	}
	
	/**
	 * Optional; when null, the fire methods do nothing.
	 */
	private EventsListener mEventsListener = null;
	
	protected UlResourceX mResourceX = null;
	/**
	 * Created in the constructor, handed to the solver by add and remove, and used as the source
	 * of getPosition.
	 */
	protected UlBody mGondola = null;
	/**
	 * Must be set through setPilot before the physics state reaches running, tricking or falling,
	 * because pre queries it in those states without a null check.
	 */
	protected Boaris mPilot = null;
	
	/**
	 * mPhyState is changed on the solver side. mGfxState is set only by setState(int,long), which
	 * init(UlActivity) and StateChangedAction.execute call.
	 */
	private int mGfxState, mPhyState;
	
	/**
	 * Time of the last full setState on each side; getStateTime measures from it.
	 */
	private long mGfxStateChangedTime, mPhyStateChangedTime;
	
	/**
	 * Request flags written by showcase, fly, lift, glide and trick and read in pre; volatile so
	 * that writes made on another thread are seen by the thread running pre.
	 */
	private volatile boolean mFlying, mShowcasing, mLifting, mTricking;
	
	/**
	 * Scratch vectors that getPosition transforms in place.
	 */
	private UlVector4 mGv4, mPv4;
	
	// (optim) create here to avoid multiple creation in build/update cycle
	private UlVector2 mGfxLocation, mPhyLocation;
	
	private UlRect mGfxBoundingBox, mPhyBoundingBox;
	
	private float mGfxDistance, mPhyDistance;

	/**
	 * resourceX is kept for getResourceX. Both distances start at 1.0, the same value the init
	 * methods reset them to.
	 */
	public Vehicle(UlResourceX resourceX, EventsListener eventsListener)
	{
		mGv4 = new UlVector4();
		mPv4 = new UlVector4();
		
		mFlying = mShowcasing = mLifting = mTricking = false;
		
		mGfxLocation = new UlVector2();
		mPhyLocation = new UlVector2();
		
		mGfxBoundingBox = new UlRect();
		mPhyBoundingBox = new UlRect();
		
		mGfxDistance = mPhyDistance = 1.0f;
		
		mEventsListener = eventsListener;
		
		mResourceX = resourceX;
		
		mGondola = new UlBody();
	}
	
	@Override
	public void init(UlActivity setter, UlResourceX[] dependencies)
	{
		// Resets only the graphics copy; if it held LIFTING, onGliding still fires with GRAPHICS.
		setState(VEHICLE_STATE_IDLE, 0);
		setDistance(1.0f, 0);
	}
	
	@Override
	public void build(UlActivity setter, UlResourceX[] dependencies)
	{
	}
	
	@Override
	public void add(UlSolver solver)
	{
		// A null solver is ignored here and in remove.
		if(solver != null)
		{
			solver.add(mGondola);
		}
	}
	
	@Override
	public void remove(UlSolver solver)
	{
		if(solver != null)
		{
			solver.remove(mGondola);
		}
	}
	
	@Override
	public void init(UlSolver solver)
	{
		// fire is false, so no action is posted and the graphics copy is left to init(UlActivity);
		// a dropped LIFTING flag still fires onGliding with PHYSICS.
		setState(solver, VEHICLE_STATE_IDLE, 0, false);
		setDistance(solver, 1.0f, 0, false);
		
		// inits some internals
		mFlying = mShowcasing = mLifting = mTricking = false;
	}

	@Override
	public void pre(UlSolver solver, long time)
	{
		// From idle, the pending request picks the next state. The branch is entered once, so both
		// checks run even after the first one changes the state; if both flags are set, SHOWCASE
		// is applied second and wins.
		if(isIdle())
		{
			if(mFlying) setState(solver, VEHICLE_STATE_STARTING, 0, true);
			if(mShowcasing) setState(solver, VEHICLE_STATE_SHOWCASE, 0, true);
		}
		else if(isRunning() || isTricking())
		{
			// Victory is checked before energy, so a winner that is also out of energy goes to
			// VICTORY.
			if(mPilot.isWinner())
			{
				// we won!
				setState(solver, VEHICLE_STATE_VICTORY, time, true);
			}
			else if(mPilot.isOutOfEnergy())
			{
				// we are falling!
				setState(solver, VEHICLE_STATE_FALLING, time, true);
			}
			else
			{
				// A trick request is consumed here. TRICKING replaces RUNNING, and setState
				// carries LIFTING over from the previous state.
				if(mTricking)
				{
					setState(solver, VEHICLE_STATE_TRICKING, time, true);
					mTricking = false;
				}
				
				// Lifting is mirrored on every step; the flag methods do nothing when the flag
				// already matches, so no action or event is repeated.
				if(mLifting)
				{
					addStateFlag(solver, VEHICLE_STATE_LIFTING, time, true);
				}
				else
				{
					removeStateFlag(solver, VEHICLE_STATE_LIFTING, time, true);
				}
			}
		}
		else if(isFalling())
		{
			if(!mPilot.isOutOfEnergy())
			{
				// we started running again
				setState(solver, VEHICLE_STATE_RUNNING, time, true);
			}
		}
		
		// The subclass hook sees the state left by the handling above and the time since the last
		// full setState; a change at 1000 with time 1600 gives 600. The base hook returns the
		// state unchanged, so in this class STARTING is only left through an override.
		int state = getState(UlContext.PHYSICS);
		int newState = stateUpdate(solver, state, getStateTime(UlContext.PHYSICS, time), time);
		
		// mPhyState must be positive: IDLE is zero and any state with the SHOWCASE bit is
		// negative, so neither one takes a hook result.
		if(mPhyState > 0 && newState != state)
		{
			// use physics action only if not initializing
			setState(solver, newState, time, true);
		}
	}
	
	@Override
	public void post(UlSolver solver, long time)
	{
	}
	
	@Override
	public void update(UlActivity setter, long time)
	{
	}
	
	@Override
	public void render(UlActivity setter, UlResourceX[] dependencies)
	{
	}
	
	@Override
	public void release(UlSolver solver)
	{
	}
	
	@Override
	public UlResourceX getResourceX()
	{
		return mResourceX;
	}
	
	@Override
	public UlObject get(UlContext context)
	{
		// Only the physics side has an object; any other context gives null.
		if(context == UlContext.PHYSICS) return mGondola;
		return null;
	}
	
	@Override
	public UlVector2 getPosition(UlContext context)
	{
		if(context == UlContext.PHYSICS)
		{
			// Transforms an identity vector by the gondola's world transform and keeps X and Y in
			// the reused mPhyLocation; the graphics branch does the same through the GRAPHICS
			// transform.
			mGondola.transform(mPv4.setIdentity(), UlSpace.WORLD);
			return mPhyLocation.set(mPv4.getX(), mPv4.getY());
		}
		
		if(context == UlContext.GRAPHICS)
		{
			mGondola.transform(mGv4.setIdentity(), UlContext.GRAPHICS, UlSpace.WORLD);
			return mGfxLocation.set(mGv4.getX(), mGv4.getY());
		}
		
		return null;
	}
	
	@Override
	public UlRect getBoundingBox(UlContext context)
	{
		// Returns the stored rectangles; nothing in this class writes to them.
		if(context == UlContext.PHYSICS) return mPhyBoundingBox;
		if(context == UlContext.GRAPHICS) return mGfxBoundingBox;
		return null;
	}
	
	public float getDistance(UlContext context)
	{
		if(context == UlContext.PHYSICS) return mPhyDistance;
		if(context == UlContext.GRAPHICS) return mGfxDistance;
		// An unknown context gets the default distance 1.0.
		return 1.0f;
	}
	
	public void setShowcasingMode()
	{
		// Unlike showcase(), this leaves mFlying and mLifting as they are; with mFlying also set,
		// pre applies SHOWCASE after STARTING.
		mShowcasing = true;
	}
	
	public void placeAtZero()
	{
	}
	
	public void placeAtStartingLine(Camera camera)
	{
	}
	
	public void applyWind(Wind wind)
	{
	}
	
	public void setPilot(Boaris pilot)
	{
		mPilot = pilot;
	}

	@Override
	public String getName(Locale locale)
	{
		return Vehicle.getName(getId(), locale); // getId() on concrete subclasses
	}
	
	@Override
	public String getDesc(Locale locale)
	{
		return Vehicle.getDesc(getId(), locale); // getId() on concrete subclasses
	}
	
	@Override
	public String getDescEx(Locale locale)
	{
		return Vehicle.getDescEx(getId(), locale); // getId() on concrete subclasses
	}
	
	@Override
	public String getMiniatureName()
	{
		return Vehicle.getMiniatureName(getId()); // getId() on concrete subclasses
	}
	
	@Override
	public int getAttributeLevelBonus(int attribute)
	{
		return Vehicle.getAttributeLevelBonus(getId(), attribute); // getId() on concrete subclasses
	}
	
	@Override
	public int getStarsToUnlock()
	{
		return Vehicle.getStarsToUnlock(getId()); // getId() on concrete subclasses
	}
	
	@Override
	public int getCost()
	{
		return Vehicle.getCost(getId()); // getId() on concrete subclasses
	}

	@Override
	public int getPack()
	{
		return Vehicle.getPack(getId()); // getId() on concrete subclasses
	}
	
	public boolean isIdle()
	{
		// Equality, because testing the zero flag with containsFlag is always true.
		return mPhyState == VEHICLE_STATE_IDLE;
	}
	
	public boolean isShowcasing()
	{
		return containsFlag(mPhyState, VEHICLE_STATE_SHOWCASE);
	}
	
	public boolean isStarting()
	{
		return containsFlag(mPhyState, VEHICLE_STATE_STARTING);
	}
	
	public boolean isRunning()
	{
		return containsFlag(mPhyState, VEHICLE_STATE_RUNNING);
	}
	
	public boolean isLifting()
	{
		return containsFlag(mPhyState, VEHICLE_STATE_LIFTING);
	}
	
	public boolean isGliding()
	{
		// True whenever LIFTING is absent, including idle, falling and victory.
		return !isLifting();
	}
	
	public boolean isTricking()
	{
		return containsFlag(mPhyState, VEHICLE_STATE_TRICKING);
	}
	
	public boolean isFalling()
	{
		return containsFlag(mPhyState, VEHICLE_STATE_FALLING);
	}
	
	public boolean isWinning()
	{
		return containsFlag(mPhyState, VEHICLE_STATE_VICTORY);
	}
	
	/**
	 * Makes the glider "displaying"
	 * 
	 */
	public void showcase()
	{
		// Clearing the other requests lets pre move from idle to SHOWCASE alone.
		mShowcasing = true;
		mFlying = false;
		mLifting = false;
	}
	
	/**
	 * prepares the gear for action
	 * 
	 */
	public void fly()
	{
		// TODO prepare gear if any
		
		// prepare flying
		mFlying = true;
		// Clearing showcasing lets pre move from idle to STARTING alone.
		mShowcasing = false;
		mLifting = false;
	}
	
	/**
	 * Make the passenger lift from the ground
	 * 
	 */
	public void lift()
	{
		// Only read by pre while running or tricking; it stays set until glide, fly, showcase or
		// init(UlSolver) clears it.
		mLifting = true;
	}
	
	/**
	 * Make the passenger stop lifting from the ground
	 * 
	 */
	public void glide()
	{
		mLifting = false;
	}
	
	/**
	 * Perform tricks with the vehicle :)
	 * 
	 */
	public void trick()
	{
		// Latched until pre consumes it in the running or tricking branch; a request made in any
		// other state stays pending until then or until init(UlSolver).
		mTricking = true;
	}
	
	/**
	 * Hook that receives the requested state or the single flag, not the combined state.
	 */
	protected void stateChanged(UlSolver solver, int state, long t)
	{
	}
	
	/**
	 * Called once per pre with the physics state and the time since it was set; a result that
	 * differs becomes the new state, subject to the check in pre.
	 */
	protected int stateUpdate(UlSolver solver, int state, long deltaT, long t)
	{
		return state;
	}
	
	protected void addStateFlag(UlSolver solver, int flag, long stateTime, boolean fire)
	{
		// Does nothing when the flag is already set. It does not update mPhyStateChangedTime, so
		// getStateTime keeps counting from the last full setState.
		if(!containsFlag(mPhyState, flag))
		{
			int prev = mPhyState;
			
			mPhyState = addFlag(mPhyState, flag);
		
			if(fire && solver != null)
			{
				// The action carries the whole combined state, so its execute replaces the
				// graphics state with it.
				StateChangedAction action = (StateChangedAction) solver.postAction(stateTime, VEHICLE_ACTION_STATE_CHANGED_ID);
				
				if(action != null)
				{
					action.setOwner(this);
					action.setState(mPhyState);
				}
			}
			
			stateChanged(solver, flag, stateTime);
			
			if(flagAdded(mPhyState, prev, VEHICLE_STATE_TRICKING))
			{
				fireLiftingEvent(UlContext.PHYSICS, stateTime);
			}
			
			if(flagAdded(mPhyState, prev, VEHICLE_STATE_LIFTING))
			{
				fireLiftingEvent(UlContext.PHYSICS, stateTime);
			}
		}
	}
	
	protected void removeStateFlag(UlSolver solver, int flag, long stateTime, boolean fire)
	{
		// Does nothing when the flag is already clear; like addStateFlag, it leaves the state time
		// alone.
		if(containsFlag(mPhyState, flag))
		{
			int prev = mPhyState;
			
			mPhyState = removeFlag(mPhyState, flag);
			
			if(fire && solver != null)
			{
				StateChangedAction action = (StateChangedAction) solver.postAction(stateTime, VEHICLE_ACTION_STATE_CHANGED_ID);
				
				if(action != null)
				{
					action.setOwner(this);
					action.setState(mPhyState);
				}
			}
			
			stateChanged(solver, flag, stateTime);
			
			if(flagRemoved(mPhyState, prev, VEHICLE_STATE_LIFTING))
			{
				fireGlidingEvent(UlContext.PHYSICS, stateTime);
			}
		}
	}

	protected void setState(UlSolver solver, int state, long stateTime, boolean fire)
	{
		int prev = mPhyState;
		
		mPhyState = state;
			
		// Only plain RUNNING or TRICKING inherit LIFTING; for example, prev 0x00010002 (running
		// and lifting) with state TRICKING gives 0x00010004. FALLING, VICTORY and the other states
		// drop it.
		if(mPhyState == VEHICLE_STATE_RUNNING || mPhyState == VEHICLE_STATE_TRICKING)
		{
			if(containsFlag(prev, VEHICLE_STATE_LIFTING))
			{
				mPhyState = addFlag(mPhyState, VEHICLE_STATE_LIFTING);
			}
		}		
		
		// Setting the same state again does nothing: no time update, action, hook call or event.
		if(mPhyState != prev)
		{
			// this is needed to keep track of time when using setState()...
			mPhyStateChangedTime = stateTime;

			if(fire && solver != null)
			{
				StateChangedAction action = (StateChangedAction) solver.postAction(stateTime, Vehicle.VEHICLE_ACTION_STATE_CHANGED_ID);
				
				if(action != null)
				{
					action.setOwner(this);
					action.setState(mPhyState);
				}
			}
			
			// The hook gets the requested state, without any inherited LIFTING.
			stateChanged(solver, state, stateTime);
			
			// Events follow flag transitions only; going from RUNNING|LIFTING to TRICKING|LIFTING
			// fires onTricking alone.
			if(flagAdded(mPhyState, prev, VEHICLE_STATE_RUNNING))
			{
				fireRunningEvent(UlContext.PHYSICS, stateTime);
			}
			
			if(flagAdded(mPhyState, prev, VEHICLE_STATE_TRICKING))
			{
				fireTrickingEvent(UlContext.PHYSICS, stateTime);
			}
			
			if(flagAdded(mPhyState, prev, VEHICLE_STATE_LIFTING))
			{
				fireLiftingEvent(UlContext.PHYSICS, stateTime);
			}
			
			if(flagRemoved(mPhyState, prev, VEHICLE_STATE_LIFTING))
			{
				fireGlidingEvent(UlContext.PHYSICS, stateTime);
			}
		}
	}
	
	protected void setState(int state, long stateTime)
	{
		// Unlike the physics version, this always stores the time and never checks for a change;
		// the same state set twice fires no events because no flag moves.
		int prev = mGfxState;
		
		mGfxState = state;
		mGfxStateChangedTime = stateTime;
		
		if(flagAdded(mGfxState, prev, VEHICLE_STATE_RUNNING))
		{
			fireRunningEvent(UlContext.GRAPHICS, stateTime);
		}
		
		if(flagAdded(mGfxState, prev, VEHICLE_STATE_TRICKING))
		{
			fireTrickingEvent(UlContext.GRAPHICS, stateTime);
		}
		
		if(flagAdded(mGfxState, prev, VEHICLE_STATE_LIFTING))
		{
			fireLiftingEvent(UlContext.GRAPHICS, stateTime);
		}
		
		if(flagRemoved(mGfxState, prev, VEHICLE_STATE_LIFTING))
		{
			fireGlidingEvent(UlContext.GRAPHICS, stateTime);
		}
	}
	
	protected void setDistance(UlSolver solver, float distance, long distTime, boolean fire)
	{
		// Stored even when fire is false; the action only forwards the value to the graphics side.
		mPhyDistance = distance;
		
		if(fire && solver != null)
		{
			DistanceChangedAction action = (DistanceChangedAction) solver.postAction(distTime, Vehicle.VEHICLE_ACTION_DISTANCE_CHANGED_ID);
			
			if(action != null)
			{
				action.setOwner(this);
				action.setDistance(distance);
			}
		}
	}
	
	protected void setDistance(float distance, long distTime)
	{
		// distTime is not stored; the graphics distance only takes the value.
		mGfxDistance = distance;
	}
	
	protected void fireRunningEvent(UlContext context, long t)
	{
		if(mEventsListener != null) mEventsListener.onRunning(context, this, t);
	}
	
	protected void fireLiftingEvent(UlContext context, long t)
	{
		if(mEventsListener != null) mEventsListener.onLifting(context, this, t);
	}
	
	protected void fireGlidingEvent(UlContext context, long t)
	{
		if(mEventsListener != null) mEventsListener.onGliding(context, this, t);
	}
	
	protected void fireTrickingEvent(UlContext context, long t)
	{
		if(mEventsListener != null) mEventsListener.onTricking(context, this, t);
	}
	
	protected int getState(UlContext context)
	{
		// An unknown context reads as IDLE.
		switch(context.getId())
		{
			case UlContext.GRAPHICS_ID: return mGfxState;
			case UlContext.PHYSICS_ID: return mPhyState;
		}
		
		return VEHICLE_STATE_IDLE;
	}
	
	protected long getStateTime(UlContext context, long t)
	{
		switch(context.getId())
		{
			// Elapsed time since that side's last setState, clamped so that a time before the
			// change gives 0: changed at 2000 and asked at 1500 gives 0, not -500.
			case UlContext.GRAPHICS_ID: return UlMath.max(0L, t - mGfxStateChangedTime);
			case UlContext.PHYSICS_ID: return UlMath.max(0L, t - mPhyStateChangedTime);
		}
		
		return 0;
	}
		
	/**
	 * Returns an empty action for a vehicle action id; setOwner must be called before execute,
	 * which dereferences the owner.
	 */
	public static UlAction createAction(int type)
	{
		switch(type)
		{
			case VEHICLE_ACTION_STATE_CHANGED_ID: return new StateChangedAction();
			case VEHICLE_ACTION_DISTANCE_CHANGED_ID: return new DistanceChangedAction();
		}
		return null;
	}

	public static Vehicle create(int id, EventsListener eventsListener)
	{
		// An unknown id gives null, and createAll relies on that to stop.
		switch(id)
		{
			case VEHICLE_GLIDER_RED_ID: return new GliderRed(eventsListener);
			case VEHICLE_GLIDER_GREEN_ID: return new GliderGreen(eventsListener);
			case VEHICLE_GLIDER_BLUE_ID: return new GliderBlue(eventsListener);
			case VEHICLE_GLIDER_PURPLE_ID: return new GliderPurple(eventsListener);
			case VEHICLE_GLIDER_WHITE_ID: return new GliderWhite(eventsListener);
			case VEHICLE_GLIDER_BLACK_ID: return new GliderBlack(eventsListener);
		}
		
		return null;
	}
	
	public static Vehicle create(int id)
	{
		return create(id, null);
	}
	
	public static Vehicle[] createAll(EventsListener eventsListener)
	{
		List<Vehicle> vlist = new ArrayList<Vehicle>();
		
		int id = 0;
		
		// Creates ids 0, 1, 2 and so on until create returns null, so ids must stay contiguous
		// from 0; with the cases above this gives six vehicles.
		while(true)
		{
			Vehicle v = create(id++, eventsListener);
			
			if(v != null)
			{
				vlist.add(v);
			}
			else
			{
				break;
			}
		}
		
		return (Vehicle[]) vlist.toArray(new Vehicle[vlist.size()]);
	}
	
	public static Vehicle[] createAll()
	{
		return createAll(null);
	}
	
	public static String getName(int id, Locale locale)
	{
		String[] vname = VEHICLE_NAME_EN; // US ENGLISH
		String[] vnex = null; // expansion
		
		if(locale != null)
		{
			// Locale.equals needs an exact match, so only the bare Italian language with no
			// country or variant picks the Italian table; every other locale uses English.
			if(locale.equals(Locale.ITALIAN))
			{
				vnex = VEHICLE_NAME_IT;
			}
		}
		
		// An id missing from the Italian table falls back to the English one; an id outside both
		// tables gives null.
		if(vnex != null && id >= 0 && id < vnex.length)
			return vnex[id];
		
		if(id >= 0 && id < vname.length)
			return vname[id];
		
		return null; // error
	}
	
	public static String getDesc(int id, Locale locale)
	{
		String[] vdescr = VEHICLE_DESC_EN; // US ENGLISH
		String[] vdex = null; // expansion
		
		if(locale != null)
		{
			if(locale.equals(Locale.ITALIAN))
			{
				vdex = VEHICLE_DESC_IT;
			}
		}
		
		if(vdex != null && id >= 0 && id < vdex.length)
			return vdex[id];
		
		if(id >= 0 && id < vdescr.length)
			return vdescr[id];
		
		return null; // error
	}
	
	public static String getDescEx(int id, Locale locale)
	{
		String[] vdescrex = VEHICLE_DESC_EX_EN; // US ENGLISH
		String[] vdexex = null; // expansion
		
		if(locale != null)
		{
			if(locale.equals(Locale.ITALIAN))
			{
				vdexex = VEHICLE_DESC_EX_IT;
			}
		}
		
		if(vdexex != null && id >= 0 && id < vdexex.length)
			return vdexex[id];
		
		if(id >= 0 && id < vdescrex.length)
			return vdescrex[id];
		
		return null; // error
	}
	
	public static String getMiniatureName(int id)
	{
		String[] vminm = VEHICLE_MINIATURE_NAME;
		
		if(id >= 0 && id < vminm.length)
			return vminm[id];

		return null; // error
	}
	
	public static int getAttributeLevelBonus(int id, int attribute)
	{
		// Each id owns 8 consecutive slots, so id 1 with attribute 2 gives index 10. With 24
		// entries only ids 0 to 2 have slots; other ids and negative indexes give 0.
		int i = id * 8 + attribute;
		
		if(i >= 0 && i < VEHICLE_BONUS_LEVEL.length)
			return UlMath.clamp(VEHICLE_BONUS_LEVEL[i], Globals.getAttributeMinLevel(), Globals.getAttributeMaxLevel()) - Globals.getAttributeMinLevel();
		
		return 0; // error
	}
	
	/**
	 * Returns 0 for every id.
	 */
	public static int getStarsToUnlock(int id)
	{
		// TODO make something meaningful here

		return 0;
	}
	
	public static int getCost(int id)
	{
		int[] vcost = VEHICLE_COST;
		
		// Id 4 gives 50000; an id outside the table gives 0, the same value as id 0.
		if(id >= 0 && id < vcost.length)
			return vcost[id];

		return 0; // error
	}
	
	public static int getPack(int id)
	{
		int[] vpack = VEHICLE_PACK;
		
		if(id >= 0 && id < vpack.length)
			return vpack[id];

		return 0; // error
	}

	private int addFlag(int state, int flag)
	{
		return state | flag;
	}
	
	private boolean containsFlag(int state, int flag)
	{
		// True only when every bit of flag is set, so a zero flag always matches.
		return (state & flag) == flag;
	}
	
	private int removeFlag(int state, int flag)
	{
		return state & (~flag);
	}
	
	private boolean flagAdded(int state, int prev, int flag)
	{
		// Transition tests that drive the events: the flag is present now and was absent before,
		// or the reverse for flagRemoved.
		return containsFlag(state, flag) && !containsFlag(prev, flag);
	}
	
	private boolean flagRemoved(int state, int prev, int flag)
	{
		return !containsFlag(state, flag) && containsFlag(prev, flag);
	}
	
	// TODO make more generic DataAction
	public static class DistanceChangedAction implements UlAction {
		private Vehicle mOwner = null;
		private float mDistance = 0.0f;
		
		@Override
		public boolean execute(long t) {
			// Applies the posted distance to the graphics copy; setOwner must have been called
			// first.
			mOwner.setDistance(mDistance, t);
			return true; // drop action
		}
		
		public void setOwner(Vehicle owner) {
			mOwner = owner;
		}
		
		public void setDistance(float distance) {
			mDistance = distance;
		}
	}
	
	// TODO make more generic DataAction
	public static class StateChangedAction implements UlAction {
		private Vehicle mOwner = null;
		private int mState = VEHICLE_STATE_IDLE;
		
		@Override
		public boolean execute(long t) {
			// Replaces the whole graphics state, so the GRAPHICS events fire for the flag
			// transitions between the old and new graphics state.
			mOwner.setState(mState, t);
			return true; // drop action
		}
		
		public void setOwner(Vehicle owner) {
			mOwner = owner;
		}
		
		public void setState(int state) {
			mState = state;
		}
	}
}
