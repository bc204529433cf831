package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlSprite;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector3;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

//==============================================================================
public class Storm extends Item {
   //--------------------------------------------------------------------------
   //! The storm action identifier.
   public static final int STORM_ACTION_ID = 8000;
   
   //! The storm state changed action identifier.
   public static final int STORM_ACTION_STATE_CHANGED_ID = STORM_ACTION_ID + 1;
   
   //! The storm lighting changed action identifier.
   public static final int STORM_ACTION_LIGHTING_ID = STORM_ACTION_ID + 2;
   
   //! The events listener interface.
   public interface EventsListener {
      /**
       * Called with the graphics context. The vector passed is the storm's own light instance,
       * which is reused and changed on later updates.
       */
      void onLightChanged(UlContext ctx, Storm sender, UlVector3 light);
      /**
       * Called from pre for every physics step that falls on frame 0 or 3 of a lighting, so one
       * lighting may report more than once. The time passed is the solver time of that step.
       */
      void onLighting(UlContext ctx, Storm sender, long elapsedTime);
   }
   //! The state changed action implementation.
   public static class StateChangedAction implements UlAction {
      //! The owner storm.
      private Storm mOwner = null;

      //! The state value.
      private int mState = STORM_STATE_IDLE;
      
      //! Executes the action.
      public boolean execute(long time) {
         // Applies the physics state change to the graphics side at the action's time. The owner
         // must be set before the solver runs the action.
         mOwner.setState(mState, time);
         return true;
      }
      
      //! Sets the action owner as a storm instance.
      public void setOwner(Storm owner) { mOwner = owner; }
      
      //! Sets the state associated with the action.
      public void setState(int value) { mState = value; }
   }
   //! The lighting action implementation.
   private static class LightingAction implements UlAction {
      //--------------------------------------------------------------------------
      public boolean execute(long time) {
         // empty action: does nothing
         return true;
      }
   }

   //--------------------------------------------------------------------------
   //! The event listener for the storm events.
   private EventsListener mEventsListener = null;

   //--------------------------------------------------------------------------
   //! Lightings sprite sheet (graphics)
   private UlSprite mLightingSpriteSheet = null;
   
   //! Lightings model.
   private UlModel mLightingModel = null;

   //--------------------------------------------------------------------------
   //! Graphics state.
   private int mGfxState = STORM_STATE_IDLE;
   
   //! Physics state.
   private int mPhyState = STORM_STATE_IDLE;
   
   //! Graphics state changed time.
   private long mGfxStateChangedTime = 0;

   //! Physics state changed time.
   private long mPhyStateChangedTime = 0;

   //! Lightings beginning count.
   private int mLightingsCount = 0;
   
   //--------------------------------------------------------------------------
   //! Lightings position.
   private UlMatrix4x4 mLightingPosition = new UlMatrix4x4();
   
   //! Lightings scale.
   private UlMatrix4x4 mLightingScale = new UlMatrix4x4();
   
   //! Lightings transformation.
   private UlMatrix4x4 mLightingTransform = new UlMatrix4x4();
   
   //! Background current light.
   private UlVector3 mLight = new UlVector3();
   
   //--------------------------------------------------------------------------
   //! The minimum lighting span.
   private static final long STORM_LIGHTING_MIN_SPAN = 200;
   
   //! The maximum lighting span.
   private static final long STORM_LIGHTING_MAX_SPAN = 1000;

   //! The number of lightings.
   private static final long STORM_LIGHTINGS_COUNT = 2;

   //! The time duration of a single transition (incoming or outgoing).
   private static final long STORM_TRANSITION_TIME = 125;
   
   //! The time duration of a lighting frame.
   private static final long STORM_LIGHTING_FRAME_DURATION = 40;

   //! The number of frames of a lighting.
   private static final long STORM_LIGHTING_FRAMES_COUNT = 16;

   //! The time duration of a storm.
   private static final long STORM_DURATION = STORM_LIGHTINGS_COUNT * STORM_LIGHTING_FRAMES_COUNT * STORM_LIGHTING_FRAME_DURATION;

   //! The full time duration of a storm, including the incoming and outgoing transitions.
   private static final long STORM_FULL_DURATION = STORM_DURATION + STORM_TRANSITION_TIME * 2;

   //--------------------------------------------------------------------------
   //! The state of the storm when it is 0.
   private static final int STORM_STATE_IDLE = 0;

   //! The state of the storm when it is 1.
   private static final int STORM_STATE_ACTIVE = 1;

   //--------------------------------------------------------------------------
   //! The background full light when there's no storm.
   public static final UlVector3 STORM_LIGHT_ONE = new UlVector3(1, 1, 1);

   //! The background dark light when there's a storm.
   public static final UlVector3 STORM_LIGHT = new UlVector3(0.68f, 0.668f, 0.66f);

   //! The background light when there's a lighting.
   public static final UlVector3 STORM_LIGHTING_LIGHT = new UlVector3(1.2f, 1.25f, 1.28f);

   //--------------------------------------------------------------------------
   //! Constructs with default values.
   public Storm() {
      this(null);
   }
   
   //! Constructs with a given pointer to an event listener.
   public Storm(EventsListener eventsListener) {
      mEventsListener = eventsListener;
      // Created here rather than in build, so build only attaches the material and frame layout.
      mLightingSpriteSheet = new UlSprite();
   }
   
   //--------------------------------------------------------------------------
   //! Builds the storm item.
   public void build(UlActivity app, UlResourceX[] resources) {
      UlShader shader = UlResourceX.findShader("shader_blit", resources);
      UlTexture texture = UlResourceX.findTexture("bolt", resources);
      UlMaterial material = shader.createMaterial();
      material.setTextureValue("ColorMap", texture);
      mLightingSpriteSheet.setMaterial(material);
      
      // The 16 lighting frames are laid out as a 4x4 sheet, frames 0..15.
      mLightingSpriteSheet.setFrames(0, (int)(STORM_LIGHTING_FRAMES_COUNT - 1));
      mLightingSpriteSheet.setSpriteSheetSize(4, 4);
   }
   
   //! Initializes the storm item
   public void init(UlActivity app, UlResourceX[] resources) {
      // Starting idle at time 0 also resets the light to full and notifies the listener.
      setState(STORM_STATE_IDLE, 0);
   }
   
   //! Updates the item graphics state at the given time.
   public void update(UlActivity app, long time) {
      if (mGfxState == STORM_STATE_ACTIVE) {
         UlMath math = UlContext.GRAPHICS.getMath();
         
         // Timeline from the constants: 0-125 ms fades to dark, 125-1405 ms holds two lightings of
         // 640 ms each (16 frames of 40 ms), 1405-1530 ms fades back, and the storm is idle from
         // 1530 ms.
         long lifetime = time - mGfxStateChangedTime;
         if (lifetime >= STORM_FULL_DURATION) {
            // Ends at the scheduled end time rather than the current time, so a late frame does
            // not shift it.
            setState(STORM_STATE_IDLE, mGfxStateChangedTime + STORM_FULL_DURATION);
            mLight.assign(STORM_LIGHT_ONE);
         } else if (lifetime >= STORM_DURATION + STORM_TRANSITION_TIME) {
            lifetime -= (STORM_DURATION + STORM_TRANSITION_TIME);
            math.lerp(mLight, STORM_LIGHT, STORM_LIGHT_ONE, (float)lifetime / (float)STORM_TRANSITION_TIME);
         } else if (lifetime >= STORM_TRANSITION_TIME) {
            lifetime -= STORM_TRANSITION_TIME;
            
            // Not wrapped: this runs 0..31 across both lightings. The modulo is applied only when
            // testing for the flash frame.
            int lightingFramesIndex = (int)(lifetime / STORM_LIGHTING_FRAME_DURATION);
            // This is 1 during the first 640 ms and 2 during the second. Each change picks a new
            // random bolt position once per lighting.
            int lightingsCount = (int)(lifetime / (STORM_LIGHTING_FRAMES_COUNT * STORM_LIGHTING_FRAME_DURATION)) + 1;
            if (lightingsCount != mLightingsCount) {
               mLightingsCount = lightingsCount;
               if (mLightingsCount <= STORM_LIGHTINGS_COUNT) {
                  UlRect worldViewport = app.getViewport();
                  // The bolt's x stays within the central half of the viewport, and its size is
                  // the viewport height on both axes.
                  float positionX = math.random(worldViewport.getLeft() * 0.5f, worldViewport.getRight() * 0.5f);
                  float scale = worldViewport.getHeight();
                  mLightingPosition.setTranslate(positionX, 0, 0);
                  mLightingScale.setScale(scale, scale, 1);
               }
            }
            
            if (mLightingsCount <= STORM_LIGHTINGS_COUNT) {
               // Frame 3 of each lighting is the flash: the sprite covers the whole viewport and
               // the light goes above 1. For example, lifetime 245 ms is 120 ms into the first
               // lighting, which gives index 3.
               if ((lightingFramesIndex % STORM_LIGHTING_FRAMES_COUNT) == 3) {
                  UlRect worldViewport = app.getViewport();
                  mLightingTransform.setScale(worldViewport.getWidth(), worldViewport.getHeight(), 1);
                  mLight.assign(STORM_LIGHTING_LIGHT);
               } else {
                  // All other frames place the bolt by position times scale, under the dark storm
                  // light.
                  math.multiply(mLightingTransform, mLightingPosition, mLightingScale);
                  mLight.assign(STORM_LIGHT);
               }
               mLightingSpriteSheet.setFrameIndex(lightingFramesIndex);
               mLightingSpriteSheet.setTransform(mLightingTransform);
            }
         } else {
            // During the first 125 ms the light goes from full to dark. At 62 ms the factor is
            // about 0.5.
            math.lerp(mLight, STORM_LIGHT_ONE, STORM_LIGHT, (float)lifetime / (float)STORM_TRANSITION_TIME);
         }
         fireLightChangedEvent(UlContext.GRAPHICS, mLight);
      }
   }
   
   //! Renders the view at the given time.
   public void render(UlActivity app, UlResourceX[] resources) {
      // The count is 0 before the first lighting is picked and after a physics state change zeroes
      // it.
      if ((mLightingsCount > 0) && (mLightingsCount <= STORM_LIGHTINGS_COUNT)) {
         UlRenderer renderer = app.getRenderer();
         renderer.setViewport(app.getViewport());
         renderer.drawQuad(mLightingSpriteSheet);
      }
   }
   
   //--------------------------------------------------------------------------
   //! Initializes the item physics state at the given time.
   public void init(UlSolver solver) {
      setState(solver, STORM_STATE_IDLE, 0, false);
   }
   
   //! Updates the item physics state at the given time.
   public void pre(UlSolver solver, long time) {
      if (mPhyState == STORM_STATE_ACTIVE) {
         // Physics keeps its own start time, so its timing does not depend on the graphics
         // updates.
         long lifetime = time - mPhyStateChangedTime;
         if (lifetime >= STORM_FULL_DURATION) {
            // Unlike the graphics side, this ends at the current step time.
            setState(solver, STORM_STATE_IDLE, time, false);
         } else if (lifetime >= STORM_TRANSITION_TIME && lifetime <= STORM_DURATION + STORM_TRANSITION_TIME) {
            lifetime -= STORM_TRANSITION_TIME;
            // Wrapped per lighting: the first 40 ms and the 120-160 ms window of each lighting
            // fire the event.
            int lightingFrameIndex = (int)((lifetime / STORM_LIGHTING_FRAME_DURATION) % STORM_LIGHTING_FRAMES_COUNT);
            if ((lightingFrameIndex == 0) || (lightingFrameIndex == 3)) {
               fireLightingEvent(UlContext.PHYSICS, time);
            }
         }
      }
   }
   
   //--------------------------------------------------------------------------
   //! Begins a storm.
   public void begin(UlSolver solver, long time) {
      // Posts a state-changed action so the solver switches the graphics side at the same time.
      setState(solver, STORM_STATE_ACTIVE, time, true);
   }
   
   //--------------------------------------------------------------------------
   //! Returns the view generated action type for the given identifier.
   public static UlAction createAction(int actionId) {
      switch (actionId) {
         case STORM_ACTION_STATE_CHANGED_ID: { return new StateChangedAction(); }
         case STORM_ACTION_LIGHTING_ID: { return new LightingAction(); }
      }
      // Unknown identifiers yield null.
      return null;
   }

   //--------------------------------------------------------------------------
   //! Sets the physics state of the storm for the given time.
   private void setState(UlSolver solver, int state, long time, boolean generateEvent) {
      mPhyState = state;
      mPhyStateChangedTime = time;
      // The count is shared with the graphics update and render. Zeroing it here hides the bolt
      // until the next lighting is picked.
      mLightingsCount = 0;
      
      if (generateEvent && solver != null) {
         // Expects the solver to return this action type for this identifier, as createAction
         // does. A null result is ignored and the graphics state stays as it was.
         StateChangedAction action = (StateChangedAction)solver.postAction(time, STORM_ACTION_STATE_CHANGED_ID);
         if (action != null) {
            action.setOwner(this);
            action.setState(state);
         }
      }
   }

   //! Sets the graphics state of the storm for the given time.
   private void setState(int state, long time) {
      mGfxState = state;
      mGfxStateChangedTime = time;
      // Every graphics state change restarts from full light and notifies the listener, so the
      // fade-in begins from a known value.
      mLight.assign(STORM_LIGHT_ONE);
      fireLightChangedEvent(UlContext.GRAPHICS, mLight);
   }
   
   //--------------------------------------------------------------------------
   //! Fires a light changed event.
   private void fireLightChangedEvent(UlContext ctx, UlVector3 light) {
      if (mEventsListener != null)
         mEventsListener.onLightChanged(ctx, this, light);
   }

   //! Fires a lighting event.
   private void fireLightingEvent(UlContext ctx, long elapsedTime) {
      if (mEventsListener != null)
         mEventsListener.onLighting(ctx, this, elapsedTime);
   }
}
