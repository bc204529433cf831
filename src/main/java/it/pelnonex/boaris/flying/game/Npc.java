/*
 * Drives pooled non-player objects, each a rigid body in the solver plus a sprite model drawn from
 * it. A Pin sets an object's position, type and damage through randomize, and activate, collided
 * and recycle move it between states. Each state change is stored at once as the physics state and
 * posted to the solver as a StateChangedAction, which later copies it into the graphics state. A
 * collision tells the listener twice: once per context. Static helpers run the same steps over a
 * pool, and pick finds a free object starting at a random index.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSprite;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlRigidBody;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class Npc extends Item {	
	public static final int NPC_ACTION_ID = 6000;
	public static final int NPC_ACTION_STATE_CHANGED_ID = 6001;
	
	/**
	 * Called with the physics context when the collided state is set, and again with the graphics
	 * context when the posted action applies it.
	 */
	public static interface EventsListener {
		public abstract void onCollided(UlContext context, Npc npc, long time);
	}
	
	//type of npcs
	public static final int NPC_TYPES_COUNT = 2; //total npc types supported (keep it updated)
	public static final int NPC_TYPE_NONE = 0;
	public static final int NPC_TYPE_FLYING_BOMB = 1;
	
	//state of npcs
	public static final int NPC_STATE_INACTIVE = 0;
	public static final int NPC_STATE_FLYING = 1;
	public static final int NPC_STATE_COLLIDED = 2;
	public static final int NPC_STATE_INVISIBLE = 0;	
	
	/**
	 * Carries a state from the physics side to the graphics side; setup must run before the solver
	 * executes it, or execute fails on a null object.
	 */
	private static class StateChangedAction implements UlAction {
		private Npc mWho = null;
		private int mState = NPC_STATE_INACTIVE;
		
		public StateChangedAction() {}
		public boolean execute(long time) {
			mWho.setState(mState, time);
			return true;
		}	
		public void setup(Npc who, int state) {
			mWho = who;
			mState = state;
		}
	}
	
	private EventsListener mEventsListener = null;
	private UlRigidBody mBody = null;
	private UlSprite mSpriteSheet = null;
	private UlModel mModel = null;
	/**
	 * One material per type, indexed by mType; the NONE slot stays null.
	 */
	private UlMaterial[] mMaterials = new UlMaterial[NPC_TYPES_COUNT];

	/**
	 * The graphics state trails the physics state until the posted state-change action runs.
	 */
	private int mGfxState = NPC_STATE_INVISIBLE;
	private int mPhyState = NPC_STATE_INACTIVE;
	private long mGfxStateChangedTime = 0;
	private long mPhyStateChangedTime = 0;

	private volatile int mType = NPC_TYPE_NONE;
	private volatile float mSize = 1;
	private volatile float mDamage = 0;
	
	/**
	 * Reused scratch objects; recycle reads the body position into mPv3 and updateAppearance
	 * builds mScale.
	 */
	private UlVector4 mPv4 = new UlVector4();//physical
	private UlVector3 mPv3 = new UlVector3();//physical
	private UlVector2 mPv2 = new UlVector2();//physical
	private UlVector3 mPv31 = new UlVector3();//physical
	private UlVector3 mPv32 = new UlVector3();//physical
	private UlVector4 mGv4 = new UlVector4();//graphical
	private UlVector3 mGv3 = new UlVector3();//graphical
	private UlMatrix4x4 mScale = new UlMatrix4x4();
	private UlMatrix4x4 mTranslate = new UlMatrix4x4();
	private UlMatrix4x4 mTransform = new UlMatrix4x4();
	
	public abstract static class Pin extends Map.Pin {
		private volatile float mOffsetX = 0;
		private volatile float mOffsetY = 0;
		private volatile float mSize = 1;
		public Pin(float x, float y) {
			super(x, y);
		}
		public void addOffset(float dx, float dy) {
			mOffsetX += dx;
			mOffsetY += dy;
		}
		public void setSize(float size) { mSize = size; }
		public float getSize() { return mSize; }
		public void setOffsetX(float value) { mOffsetX = value; }
		public float getOffsetX() { return mOffsetX; }
		public void setOffsetY(float value) { mOffsetY = value; }
		public float getOffsetY() { return mOffsetY; }
		public abstract int getType();
	}
	
	/**
	 * Pin for a flying bomb, which carries the damage that randomize copies into the object.
	 */
	public static class FlyingBombPin extends Pin {
		private volatile float mDamage = 0;
		
		public FlyingBombPin(float x, float y, float damage) {
			super(x, y);
			mDamage = damage;
		}

		public float getDamage() {
			return mDamage;
		}
		
		public int getType() {
			return NPC_TYPE_FLYING_BOMB;
		}
	}
	
	/**
	 * The body is registered with the solver at once, and the model is built from the sprite tied
	 * to that body.
	 */
	public Npc(UlSolver solver, EventsListener listener) {
		mEventsListener = listener;
		mBody = new UlRigidBody();
		mBody.setFormDrag(1.48f, 1.48f, 1);
		mBody.setMass(0.75f);
		mSpriteSheet = new UlSprite(1, 1);
		mModel = mSpriteSheet.createModel(mBody);
		solver.add(mBody);
	}
	
	/**
	 * Needs a shader named shader_blitex and a texture named npc_bomb among the resources.
	 */
	public void build(UlActivity activity, UlResourceX[] res) {
		mMaterials[NPC_TYPE_NONE] = null;
		UlMaterial blitex = UlResourceX.findShader("shader_blitex", res).createMaterial();
		blitex.setTextureValue("ColorMap", UlResourceX.findTexture("npc_bomb", res));
		mMaterials[NPC_TYPE_FLYING_BOMB] = blitex;
		updateAppearance();
	}

	public void update(UlActivity activity, long time) {
		mSpriteSheet.update(time);
	}
	
	public void render(UlActivity activity, UlResourceX[] res) {
		UlRenderer renderer = activity.getRenderer();
		// Draws nothing while invisible or for the NONE type.
		if (isVisible()) switch (mType) {
			case NPC_TYPE_FLYING_BOMB:
				renderFlyingBomb(activity, res);
				break;
		}
	}
	
	void renderFlyingBomb(UlActivity activity, UlResourceX[] res) {
		UlRenderer renderer = activity.getRenderer();
		
		if (!isCollided() || isCollided() && mGfxStateChangedTime < 240)
			renderer.drawModel(mModel);
	}

	/**
	 * Sets both states directly with no event, so no action is posted and the listener is not
	 * called.
	 */
	public void init(UlSolver solver) {
		setState(solver, NPC_STATE_INACTIVE, 0, false);
		setState(NPC_STATE_INVISIBLE, 0);
	}
	
	public void pre(UlSolver solver, long time) {

	}
	
	public void post(UlSolver solver, long time) {
		
	}
	
	public UlObject get(UlContext context) {
		if (context == UlContext.PHYSICS) return mBody;
		if (context == UlContext.GRAPHICS) return mModel;
		return null;
	}
	
	/**
	 * Half the size, so a flying bomb's size of 0.75 gives 0.375.
	 */
	public float getBoundingRay(UlContext context) {
		return 0.5f*mSize;
	}
	
	public float getDamage() {
		return mType == NPC_TYPE_FLYING_BOMB ? mDamage : 0;
	}

	/**
	 * Places the body at the pin position plus its offset and sets the type, but changes no state;
	 * the body only moves after activate.
	 */
	public void randomize(Pin pin, UlSolver solver, long time) {
		if (pin == null) return;
		
		setPosition(pin.getX()+pin.getOffsetX(), pin.getY()+pin.getOffsetY());
		mType = pin.getType();
		if (pin.getType() == NPC_TYPE_FLYING_BOMB) {
			// A flying bomb drops form drag, takes mass 1 and drifts left at 2.2 units per time
			// step of the solver.
			mBody.setFormDrag(0, 0, 0);
			mBody.setMass(1);
			mBody.setVelocity(-2.2f, 0, 0);
			mDamage = ((FlyingBombPin)pin).getDamage();
			mSize = 0.75f;
		}
	}
	
	public int getType() {
		return mType;
	}
	
	public void setPosition(float x, float y) {
		mBody.setPosition(x, y, 0);
	}

	
	public boolean isActive() { return mPhyState != NPC_STATE_INACTIVE; }
	public boolean isFlying() { return mPhyState == NPC_STATE_FLYING; }
	public boolean isHidden() { return mPhyState == NPC_STATE_INVISIBLE; }
	public boolean isVisible() { return mGfxState != NPC_STATE_INVISIBLE; }
	public boolean isCollided() { return mGfxState == NPC_STATE_COLLIDED; }
	public boolean isRecycled() { return !isVisible() && !isActive(); }
	
	public void activate(UlSolver solver, long time) {
		setState(solver, NPC_STATE_FLYING, time, true);
	}
	
	public void collided(UlSolver solver, long time) {
		setState(solver, NPC_STATE_COLLIDED, time, true);
	}
	
	public void recycle(UlSolver solver, long time) {
		if (!isRecycled()) setState(solver, NPC_STATE_INACTIVE, time, true);
	}
	
	/**
	 * Frees the object once the given actor's physics x is more than 5 ahead, e.g. actor at 12 and
	 * object at 6.5 gives 5.5.
	 */
	public void recycle(Boaris boaris, UlSolver solver, long time) {
		if (isRecycled()) return;
		
		mBody.getPosition(mPv3);
		if (boaris.getPosition(UlContext.PHYSICS).getX()-mPv3.getX() > 5) {
			recycle(solver, time);
		}
	}

	public void applyWind(Wind wind) {
		// Only active bodies take wind drag, applied in world space.
		if (isActive()) mBody.applyDrag(wind.get(), UlSpace.WORLD);
	}
	
	public void move(Boaris boaris) {
		if (!isActive()) return;
	}
	
	/**
	 * Only the flying bomb gets a look: a 1x2 sprite sheet at 20 frames per second, scaled by
	 * mSize on x and y.
	 */
	private void updateAppearance() {
		UlMaterial material = mMaterials[mType];
		float s = mSize;
		
		if (mType == NPC_TYPE_FLYING_BOMB) {
			mSpriteSheet.setSpriteSheetSize(1, 2);
			mSpriteSheet.setFrameRate(20);
			mScale.setScale(s, s, 1);
			mModel.setTransform(mScale);
			mModel.setMaterial(material);
		}
	}
	
	/**
	 * The solver's action must be a StateChangedAction, which createAction builds for this id; a
	 * null action is skipped, so no graphics change follows.
	 */
	private void setState(UlSolver solver, int state, long time, boolean fireEvent) {
		mPhyState = state;
		mPhyStateChangedTime = time;
		
		if (fireEvent && solver != null) {
			StateChangedAction action = (StateChangedAction)solver.postAction(time, Npc.NPC_ACTION_STATE_CHANGED_ID);
			if (action != null) action.setup(this, state);
		}
		
		switch (mPhyState) {
		case NPC_STATE_INACTIVE:
			mBody.setActive(false);
			break;
		case NPC_STATE_FLYING:
			mBody.setActive(true);
			break;
		case NPC_STATE_COLLIDED:
			// The listener hears of the collision here, then the body is disabled.
			fireCollidedEvent(UlContext.PHYSICS, time);
			mBody.setActive(false);
			break;
		}
	}	
	
	private void setState(int state, long time) {
		mGfxState = state;
		mGfxStateChangedTime = time;
		
		// Entering FLYING applies the current type's look, so the type set by randomize shows only
		// after activation reaches the graphics side.
		switch (mGfxState) {
		case NPC_STATE_FLYING:
			updateAppearance();
			break;
		case NPC_STATE_COLLIDED:
			fireCollidedEvent(UlContext.GRAPHICS, time);
			break;
		}
	}
	
	private void fireCollidedEvent(UlContext context, long time) {
		if (mEventsListener != null) mEventsListener.onCollided(context, this, time);
	}
	
	public static Npc[] createPool(UlActivity activity, UlSolver solver, Npc.EventsListener listener, int size) {
		Npc[] objects = new Npc[size];
		for (int i = 0; i < size; i++) objects[i] = new Npc(solver, listener);
		return objects;
	}
	
	/**
	 * Scans from a random index and wraps, e.g. with 4 objects and offset 2 it checks 2, 3, 0, 1;
	 * null if none is free.
	 */
	public static Npc pick(Npc[] objects) {
		int offset = UlContext.PHYSICS.getMath().random(0, objects.length-1);
		for (int i = 0; i < objects.length; i++)
			if (objects[(offset+i)%objects.length].isRecycled())
				return objects[(offset+i)%objects.length];
		return null;
	}
	
	/**
	 * Returns null and changes nothing when the pool has no free object.
	 */
	public static Npc randomize(Npc[] objects, Pin pin, UlSolver solver, long time) {
		Npc object = pick(objects);
		if (object != null) object.randomize(pin, solver, time);
		return object;
	}
	
	public static void recycle(Npc[] objects, Boaris boaris, UlSolver solver, long time) {
		for (Npc object : objects)
			object.recycle(boaris, solver, time);
	}
	
	public static void applyWind(Npc[] objects, Wind wind) {
		for (Npc object : objects) object.applyWind(wind);
	}
	
	public static void move(Npc[] objects, Boaris boaris) {
		for (Npc object : objects) object.move(boaris);
	}
	
	/**
	 * Returns null for any id other than the state-change id.
	 */
	public static UlAction createAction(int action) {
		switch (action) {
			case NPC_ACTION_STATE_CHANGED_ID:
				return new StateChangedAction();
		}
		return null;
	}
}
