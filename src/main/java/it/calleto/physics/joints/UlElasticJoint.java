/*
 * Each solve call pulls the connected object toward the joint with a spring-like force. The
 * joint's world position and the anchor's world position are reduced to 3D points, and their
 * difference gives the direction of the force. The force grows linearly and quadratically with the
 * stretch beyond the rest length. It is applied at the anchor to the connected object and, when
 * the joint is reflexive, reversed and applied to the parent. The scratch vectors are overwritten
 * on every call.
 */
package it.calleto.physics.joints;

import it.calleto.base.UlContext;
import it.calleto.base.UlSpace;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;

public class UlElasticJoint extends UlJoint {
    private float mRestLength = 0.0f;
    private float mMaxLength = 100.0f;
	private float mLinearForce = 1.0f;
    private float mQuadraticForce = 0.0f;
    private UlVector4 mPv4 = new UlVector4();
    private UlVector3 mPv3 = new UlVector3();
    private UlVector3 mPv31 = new UlVector3(); 
    private UlVector3 mPv32 = new UlVector3(); 
    
    public void setLength(float restLength, float maxLength) {
        mRestLength = restLength;
        mMaxLength = maxLength;
    }
    
    public void setForce(float linear, float quadratic) {
        mLinearForce = linear;
        mQuadraticForce = quadratic;
    }

    public void solve() {
        // Without connect there is nothing to pull, so solve does nothing.
        if (mObject == null)
            return;
     
        UlMath math = UlContext.PHYSICS.getMath();
        mPv4.setIdentity();
        transform(mPv4, UlSpace.WORLD);
        UlMath.convert(mPv31, mPv4);
        
        UlMath.convert(mPv4, mAnchor);
        mObject.transform(mPv4, UlSpace.WORLD);
        UlMath.convert(mPv32, mPv4);
        
        math.subtract(mPv3, mPv31, mPv32);
        float length = mPv3.getLength();
        // Clamping caps the force: with a max length of 100, a separation of 150 acts as 100.
        if (length > mMaxLength)
            length = mMaxLength;
        if (length > mRestLength) {
            // With d = length - rest, the force is d*linear + d*d*quadratic; rest 1, length 3,
            // linear 2 and quadratic 0.5 give 4 + 2 = 6.
            float force = (length - mRestLength) * mLinearForce + (length - mRestLength) * (length - mRestLength) * mQuadraticForce;
            // The direction is normalized with the unclamped vector length, so only the magnitude
            // is capped.
            math.multiply(mPv3, 1.0f / mPv3.getLength(), mPv3);
            math.multiply(mPv3, force, mPv3);
            if (mMoveableObject != null) 
                mMoveableObject.applyForce(mAnchor, mPv3, UlSpace.WORLD);
            if (mReflexive && mMoveableParent != null) {
                mPv4.setIdentity();
                transform(mPv4, UlSpace.SELF);
                UlMath.convert(mPv31, mPv4);
                // The reversed vector pushes the parent the opposite way, at the joint's own
                // position.
                math.invert(mPv3, mPv3);
                mMoveableParent.applyForce(mPv31, mPv3, UlSpace.WORLD);
            }
        }
    }
}
