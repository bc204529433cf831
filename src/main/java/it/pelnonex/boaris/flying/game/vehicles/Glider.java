/*
 * Drives a glider vehicle that carries the pilot between two textured layers and moves through a
 * small physics rig. A pivot body is steered by setting its velocity on each state update, and a
 * carriage body, parent of the gondola, hangs from it on two elastic joints, so it trails the
 * pivot and takes the wind drag. build loads the back and front textures, update scales both
 * layers to the pilot's size, and render draws the back layer, then the pilot, then the front
 * layer. init resets and configures the rig, and the starting sequence needs the camera given by
 * placeAtStartingLine.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.pelnonex.boaris.flying.game.Camera;
import it.pelnonex.boaris.flying.game.Vehicle;
import it.pelnonex.boaris.flying.game.Wind;
import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlQuad;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlQuaternion;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;
import it.calleto.physics.UlRigidBody;
import it.calleto.physics.UlSolver;
import it.calleto.physics.joints.UlElasticJoint;
import it.calleto.resource.UlResourceX;

/**
 * Subclasses supply only the texture resource set, an id and a stamina bonus; all motion is
 * handled here.
 */
public abstract class Glider extends Vehicle {

    /**
     * Steered body: stateUpdate sets its velocity directly, and the carriage follows it through
     * the joints.
     */
    private UlRigidBody mPivot = null;
    /**
     * Body the gondola is parented to; it trails the pivot and is the only rig body that receives
     * wind drag.
     */
    private UlRigidBody mCarriage = null;
    /**
     * Spring links from points 5 units above and below the pivot to the carriage; see init.
     */
    private UlElasticJoint mUpperJoint = null;
    private UlElasticJoint mLowerJoint = null;

    /**
     * Layers drawn around the pilot, back below and front above; both take their scale from mGm4.
     */
    private UlModel mFrontLayerModel = null;
    private UlModel mBackLayerModel = null;
    private UlModel mModel = null;

    /**
     * Supplied by placeAtStartingLine and read only by the starting sequence.
     */
    private Camera mCamera = null;

    /**
     * Base speeds: x is the horizontal cruise speed and y the base vertical speed; stateUpdate
     * scales both per state.
     */
    private UlVector2 mVelocity = new UlVector2(3.2f, 4.0f);

    /**
     * Scratch values reused by several methods; their contents only mean something within a single
     * call.
     */
    private UlVector3 mPv3 = new UlVector3();
    private UlVector4 mPv4 = new UlVector4();
    private UlMatrix4x4 mPm41 = new UlMatrix4x4();
    private UlMatrix4x4 mPm42 = new UlMatrix4x4();
    /**
     * Gondola layer scale, rewritten by build and by every update.
     */
    private UlMatrix4x4 mGm4 = new UlMatrix4x4();
    private UlQuaternion mPq = new UlQuaternion();

    /**
     * mLooping is true from the first loop call until the loop completes, and mLoopingTime holds
     * the loop's start time; mRunningTime records when running began and drives the vertical
     * ease-in.
     */
    private boolean mLooping = false;
    private long mLoopingTime = 0;
    private long mRunningTime = 0;
    /**
     * Step of the starting sequence, 0 to 4, reset by init.
     */
    private int mStartingPhase = 0;

    public Glider(UlResourceX resources, Vehicle.EventsListener listener) {
        super(resources, listener);

        mPivot = new UlRigidBody();
        mCarriage = new UlRigidBody();
        // The gondola is parented to the carriage, so it rides wherever the joints pull the
        // carriage.
        mGondola.setParent(mCarriage);

        mUpperJoint = new UlElasticJoint();
        mLowerJoint = new UlElasticJoint();

        // Two quads over the gondola; build assigns their textures later.
        mFrontLayerModel = new UlQuad().createModel(mGondola);
        mBackLayerModel = new UlQuad().createModel(mGondola);
    }

    @Override
    public void build(UlActivity activity, UlResourceX[] resources) {
        super.build(activity, resources);

        // Unit layer size, which update later rescales by the pilot's size.
        float gondola_width = 1.92f;
        float gondola_height = 1.92f;

        mGm4.setScale(gondola_width, gondola_height, 1.0f);

        UlMaterial material = null;

        // Each layer gets its own material from the same shader, so setLight has to write both.
        material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        material.setTextureValue("ColorMap", UlResourceX.findTexture("vehicle_glider_back", resources));
        mBackLayerModel.setMaterial(material);
        mBackLayerModel.setTransform(mGm4);

        material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        material.setTextureValue("ColorMap", UlResourceX.findTexture("vehicle_glider_front", resources));
        mFrontLayerModel.setMaterial(material);
        mFrontLayerModel.setTransform(mGm4);
    }

    @Override
    public void update(UlActivity activity, long elapsedMillis) {

        // Layer size is 1.92 units times the pilot's graphics width and height; a pilot of width
        // 1.5 gives a layer 2.88 wide. With no pilot the base size is kept.
        float gondola_width = 1.92f;
        float gondola_height = 1.92f;

        if (mPilot != null) {
            gondola_width *= mPilot.getWidth(UlContext.GRAPHICS);
            gondola_height *= mPilot.getHeight(UlContext.GRAPHICS);
        }

        mGm4.setScale(gondola_width, gondola_height, 1.0f);

        mBackLayerModel.setTransform(mGm4);
        mFrontLayerModel.setTransform(mGm4);
    }

    @Override
    public void render(UlActivity activity, UlResourceX[] resources) {
        super.render(activity, resources);

        UlRenderer r = activity.getRenderer();

        // Drawing the pilot between the two layers places it inside the glider.
        r.drawModel(mBackLayerModel);
        if (mPilot != null) mPilot.render(activity, resources);
        r.drawModel(mFrontLayerModel);
    }

    @Override
    public void add(UlSolver solver) {
        super.add(solver);

        // Registers the rig alongside whatever the base registers; remove mirrors this list, so
        // both must stay in step.
        solver.add(mPivot);
        solver.add(mCarriage);
        solver.add(mUpperJoint);
        solver.add(mLowerJoint);
    }

    @Override
    public void remove(UlSolver solver) {
        super.remove(solver);

        solver.remove(mPivot);
        solver.remove(mCarriage);
        solver.remove(mUpperJoint);
        solver.remove(mLowerJoint);
    }

    @Override
    public void placeAtZero() {
        // Rest placement puts the pivot 2 units to the right of the carriage.
        mPivot.setPosition(2.0f, 0, 0);
        mCarriage.setPosition(0, 0, 0);
    }

    @Override
    public void placeAtStartingLine(Camera camera) {
        // A null camera keeps the previous one. The starting sequence reads mCamera, so a camera
        // must have been given before starting.
        if (camera != null)
            mCamera = camera;
    }

    @Override
    public void applyWind(Wind wind) {
        super.applyWind(wind);
        // Drag acts only on the carriage, while the pivot keeps its commanded velocity.
        mCarriage.applyDrag(wind.get(), UlSpace.WORLD);
    }

    @Override
    public void setLight(UlVector3 moduation) {
        // Applies the same tint to both layers; this relies on build having set their materials.
        mFrontLayerModel.getMaterial().setVector3Value("Modulation", moduation);
        mBackLayerModel.getMaterial().setVector3Value("Modulation", moduation);
    }

    @Override
    public void init(UlSolver solver) {

        // Carriage attachment offset: the joints connect at (0.1, ±0.1) on the carriage.
        final float diameter = 0.1f;
        final float mass = 0.5f;

        super.init(solver);

        // The pivot stays inactive here, and setActive switches it on during states.
        mPivot.reset();
        mGondola.reset();
        mPivot.setActive(false);

        // Mass, inertia and drag are set before reset; the body then stays inactive until a state
        // enables it.
        mCarriage.setMass(mass);
        mCarriage.setInertiaTensors(0.05f, 0.05f, 0.05f);
        mCarriage.setFormDrag(1.5f, 1.5f, 1.5f);
        mCarriage.setRotationalFormDrag(2.0f, 2.0f, 2.0f);
        mCarriage.reset();
        mCarriage.setActive(false);

        // The upper joint is anchored 5 units above the pivot and attached at the carriage's upper
        // offset; the lower joint mirrors it at -5 with the lower offset.
        mPv3.set(diameter, diameter, 0.0f);
        mPm41.setTranslate(0.0f, 5.0f, 0.0f);
        mUpperJoint.setTransform(mPm41);
        mUpperJoint.setParent(mPivot);
        mUpperJoint.setForce(0.0f, 2.0f);
        mUpperJoint.connect(mCarriage, mPv3);
        mUpperJoint.setReflexive(false);
        mUpperJoint.setActive(false);

        mPv3.set(diameter, -diameter, 0.0f);
        mPm41.setTranslate(0.0f, -5.0f, 0.0f);
        mLowerJoint.setTransform(mPm41);
        mLowerJoint.setParent(mPivot);
        mLowerJoint.setForce(0.0f, 2.0f);
        mLowerJoint.connect(mCarriage, mPv3);
        mLowerJoint.setActive(false);
        mLowerJoint.setReflexive(false);

        // Clears the starting and loop bookkeeping, so a new run begins at phase 0.
        mStartingPhase = 0;
        mLooping = false;
        mLoopingTime = 0;
        mRunningTime = 0;

        // Leaves the whole rig inactive until a state switches it on.
        setActive(false);
    }

    @Override
    protected int stateUpdate(UlSolver s, int state, long elapsedMillis, long totalMillis) {

        int newstate = state;

        UlMath m = UlContext.PHYSICS.getMath();

        // Showcase: the pivot bobs vertically by up to 0.04 around x 0.1, and the carriage is
        // pinned to x 0 while keeping its own height.
        if (isShowcasing()) {
            setActive(true);
            mPv3.set(0.1f, (float) Math.cos(totalMillis * 0.0006) * 0.04f, 0);
            mPivot.setPosition(mPv3);
            mCarriage.getPosition(mPv3);
            mPv3.setX(0.0f);
            mCarriage.setPosition(mPv3);
        }

        if (isIdle()) {
            setActive(false);
        }

        // Positions here are relative to the camera's default position and viewport in physics
        // units.
        if (isStarting()) {

            UlVector2 cp = mCamera.getDefaultPosition(UlContext.PHYSICS);
            UlRect viewport = mCamera.getDefaultViewport(UlContext.PHYSICS);

            switch (mStartingPhase) {

                case 0:
                    // Teleports happen with the rig inactive. Phase 0 places both bodies 5.6 units
                    // beyond the right edge of the viewport and one unit above the camera.
                    setActive(false);

                    setDistance(s, 3.0f, totalMillis, true);
                    if (mPilot != null)
                        mPilot.resize(-4.8f, 4.8f, s, totalMillis);

                    mPivot.setPosition(cp.getX() + viewport.getRight() + 5.6f, cp.getY() + 1, 0);
                    mCarriage.setPosition(cp.getX() + viewport.getRight() + 5.6f, cp.getY() + 1, 0);
                    mStartingPhase = 1;
                    break;

                case 1:
                    // Flies left at 2.5 times cruise speed (3.2 × 2.5 = 8 units per second) until
                    // the carriage is 5.6 units past the left edge; the pilot is then resized back
                    // to 1.
                    setActive(true);
                    mCarriage.getPosition(mPv3);
                    mPivot.setVelocity(-mVelocity.getX() * 2.5f, 0, 0);
                    if (mPv3.getX() < cp.getX() + viewport.getLeft() - 5.6f) {
                        mPilot.resize(1.0f, 1.0f, s, totalMillis);
                        mStartingPhase = 2;
                    }
                    break;

                case 2:
                    // Re-enters 2 units left of the viewport and one unit below the camera, at
                    // distance 1.
                    setActive(false);

                    setDistance(s, 1.0f, totalMillis, true);

                    mPivot.setPosition(cp.getX() + viewport.getLeft() - 2.0f, cp.getY() - 1, 0);
                    mCarriage.setPosition(cp.getX() + viewport.getLeft() - 2.0f, cp.getY() - 1, 0);
                    mStartingPhase = 3;
                    break;

                case 3:
                    // Flies right at cruise speed until the pivot reaches x -0.5.
                    setActive(true);
                    mPivot.setVelocity(mVelocity.getX(), 0, 0);
                    mPivot.getPosition(mPv3);
                    if (mPv3.getX() >= -0.5f) {
                        mStartingPhase = 4;
                    }
                    break;

                case 4:
                    // Runs the loop with the rig inactive, because loop moves the gondola
                    // directly. When the loop ends, the running start time is stored and state 2
                    // is returned.
                    setActive(false);
                    if (!loop(1.0f, totalMillis)) {
                        mRunningTime = totalMillis;
                        return 2;
                    }
                    break;

            }

        }

        if (isRunning() || isTricking()) {
            setActive(true);

            // The pilot's velocity scales each axis of the base speed.
            UlVector2 slope = mPilot.getVelocity();
            float x = mVelocity.getX() * slope.getX();
            float y = mVelocity.getY() * slope.getY();

            // ease the vertical speed in during the first second of running
            if (totalMillis - mRunningTime < 1000) {
                // For example, 250 ms into running, y is multiplied by 0.25.
                y *= UlMath.lerp(0.0f, 1.0f, (totalMillis - mRunningTime) / 1000.0f);
            }

            mPivot.getPosition(mPv3);

            if (isGliding()) {
                // Gliding sinks at half the scaled vertical speed. Below y -8 the pivot is clamped
                // to -8 and moves only horizontally.
                if (mPv3.getY() < -8.0f) {
                    mPv3.setY(-8.0f);
                    mPivot.setPosition(mPv3);
                    mPivot.setVelocity(x, 0.0f, 0.0f);
                } else {
                    mPivot.setVelocity(x, -0.50f * y, 0.0f);
                }
            }

            if (isLifting()) {

                // Lifting is clamped at y 8. Otherwise the vertical factor blends from +1 at zero
                // fatigue to -0.25 at full fatigue, giving 0.375 at fatigue 0.5, so a tired pilot
                // sinks even while lifting.
                if (mPv3.getY() > 8.0f) {
                    mPv3.setY(8.0f);
                    mPivot.setPosition(mPv3);
                    mPivot.setVelocity(x, 0.0f, 0.0f);
                } else {
                    mPivot.setVelocity(x, UlMath.lerp(+1.0f, -0.25f, mPilot.getFatigue()) * y, 0.0f);
                }
            }

            // A trick ends by returning state 2 once elapsedMillis reaches 1200.
            if (isTricking() && elapsedMillis >= 1200)
                return 2;
        }

        if (isFalling()) {
            setActive(true);

            // Falling uses the unscaled base speeds: 3.2 forward and 4.0 down.
            float x = mVelocity.getX();
            float y = mVelocity.getY();
            mPivot.setVelocity(x, -y, 0.0f);
        }

        if (isWinning()) {
            setActive(true);

            // Winning climbs at twice the base vertical speed, which is 8 units per second with
            // the defaults.
            float x = mVelocity.getX();
            float y = mVelocity.getY();
            mPivot.setVelocity(x, y * 2.0f, 0.0f);
        }

        // States not handled above keep the incoming state.
        return newstate;
    }

    private void setActive(boolean active) {
        // The gondola is always left inactive; only the pivot, the carriage and the joints follow
        // the flag.
        mGondola.setActive(false);
        mPivot.setActive(active);
        mCarriage.setActive(active);
        mUpperJoint.setActive(active);
        mLowerJoint.setActive(active);
    }

    private float estimateLoopTime(float radius) {
        // Time in seconds for one circumference at cruise speed: radius 1 gives 2π/3.2 ≈ 1.96 s.
        return radius * 2.0f * 3.1415927f / mVelocity.getX();
    }

    // spins the gondola through a full circle of the given radius; returns false once done
    private boolean loop(float radius, long totalMillis) {

        // The first call of a loop records its start time, and later calls measure from it.
        if (!mLooping) {
            mLooping = true;
            mLoopingTime = totalMillis;
        }

        float elapsedTime = (totalMillis - mLoopingTime) * 1e-3f;
        float timeUnit = estimateLoopTime(radius);

        float t = elapsedTime / timeUnit;

        // t is the fraction of the loop completed. Once it reaches 1, it is clamped and the flag
        // is cleared, so the next call starts a new loop.
        if (t >= 1.0f) {
            mLooping = false;
            t = 1.0f;
        }

        UlMath m = UlContext.PHYSICS.getMath();

        // Rotates the point (0, -radius) about z by t × 6.28 radians and lifts it by radius, so
        // the gondola starts at the origin and circles through height 2r. At t 0.5 it is near (0,
        // 2r), and the gondola is turned by the same angle.
        mPv4.set(0.0f, -radius, 0.0f, 1.0f);
        mPm41.setRotateZ(t * 6.28f);
        m.multiply(mPv4, mPm41, mPv4);
        mPv3.set(mPv4.getX(), mPv4.getY() + radius, mPv4.getZ());
        mPq.setRotateZ(t * 6.28f);
        mGondola.setPosition(mPv3);
        mGondola.setAngularPosition(mPq);

        return mLooping;
    }

}
