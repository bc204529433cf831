/*
 * Simulates one rigid body by keeping momentum, angular momentum, their matching velocities and
 * the orientation in a per-context state, and advancing them once per step. Callers add forces,
 * torques, drag and gravity through the apply methods. These sum into the force and torque
 * accumulators, which beginInit and beginUpdate clear. update first turns the inertia tensor and
 * its inverse into the current orientation, then integrates with Euler or improved Euler. The
 * setters that change velocity also rewrite the momentum, so the two stay in step. Scratch
 * matrices, vectors and quaternions are shared by every method, and each method rewrites them
 * before reading.
 */
package it.calleto.physics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix3x3;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlQuaternion;
import it.calleto.math.UlVector3;

public class UlRigidBody extends UlBody implements UlMoveable
{
    public UlRigidBody()
    {
    }

    public UlRigidBody(UlObject parent)
    {
        super(parent);
    }

    public float getMass()
    {
        return mMass;
    }

    public void setMass(float mass)
    {
        mMass = mass;
        // Float division: a mass of zero makes the inverse infinite rather than throwing, and that
        // value then flows into every velocity recomputed from momentum.
        mInverseMass = 1.0f / mass;
    }

    /**
     * Returns the live matrix; editing it directly leaves the cached inverse stale, so changes
     * should go through a setInertiaTensors overload.
     */
    public UlMatrix3x3 getInertiaTensors()
    {
        return mInertiaTensors;
    }

    public void setInertiaTensors(UlMatrix3x3 mat)
    {
        mInertiaTensors.assign(mat);
        mMath.invert(mInverseInertiaTensors, mInertiaTensors);
    }

    /**
     * Builds a diagonal tensor from the three principal moments, with zeros off the diagonal taken
     * from the identity, then refreshes the inverse.
     */
    public void setInertiaTensors(UlVector3 vec)
    {
        mInertiaTensors.setIdentity();
        mInertiaTensors.setElement(0, 0, vec.getX());
        mInertiaTensors.setElement(1, 1, vec.getY());
        mInertiaTensors.setElement(2, 2, vec.getZ());

        mMath.invert(mInverseInertiaTensors, mInertiaTensors);
    }

    public void setInertiaTensors(float x, float y, float z)
    {
        mInertiaTensors.setIdentity();
        mInertiaTensors.setElement(0, 0, x);
        mInertiaTensors.setElement(1, 1, y);
        mInertiaTensors.setElement(2, 2, z);

        mMath.invert(mInverseInertiaTensors, mInertiaTensors);
    }

    public float getSkinFriction()
    {
        return mSkinFriction;
    }

    public void setSkinFriction(float skinFriction)
    {
        mSkinFriction = skinFriction;
    }

    public UlVector3 getFormDrag()
    {
        return mFormDrag;
    }

    public void setFormDrag(UlVector3 formDrag)
    {
        mFormDrag.assign(formDrag);
    }

    public void setFormDrag(float x, float y, float z)
    {
        mFormDrag.set(x, y, z);
    }

    public UlVector3 getRotationalFormDrag()
    {
        return mRotationalFormDrag;
    }

    public void setRotationalFormDrag(UlVector3 rotationalFormDrag)
    {
        mRotationalFormDrag.assign(rotationalFormDrag);
    }

    public void setRotationalFormDrag(float x, float y, float z)
    {
        mRotationalFormDrag.set(x, y, z);
    }

    public UlShape getShape()
    {
        return mShape;
    }

    public void setShape(UlShape shape)
    {
        mShape = shape;
    }

    @Override
    public void setForce(UlVector3 force)
    {
        mForce.assign(force);
    }

    @Override
    public void setTorque(UlVector3 torque)
    {
        mTorque.assign(torque);
    }

    /**
     * The force is first passed through the inverse of the transform of the chosen space, then
     * through the SELF transform, and added to the accumulator. For SELF, the same matrix is
     * inverted and then applied again. For any other space, the vector is taken as given before
     * the SELF transform.
     */
    public void applyForce(UlVector3 force, UlSpace space)
    {
        getTransform(tm1, UlSpace.SELF);

        switch (space)
        {
            case WORLD:
                getTransform(tm2, UlSpace.WORLD).quickInvert();
                mMath.multiply(tv1, tm2, force);
                break;
            case SELF:
                mMath.quickInvert(tm2, tm1);
                mMath.multiply(tv1, tm2, force);
                break;
            default:
                tv1.assign(force);
                break;
        }

        mMath.multiply(tv1, tm1, tv1);
        mMath.add(mForce, mForce, tv1);
    }

    @Override
    public void applyForce(UlVector3 lever, UlVector3 force, UlSpace space)
    {
        getTransform(tm1, UlSpace.SELF);

        switch (space)
        {
            case WORLD:
                getTransform(tm2, UlSpace.WORLD).quickInvert();
                mMath.multiply(tv1, tm2, force);
                break;
            case SELF:
                mMath.quickInvert(tm2, tm1);
                mMath.multiply(tv1, tm2, force);
                break;
            default:
                tv1.assign(force);
                break;
        }

        mMath.multiply(tv1, tm1, tv1);
        mMath.multiply(tv2, tm1, lever);

        // The force must be added before the cross product, because the cross product writes its
        // result into tv1 and overwrites the force.
        mMath.add(mForce, mForce, tv1);
        mMath.add(mTorque, mTorque, mMath.cross(tv1, tv2, tv1));
    }

    /**
     * The relative flow is the fluid velocity minus the body velocity, and v is its squared speed.
     * The drag is the unit flow direction scaled by v and by the absolute, transformed form-drag
     * vector, plus skin friction × viscosity × v times that same vector. The rotational part
     * repeats this with angular velocities into the torque. Example: a relative flow of (0,0,2)
     * gives v=4, l=2 and direction (0,0,1), which is scaled to (0,0,4) before the form-drag
     * factor.
     */
    public void applyDrag(final UlFluid fluid, UlSpace space)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        float v, l, f;

        getTransform(tm1, UlSpace.SELF);

        // Linear Drag
        switch (space)
        {
            case WORLD:
                getTransform(tm2, UlSpace.WORLD).quickInvert();
                mMath.multiply(tv1, tm2, fluid.getVelocity());
                break;
            case SELF:
                mMath.quickInvert(tm2, tm1);
                mMath.multiply(tv1, tm2, fluid.getVelocity());
                break;
            default:
                tv1.assign(fluid.getVelocity());
                break;
        }

        mMath.multiply(tv1, tm1, tv1);
        mMath.subtract(tv1, tv1, s.velocity);

        v = mMath.squaredLength(tv1);
        // When the relative speed is zero, the whole term is skipped, which also avoids dividing
        // by l=0.
        if (v > 0)
        {
            l = UlMath.sqrt(v);
            mMath.multiply(tv1, 1 / l, tv1); // normalize

            mMath.multiply(tv2, tm1, mFormDrag).abs();
            mMath.multiply(tv1, v, tv1);
            mMath.multiply(tv1, tv2, tv1);

            // The skin term is f times the absolute form-drag vector, so it adds to every axis and
            // not only along the flow. For instance, with friction 0.5, viscosity 1 and v=4, f is
            // 2.
            f = mSkinFriction * fluid.getViscosity() * v;
            mMath.multiply(tv2, f, tv2);
            mMath.add(tv1, tv1, tv2);
            mMath.add(mForce, mForce, tv1);
        }

        // Rotational Drag
        switch (space)
        {
            case WORLD:
                getTransform(tm2, UlSpace.WORLD).quickInvert();
                mMath.multiply(tv1, tm2, fluid.getAngularVelocity());
                break;
            case SELF:
                mMath.quickInvert(tm2, tm1);
                mMath.multiply(tv1, tm2, fluid.getAngularVelocity());
                break;
            default:
                tv1.assign(fluid.getAngularVelocity());
                break;
        }

        mMath.multiply(tv1, tm1, tv1);
        mMath.subtract(tv1, tv1, s.angularVelocity);

        v = mMath.squaredLength(tv1);
        if (v > 0)
        {
            l = UlMath.sqrt(v);
            mMath.multiply(tv1, 1 / l, tv1); // normalize

            mMath.multiply(tv2, tm1, mRotationalFormDrag).abs();
            mMath.multiply(tv1, v, tv1);
            mMath.multiply(tv1, tv2, tv1);

            f = mSkinFriction * fluid.getViscosity() * v;
            mMath.multiply(tv2, f, tv2);
            mMath.add(tv1, tv1, tv2);

            mMath.add(mTorque, mTorque, tv1);
        }
    }

    /**
     * Energy is clamped to 0..1 and removes that fraction of both momenta. For example, 0.25 turns
     * momentum (4,0,0) into (3,0,0). The velocities are then derived again from the reduced
     * momenta, the angular one through the rotated inverse tensor from the last update.
     */
    public void dissipateEnergy(float energy)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        final float dissipation = UlMath.clamp(energy, 0.0f, 1.0f);

        mMath.multiply(tv1, dissipation, s.momentum);
        mMath.subtract(s.momentum, s.momentum, tv1);
        mMath.multiply(s.velocity, mInverseMass, s.momentum);

        mMath.multiply(tv1, dissipation, s.angularMomentum);
        mMath.subtract(s.angularMomentum, s.angularMomentum, tv1);
        mMath.multiply(s.angularVelocity, mRotatedInverseInertiaTensors, s.angularMomentum);
    }

    /**
     * The force added is mass × gravity / weight. For example, gravity (0,-9.8,0), weight 2 and
     * mass 3 give (0,-14.7,0). A weight of zero yields infinite or NaN components.
     */
    public void applyGravity(UlVector3 gravity, float weight)
    {
        if (!mGravityDisabled)
        {
            mMath.multiply(tv2, 1.0f / weight, gravity);
            mMath.multiply(tv1, mMass, tv2);
            mMath.add(mForce, mForce, tv1);
        }
    }

    public void disableTranslation(boolean disable)
    {
        mTranslationDisabled = disable;
    }

    public boolean isTranslationDisabled()
    {
        return mTranslationDisabled;
    }

    public void disableRotation(boolean disable)
    {
        mRotationDisabled = disable;
    }

    public boolean isRotationDisabled()
    {
        return mRotationDisabled;
    }

    public void disableGravity(boolean disable)
    {
        mGravityDisabled = disable;
    }

    public boolean isGravityDisabled()
    {
        return mGravityDisabled;
    }

    /**
     * The velocity setters also zero both momenta, so the state is fully at rest before the base
     * reset runs.
     */
    @Override
    public void reset()
    {
        mTorque.setZero();
        mForce.setZero();

        setVelocity(0, 0, 0);
        setAngularVelocity(0, 0, 0);

        super.reset();
    }

    /**
     * Keeps the invariant momentum = mass × velocity on the current state.
     */
    public void setVelocity(UlVector3 velocity)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        s.velocity.assign(velocity);
        mMath.multiply(s.momentum, mMass, s.velocity);
    }

    public void setVelocity(float x, float y, float z)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        s.velocity.set(x, y, z);
        mMath.multiply(s.momentum, mMass, s.velocity);
    }

    /**
     * Angular momentum is rebuilt with the rotated tensor cached by the last update, so it
     * reflects the orientation at that step.
     */
    public void setAngularVelocity(UlVector3 velocity)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        s.angularVelocity.assign(velocity);
        mMath.multiply(s.angularMomentum, mRotatedInertiaTensors, s.angularVelocity);
    }

    public void setAngularVelocity(float x, float y, float z)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        s.angularVelocity.set(x, y, z);
        mMath.multiply(s.angularMomentum, mRotatedInertiaTensors, s.angularVelocity);
    }

    public void getVelocity(UlVector3 velocity)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        velocity.assign(s.velocity);
    }

    public void getAngularVelocity(UlVector3 velocity)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        velocity.assign(s.angularVelocity);
    }

    /**
     * Gives the velocity of a point at the lever arm: linear velocity plus angular velocity × the
     * lever mapped by the SELF transform.
     */
    public void getTangentialVelocity(final UlVector3 lever, UlVector3 tangentialVelocity)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();
        getTransform(tm1, UlSpace.SELF);
        mMath.multiply(tv1, tm1, lever);
        mMath.cross(tv2, s.angularVelocity, tv1);
        mMath.add(tangentialVelocity, s.velocity, tv2);
    }

    /**
     * Reads the state kept for the given context instead of the current one.
     */
    public void getVelocity(UlContext context, UlVector3 velocity)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState(context);
        velocity.assign(s.velocity);
    }

    public void getAngularVelocity(UlContext context, UlVector3 velocity)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState(context);
        velocity.assign(s.angularVelocity);
    }

    @Override
    void beginInit(long timestamp)
    {
        mTorque.setZero();
        mForce.setZero();

        super.beginInit(timestamp);
    }

    /**
     * Clearing the accumulators here means only forces and torques applied after this point count
     * toward the next integration.
     */
    @Override
    void beginUpdate(long timestamp)
    {
        mTorque.setZero();
        mForce.setZero();

        super.beginUpdate(timestamp);
    }

    /**
     * The rotated tensors must be refreshed from the current orientation before integrating,
     * because both integrators and later velocity setters read them.
     */
    @Override
    void update(long timestamp, float deltaTime)
    {
        final UlRigidBodyState s = (UlRigidBodyState)getCurrentState();

        updateInertiaTensors(s);
        updateInverseInertiaTensors(s);

        // Any integrator value other than IMPROVED_EULER falls back to plain Euler.
        switch (mIntegrator)
        {
            case IMPROVED_EULER:
                improvedEulerIntegrator(s, deltaTime);
                break;
            default:
                eulerIntegrator(s, deltaTime);
                break;
        }

        super.update(timestamp, deltaTime);
    }

    @Override
    protected UlState createState(UlContext context)
    {
        return new UlRigidBodyState(context);
    }

    /**
     * Position advances with the velocity from before this step. Momentum then gains force × dt,
     * and velocity is derived from it. The orientation quaternion gains 0.5 × (0, ω·dt) × q and is
     * normalized again to counter drift. Angular momentum gains torque × dt, and ω is derived
     * through the rotated inverse tensor.
     */
    private void eulerIntegrator(UlRigidBodyState s, float dt)
    {
        if (!mTranslationDisabled)
        {
            // Lineare
            mMath.multiply(tv1, dt, s.velocity);
            mMath.add(s.position, s.position, tv1);

            mMath.multiply(tv1, dt, mForce);
            mMath.add(s.momentum, s.momentum, tv1);

            mMath.multiply(s.velocity, mInverseMass, s.momentum);
        }

        if (!mRotationDisabled)
        {
            // Angolare
            mMath.multiply(tq1, dt, tq1.set(0, s.angularVelocity.getX(), s.angularVelocity.getY(), s.angularVelocity.getZ()));

            mMath.add(s.angularPosition, s.angularPosition, mMath.multiply(tq1, 0.5f, mMath.multiply(tq1, tq1, s.angularPosition)));
            s.angularPosition.normalize();

            mMath.multiply(tv1, dt, mTorque);
            mMath.add(s.angularMomentum, s.angularMomentum, tv1);

            mMath.multiply(s.angularVelocity, mRotatedInverseInertiaTensors, s.angularMomentum);
        }
    }

    /**
     * Position gains v·dt + ½·dt²·F/m, using the old velocity. Example: F=(2,0,0), m=1, dt=0.5 and
     * v=0 give tv1=(1,0,0), scaled by 0.25, so the body moves 0.25.
     */
    private void improvedEulerIntegrator(UlRigidBodyState s, float dt)
    {
        if (!mTranslationDisabled)
        {
            // Lineare
            mMath.multiply(tv1, dt, mForce);
            mMath.add(s.momentum, s.momentum, tv1);
            mMath.multiply(tv2, dt, s.velocity);
            mMath.multiply(tv1, 0.5f * dt * mInverseMass, tv1);
            mMath.add(tv1, tv2, tv1);
            mMath.add(s.position, s.position, tv1);
            mMath.multiply(s.velocity, mInverseMass, s.momentum);
        }

        if (!mRotationDisabled)
        {
            // Angolare
            mMath.multiply(tv1, dt, mTorque);
            mMath.add(s.angularMomentum, s.angularMomentum, tv1);

            // tv1 becomes the change in angular velocity for this step, the rotated inverse tensor
            // applied to torque × dt.
            mMath.multiply(tv1, mRotatedInverseInertiaTensors, tv1);

            mMath.multiply(tq2, dt, tq2.set(0, s.angularVelocity.getX(), s.angularVelocity.getY(), s.angularVelocity.getZ()));
            mMath.multiply(tq1, 0.5f * dt, tq1.set(0, tv1.getX(), tv1.getY(), tv1.getZ()));
            // The rotation step blends ω·dt with half of the velocity change times dt, the angular
            // counterpart of the linear ½·a·dt² term.
            mMath.add(tq1, tq2, tq1);

            mMath.add(s.angularPosition, s.angularPosition, mMath.multiply(tq1, 0.5f, mMath.multiply(tq1, tq1, s.angularPosition)));
            s.angularPosition.normalize();

            mMath.multiply(s.angularVelocity, mRotatedInverseInertiaTensors, s.angularMomentum);
        }
    }

    /**
     * R comes from the orientation quaternion, and the body-frame tensor is widened to 4×4 so both
     * fit the shared scratch matrices. The result is narrowed back to 3×3.
     */
    private void updateInertiaTensors(UlRigidBodyState s)
    {
        // R M R^t
        mMath.convert(tm1, s.angularPosition);
        mMath.convert(tm2, mInertiaTensors);
        mMath.multiply(tm2, tm1, tm2); // R M
        mMath.multiply(tm1, tm2, mMath.transpose(tm1, tm1)); // R M R^t
        mMath.convert(mRotatedInertiaTensors, tm1);
    }

    /**
     * Same rotation as updateInertiaTensors, applied to the cached inverse. Rotating the inverse
     * avoids inverting the rotated tensor at each step.
     */
    private void updateInverseInertiaTensors(UlRigidBodyState s)
    {
        // R M^-1 R^t
        mMath.convert(tm1, s.angularPosition);
        mMath.convert(tm2, mInverseInertiaTensors);
        mMath.multiply(tm2, tm1, tm2); // R M
        mMath.multiply(tm1, tm2, mMath.transpose(tm1, tm1)); // R M R^t
        mMath.convert(mRotatedInverseInertiaTensors, tm1);
    }

    /**
     * Per-context state adding both momenta and both velocities to the base state. Each override
     * handles these four fields and then delegates to the base class for the rest.
     */
    protected static class UlRigidBodyState extends UlState
    {
        UlVector3 momentum = new UlVector3();
        UlVector3 angularMomentum = new UlVector3();
        UlVector3 velocity = new UlVector3();
        UlVector3 angularVelocity = new UlVector3();

        public UlRigidBodyState(UlContext context)
        {
            super(context);
        }

        @Override
        UlState zeroes()
        {
            momentum.setZero();
            angularMomentum.setZero();
            velocity.setZero();
            angularVelocity.setZero();

            return super.zeroes();
        }

        @Override
        UlState assign(UlState s)
        {
            final UlRigidBodyState state = (UlRigidBodyState)s;
            momentum.assign(state.momentum);
            angularMomentum.assign(state.angularMomentum);
            velocity.assign(state.velocity);
            angularVelocity.assign(state.angularVelocity);

            return super.assign(s);
        }

        @Override
        UlState lerp(UlState a, UlState b, float t)
        {
            // Each field is interpolated on its own, so momentum and velocity agree at the
            // endpoints but are not recomputed from each other in between.
            final UlRigidBodyState sa = (UlRigidBodyState)a, sb = (UlRigidBodyState)b;
            final UlMath math = mContext.getMath();

            math.lerp(momentum, sa.momentum, sb.momentum, t);
            math.lerp(angularMomentum, sa.angularMomentum, sb.angularMomentum, t);
            math.lerp(velocity, sa.velocity, sb.velocity, t);
            math.lerp(angularVelocity, sa.angularVelocity, sb.angularVelocity, t);

            return super.lerp(a, b, t);
        }
    }

    private UlIntegrator mIntegrator = UlIntegrator.IMPROVED_EULER;
    private boolean mTranslationDisabled = false;
    private boolean mRotationDisabled = false;
    private boolean mGravityDisabled = false;
    /**
     * The starting inverse mass of 1 matches the starting mass; setMass keeps the two paired after
     * that.
     */
    private float mMass = 1.0f, mInverseMass = 1.0f;
    private UlShape mShape = null;
    private UlMatrix3x3 mInertiaTensors = new UlMatrix3x3();
    private UlMatrix3x3 mRotatedInertiaTensors = new UlMatrix3x3();
    /**
     * The inverses are cached, so the setters refresh the body-frame inverse and update refreshes
     * the rotated pair.
     */
    private UlMatrix3x3 mInverseInertiaTensors = new UlMatrix3x3(), mRotatedInverseInertiaTensors = new UlMatrix3x3();
    private UlVector3 mFormDrag = new UlVector3();
    private UlVector3 mRotationalFormDrag = new UlVector3();
    private float mSkinFriction = 0;
    /**
     * Accumulators, summed by the apply methods and cleared at the start of each init or update.
     */
    private UlVector3 mForce = new UlVector3(), mTorque = new UlVector3();
    private UlQuaternion tq1 = new UlQuaternion(), tq2 = new UlQuaternion();
    private UlMatrix4x4 tm1 = new UlMatrix4x4(), tm2 = new UlMatrix4x4();
    private UlVector3 tv1 = new UlVector3(), tv2 = new UlVector3();
}
