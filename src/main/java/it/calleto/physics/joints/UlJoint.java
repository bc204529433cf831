/*
 * Base for joints that link a parent object to a connected object at an anchor point. It caches
 * moveable views of both so that a subclass's solve can apply forces. Connect must be called
 * before solve has anything to act on, and the one-argument connect puts the anchor at the origin.
 * The reflexive flag, true by default, tells subclasses whether to push back on the parent.
 */
package it.calleto.physics.joints;

import it.calleto.base.UlObject;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlBody;
import it.calleto.physics.UlMoveable;

public abstract class UlJoint extends UlBody {
	protected UlObject mObject = null;
	protected UlMoveable mMoveableParent = null;
    protected UlMoveable mMoveableObject = null;
	protected UlVector3 mAnchor = new UlVector3();
    protected boolean mReflexive = true;

	public UlJoint() {
		super();
	}
	
	public UlJoint(UlObject parent) {
		super(parent);
        mMoveableParent = castToMoveable(parent);
	}
    
    public void setParent(UlObject parent) {
        super.setParent(parent);
        mMoveableParent = castToMoveable(parent);
    }
    
	public void connect(UlObject object) {
		mObject = object;
        mMoveableObject = castToMoveable(object);
		mAnchor.setZero();
	}
	
	public void connect(UlObject object, UlVector3 anchor) {
		mObject = object;
        mMoveableObject = castToMoveable(object);
		mAnchor.assign(anchor);
	}
	
	public abstract void solve();
    
    public void setReflexive(boolean reflexive) {
        mReflexive = reflexive;
    }
    
    public boolean isReflexive() {
        return mReflexive;
    }
	
    /**
     * Returns null for an object that isn't moveable: the cast failure is printed and not
     * rethrown, so callers must null-check the moveable fields. A null object casts to null
     * without an exception.
     */
    private UlMoveable castToMoveable(UlObject object) {
        UlMoveable moveable = null;
        try {
            moveable = (UlMoveable) object;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return moveable;
    }
}
