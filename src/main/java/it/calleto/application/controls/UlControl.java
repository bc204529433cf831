/*
 * A base UI control that sits in a tree of child controls, keeps its size, alignment, position and
 * angle, and turns them into a local transform whenever one of them changes. Touch events enter at
 * the top and are offered to children before the control tests itself against its own box in
 * control coordinates. A touch down records the pointer id, and only that pointer's move and up
 * events are accepted afterwards, with a click fired when it is released inside. Paint and update
 * walk the tree recursively, calling registered listeners before the control's own overridable
 * hook.
 */
package it.calleto.application.controls;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlSize;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;

import java.util.ArrayList;

public class UlControl extends UlObject {

	/**
	 * These values multiply half the control size in transform(): -1 shifts by minus half, 0
	 * leaves it centred, 1 shifts by plus half.
	 */
	public static final int ALIGNMENT_HORZ_LEFT = -1;
	public static final int ALIGNMENT_HORZ_CENTER = 0;
	public static final int ALIGNMENT_HORZ_RIGHT = 1;

	public static final int ALIGNMENT_VERT_BOTTOM = -1;
	public static final int ALIGNMENT_VERT_MIDDLE = 0;
	public static final int ALIGNMENT_VERT_TOP = 1;

	/**
	 * Callbacks for each notification a control dispatches; implementers must supply every method.
	 */
	public static interface EventsListener {

		public abstract void onTouchDown(UlActivity activity, UlControl control, UlTouchEvent event);
		public abstract void onTouchMove(UlActivity activity, UlControl control, UlTouchEvent event);
		public abstract void onTouchUp(UlActivity activity, UlControl control, UlTouchEvent event);
		public abstract void onClick(UlActivity activity, UlControl control);
		public abstract void onUpdate(UlActivity activity, UlControl control);
		public abstract void onPaint(UlActivity activity, UlControl control);
		public abstract void onChildsBeginPaint(UlActivity activity, UlControl control);
		public abstract void onChildsEndPaint(UlActivity activity, UlControl control);
		public abstract void onValueChanged(UlControl control);

	}

	public static enum Event {

		TOUCH_DOWN,
		TOUCH_MOVE,
		TOUCH_UP,
		CLICK,
		VALUE_CHANGED;

	}

	/**
	 * Iterated directly by the fire methods, so a listener must not add or remove listeners during
	 * a callback or the ArrayList iterator throws ConcurrentModificationException.
	 */
	protected ArrayList<EventsListener> mEventsListeners = new ArrayList<EventsListener>();

	protected UlSize mSize = new UlSize(1.0f, 1.0f);
	protected UlVector2 mPosition = new UlVector2();
	protected UlVector2 mAlignment = new UlVector2();
	protected float mAngle = 0.0f;

	/**
	 * addChild does nothing unless this is true.
	 */
	protected boolean mContainter = false;
	/**
	 * When true, a child that takes a touch down or up stops the search among children but still
	 * lets this control test itself.
	 */
	protected boolean mScrollable = false;
	protected boolean mEnabled = true;
	protected boolean mVisible = true;
	/**
	 * When false the control itself never takes a touch down, though its children still may.
	 */
	protected boolean mTouchVisible = true;
	protected boolean mTouched = false;

	/**
	 * Pointer that started the current touch; touch move and up are only accepted from this id.
	 */
	protected int mPointerId = 0;
	protected Object mTag = null;

	/**
	 * mSTSelf holds the local transform built by transform(); mStWorld is scratch space the parent
	 * writes its own transform into during getTransform.
	 */
	protected UlMatrix4x4 mSTSelf = new UlMatrix4x4();
	protected UlMatrix4x4 mStWorld = new UlMatrix4x4();

	/**
	 * Scratch matrices shared with subclasses; each transform routine overwrites them, so they
	 * carry nothing between calls.
	 */
	protected UlMatrix4x4 mM1 = new UlMatrix4x4();
	protected UlMatrix4x4 mM2 = new UlMatrix4x4();

	protected ArrayList<UlControl> mChilds = new ArrayList<UlControl>();

	public UlControl() {
		super(UlContext.GRAPHICS);
	}

	public UlMatrix4x4 getTransform(UlMatrix4x4 result, UlContext to, UlSpace space) {
		// For the system context, the world transform combines the parent's world transform with
		// the local one, recursing up the parent chain; without a parent, or in local space, the
		// local transform is copied as is. Other contexts defer to the superclass.
		if (to == UlContext.SYSTEM) {
			UlMath math = UlContext.SYSTEM.getMath();
			if (mParent != null && space == UlSpace.WORLD) {
				math.multiply(result, mParent.getTransform(mStWorld, to, space), mSTSelf);
			} else {
				result.assign(mSTSelf);
			}
		} else {
			super.getTransform(result, to, space);
		}
		return result;
	}

	public void addChild(UlControl control) {
		// Ignored on non-containers; the identity check skips a control that is already a child so
		// it is never added twice.
		if (mContainter) {
			for (UlControl child : mChilds) {
				if (child == control) {
					return;
				}
			}
			if (mChilds.add(control)) {
				control.setParent(this);
			}
		}
	}

	public void removeChild(UlControl control) {
		// The parent is cleared only if the control was actually in the list.
		if (mChilds.remove(control)) {
			control.setParent(null);
		}
	}

	public void clearChilds() {
		// Detaches every child before emptying the list.
		for (UlControl child : mChilds) {
			child.setParent(null);
		}
		mChilds.clear();
	}

	public UlControl getChild(int index) {
		// Out-of-range indices return null instead of throwing.
		if (index >= 0 && index < mChilds.size()) {
			return mChilds.get(index);
		} else {
			return null;
		}
	}

	public void addEventsListener(EventsListener listener) {
		mEventsListeners.add(listener);
	}

	public void removeEventsListener(EventsListener listener) {
		mEventsListeners.remove(listener);
	}

	protected boolean isPointerInside(UlVector2 pointerLocation) {
		// Tests a point in control coordinates against a box centred on the origin, edges
		// included; absolute values make negative sizes act like positive ones. Example: size 4 by
		// 2 accepts x in [-2, 2] and y in [-1, 1].
		float x = pointerLocation.getX();
		float y = pointerLocation.getY();
		float halfWidth = UlMath.abs(mSize.getWidth()) * 0.5f;
		float halfHeight = UlMath.abs(mSize.getHeight()) * 0.5f;
		return x >= -halfWidth && x <= halfWidth &&
			   y >= -halfHeight && y <= halfHeight;
	}

	protected void transform() {
		// Shifts the control by alignment times half its size, then rotates it and moves it to its
		// position. Example: width 10 with alignment -1 gives an x shift of -5. The result is kept
		// in mSTSelf for getTransform as well as applied.
		mM1.setTranslate(mAlignment.getX() * 0.5f * UlMath.abs(mSize.getWidth()), mAlignment.getY() * 0.5f * UlMath.abs(mSize.getHeight()), 0.0f);
		mM2.setRotateZ(mAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mPosition.getX(), mPosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mSTSelf.assign(mM1);
		setTransform(mM1);
	}

	public void setHeight(float height) {
		setSize(mSize.getWidth(), height);
	}

	public void setWidth(float width) {
		setSize(width, mSize.getHeight());
	}

	public void setSize(float width, float height) {
		mSize.set(width, height);
		onLayoutChanged();
	}

	public void setSize(UlSize size) {
		setSize(size.getWidth(), size.getHeight());
	}

	public void setAlignment(int horz, int vert) {
		horz = Math.min(1, Math.max(-1, horz));
		vert = Math.min(1, Math.max(-1, vert));
		mAlignment.set(horz, vert);
		onLayoutChanged();
	}

	public void setPosition(float x, float y) {
		mPosition.set(x, y);
		onLayoutChanged();
	}

	public void setPosition(UlVector2 position) {
		setPosition(position.getX(), position.getY());
	}

	public void setAngle(float angle) {
		mAngle = angle;
		onLayoutChanged();
	}

	public UlMaterial getMaterial() {
		return null;
	}

	public void setMaterial(UlMaterial material) {

	}

	public float getWidth() {
		return mSize.getWidth();
	}

	public float getHeight() {
		return mSize.getHeight();
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object object) {
		mTag = object;
	}

	public boolean isContainer() {
		return mContainter;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isTouchVisible() {
		return mTouchVisible;
	}

	public void setTouchVisible(boolean visible) {
		mTouchVisible = visible;
	}

	public boolean isTouched() {
		return mTouched;
	}

	public boolean touchDown(UlActivity activity, UlTouchEvent event) {
		if (isVisible()) {
			if (isEnabled()) {
				// Children are tried from last to first, the reverse of paint order, so the child
				// drawn on top gets the touch first. A disabled control skips its children.
				for (int i = mChilds.size() - 1; i >= 0; --i) {
					UlControl child = mChilds.get(i);
					if (child.touchDown(activity, event)) {
						if (mScrollable) {
							break;
						} else {
							return true;
						}
					}
				}
			}
			// A hit returns true even when the control is disabled or already touched, so the
			// touch is consumed, but only an enabled, untouched control records the pointer and
			// notifies listeners.
			if (isTouchVisible()) {
				activity.viewportToClient(this, event.getViewportLocation(), event.getControlLocation());
				if (isPointerInside(event.getControlLocation())) {
					if (isEnabled() && !isTouched()) {
						mTouched = true;
						mPointerId = event.getPointerId();
						fireOnTouchDown(activity, event);
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean touchUp(UlActivity activity, UlTouchEvent event) {
		// Unlike touchDown, touch up reaches children whatever their visibility or enabled state,
		// so a control that became hidden or disabled during a touch still sees the release.
		for (int i = 0; i < mChilds.size(); ++i) {
			UlControl child = mChilds.get(i);
			if (child.touchUp(activity, event)) {
				if (mScrollable) {
					break;
				} else {
					return true;
				}
			}
		}
		activity.viewportToClient(this, event.getViewportLocation(), event.getControlLocation());
		// Only the pointer that started the touch ends it; a click fires only if that pointer is
		// released inside, listeners before onClick, and touch up is reported either way.
		if (isTouched() && event.getPointerId() == mPointerId) {
			mTouched = false;
			if (isPointerInside(event.getControlLocation())) {
				fireOnClick(activity);
				onClick(activity);
			}
			fireOnTouchUp(activity, event);
			return true;
		} else {
			return false;
		}
	}

	public boolean touchMove(UlActivity activity, UlTouchEvent event) {
		// Any child that accepts the move ends the search, whether or not this control is
		// scrollable.
		for (int i = 0; i < mChilds.size(); ++i) {
			UlControl child = mChilds.get(i);
			if (child.touchMove(activity, event)) {
				return true;
			}
		}
		activity.viewportToClient(this, event.getViewportLocation(), event.getControlLocation());
		if (isTouched() && event.getPointerId() == mPointerId) {
			fireOnTouchMove(activity, event);
			return true;
		} else {
			return false;
		}
	}

	public boolean touchInherit(UlActivity activity, UlControl oldTouchedControl) {
		if (oldTouchedControl == null) {
			return false;
		} else {
			// Moves the touch state and pointer id to this control and resets the old one to
			// untouched with pointer 0, so later move and up events from that pointer match this
			// control instead.
			boolean oldTouched = oldTouchedControl.mTouched;
			int oldPointerId = oldTouchedControl.mPointerId;
			oldTouchedControl.mTouched = false;
			oldTouchedControl.mPointerId = 0;
			mTouched = oldTouched;
			mPointerId = oldPointerId;
			return true;
		}
	}

	public void paint(UlActivity activity, boolean forceDraw) {
		// forceDraw is passed down, so hidden children are drawn as well; without it, a hidden
		// control skips its whole subtree. At each stage listeners run before the control's own
		// hook, and the begin and end hooks bracket the children only when there are any.
		if (isVisible() || forceDraw) {
			fireOnPaint(activity);
			onPaint(activity);
			if (mChilds.size() > 0) {
				fireOnChildsBeginPaint(activity);
				onChildsBeginPaint(activity);
				for (UlControl control : mChilds) {
					control.paint(activity, forceDraw);
				}
				fireOnChildsEndPaint(activity);
				onChildsEndPaint(activity);
			}
		}
	}

	public void paint(UlActivity activity) {
		paint(activity, false);
	}

	public void update(UlActivity activity, long time, long deltaTime) {
		// Updates run whatever the visibility or enabled state, each parent before its children.
		fireOnUpdate(activity);
		onUpdate(activity, time, deltaTime);
		for (UlControl control : mChilds) {
			control.update(activity, time, deltaTime);
		}
	}

	protected void onLayoutChanged() {
		// The check box and button override this, call it first and then rebuild their own parts.
		transform();
	}

	protected void onChildsBeginPaint(UlActivity activity) {

	}

	protected void onChildsEndPaint(UlActivity activity) {

	}

	protected void onUpdate(UlActivity activity, long time, long deltaTime) {

	}

	protected void onPaint(UlActivity activity) {

	}

	protected void onClick(UlActivity activity) {

	}

	protected void onValueChanged() {

	}

	protected void fireOnTouchDown(UlActivity activity, UlTouchEvent event) {
		for (EventsListener listener : mEventsListeners) {
			listener.onTouchDown(activity, this, event);
		}
	}

	protected void fireOnTouchMove(UlActivity activity, UlTouchEvent event) {
		for (EventsListener listener : mEventsListeners) {
			listener.onTouchMove(activity, this, event);
		}
	}

	protected void fireOnTouchUp(UlActivity activity, UlTouchEvent event) {
		for (EventsListener listener : mEventsListeners) {
			listener.onTouchUp(activity, this, event);
		}
	}

	protected void fireOnClick(UlActivity activity) {
		for (EventsListener listener : mEventsListeners) {
			listener.onClick(activity, this);
		}
	}

	protected void fireOnUpdate(UlActivity activity) {
		for (EventsListener listener : mEventsListeners) {
			listener.onUpdate(activity, this);
		}
	}

	protected void fireOnPaint(UlActivity activity) {
		for (EventsListener listener : mEventsListeners) {
			listener.onPaint(activity, this);
		}
	}

	protected void fireOnChildsBeginPaint(UlActivity activity) {
		for (EventsListener listener : mEventsListeners) {
			listener.onChildsBeginPaint(activity, this);
		}
	}

	protected void fireOnChildsEndPaint(UlActivity activity) {
		for (EventsListener listener : mEventsListeners) {
			listener.onChildsEndPaint(activity, this);
		}
	}

	protected void fireOnValueChanged() {
		for (EventsListener listener : mEventsListeners) {
			listener.onValueChanged(this);
		}
	}

}
