/*
 * A Parallax balloon sprite that drifts upward while swinging and swaying. randomize picks its
 * velocity, swing, size, hue, tiling and a start location mapped from a random viewport point.
 * build reads getHue() into the material only once, so calling randomize before build is what
 * gives a random tint. update then advances the swing phase and height by elapsed seconds and
 * writes angle and position back through the Parallax setters.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.resource.UlResourceX;

//==============================================================================
public class Unpoppable extends Parallax {
   //--------------------------------------------------------------------------
   private UlVector2 mViewport = new UlVector2();

   //--------------------------------------------------------------------------
   private UlVector2 mLocation = new UlVector2();
   
   //--------------------------------------------------------------------------
   private UlVector3 mVelocity = new UlVector3(); // velocity xyz
   /**
    * x is the swing amplitude and y the swing phase speed; in mAngleOffset, x is a fixed sway
    * phase and y the accumulating swing phase.
    */
   private UlVector2 mAngle = new UlVector2(); // swing amplitude (x) and swing speed (y).
   private UlVector2 mAngleOffset = new UlVector2(); 
   private float mSize = 0.5f;
   
   // Graphic model matrices
   private UlMatrix4x4 mGm1 = new UlMatrix4x4();
   private UlMatrix4x4 mGm2 = new UlMatrix4x4();

   //--------------------------------------------------------------------------   
   private float mHue = 0;
   private long mLastUpdateTime = 0;

   //--------------------------------------------------------------------------
   //! Constructs with a given camera object.
   public Unpoppable(Camera camera) {
      super(camera);
   }
   
   //--------------------------------------------------------------------------
   public void build(UlActivity app, UlResourceX[] resources) {
      UlShader shader = UlResourceX.findShader("shader_colorize", resources);
      UlTexture texture = UlResourceX.findTexture("balloon_standard", resources);
      UlMaterial material = shader.createMaterial();
      material.setTextureValue("LightMap", texture);
      material.setFloatValue("Hue", getHue());
      material.setFloatValue("Saturation", 1.0f);
      // Fog alpha is 1 minus distance, clamped to 0..1: distance 0.3 gives 0.7, and any distance
      // of 1 or more gives 0.
      material.setVector4Value("Fog", 0.75f, 0.88f, 0.93f,
            UlMath.clamp((1.0f - getDistance()), 0, 1));
      setMaterial(material);
   }

   //--------------------------------------------------------------------------
   public void update(UlActivity app, long dt_msec) {
      // The argument is an absolute time, so dt is the gap since the previous call in seconds:
      // 1500 then 1520 gives 0.02. The first call measures from 0.
      float dt = (dt_msec - mLastUpdateTime) * 0.001f;
      mLastUpdateTime = dt_msec;
      
      mAngleOffset.setY(mAngleOffset.getY() + mAngle.getY() * dt);
      mLocation.setY(mLocation.getY() + mVelocity.getY() * dt);
      
      // Example: amplitude 0.2 at phase π/2 gives an angle of 0.2.
      setAngle(mAngle.getX() * (float)Math.sin(mAngleOffset.getY()));
      // Sideways sway depends on height, not time: its amplitude is velocity x (0.1 to 0.12) and
      // its frequency is velocity z times y.
      setPosition(mLocation.getX() + mVelocity.getX() * 
                  (float)Math.sin(mAngleOffset.getX() + mLocation.getY() * mVelocity.getZ()),
                  mLocation.getY());
   }

   //--------------------------------------------------------------------------
   public float getHue() {
      return mHue;
   }

   //--------------------------------------------------------------------------
   public void randomize() {
      UlMath m = UlContext.GRAPHICS.getMath();
      mHue = m.random(0f, 1f);
   }
   
   //--------------------------------------------------------------------------
   public void randomize(float distance, float walkingSize) {
      UlMath m = UlContext.GRAPHICS.getMath();
      
      mVelocity.set(m.random(0.1f, 0.12f), m.random(0.5f, 0.64f), m.random(0.4f, 0.48f));
      mViewport.set(m.random(-8f, 8f), m.random(-8f, 8f));
      mAngle.set(m.random(0f, 0.2f), m.random(0.8f, 1.2f));
      mAngleOffset.set(m.random(0f, (float)Math.PI), m.random(0f, (float)Math.PI));
      // Size scales with distance: distance 2 gives 0.96 to 1.04.
      mSize = m.random(0.48f, 0.52f) * distance;
      mHue = m.random(0f, 1f);

      setDistance(distance);
      viewportToWorld(mLocation, mViewport);

      // Each tiling offset is 16 to 32 times distance times walkingSize.
      setTilingOffset((m.random(16f, 32f) * distance * walkingSize), (m.random(16f, 32f) * distance * walkingSize));
      setTileMode(PARALLAX_TILE_MODE_BOTH);
      setSize(mSize, mSize);
      setSpriteSheetSize(2, 3);
      setSpriteSheetFrames(0, 0);
   }

   //--------------------------------------------------------------------------
   public void randomize(float distance) {
      // Uses a walkingSize of 1.
      randomize(distance, 1f);
   }
}
