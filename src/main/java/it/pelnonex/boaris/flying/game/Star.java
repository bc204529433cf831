/*
 * Collectible stars kept in a pool, each with a rigid body registered in the solver and a sprite
 * model built from it. The physics state (INACTIVE, FLUCTUATING, CAPTURED) is set by activate, by
 * capture (also on collision) and by recycle, and each change made with an event posts a
 * StateChangedAction that later copies the same value into the graphics state. The body is active
 * only while the star is fluctuating. A capture notifies the listener first with PHYSICS and again
 * with GRAPHICS when the action runs. render grows and fades a captured star by the time since the
 * graphics change, and a star can be picked again once both states are zero.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSprite;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlRigidBody;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class Star extends Item {
	/**
	 * The graphics state holds copies of physics values, so both sets share numbers; INVISIBLE and
	 * INACTIVE are both 0.
	 */
	public static final int STAR_STATE_INVISIBLE = 0;
	public static final int STAR_STATE_INACTIVE = 0;
	public static final int STAR_STATE_FLUCTUATING = 1;
	public static final int STAR_STATE_CAPTURED = 2;
	public static final int STAR_ACTION_ID = 10000;
	public static final int STAR_ACTION_STATE_CHANGED_ID = 10001;
	private static final float STAR_SIZE = 0.64f;
	/**
	 * Half the drawn size, 0.32, returned as the bounding ray for every context.
	 */
	private static final float STAR_BOUNDING_RAY = STAR_SIZE / 2;
	
	public interface EventsListener {
		void onCapture(UlContext who, Star self, long now);
	}
	
	public static class Pin extends it.pelnonex.boaris.flying.game.Map.Pin {
		public Pin(float x, float y) {
			super(x, y);
		}
	}
	
	private EventsListener mEventsListener = null;
	private UlRigidBody mBody = null;
	private UlSprite mSpriteSheet = null;
	private UlModel mModel = null;
	private int mGfxState = STAR_STATE_INVISIBLE;
	private int mPhyState = STAR_STATE_INACTIVE;
	private long mGfxStateChangedTime = 0;
	private long mPhyStateChangedTime = 0;
	private long mGfxStateTime = 0;
	private UlMatrix4x4 mScale = new UlMatrix4x4();
	private UlVector3 mPv3 = new UlVector3();

	/**
	 * Executed by the solver to copy a physics state into the star's graphics state.
	 */
	private static class StateChangedAction implements UlAction {
		private Star mWho = null;
		private int mState = 0;
		
		@Override
		public boolean execute(long now) {
			mWho.setState(mState, now);
			return true;
		}
		
		public void setOwner(Star who) {
			mWho = who;
		}
		
		public void setState(int state) {
			mState = state;
		}
	}
	
	/**
	 * Only STAR_ACTION_STATE_CHANGED_ID yields an action; any other id gives null.
	 */
	public static UlAction createAction(int type) {
		UlAction a = null;
		switch (type) {
		case STAR_ACTION_STATE_CHANGED_ID:
			a = new StateChangedAction();
			break;
		}
		return a;
	}
	
	public Star(UlSolver solver, EventsListener listener) {
		mEventsListener = listener;
		mBody = new UlRigidBody();
		mSpriteSheet = new UlSprite(1, 1);
		mModel = mSpriteSheet.createModel(mBody);
		// The body is added to the solver at construction, so every pooled star stays in the
		// solver even while inactive.
		solver.add(mBody);
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		UlMaterial m = null;
		m = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		m.setTextureValue("ColorMap", UlResourceX.findTexture("balloon_star", resources));
		mModel.setMaterial(m);
		mSpriteSheet.setFrameDuration(80);
	}
	
	@Override
	public void init(UlActivity activity, UlResourceX[] resources) {
		setState(STAR_STATE_INVISIBLE, 0);
	}
	
	@Override
	public void update(UlActivity activity, long now) {
		// Time since the graphics state changed, which render uses for the capture animation.
		mGfxStateTime = now - mGfxStateChangedTime;
		mSpriteSheet.update(now);
	}

	@Override
	public void render(UlActivity activity, UlResourceX[] resources) {
		UlRenderer r = activity.getRenderer();
		UlMaterial m = mModel.getMaterial();
		float scale = 1.0f;
		float opacity = 1.0f;
		float time = mGfxStateTime;
		if (isCaptured()) {
			// During a capture the scale grows by 1 every 250 ms and the opacity drops by 1 every
			// 200 ms, clamped at 0: at 100 ms the scale is 0.64 + 0.4 = 1.04 and the opacity is
			// 0.5, and at 200 ms the star is fully transparent.
			scale = STAR_SIZE + time / 250;
			opacity = UlMath.max(0.0f, 1.0f - time / 200);
		} else {
			scale = STAR_SIZE;
		}
		mScale.setScale(scale, scale, 1.0f);
		mModel.setTransform(mScale);
		m.setFloatValue("Alpha", opacity);
		r.drawModel(mModel);
	}

	@Override
	public void init(UlSolver solver) {
		// Resets the physics state without posting, so no graphics change or event follows.
		setState(solver, STAR_STATE_INACTIVE, 0, false);
	}

	@Override
	public void pre(UlSolver solver, long now) {
	}

	@Override
	public void post(UlSolver solver, long now) {
	}

	@Override
	public void doCollide(UlSolver solver, long now) {
		// Every collision reported here counts as a capture.
		capture(solver, now);
	}
	
	@Override
	public UlObject get(UlContext context) {
		// PHYSICS maps to the body, GRAPHICS to the model, and any other context to null.
		UlObject obj = null;
		if (context == UlContext.PHYSICS) obj = mBody;
		else if (context == UlContext.GRAPHICS) obj = mModel;
		return obj;
	}
	
	public boolean isActive() {
		return mPhyState != STAR_STATE_INACTIVE;
	}
	
	public boolean isVisible() {
		return mGfxState != STAR_STATE_INVISIBLE;
	}
	
	public boolean isCaptured() {
		return mGfxState == STAR_STATE_CAPTURED;
	}
	
	public boolean isRecycled() {
		return !isVisible() && !isActive();
	}
	
	public void activate(UlSolver solver, long now) {
		setState(solver, STAR_STATE_FLUCTUATING, now, true);
	}
	
	public void capture(UlSolver solver, long now) {
		setState(solver, STAR_STATE_CAPTURED, now, true);
	}
	
	public void recycle(UlSolver solver, long now) {
		// Skips stars that are already recycled, so no extra state action is posted.
		if (!isRecycled()) setState(solver, STAR_STATE_INACTIVE, now, true);
	}
	
	/**
	 * A star is recycled only when Boaris is more than the horizontal threshold past it and the
	 * star lies outside the camera box widened by 1 on each side. For example, a camera 10 wide
	 * gives a threshold of 6; with Boaris at x 21, the camera center at x 20 and the star at x 13,
	 * Boaris is 8 ahead and dx is -7, so the star is recycled.
	 */
	public void recycle(Boaris boaris, Camera camera, UlSolver solver, long now) {
		if (!isRecycled()) {
			UlVector2 cameraCenter = camera.getPosition(UlContext.PHYSICS);
			UlRect cameraRect = camera.getBoundingBox(UlContext.PHYSICS);
			float xthreshold = cameraRect.getWidth() * 0.5f + 1.0f;
			float ythreshold = cameraRect.getHeight() * 0.5f + 1.0f;
			mBody.getPosition(mPv3);
			if (boaris.getPosition(UlContext.PHYSICS).getX() - mPv3.getX() > xthreshold) {
				float dx = mPv3.getX() - cameraCenter.getX();
				float dy = mPv3.getY() - cameraCenter.getY();
				if (dx > xthreshold || dx < -xthreshold ||
					dy > ythreshold || dy < -ythreshold) {
					recycle(solver, now);
				}
			}
		}
	}
	
	/**
	 * Only moves the body to the pin's x and y at depth 0; a null pin leaves the position
	 * unchanged.
	 */
	private void setup(Pin pin) {
		if (pin != null) {
			mBody.setPosition(pin.getX(), pin.getY(), 0.0f);
		}
	}
	
	private void setState(UlSolver solver, int state, long now, boolean event) {
		mPhyState = state;
		mPhyStateChangedTime = now;
		if (event && solver != null) {
			StateChangedAction a = (StateChangedAction) solver.postAction(now, STAR_ACTION_STATE_CHANGED_ID);
			if (a != null) {
				a.setOwner(this);
				a.setState(state);
			}
		}
		// Body activity follows the new physics state; a capture also notifies the listener with
		// PHYSICS before the body is disabled.
		switch (mPhyState) {
		case STAR_STATE_FLUCTUATING:
			mBody.setActive(true);
			break;
		case STAR_STATE_CAPTURED:
			fireCapturedEvent(UlContext.PHYSICS, now);
			mBody.setActive(false);
			break;
		case STAR_STATE_INACTIVE:
			mBody.setActive(false);
			break;
		}
	}
	
	private void setState(int state, long now) {
		mGfxState = state;
		mGfxStateChangedTime = now;
		// A capture reached through the posted action notifies the listener a second time, now in
		// the GRAPHICS context.
		switch(mGfxState) {
		case STAR_STATE_CAPTURED:
			fireCapturedEvent(UlContext.GRAPHICS, now);
			break;
		}
	}
	
	private void fireCapturedEvent(UlContext who, long now) {
		if (mEventsListener != null) {
			mEventsListener.onCapture(who, this, now);
		}
	}
	
	public static Star[] createPool(UlActivity activity, UlSolver solver, EventsListener listener, int count) {
		Star stars[] = new Star[count];
		for (int i = 0; i < count; i++) {
			stars[i] = new Star(solver, listener);
		}
		return stars;
	}
	
	public static Star pick(Star[] pool) {
		int rand = UlContext.PHYSICS.getMath().random(0, pool.length - 1);
		Star recycled = null;
		// Find the closest available Star from the random start position ('rand')
		for (int i = 0; i < pool.length; i++) {
			// The index wraps, so with 5 stars and a start of 3 the order is 3, 4, 0, 1, 2; the
			// result is null if no star is recycled.
			int ipool = (rand + i) % pool.length;
			Star s = pool[ipool];
			if (s.isRecycled()) {
				recycled = s;
				break;
			}
		}
		return recycled;
	}
	
	public static Star pick(Star[] pool, Pin pin, UlSolver solver, long now) {
		// Positions the picked star but leaves its states untouched; solver and now are not used.
		Star recycled = pick(pool);
		if (recycled != null) recycled.setup(pin);
		return recycled;
	}
	
	public static void recycle(Star[] pool, Boaris boaris, Camera camera, UlSolver solver, long now) {
		// Applies the off-screen recycle check to every star in the pool.
		for (Star s : pool) {
			s.recycle(boaris, camera, solver, now);
		}
	}
	
	@Override
	public float getBoundingRay(UlContext context) {
		return STAR_BOUNDING_RAY;
	}
}
