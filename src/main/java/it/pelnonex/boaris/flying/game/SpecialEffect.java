/*
 * Pooled, reusable visual effects (an explosion and hearts fireworks) attached to a parent item,
 * each run by a physics state machine whose changes are passed to a graphics copy through solver
 * actions. trigger puts an effect in TRIGGERED, and post then moves it by elapsed time to ACTIVE
 * and back to INACTIVE, calling the listener with PHYSICS when the impact time is reached. Each
 * physics change made with an event posts a StateChangedAction that later writes the same number
 * into the graphics state, and an EventAction repeats the listener call with GRAPHICS. render
 * picks a sprite-sheet frame from the time since the graphics change. pick can reuse an effect
 * only when both states are back to zero.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSprite;
import it.calleto.math.UlMatrix4x4;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class SpecialEffect extends Item {
	public static final int SPECIAL_EFFECT_ID_NONE = 0;
	public static final int SPECIAL_EFFECT_ID_EXPLOSION = 1;
	public static final int SPECIAL_EFFECT_ID_HEARTS_FIREWORKS = 2;
	public static final int SPECIAL_EFFECT_ID_TEMPEST = 3;
	public static final int SPECIAL_EFFECT_TYPES = 4;
	public static final long SPECIAL_EFFECT_EXPLOSION_FRAME_RATE = 25;
	public static final long SPECIAL_EFFECT_HEARTS_FIREWORKS_FRAME_RATE = 25;
	/**
	 * Graphics-state values; VISIBLE shares the value 2 with ACTIVE because the graphics state
	 * receives the physics value unchanged.
	 */
	public static final int SPECIAL_EFFECT_STATE_INVISIBLE = 0;
	public static final int SPECIAL_EFFECT_STATE_VISIBLE = 2;
	/**
	 * Physics-state values; INACTIVE has the same value as INVISIBLE (0), which isRecycled relies
	 * on.
	 */
	public static final int SPECIAL_EFFECT_STATE_INACTIVE = 0;
	public static final int SPECIAL_EFFECT_STATE_TRIGGERED = 1;
	public static final int SPECIAL_EFFECT_STATE_ACTIVE = 2;
	public static final int SPECIAL_EFFECT_ACTION_ID = 5000;
	public static final int SPECIAL_EFFECT_ACTION_STATE_CHANGED_ID = 5001;
	public static final int SPECIAL_EFFECT_ACTION_EVENT_ID = 5002;
	
	public interface EventsListener {
		void onEvent(UlContext context, SpecialEffect who, long now);
	}
	
	private EventsListener mEventsListener = null;
	/**
	 * Indexed by effect id and filled in build only for EXPLOSION and HEARTS_FIREWORKS, so the
	 * other slots stay null.
	 */
	private UlMaterial[] mMaterials = new UlMaterial[SPECIAL_EFFECT_TYPES];
	private UlSprite mSprite = null;
	private UlModel mModel = null;
	private Item mParent = null;
	private UlMatrix4x4 mScale = new UlMatrix4x4();
	/**
	 * volatile, so a write made on one thread is seen by reads on another.
	 */
	private volatile int mGfxState = SPECIAL_EFFECT_STATE_INVISIBLE;
	private volatile int mPhyState = SPECIAL_EFFECT_STATE_INACTIVE;
	private volatile long mGfxStateChangedTime = 0;
	private volatile long mPhyStateChangedTime = 0;
	private volatile int mId = SPECIAL_EFFECT_ID_NONE;
	private volatile float mActionRay = 1.0f;
	private boolean mEventFired = false;
	private long mEventTime = 0;
	private long mGfxStateTime = 0;
	
	/**
	 * Carries a physics state to the graphics side: when executed it sets the owner's graphics
	 * state to the same number, so ACTIVE (2) becomes VISIBLE (2) and TRIGGERED (1) leaves the
	 * effect non-visible but not recycled.
	 */
	public static class StateChangedAction implements UlAction {
		private SpecialEffect mOwner = null;
		private int mState = 0;
		
		@Override
		public boolean execute(long now) {
			mOwner.setState(mState, now);
			return true;
		}
		
		public void setOwner(SpecialEffect who) {
			mOwner = who;
		}
		
		public void setState(int state) {
			mState = state;
		}
	}
	
	/**
	 * Graphics half of the impact event: executing it repeats the listener call in the GRAPHICS
	 * context.
	 */
	public static class EventAction implements UlAction {
		private SpecialEffect mOwner = null;
		
		@Override
		public boolean execute(long now) {
			mOwner.fireEvent(now);
			return true;
		}
		
		public void setOwner(SpecialEffect who) {
			mOwner = who;
		}
	}
	
	/**
	 * Builds an empty action for a posted action id; any id other than the two handled here yields
	 * null.
	 */
	public static UlAction createAction(int type) {
		UlAction a = null;
		switch (type) {
		case SPECIAL_EFFECT_ACTION_STATE_CHANGED_ID:
			a = new StateChangedAction();
			break;
		case SPECIAL_EFFECT_ACTION_EVENT_ID:
			a = new EventAction();
			break;
		}
		return a;
	}
	
	/**
	 * The 1x1 sprite is scaled and given a sheet layout and material only when the effect becomes
	 * visible; solver is not used here.
	 */
	public SpecialEffect(UlSolver solver, EventsListener listener) {
		mEventsListener = listener;
		mSprite = new UlSprite(1, 1);
		mModel = mSprite.createModel();
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		UlMaterial m = null;
		m = UlResourceX.findShader("shader_blit", resources).createMaterial();
		m.setTextureValue("ColorMap", UlResourceX.findTexture("effect_explosion", resources));
		mMaterials[SPECIAL_EFFECT_ID_EXPLOSION] = m;
		m = UlResourceX.findShader("shader_blit", resources).createMaterial();
		m.setTextureValue("ColorMap", UlResourceX.findTexture("effect_hearts_fireworks", resources));
		mMaterials[SPECIAL_EFFECT_ID_HEARTS_FIREWORKS] = m;
	}
	
	@Override
	public void update(UlActivity activity, long now) {
		// Time since the last graphics change, which render turns into a sprite frame.
		mGfxStateTime = now - mGfxStateChangedTime;
	}
	
	@Override
	public void render(UlActivity activity, UlResourceX[] resources) {
		if (isVisible()) {
			UlRenderer r = activity.getRenderer();
			switch(mId) {
			case SPECIAL_EFFECT_ID_EXPLOSION:
				renderExplosion(activity, resources);
				break;
			case SPECIAL_EFFECT_ID_HEARTS_FIREWORKS:
				renderHeartsFireworks(activity, resources);
				break;
			}
		}
	}
	
	void renderExplosion(UlActivity activity, UlResourceX[] resources) {
		UlRenderer r = activity.getRenderer();
		// frame rate is in frames per second, elapsed time in milliseconds
		long frame = mGfxStateTime / (1000 / SPECIAL_EFFECT_EXPLOSION_FRAME_RATE);
		if (frame < mSprite.getFrames()) {
			mSprite.setFrameIndex((int) frame);
			r.drawModel(mModel);
		}
	}
	
	void renderHeartsFireworks(UlActivity activity, UlResourceX[] resources) {
		UlRenderer r = activity.getRenderer();
		long frame = mGfxStateTime / (1000 / SPECIAL_EFFECT_HEARTS_FIREWORKS_FRAME_RATE);
		if (frame < mSprite.getFrames()) {
			mSprite.setFrameIndex((int) frame);
			r.drawModel(mModel);
		}
	}
	
	void renderTempest(UlActivity activity, UlResourceX[] resources) {
		UlRenderer r = activity.getRenderer();
	}
	
	@Override
	public void init(UlSolver solver) {
		// Resets both machines to zero without posting an action, so the effect starts out
		// recycled.
		setState(solver, SPECIAL_EFFECT_STATE_INACTIVE, 0, false);
		setState(SPECIAL_EFFECT_STATE_INVISIBLE, 0);
	}
	
	@Override
	public void post(UlSolver solver, long now) {
		// elapsed counts from the last physics change, so the timings below restart at TRIGGERED
		// and again at ACTIVE.
		long elapsed = now - mPhyStateChangedTime;
		if (isTriggered()) {
			boolean startImpact = false;
			boolean finishImpact = false;
			if (isActive()) {
				switch (mId) {
				case SPECIAL_EFFECT_ID_EXPLOSION:
					// Explosion: the impact event comes 50 ms into ACTIVE and the effect returns
					// to INACTIVE at 250 ms; hearts fire at once and end at 300 ms.
					startImpact = elapsed >= 50;
					finishImpact = elapsed >= 250;
					break;
				case SPECIAL_EFFECT_ID_HEARTS_FIREWORKS:
					startImpact = elapsed >= 0;
					finishImpact = elapsed >= 300;
					break;
				}
				// The flag stops repeat events in later post calls; fireEvent sets it only when
				// the solver hands back an EventAction.
				if (startImpact && !mEventFired) fireEvent(solver, now);
				if (finishImpact) setState(solver, SPECIAL_EFFECT_STATE_INACTIVE, now, true);
			} else {
				switch (mId) {
				case SPECIAL_EFFECT_ID_EXPLOSION:
				case SPECIAL_EFFECT_ID_HEARTS_FIREWORKS:
					// TRIGGERED lasts 75 ms: an effect triggered at 1000 becomes active on the
					// first post at or after 1075.
					if (elapsed >= 75)  setState(solver, SPECIAL_EFFECT_STATE_ACTIVE, now, true);
					break;
				}
			}
		}
	}
	
	@Override
	public void attach(Item parent) {
		mParent = parent;
		// The model is parented to the parent's physics object so that the effect follows it.
		mModel.setParent(parent.get(UlContext.PHYSICS));
	}
	
	public int getId() {
		return mId;
	}
	
	public boolean isRecycled() {
		return mPhyState == SPECIAL_EFFECT_STATE_INACTIVE && mGfxState == SPECIAL_EFFECT_STATE_INVISIBLE;
	}
	
	public boolean isVisible() {
		return mGfxState == SPECIAL_EFFECT_STATE_VISIBLE;
	}
	
	public boolean isTriggered() {
		return mPhyState != SPECIAL_EFFECT_STATE_INACTIVE;
	}
	
	public boolean isActive() {
		return mPhyState == SPECIAL_EFFECT_STATE_ACTIVE;
	}
	
	public void trigger(Item parent, int id, float actionRay, UlSolver solver, long now) {
		// NONE and ids at or above SPECIAL_EFFECT_TYPES are ignored, and the effect keeps its
		// current state.
		if (id != SPECIAL_EFFECT_ID_NONE && id < SPECIAL_EFFECT_TYPES) {
			mId = id;
			mActionRay = actionRay;
			// Reset on every trigger because pooled instances are reused.
			mEventFired = false;
			mEventTime = 0;
			attach(parent);
			setState(solver, SPECIAL_EFFECT_STATE_TRIGGERED, now, true);
		}
	}
	
	public void apply(Vehicle vehicle, Balloon[] balloons) {
	}
	
	/**
	 * Physics change; when event is set and a solver is present, it also queues a
	 * StateChangedAction so the graphics state follows.
	 */
	private void setState(UlSolver solver, int state, long now, boolean event) {
		mPhyState = state;
		mPhyStateChangedTime = now;
		if (event && solver != null) {
			StateChangedAction a = (StateChangedAction) solver.postAction(now, SPECIAL_EFFECT_ACTION_STATE_CHANGED_ID);
			if (a != null) {
				a.setOwner(this);
				a.setState(state);
			}
		}
	}
	
	/**
	 * Graphics change, reached from StateChangedAction or init. On becoming visible the 1x1 sprite
	 * is scaled to twice the action ray (a ray of 1.5 gives 3 by 3), and the sheet layout and
	 * material are chosen for the current id.
	 */
	private void setState(int state, long now) {
		mGfxState = state;
		mGfxStateChangedTime = now;
		if (isVisible()) {
			mScale.setScale(mActionRay * 2.0f, mActionRay * 2.0f, 1.0f);
			mModel.setTransform(mScale);
			switch(mId) {
			case SPECIAL_EFFECT_ID_EXPLOSION:
				mSprite.setSpriteSheetSize(4, 4);
				mModel.setMaterial(mMaterials[SPECIAL_EFFECT_ID_EXPLOSION]);
				break;
			case SPECIAL_EFFECT_ID_HEARTS_FIREWORKS:
				mSprite.setSpriteSheetSize(3, 4);
				mModel.setMaterial(mMaterials[SPECIAL_EFFECT_ID_HEARTS_FIREWORKS]);
				break;
			}
		}
	}
	
	/**
	 * Notifies the listener in the PHYSICS context and queues an EventAction for the graphics
	 * side.
	 */
	private void fireEvent(UlSolver solver, long now) {
		if (mEventsListener != null) mEventsListener.onEvent(UlContext.PHYSICS, this, now);
		if (solver != null) {
			EventAction a = (EventAction) solver.postAction(now, SPECIAL_EFFECT_ACTION_EVENT_ID);
			if (a != null) {
				a.setOwner(this);
				mEventFired = true;
				mEventTime = now;
			}
		}
	}
	
	private void fireEvent(long now) {
		if (mEventsListener != null) mEventsListener.onEvent(UlContext.GRAPHICS, this, now);
	}
	
	public static SpecialEffect[] createPool(UlActivity activity, UlSolver solver, EventsListener listener, int count) {
		SpecialEffect[] pool = new SpecialEffect[count];
		for (int i = 0; i < count; i++) {
			pool[i] = new SpecialEffect(solver, listener);
		}
		return pool;
	}
	
	/**
	 * Returns the first effect in array order with both states at zero, or null when every one is
	 * in use.
	 */
	public static SpecialEffect pick(SpecialEffect[] pool) {
		SpecialEffect recycled = null;
		for (SpecialEffect se : pool) {
			if (se.isRecycled()) {
				recycled = se;
				break;
			}
		}
		return recycled;
	}
	
	/**
	 * Forwards to each pooled effect's apply.
	 */
	public static void apply(SpecialEffect[] pool, Vehicle vehicle, Balloon[] balloons) {
		for (SpecialEffect se : pool) {
			se.apply(vehicle, balloons);
		}
	}
}
