/*
 * Simulates wind as a light, non-rotating rigid body that pre pulls toward mTarget each solver
 * step and post damps, copying the body's position into a UlFluid that get() exposes as the wind
 * velocity. debug() alternates mTarget between the origin and a random point with x and y in [-1,
 * 1). pre and debug are synchronized, so the target cannot change partway through a step. render
 * draws a square indicator and a small marker placed at the body's world transform.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlQuad;
import it.calleto.graphics.UlRenderState;
import it.calleto.graphics.UlRenderer;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlFluid;
import it.calleto.physics.UlRigidBody;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

import java.util.Random;

public class Wind extends Item {
    private UlRigidBody mBody;
    private UlVector3   mTarget;
    private UlObject mModel;
    
    /**
     * Scratch values reused by pre, post and render; their contents are only valid within one
     * call.
     */
    private UlVector3 mPv31, mPv32;
    private UlMatrix4x4 mGm;
    
    private UlFluid mFluid;
    
    private Random mRandom;
    
    private UlQuad mQuad;
    private UlQuad mQuadW;
    
    public Wind(UlSolver solver) {
        mPv31 = new UlVector3();
        mPv32 = new UlVector3();
        mGm = new UlMatrix4x4();
        
        mFluid = new UlFluid();
        
        mRandom = new Random();
        
        mBody = new UlRigidBody();
        mTarget = new UlVector3();
        
        mModel = new UlObject(UlContext.GRAPHICS, mBody);
        
        mQuad = new UlQuad(2.0f, 2.0f);
        mQuadW = new UlQuad(mQuad, 0.2f, 0.2f);
    }

    /**
     * Needs shader_flat in resourceX and must run before render; each quad gets its own material,
     * dark blue for the square and green for the marker.
     */
    @Override
    public void build(UlActivity activity, UlResourceX[] resourceX) {
        UlMaterial material = UlResourceX.findShader("shader_flat", resourceX).createMaterial();
        material.setColorValue("Color",  new UlColor(0.1f, 0.1f, 0.3f));
        
        mQuad.setMaterial(material);
        
        material = UlResourceX.findShader("shader_flat", resourceX).createMaterial();
        material.setColorValue("Color",  new UlColor(0.0f, 0.8f, 0.1f));
        
        mQuadW.setMaterial(material);
    }
    @Override
    public void render(UlActivity activity, UlResourceX[] resourceX) {
        UlRenderer renderer = activity.getRenderer();
        UlRenderState rs = new UlRenderState();
        
        // Save the render state
        renderer.saveRenderState(rs);
        
        // Set a view 12 units high
        renderer.setViewport(
            12.0f * renderer.getViewAspectRatio(), 
            12.0f); 
        
        // Position the wind square
        mGm.setTranslate(
            6.0f * renderer.getViewAspectRatio() - 1.0f, 
            5.0f, 
            0.0f);
        // With aspect 1.5 the view is 18 by 12 and the 2 by 2 square is centred on x = 8, y = 5.
        mQuad.setTransform(mGm);
        renderer.drawQuad(mQuad);
        // Position the wind direction marker
        mModel.getTransform(mGm, UlSpace.WORLD);
        // mModel wraps mBody, so the marker follows the simulated body.
        mQuadW.setTransform(mGm);
        renderer.drawQuad(mQuadW);
        
        // Restore the render state
        renderer.restoreRenderState(rs);
    }
    /**
     * Any context other than physics or graphics yields null.
     */
    @Override
    public UlObject get(UlContext context) {
        if (context == UlContext.PHYSICS)
            return mBody;
        if (context == UlContext.GRAPHICS)
            return mModel;
        return null;
    }
    @Override
    public void add(UlSolver solver) {
        solver.add(mBody);
    }
    @Override
    public void remove(UlSolver solver) {
        solver.remove(mBody);
    }
    /**
     * Starts the body at the origin with rotation off, so forces only translate it.
     */
    @Override
    public void init(UlSolver solver) {
        mBody.setPosition(0.0f, 0.0f, 0.0f);
        mBody.disableRotation(true); 
        mBody.setMass(0.1f);
    }
    @Override
    public synchronized void pre(UlSolver solver, long frameTime) {
        UlMath math = UlContext.PHYSICS.getMath();
        
        mBody.getPosition(mPv31);
        // mPv32 receives the offset between mTarget and the current position, so the pull grows
        // with distance from the target.
        math.subtract(mPv32, mTarget, mPv31);
        // The position is no longer needed, so mPv31 is reused as the zero vector passed to
        // applyForce.
        mPv31.setZero();
        mBody.applyForce(mPv31, mPv32, UlSpace.SELF);
    }
    
    @Override
    public void post(UlSolver solver, long time) {
        mBody.dissipateEnergy(0.1f);
        mBody.getPosition(mPv31);
        // The body's position, not its velocity, becomes the fluid velocity, so the wind tracks
        // where the body sits relative to the origin.
        mFluid.setVelocity(mPv31);
    }
    
    public UlFluid get() {
        return mFluid;
    }
    
    private int mdbg = 0;
    public synchronized void debug() {
        // mdbg flips between 1 and 0: odd calls pick a random target, even calls reset it to the
        // origin.
        mdbg = (mdbg+1) % 2;
        if (mdbg == 0)
            mTarget.set(0.0f, 0.0f, 0.0f);
        else
            mTarget.set(mRandom.nextFloat()*2.0f - 1.0f, mRandom.nextFloat()*2.0f - 1.0f, 0.0f);
    }
}
