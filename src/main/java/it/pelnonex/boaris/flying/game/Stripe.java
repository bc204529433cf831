package it.pelnonex.boaris.flying.game;

import it.calleto.animation.UlPath;
import it.calleto.application.UlActivity;
import it.calleto.application.UlTimer;
import it.calleto.base.UlContext;
import it.calleto.graphics.UlGrid;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector3;
import it.calleto.resource.UlResourceX;

//==============================================================================
public class Stripe extends Item {
   //--------------------------------------------------------------------------
   //! The camera used for viewport calculation.
   private Camera mCamera = null;
   
   //! The stripe path.
   private UlPath mPath = new UlPath(UlContext.PHYSICS);
   
   //! The stripe path baked points.
   private UlVector3[] mPoints = new UlVector3[POINTS_COUNT];
   
   //! The stripe grids.
   private UlGrid[] mGrids = new UlGrid[GRIDS_COUNT];
   
   //! The stripe models.
   private UlModel[] mModels = new UlModel[GRIDS_COUNT];
   
   //! The stripe bounding boxes.
   private UlRect[] mBoundingBoxes = new UlRect[GRIDS_COUNT];
   
   //! The stripe material.
   private UlMaterial mMaterial = null;
   
   //! The current viewport.
   private UlRect mViewport = new UlRect();
   
   //--------------------------------------------------------------------------
   //! Temporary point.
   private UlVector3 mPoint = new UlVector3();
   
   //! Last accessed point index.
   private int mPointIndex = 0;
   
   //! Current material alpha value.
   private float mAlpha = 0;
   
   //! Indicates whether the alpha is at its full level.
   private boolean mFullAlpha = false;
   
   //! The pulsating flag which indicates whether the stripe is pulsating or proceeds linearly.
   private boolean mPulsing = false;
   
   //! The pulsating timer.
   private UlTimer mPulsingTimer = new UlTimer();
   
   //! The last alpha update time.
   private long mAlphaUpdateTime = 0;
   
   //--------------------------------------------------------------------------
   //! The number of points in the stripe path baking.
   private static final int POINTS_COUNT = 5001;
   
   //! The number of grids used by the stripe.
   private static final int GRIDS_COUNT = 50;
   
   //! The number of columns of every grid.
   private static final int GRID_COLUMNS = 100;
   
   //--------------------------------------------------------------------------
   //! Constructs with a camera object used to check the visibility of the stripe parts.
   public Stripe(Camera camera) {
      mCamera = camera;
      
      for (int i = 0; i < POINTS_COUNT; ++i)
         mPoints[i] = new UlVector3();
      
      for (int i = 0; i < GRIDS_COUNT; ++i) {
         // Four rows per column, holding the outer and inner edge of the bottom side and then of
         // the top side. With 101 columns, each grid's last column sits on the next grid's first
         // point.
         mGrids[i] = new UlGrid(4, GRID_COLUMNS + 1);
         mModels[i] = mGrids[i].createModel();
         mBoundingBoxes[i] = new UlRect();
      }
   }
   
   //--------------------------------------------------------------------------
   //! Builds the stripe item.
   public void build(UlActivity app, UlResourceX[] resources) {
      UlShader shader = UlResourceX.findShader("shader_mul", resources);
      UlTexture texture = UlResourceX.findTexture("stripe", resources);
      mMaterial = shader.createMaterial();
      mMaterial.setTextureValue("Map", texture);
      mMaterial.setColorValue("Color", 1, 1, 1, mAlpha);
      
      for (int i = 0; i < GRIDS_COUNT; ++i)
         mModels[i].setMaterial(mMaterial);
   }
   
   //! Initializes the stripe item
   public void init(UlActivity app, UlResourceX[] resources) {
      mFullAlpha = false;
      mPulsing = false;
      mAlpha = 0;
      mAlphaUpdateTime = 0;
      mMaterial.setColorValue("Color", 1, 1, 1, 0);
   }
   
   //! Updates the view
   public void update(UlActivity app, long time) {
      // Time 0 is skipped and is not recorded as an update time.
      if (time > 0) {
         if (mPulsing) {
            mPulsingTimer.update();
            // Ranges from 0.24 to 0.72. The -π/2 phase starts it at the 0.24 base when the scaled
            // elapsed time is 0, so switching pulsing on causes no jump.
            mAlpha = ((float)Math.sin(mPulsingTimer.getElapsedTime(0.005f) - (float)Math.PI * 0.5f) + 1.0f) * 0.24f + 0.24f;
            // Cleared so that, once pulsing stops, the branch below eases the alpha back to 0.24.
            mFullAlpha = false;
            mMaterial.setColorValue("Color", 1, 1, 1, mAlpha);
         } else if (!mFullAlpha) {
            // Moves the alpha toward 0.24 at 0.24 per 2000 ms and clamps it there. After init the
            // last update time is 0, so the first step covers the whole time since 0.
            float alphaDelta = ((float)(time - mAlphaUpdateTime) / 2000.0f) * 0.24f;
            if (mAlpha < 0.24f) {
               if ((mAlpha += alphaDelta) >= 0.24f) {
                  mAlpha = 0.24f;
                  mFullAlpha = true;
               }
            } else {
               if ((mAlpha -= alphaDelta) <= 0.24f) {
                  mAlpha = 0.24f;
                  mFullAlpha = true;
               }
            }
            mMaterial.setColorValue("Color", 1, 1, 1, mAlpha);
         }
         mAlphaUpdateTime = time;
      }
   }
   
   //! Renders the stripe item.
   public void render(UlActivity app, UlResourceX[] resources) {
      UlRenderer renderer = app.getRenderer();
      
      // calculate the current viewport and use it for frustum culling
      mViewport.assign(mCamera.getViewport(UlContext.GRAPHICS));
      // The camera viewport is made world-relative by adding the camera position. Grids are culled
      // on x only.
      mViewport.add(mCamera.getPosition(UlContext.GRAPHICS));
      
      for (int i = 0; i < GRIDS_COUNT; ++i) {
         if ((mBoundingBoxes[i].getRight() >= mViewport.getLeft()) &&
            (mBoundingBoxes[i].getLeft() <= mViewport.getRight())) {
            renderer.drawModel(mModels[i]);
         }
      }
   }
   
   //--------------------------------------------------------------------------
   //! Clears the current stripe path.
   public synchronized void clear() {
      // The path is set cyclic before clearing, so later joins build a closed path.
      mPath.setCyclic(true);
      mPath.clear();
   }
   
   //! Sets the pulsing flag.
   public void setPulsing(boolean flag) {
      if (flag != mPulsing) {
         // The timer restarts only on an actual change, so repeated calls with the same flag keep
         // the wave going.
         mPulsingTimer.reset();
         mPulsing = flag;
      }
   }
   
   //! Add a point at the end of the stripe.
   public synchronized void add(float x, float y, float z) {
      add(x, y, z, 0.5f);
   }
   
   //! Add a point at the end of the stripe with a known thickness.
   public synchronized void add(float x, float y, float z, final float thickness) {
      mPoint.set(x, y, z);
      mPath.join(mPoint, thickness);
   }
   
   //! Extracts a y-point for a given x, using the stripe path points (it does not regenerate the path).
   public void interpolate(UlVector3 point, float x) {
      // Walks from the last hit index toward x, so nearby successive calls take few steps. The
      // points must rise in x. If no segment holds x, both the point and the index stay unchanged.
      int pointDelta = (mPoints[mPointIndex].getX() <= x)? +1 : -1;
      
      for (int p = mPointIndex; (p >= 0) && (p < POINTS_COUNT - 1); p += pointDelta) {
         // Segments are half-open: an x equal to the last point's x is never matched, and
         // zero-length segments are skipped.
         if ((x >= mPoints[p].getX()) && (x < mPoints[p + 1].getX())) {
            float t = x - mPoints[p].getX();
            float l = mPoints[p + 1].getX() - mPoints[p].getX();
            float sy = mPoints[p].getY(), ey = mPoints[p + 1].getY();
            float sz = mPoints[p].getZ(), ez = mPoints[p + 1].getZ();
            point.set(
               x,
               UlMath.lerp(sy, ey, t / l),
               UlMath.lerp(sz, ez, t / l)
            );
            
            // update the index
            mPointIndex = p;
            
            break;
         }
      }
   }

   //! Resets the stripe path point index.
   public void reset() {
      mPointIndex = 0;
   }
   
   //! Resynchronizes the current stripe state.
   public synchronized void resync() {
      // set the point index to 0
      mPointIndex = 0;
      
      // update all points
      for (int p = 0; p < POINTS_COUNT; ++p) {
         // Samples parameters from 0 to 5000/5001, never reaching 1.0.
         mPath.getPosition(mPoints[p], null, p * (1.0f / POINTS_COUNT));
      }
      
      // create the grids
      float thickness = 0.1f, op, rounding = 0.2f;
      for (int g = 0; g < GRIDS_COUNT; ++g) {
         float min = 0.0f, max = 0.0f, minX = 0, maxX = 0;
         for (int c = 0; c <= GRID_COLUMNS; ++c) {
            // calculate the current point for this column
            int p = (g * GRID_COLUMNS + c) % POINTS_COUNT;
            float x = mPoints[p].getX();
            float y = mPoints[p].getY();
            float z = mPoints[p].getZ();
            float halfz = z * 0.5f;
            // Edge thickness is reset for each column. When z is below 0.2, both halves shrink to
            // z/2. For example, z = 0.1 gives rows at y-0.1, y, y, y+0.1, with no inner band.
            thickness = 0.1f;
            
            // round the corners, if necessary
            if (z < rounding)
               halfz = thickness = z * 0.5f;
            
            // update the current column bounding box
            if (c == 0) {
               // The box spans the outermost rows, y ± (halfz + thickness).
               min = y - halfz - thickness;
               max = y + halfz + thickness;
               minX = x;
            } else if (c == GRID_COLUMNS) {
               min = UlMath.min(min, y - halfz - thickness);
               max = UlMath.max(max, y + halfz + thickness);
               maxX = x;
            } else {
               min = UlMath.min(min, y - halfz - thickness);
               max = UlMath.max(max, y + halfz + thickness);
            }
            
            // update the current grid column
            op = y - halfz;
            mGrids[g].setPosition(0, c, x, op - thickness);
            mGrids[g].setTexCoord0(0, c, 0, 1);
            mGrids[g].setTexCoord1(0, c, 0, 0);
            mGrids[g].setPosition(1, c, x, op + thickness);
            mGrids[g].setTexCoord0(1, c, 0, 0);
            // The second UV set runs 0..1 across the full width, with the inner rows at 0.2/z and
            // (z-0.2)/z. For example, z = 1 gives 0.2 and 0.8.
            mGrids[g].setTexCoord1(1, c, 0, rounding / z);
            op = y + halfz;
            mGrids[g].setPosition(2, c, x, op - thickness);
            mGrids[g].setTexCoord0(2, c, 0, 0);
            mGrids[g].setTexCoord1(2, c, 0, (z - rounding) / z);
            mGrids[g].setPosition(3, c, x, op + thickness);
            mGrids[g].setTexCoord0(3, c, 0, 1);
            mGrids[g].setTexCoord1(3, c, 0, 1);
         }
         
         // update the current grid bounding box
         mBoundingBoxes[g].set(minX, maxX, min, max);
      }
   }
}
