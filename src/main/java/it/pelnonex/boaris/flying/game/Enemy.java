/*
 * Pooled enemy item carrying a type, size and score value, with one material per type built from
 * loaded resources. Physics-side and graphics-side states are tracked separately. A physics-side
 * state change can post a StateChangedAction through the solver; createAction builds that action
 * from its id, and executing it applies the same state on the graphics side. A listener is kept
 * for collision callbacks.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlSprite;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlRigidBody;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class Enemy extends Item
{
	/**
	 * Collision callback that receives the context, the enemy and the time.
	 */
	public interface EventsListener
	{
		public void onCollided(UlContext context, Enemy who, long timeMs);
	}
	private EventsListener 		mEventsListener = null;
	private UlRigidBody 		mBody = null;
	private UlSprite 			mSpriteSheet = null;
	private UlModel 			mModel = null;
	/**
	 * Indexed by enemy type; the ENEMY_TYPE_NONE slot stays null.
	 */
	private UlMaterial[] 		mMaterials = new UlMaterial[2];
	private int 				mGfxState = 0;
	private int 				mPhyState = 0;
	private long 				mGfxStateChangedTime = 0;
	private long 				mPhyStateChangedTime = 0;
	private volatile int 		mType = 0;
	private volatile float 		mSize = 1.0f;
	private volatile int 		mValue = 0;
	public static final int 	ENEMY_STATE_INACTIVE = 0;
	public static final int 	ENEMY_STATE_FLYING   = 1;
	public static final int 	ENEMY_STATE_COLLIDED = 2;	
	public static final int 	ENEMY_STATE_INVISIBLE = 0;
	public static final int		ENEMY_TYPE_NONE = 		0;
	public static final int		ENEMY_TYPE_FLYING_BOMB = 1;
	public static final int		ENEMY_TYPES_COUNT = 2;
	// actions' ids
	public static final int		ENEMY_ACTION_ID = 6000;
	/**
	 * Action ids start at 6000; createAction maps this id to a StateChangedAction.
	 */
	public static final int		ENEMY_ACTION_STATE_CHANGED_ID = ENEMY_ACTION_ID+1;
	
	public Enemy(UlSolver solver, EventsListener listener)
	{
		mEventsListener = listener;
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources)
	{
		mMaterials[ENEMY_TYPE_NONE] = null;
		UlMaterial material = null;
		UlTexture texture = null;
		material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		texture = UlResourceX.findTexture("npc_bomb", resources);
		material.setTextureValue("ColorMap", texture);
		mMaterials[ENEMY_TYPE_FLYING_BOMB] = material;
		// Applies the type stored before build, since setType only records it.
		updateAppearance(mType);
	}

	@Override
	public void render(UlActivity activity, UlResourceX[] resources)
	{
	}

	@Override
	public void update(UlActivity activity, long timeMs)
	{
	}

	public void setType(int type)
	{
		mType = type;
	}	
	
	public int getType()
	{
		return mType;
	}	
	
	public void setValue(int value)
	{
		mValue = value;
	}	
	
	public int getValue()
	{
		return mValue;
	}	
	
	public void setSize(float size)
	{
		mSize = size;
	}
	
	public float getSize()
	{
		return mSize;
	}
	
	private void updateAppearance(int type)
	{
		UlMath math = UlContext.GRAPHICS.getMath();
		UlMaterial material = mMaterials[type];
		float scale = mSize;
		switch (type)
		{
		case ENEMY_TYPE_FLYING_BOMB:
			if (mSpriteSheet != null)
			{
				mSpriteSheet.setSpriteSheetSize(1, 2);
				mSpriteSheet.setFrameRate(20.0f);
			}
			break;			
		}
	}
	
	private void setState(UlSolver solver, int state, long timeMs, boolean force)
	{
		mPhyState = state;
		mPhyStateChangedTime = timeMs;
		if (force && solver != null)
		{
			StateChangedAction action = null;
			action = (StateChangedAction)solver.postAction(timeMs, ENEMY_ACTION_STATE_CHANGED_ID);
			if (action != null)
				action.setup(this, state);
		}
		switch (state)
		{
		case ENEMY_STATE_INACTIVE:
			mBody.setActive(false);
			break;
		case ENEMY_STATE_FLYING:
			mBody.setActive(true);
			break;
		case ENEMY_STATE_COLLIDED:
			mBody.setActive(false);
			break;
		}
	}
	
	private void setState(int state, long timeMs)
	{
		mGfxState = state;
		mGfxStateChangedTime = timeMs;
		switch (mGfxState)
		{
		case ENEMY_STATE_INACTIVE:
			break;
		case ENEMY_STATE_FLYING:
			break;
		case ENEMY_STATE_COLLIDED:
			break;
		}
	}
	
	public static Enemy[] createPool(UlActivity activity, UlSolver solver, EventsListener listener, int length)
	{
		Enemy[] result = new Enemy[length];
		for (int i=0; i<length; i++)
		{
			result[i] = new Enemy(solver, listener);
		}
		return result;
	}
	
	public static Enemy pick(Enemy[] pool)
	{
		UlMath math = UlContext.PHYSICS.getMath();
		int i = math.random(0, pool.length-1);
		int j = 0;
		int l = -1;
		for (j=0; j<pool.length-1; j++)
		{
			l = (i+j) % pool.length;
		}
		return null;
	}
	
	public static Enemy randomize(Enemy[] pool, int type, int value, float minSize, float maxSize, UlSolver solver, long delayMs)
	{
		Enemy free = pick(pool);
		return free;
	}
	
	public static UlAction createAction(int id)
	{
		UlAction result = null;	
		switch (id)
		{
		case ENEMY_ACTION_STATE_CHANGED_ID:
			result = new StateChangedAction();
			break;
		}
		return result;
	}	
	
	/**
	 * setup must run before execute, which applies the stored state to the stored enemy and then
	 * returns true.
	 */
	private static class StateChangedAction implements UlAction
	{
		private Enemy	mWho = null;
		private int		mState = 0;

		public StateChangedAction()
		{
		}	

		@Override
		public boolean execute(long timeMs)
		{
			mWho.setState(mState, timeMs);
			return true;
		}	

		public void setup(Enemy who, int state)
		{
			mWho = who;
			mState = state;
		}
	}	
}
