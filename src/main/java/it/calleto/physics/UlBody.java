package it.calleto.physics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlQuaternion;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;

/**
 * class provide structure and behaviour to let his subclasses to be moveable and drawable by attaching to
 * a scene context. UlBody can be member of a scene, can be a standalone structure or can contain other children UlBody.
 * Each UlBody is defined to work in two different contexts, graphic context and physics context.
 */
public class UlBody extends UlObject
{

	/**
	 * Body state used by UlBody, list of values that discribe state of a body in some time.
	 */
	protected static class UlState
	{
		/**
		 * State time
		 */
		protected long mTime = 0;
		
		/**
		 * Linear position from parent
		 */
		UlVector3 position = new UlVector3();
		
		/**
		 * Angular position from parent
		 */
		UlQuaternion angularPosition = new UlQuaternion();
		
		/**
		 * Context of this state
		 */
		protected UlContext mContext;
		
		/**
		 * Create new state
		 * @param context
		 */
		UlState(UlContext context)
		{
			mContext = context;
		}
		
		/**
		 * Set this ustate to zeroes (position = 0, angularPosition = 1)
		 * @return	this state
		 */
		UlState zeroes()
		{
			position.setZero();
			angularPosition.setIdentity();			
			return this;
		}
		
		/**
		 * Copy other state to this
		 * @param o		state to copy
		 * @return
		 */
		UlState copy(UlState o)
		{
			// Unlike assign, copy also takes the other state's time.
			return assign( o ).time( o.mTime );
		}
		
		/**
		 * Set this state values to other state declared values
		 * @param o		state to assign
		 * @return		this state
		 */
		UlState assign(UlState o)
		{
			// Only position and orientation are taken; mTime is left as it was.
			position.assign( o.position );
			angularPosition.assign( o.angularPosition );
			return this;
		}
		
		/**
		 * Interpolates, based on t parameter, position and angular position from two state and store values into this state.
		 * <p/>
		 * t = 0 means take all from state0,
		 * <p/>
		 * t = 1 means take all from state1.
		 * <p/>
		 * it generate a new state interpolated from inputs, the time of this state remain unchanged.
		 * 
		 * @param state0	a non NULL samplestate
		 * @param state1	a non NULL samplestate
		 * @param t			interpolation parameter between 0 and 1
		 * @return			this state
		 */
		UlState lerp(UlState state0, UlState state1, float t)
		{			
			UlMath m = mContext.getMath();
			
			// lerp des position
			m.lerp( position, state0.position, state1.position, t );
			// nlerp des orientation
			m.nlerp( angularPosition, state0.angularPosition, state1.angularPosition, t );
			
			return this;
		}

		
		/**
		 * Interpolates position and angular position from two states, based on where time falls
		 * between their times, and store values into this state.
		 * <p/>
		 * the time of this state remain unchanged.
		 * 
		 * @param state0	a non NULL samplestate
		 * @param state1	a non NULL samplestate
		 * @param time		time to interpolate at
		 * @return			this state
		 */
		UlState lerp(UlState state0, UlState state1, long time)
		{
			// Equal times would divide by zero, so state1 is taken entirely.
			if ( state0.mTime == state1.mTime )
				return lerp(state0, state1, 1.0f);
			// The fraction is clamped, so times outside the span never extrapolate. With state0 at
			// 100, state1 at 200 and time 150 the factor is 0.5; at time 250 it is 1.
			return lerp( state0, state1, UlMath.clamp( (float)(time - state0.mTime) / (float)(state1.mTime - state0.mTime), 0.0f, 1.0f) );
		}
		
		/**
		 * Set time to a state.
		 * @param t		time to set
		 * @return		this state
		 */
		UlState time(long t)
		{
			mTime = t;
			return this;
		}
		
		/**
		 * Return true if this state occur before other state.
		 * @param t		time of other state
		 * @return 		true if this state occurs before
		 */
		boolean isBefore(long t)
		{
			return mTime < t;
		}
		
		/**
		 * Return true if this state occur before other state.
		 * @param o	other state
		 * @return 		true if this state occurs before
		 */
		boolean isBefore(UlState o)
		{
			return mTime < o.mTime;
		}

		/**
		 * Return true if this state occur before or same line of other state.
		 * @param t		time of other state
		 * @return 		true if this state occurs before or same time
		 */
		boolean isBeforeOrEqual(long t)
		{
			return mTime <= t;
		}

		/**
		 * Return true if this state occur before or same line of other state.
		 * @param o		other state
		 * @return 		true if this state occurs before or same time
		 */
		boolean isBeforeOrEqual(UlState o)
		{
			return mTime <= o.mTime;
		}
	
		/**
		 * Return true if this state occur after other state, return false if nothing.
		 * @param t		other time line
		 * @return	true if this state occur after other state. 
		 */
		boolean isAfter(long t)
		{
			return mTime > t;
		}
		
		/**
		 * Return true if this state occur after other state, return false if nothing.
		 * 
		 * @param o		other state
		 * @return	true if this state occur after other state. 
		 */
		boolean isAfter(UlState o)
		{
			return mTime > o.mTime;
		}

		/**
		 * Return true if this state occur after or same line of other state.
		 * @param t		time of other state
		 * @return 		true if this state occurs after or same time
		 */
		boolean isAfterOrEqual(long t)
		{
			return mTime >= t;
		}

		/**
		 * Return true if this state occur after or same line of other state.
		 * @param o		other state
		 * @return 		true if this state occurs after or same time
		 */
		boolean isAfterOrEqual(UlState o)
		{
			return mTime >= o.mTime;
		}
	}
	
	/**
	 * Always true at this level.
	 */
	public boolean isStatic()
	{
		return true;
	}
	
	/**
	 * creates a new body.
	 */
	public UlBody()
	{
		super( UlContext.PHYSICS );	
	}
	
	
	/**
	 * Creates a new body child of some other
	 * @param parent	parent to attach to
	 */
	public UlBody(UlObject parent)
	{		
		super( UlContext.PHYSICS );
		setParent( parent );
	}
	
	public boolean isActive()
	{
		return mActive;
	}

	public void setActive(boolean active)
	{
		mActive = active;
	}

	public UlMatrix4x4 getTransform(UlMatrix4x4 m, UlContext context, UlSpace space)
	{
		// Only the graphics context is handled here; other contexts go to UlObject.
		if ( context == UlContext.GRAPHICS )
		{
			UlMath math = UlContext.GRAPHICS.getMath();
			// calcola la matrice ponendola (a sinistra) in prodotto con quella del padre
			if ( mParent == null || space != UlSpace.WORLD )
				m.assign( mGraphicTransform );
			else
				math.multiply( m, mParent.getTransform(mg1, context, space), mGraphicTransform );
		}
		else
			super.getTransform(m, context, space);
		return m;
	}
	
	public void setTransform(UlMatrix4x4 transform, UlContext context, UlSpace space)
	{
		if ( context == UlContext.GRAPHICS )
		{
			// Only SELF space stores the graphic transform; other spaces are ignored.
			switch ( space )
			{
				case SELF:
					mGraphicTransform.assign( transform );
					break;
		
				default:
					break;
			}
		}
		else
			super.setTransform(transform, context, space);
	}
	
	@Override
	public UlVector4 transform(UlVector4 v, UlContext context, UlSpace space)
	{
		if ( context == UlContext.GRAPHICS )
			UlContext.GRAPHICS.getMath().multiply( v, getTransform(mg1, context, space), v );
		else
			super.transform(v, context, space);
		return v;
	}
	
	@Override
	public UlVector3 transform(UlVector3 v, UlContext context, UlSpace space)
	{
		if ( context == UlContext.GRAPHICS )
			UlContext.GRAPHICS.getMath().multiply( v, getTransform(mg1, context, space), v );
		else
			super.transform(v, context, space);
		return v;
	}
	
	
	/** 
	 * Set position and orientation to initial state.
	 */
	public void reset()
	{
		setPosition(0, 0, 0);
		// Identity quaternion, w given first.
		setAngularPosition(1, 0, 0, 0);
	}
	
	/**
	 * Set position of object with 3D vector.
	 * @param position		new 3D vector
	 */
	public void setPosition(UlVector3 position)
	{
		// Position setters write the current physics state and rebuild the physics transform at
		// once.
		UlState state = getCurrentState();
		state.position.assign( position );
		updateTransform( state );
	}

	/**
	 * Set position of object.
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setPosition(float x, float y, float z)
	{
		UlState state = getCurrentState();
		state.position.set( x, y, z );
		updateTransform( state );
	}
	
	/**
	 * 
	 * @param angularPosition
	 */
	public void setAngularPosition(UlQuaternion angularPosition)
	{
		UlState state = getCurrentState();
		state.angularPosition.assign( angularPosition );
		updateTransform( state );
	}

	/**
	 * 
	 * @param w
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setAngularPosition(float w, float x, float y, float z)
	{
		UlState state = getCurrentState();
		state.angularPosition.set( w, x, y, z );
		updateTransform( state );
	}
	
	/**
	 * get position of object with 3D vector.
	 * @param position		will receive current position
	 */
	public void getPosition(UlVector3 position)
	{
		UlState state = getCurrentState();
		position.assign( state.position );
	}

	/**
	 * Get angular position.
	 * 
	 * @param angularPosition		will receive current angular position
	 */
	public void getAngularPosition(UlQuaternion angularPosition)
	{
		UlState state = getCurrentState();
		angularPosition.assign( state.angularPosition );
	}
	
	/**
	 * Get position of object relative to UlContext.
	 * @param position		will receive current position
	 * @param context		UlContext to get position from
	 */
	public void getPosition(UlContext context, UlVector3 position)
	{
		// Yields null for context ids other than 2 and 3, so assign would then throw.
		UlState state = getCurrentState( context );
		position.assign( state.position );
	}

	/**
	 * Get angular position relative to UlContext.
	 * 
	 * @param angularPosition		will receive current angular position
	 * @param context				context from which get angular position.
	 */
	public void getAngularPosition(UlContext context, UlQuaternion angularPosition)
	{
		UlState state = getCurrentState( context );
		angularPosition.assign( state.angularPosition );
	}
	
	/**
	 * Zeroes previous and current states and stamps both with ts.
	 */
	void beginInit(long ts)
	{		
		for(int i = 0; i < 2; i++)
		{
			getPreviousState().zeroes().time( ts );
			getCurrentState().zeroes().time( ts );
		}
	}
	
	void endInit(long t)
	{
		// Previous takes current position and orientation but keeps its own time. All four history
		// slots then take current, including its time. This must run before beginSync or
		// endUpdate, since those read the slots.
		getPreviousState().assign( getCurrentState() );
		initStates( getCurrentState() );
	}
	
	void beginUpdate(long ts)
	{		
		// Previous keeps its old time and takes current's values; current then moves to the new
		// ts.
		getPreviousState().assign( getCurrentState() );
		getCurrentState().time( ts );
	}
	
	void update(long ts, float dt)
	{	
		// Only rebuilds the physics transform from the current state.
		updateTransform( getCurrentState() );
	}
	
	void endUpdate(long ts)
	{
		// Pushes the current state into the history, replacing the oldest slot.
		storeState( getCurrentState() );
	}
	
	/**
	 * Builds the graphic state from the stored history at ts. It interpolates between the nearest
	 * states at or before and at or after ts.
	 */
	void beginSync(long ts)
	{
		// create or get graphic state
		if ( mGraphicState == null )
			mGraphicState = createState( UlContext.GRAPHICS );
		
		// get the floor and ceil state from timestamp
		UlState floorState = floorState( ts );
		UlState ceilState = ceilState( ts );

		// if floor state exist but ceil don't, copy floor to graphic state
		if (floorState != null && ceilState == null)
			mGraphicState.assign( floorState ).time( ts );
		// else if floor state don't exist but ceil doex, copy ceil to graphic state
		else if (floorState == null && ceilState != null)
			mGraphicState.assign( ceilState ).time( ts );
		// both states exist, interpolate graphic state baset to timestamp
		else if (floorState != null && ceilState != null)
			mGraphicState.lerp( floorState, ceilState, ts ).time( ts );
		else			
			mGraphicState.zeroes().time( ts );
	}
	
	void endSync(long ts)
	{
		UlMath math = UlContext.GRAPHICS.getMath();
		// Matrix is translation times rotation: the body turns about its own origin, then moves to
		// its position.
		mg1.setTranslate( mGraphicState.position );
		UlMath.convert( mg2, mGraphicState.angularPosition );
		math.multiply( mg2, mg1, mg2 );
		setTransform( mg2, UlContext.GRAPHICS );
	}

	protected void updateTransform(UlState state)
	{
		UlMath math = UlContext.PHYSICS.getMath();
		// Same build as endSync but on the physics scratch pair mp1 and mp2, so it never clobbers
		// mg1 and mg2.
		mp1.setTranslate( state.position );
		UlMath.convert( mp2, state.angularPosition );
		math.multiply( mp2, mp1, mp2 );
		setTransform( mp2 );
	}
	
	protected UlState createState(UlContext context)
	{
		return new UlState(context);
	}
	
	protected void initStates(UlState from)
	{
		// Creates missing slots, so after this no history slot is null.
		for(int i = 0; i < 4; i++)
		{
			if ( mStoredStates[i] == null )
				mStoredStates[i] = createState( UlContext.PHYSICS );
			mStoredStates[i].copy( from );
		}
	}
	
	protected UlState floorState(long ts)
	{
		// Latest state at or before ts; on equal times the first slot found is kept. If ts equals
		// a stored time, floor and ceil can be the same state, and the lerp then takes it whole.
		UlState found = null;
		for(UlState state : mStoredStates)
			if ( state.isBeforeOrEqual( ts ) )
				if ( found == null)
					found = state;
				else
					if ( state.isAfter( found ) )
						found = state;
		return found;
	}
	
	
	protected UlState ceilState(long ts)
	{
		// Earliest state at or after ts; on equal times the first slot found is kept.
		UlState found = null;
		for(UlState state : mStoredStates)
			if ( state.isAfterOrEqual( ts ) )
				if ( found == null )
					found = state;
				else
					if ( state.isBefore( found ) )
						found = state;
		return found;
			
	}
	
	// overwrites the oldest stored state
	protected void storeState(UlState state)
	{
		// Picks the slot with the smallest time, the lowest index on ties. For times 10, 20, 30,
		// 40, the slot at 10 is overwritten. All slots must be non-null.
		int l = -1;
		for(int i = 0; i < mStoredStates.length; i++)
			if ( l < 0 || mStoredStates[i].isBefore( mStoredStates[l] ) )
				l = i;		
		mStoredStates[l].copy( state );
	}
	
	/** 
	 * Returns current state
	 * @return
	 */
	protected UlState getCurrentState()
	{
		// States are created lazily on first access.
		if ( mPhysicState[STEP_CURRENT] == null )
			mPhysicState[STEP_CURRENT] = createState( UlContext.PHYSICS );
			
		return mPhysicState[STEP_CURRENT];
	}
	
	/**
	 * Returns previous state
	 * @return
	 */
	protected UlState getPreviousState()
	{
		if ( mPhysicState[STEP_PREVIOUS] == null)
			mPhysicState[STEP_PREVIOUS] = createState( UlContext.PHYSICS );
			
		return mPhysicState[STEP_PREVIOUS];		
	}
	
	/**
	 * Returns graphic state
	 * @return
	 */
	protected UlState getGraphicState()
	{
		if ( mGraphicState == null )
			mGraphicState = createState( UlContext.GRAPHICS );
		
		return mGraphicState;
	}
	
	
	protected UlState getCurrentState(UlContext co)
	{
		switch ( co.getId() )
		{
			case 2:
				return getGraphicState();
	
			case 3:
				return getCurrentState();
		
			default:
				return null;
		}
	}

	/**
	 * History depth is STORED_STATES, which is 4; interpolation can only reach back that far.
	 */
	private UlState[] mStoredStates = new UlState[ STORED_STATES ];
	private UlState[] mPhysicState = new UlState[ PHYSIC_STATES ];
	private UlState mGraphicState = null;
	
	protected boolean mActive = true;
		
	private UlMatrix4x4 mGraphicTransform = new UlMatrix4x4();
	
	/**
	 * mp1 and mp2 are used only by the physics path, mg1 and mg2 only by the graphics path.
	 */
	private UlMatrix4x4 mp1 = new UlMatrix4x4(), mp2 = new UlMatrix4x4();	
	private UlMatrix4x4 mg1 = new UlMatrix4x4(), mg2 = new UlMatrix4x4();
	
	private static int STEP_PREVIOUS = 0;
	private static int STEP_CURRENT = 1;	
	private static final int PHYSIC_STATES = 2;
	private static final int STORED_STATES = 4;
}
