/*
 * Pooled game balloon that rises along a swaying path, can be popped or recycled, and draws itself
 * according to its type: points, bomb, heart, star or lightning. Each instance keeps two states.
 * The physics state is set at once by activate, pop and recycle. The graphics state changes only
 * when the StateChangedAction posted to the solver executes, so drawing, the graphics-side popped
 * event and isRecycled follow one action later. A balloon is configured from a Pin by randomize
 * and then set flying by activate, and the later graphics switch to FLYING applies its look and
 * restarts its fade-in. The static helpers pick free balloons at a random offset and apply wind,
 * collisions, popping and visibility to a whole array.
 */
package it.pelnonex.boaris.flying.game;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.application.UlActivity;
import it.calleto.application.UlTimer;
import it.calleto.base.UlContext;
import it.calleto.base.UlObject;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSprite;
import it.calleto.graphics.UlText;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlQuaternion;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;
import it.calleto.physics.UlAction;
import it.calleto.physics.UlRigidBody;
import it.calleto.physics.UlSolver;
import it.calleto.resource.UlResourceX;

public class Balloon extends Item {
	/*********************************************************************************
	 * Balloon subtype 
	 *********************************************************************************/
	public final static int BALLOON_SUBTYPE_NONE						= 0;

    /*********************************************************************************
     * Events
     *********************************************************************************/
    public interface EventsListener {
        /**
         * Fired twice per pop: once with UlContext.PHYSICS when the physics state becomes popped,
         * and once with UlContext.GRAPHICS when the posted action reaches the graphics side.
         * Listeners can tell the two apart by ctx.
         */
        void onPopped(UlContext context, Balloon balloon, long time);
    }

	/*********************************************************************************
	 * Balloon score icons
	 *********************************************************************************/
	public final static int BALLOON_ICONS_COUNT 				        = 4;
	/**
	 * These values are shared by mPhyState and mGfxState. INACTIVE has the same value 0 as
	 * BALLOON_STATE_INVISIBLE, so when recycling posts INACTIVE the graphics side lands on
	 * INVISIBLE and isVisible turns false.
	 */
	public final static int BALLOON_STATE_INACTIVE			            = 0;
	public final static int BALLOON_STATE_FLYING						= 1;
	public final static int BALLOON_STATE_POPPED 					    = 2;
	public final static int BALLOON_STATE_HIDDEN					    = 3;

	/*********************************************************************************
	 * Balloon actions
	 *********************************************************************************/
	public final static int BALLOON_ACTION_ID 							= 1000;
	/**
	 * Id passed to phySolver.postAction in setState. createAction maps it to a new
	 * StateChangedAction, the type that setState casts the posted action to.
	 */
	public final static int BALLOON_ACTION_STATE_CHANGED_ID 			= 1001;

	/*********************************************************************************
	 * Interface
	 *********************************************************************************/
	private EventsListener mEventsListener                              = null;
	
	/*********************************************************************************
	 * Graphics
	 *********************************************************************************/
	public static final float BALLOON_MAX_SIZE			    = 0.8f;
	public static final float BALLOON_MIN_SIZE			    = 0.68f;
	public static final long BALLOON_POP_FRAME_RATE		= 25L;

	private UlRigidBody mBody 						    = null;
	private UlSprite mSpriteSheet 					    = null;
	private UlModel mModel 							    = null;
	/**
	 * Indexed by BALLOON_TYPE_*. build fills it and updateAppearance picks the entry for mType.
	 * The NONE and COLLECTABLE entries stay null, so those balloons get a null material.
	 */
	private UlMaterial mMaterials[]						= new UlMaterial[BALLOON_TYPES_COUNT];
	/**
	 * Indexed by the *_ICON_* constants: 0 star, 1 lightning, 2 medium bomb, 3 large bomb.
	 */
	private UlMaterial mIcons[]							= new UlMaterial[BALLOON_ICONS_COUNT];
	private UlText mText								    = null;
	private UlModel mTextModel							= null;
	private UlSprite mFuseSpriteSheet					= null;
	private UlModel mFuseModel							= null;
	private UlSprite mSparksSpriteSheet					= null;
	private UlModel mSparksModel						= null;
	private UlSprite mIcon 								= null;
	private UlModel mIconModel 							= null;

	/**
	 * Graphics-side state, changed only by setState(int, long), which runs from init and from the
	 * posted StateChangedAction.
	 */
	private int mGfxState 							    = BALLOON_STATE_INVISIBLE;
	/**
	 * Physics-side state. isActive, isFlying and isHidden read this one, while isVisible and
	 * isPopped read mGfxState.
	 */
	private int mPhyState 							    = BALLOON_STATE_INACTIVE;
	
	private long mGfxStateChangedTime 					= 0L;
	private long mPhyStateChangedTime 					= 0L;

	/**
	 * mGfxTime is the last update time, mGfxStateTime the ms since the graphics state changed (it
	 * drives the pop frames), and mGfxFrameTime the ms since the previous update. mGfxLifeTime
	 * holds the lifetime seen at the previous update, so update can spot the first frame past the
	 * fade-in.
	 */
	private long mGfxTime 								= 0L;
	private long mGfxStateTime 							= 0L;
	private long mGfxFrameTime 							= 0L;
	private long mGfxBirthTime 							= 0L;
	private long mGfxLifeTime 							= 0L;
	private float mGfxAlpha 							= 1.0f;
	/**
	 * When true, the render methods stop writing Alpha into the materials, which then keep their
	 * last value.
	 */
	private boolean mGfxOpaque 							= false;
	
	/**
	 * mPulsing is the request set by setPulsing. mInPulse means a pulse cycle is running. The
	 * pulse alpha and scale are computed in update and used by render for a second, fading copy.
	 */
	private boolean mPulsing                            = false;
	private boolean mInPulse                            = false;
	private float mGfxPulsingAlpha                      = 1.0f;
	private float mGfxPulsingScale                      = 1.0f;
	private UlTimer mPulsingTimer                       = new UlTimer();

	/**********************************************************************************/
        
	private volatile int mType 							= BALLOON_TYPE_NONE;
	private volatile int mSubType 						= BALLOON_SUBTYPE_NONE;
	/**
	 * Set by setVisible independently of either state; isVisible also needs it to be true.
	 */
	private volatile boolean mVisible                 	= true;
	private volatile float mSize 					    = 1.0f;
	private volatile int mCoins							= 0;
	private volatile float mLight 						= 0f;
	private volatile float mSaturation 					= 0f;
	private volatile float mHue 						= 0f;

	/*********************************************************************************
	 * Static variables
	 *********************************************************************************/
	public static final int BALLOON_TYPE_NONE 			= 0;
	public static final int BALLOON_TYPE_POINTS 		= 1;
	public static final int BALLOON_TYPE_BOMB 			= 2;
	public static final int BALLOON_TYPE_HEART			= 3;
	public static final int BALLOON_TYPE_STAR	 		= 4;
	public static final int BALLOON_TYPE_LIGHTING 		= 5;
	public static final int BALLOON_TYPE_COLLECTABLE	= 6;
	public static final int BALLOON_TYPES_COUNT 		= 7;

	public static final int BALLOON_TYPE_BOMB_SUBTYPE_SMALL	    = 0;
	public static final int BALLOON_TYPE_BOMB_SUBTYPE_MEDIUM	    = 1;
	public static final int BALLOON_TYPE_BOMB_SUBTYPE_LARGE	    = 2;
	public static final float BALLOON_TYPE_BOMB_SUBTYPE_SMALL_DAMAGE	= 40.0f;
	public static final float BALLOON_TYPE_BOMB_SUBTYPE_MEDIUM_DAMAGE	= 80.0f;
	public static final float BALLOON_TYPE_BOMB_SUBTYPE_LARGE_DAMAGE 	= 400.0f;

	public static final int BALLOON_TYPE_HEART_SUBTYPE_PINK    = 0;
	public static final int BALLOON_TYPE_HEART_SUBTYPE_RED		= 1;
	public static final int BALLOON_TYPE_HEART_SUBTYPE_GOLD	= 2;
	public static final float BALLOON_TYPE_HEART_SUBTYPE_PINK_HP	= 15.0f;
	public static final float BALLOON_TYPE_HEART_SUBTYPE_RED_HP	= 30.0f;
	public static final float BALLOON_TYPE_HEART_SUBTYPE_GOLD_HP	= 0.0f;

	public static final int BALLOON_STATE_INVISIBLE			= 0;

	public static final int BALLOON_TYPE_BOMB_ICON_MEDIUM 		= 2;
	public static final int BALLOON_TYPE_BOMB_ICON_LARGE 		= 3;

	public static final int BALLOON_TYPE_LIGHTING_ICON_LIGHTING 		= 1;

	public static final int BALLOON_TYPE_STAR_ICON_STAR	= 0;

	/*********************************************************************************
	 * Temp variables
	 *********************************************************************************/
	private UlVector4 mPv4 								= new UlVector4();
	private UlVector3 mPv3 								= new UlVector3();
	private UlVector3 mPv3a 							= new UlVector3();
	private UlVector3 mPv3b 							= new UlVector3();
	private UlVector4 mGv4 								= new UlVector4();
	private UlVector3 mGv3 								= new UlVector3();

	private UlMatrix4x4 mScale 							= new UlMatrix4x4();
	private UlMatrix4x4 mTranslate 						= new UlMatrix4x4();
	private UlMatrix4x4 mTransform 						= new UlMatrix4x4();
	
	/**
	 * getPosition returns these very instances, so a returned location changes on the next call;
	 * callers must copy it to keep it.
	 */
	private UlVector2 mGfxLocation 						= new UlVector2();
	private UlVector2 mPhyLocation 						= new UlVector2();
	private UlVector3 mPosition                         = new UlVector3();
	private UlQuaternion mAngularPosition               = new UlQuaternion();
	
	/*********************************************************************************
	 * Stats variables
	 *********************************************************************************/
	private float mAngle                                = 0.0f;
	private float mAngularExtension                     = 0.0f;
	private float mAngularVelocity                      = 0.0f;
	private float mVertVelocity                         = 0.0f;
	private float mHorzVelocity                         = 0.0f;
	private float mAltitude                             = 0.0f;
	private float mHorzPosition                         = 0.0f;
	private float mHorzExtension                        = 0.0f;
	private long mUpdateTime                            = 0L;

	/**********************************************************************************
	 * Constructor & Destructor
	 **********************************************************************************/

	public Balloon(UlSolver phySolver, EventsListener listener) {
        mEventsListener = listener;

		// The rigid body is the single object registered with the solver; the icon and main sprite
		// models are created from it, while the fuse and sparks models are created from mModel.
		mBody = new UlRigidBody();
		mBody.setMass(0.15f); // 150g
		mBody.setInertiaTensors(0.1f, 0.1f, 0.1f);
		mBody.setFormDrag(1.0f, 1.0f, 1.0f);
		mBody.setRotationalFormDrag(0.001f, 0.001f, 0.001f);
		
		mText = new UlText();
		mTextModel = mText.createModel();

		mIcon = new UlSprite();
		mIconModel = mIcon.createModel(mBody);

		mSpriteSheet = new UlSprite(1.0f, 1.0f);
		mModel = mSpriteSheet.createModel(mBody);

		phySolver.add(mBody);


        mFuseSpriteSheet = new UlSprite(1.0f, 1.0f);
        mFuseModel = mFuseSpriteSheet.createModel(mModel);

        mSparksSpriteSheet = new UlSprite(1.0f, 1.0f);
        mSparksModel = mSparksSpriteSheet.createModel(mModel);
	}

	@Override
	public void build(UlActivity activity, UlResourceX[] res) {
		//Generico
		mMaterials[BALLOON_TYPE_NONE] = null;
		// This one material serves the bomb, points and lightning types. Since a balloon has one
		// type at a time, updateAppearance just writes that type's Light, Saturation and Hue into
		// it. Each call to build creates new materials, so instances do not share them.
		UlMaterial matBlue = UlResourceX.findShader("shader_colorize",res).createMaterial();
		matBlue.setTextureValue("LightMap", UlResourceX.findTexture("balloon_standard",res));
		mMaterials[BALLOON_TYPE_BOMB] = matBlue;
		mMaterials[BALLOON_TYPE_POINTS] = matBlue;
		mMaterials[BALLOON_TYPE_LIGHTING] = matBlue;
		//Cuore
		UlMaterial matHeart = UlResourceX.findShader("shader_colorize",res).createMaterial();
		matHeart.setTextureValue("LightMap", UlResourceX.findTexture("balloon_heart",res));
		mMaterials[BALLOON_TYPE_HEART] = matHeart;
		//Stella
		UlMaterial matStar = UlResourceX.findShader("shader_blitex", res).createMaterial();
		matStar.setTextureValue("ColorMap", UlResourceX.findTexture("balloon_star", res));
		mMaterials[BALLOON_TYPE_STAR] = matStar;
		//Font
        UlMaterial mat = UlResourceX.findShader("shader_brush", res).createMaterial();
		mat.setTextureValue("Map", UlResourceX.findTexture("font_gly_regular", res));
		mat.setColorValue("BrushColor", Globals.COLOR_WHITE);
		mat.setColorValue("PenColor", Globals.COLOR_BLACK);
		mText.setFontMetrics(UlResourceX.findFontMetrics("font_met", res));
		mTextModel.setMaterial(mat);
		//Miccia
		matStar = UlResourceX.findShader("shader_blitex", res).createMaterial();
		matStar.setTextureValue("ColorMap", UlResourceX.findTexture("balloon_fuse", res));
		mFuseSpriteSheet.setSpriteSheetSize(1, 1);
		mFuseModel.setMaterial(matStar);

		//Scintille
		UlMaterial matSpark = UlResourceX.findShader("shader_blitex", res).createMaterial();
		matSpark.setTextureValue("ColorMap", UlResourceX.findTexture("balloon_sparks", res));
		// 4x2 sheet; renderBombBalloon picks one of its 8 cells at random.
		mSparksSpriteSheet.setSpriteSheetSize(4,2);
		mSparksModel.setMaterial(matSpark);

		//Icona stella
		matStar = UlResourceX.findShader("shader_blitex", res).createMaterial();
		matStar.setTextureValue("ColorMap", UlResourceX.findTexture("ui_icon_star", res));
		mIcons[BALLOON_TYPE_STAR_ICON_STAR] = matStar;
		//Icona Fulmine
		matStar = UlResourceX.findShader("shader_blitex", res).createMaterial();
		matStar.setTextureValue("ColorMap", UlResourceX.findTexture("ui_icon_attr_agility", res));
		mIcons[BALLOON_TYPE_LIGHTING_ICON_LIGHTING] = matStar;
		//Icona Bomba media
		matStar = UlResourceX.findShader("shader_blitex", res).createMaterial();
		matStar.setTextureValue("ColorMap", UlResourceX.findTexture("balloon_ico_bomb_m", res));
		mIcons[BALLOON_TYPE_BOMB_ICON_MEDIUM] = matStar;
		//Icona Bomba Grande
		matStar = UlResourceX.findShader("shader_blitex", res).createMaterial();
		matStar.setTextureValue("ColorMap", UlResourceX.findTexture("balloon_ico_bomb_l", res));
		mIcons[BALLOON_TYPE_BOMB_ICON_LARGE] = matStar;
		// Applies the current type. On a fresh balloon mType is NONE, so the main model gets a
		// null material until a typed balloon goes flying.
		updateAppearance();

	}

	@Override
	public void init(UlActivity activity, UlResourceX[] res) {
		// Graphics start INVISIBLE at time 0, so nothing is drawn until a FLYING action arrives.
		setState(BALLOON_STATE_INVISIBLE, 0L);
	}

	@Override
	public void update(UlActivity activity, long time) {

		mGfxStateTime = time - mGfxStateChangedTime;
		mGfxFrameTime = time - mGfxTime;
		mGfxTime = time;


		// ms since the graphics state last became FLYING, when setState reset mGfxBirthTime.
		long lifeTime = time - mGfxBirthTime;
		
		// Fade-in over the first 500 ms: a lifeTime of 250 gives alpha 0.5, and opaque stays false
		// so the renderers write it every frame.
		if (lifeTime < 500L) {
			mGfxAlpha = UlMath.lerp(0.0f, 1.0f, (float) lifeTime / 500L, true);
			mGfxOpaque = false;
		} else if (lifeTime < 500L || mGfxLifeTime >= 500L) {
			mGfxOpaque = true;
		} else {
			mGfxAlpha = 1.0f;
		}
		
		mGfxLifeTime = lifeTime;
		
		// Pulse: t is the timer's elapsed time scaled by 0.001, alpha is 1 - t and scale is 1.6t,
		// so t = 0.5 gives alpha 0.5 and scale 0.8. Opaque is forced false because the pulse copy
		// leaves a reduced Alpha in the shared material, which the normal pass must overwrite each
		// frame.
		if (mInPulse) {
			mGfxOpaque = false;
			mPulsingTimer.update();
			float time1 = mPulsingTimer.getElapsedTime(0.001f);
			mGfxPulsingAlpha = UlMath.clamp(1.0f - time1, 0.0f, 1.0f);
			mGfxPulsingScale = UlMath.clamp(time1, 0.0f, 1.0f);
			mGfxPulsingScale *= 1.6f;
			if (time1 > 1.0f) {
				mInPulse = false;
			}
		} else if (mPulsing) {
			mInPulse = true;
			mPulsingTimer.reset();
		}
	}

	@Override
	public void render(UlActivity activity, UlResourceX[] res) {
		// Types without a case, NONE and COLLECTABLE, draw nothing.
		if (isVisible()) {
			switch (mType) {
				case BALLOON_TYPE_POINTS:
					renderPointsBalloon(activity, res);
					break;

				case BALLOON_TYPE_BOMB:
					renderBombBalloon(activity, res);
					break;

				case BALLOON_TYPE_HEART:
					renderHeartBalloon(activity, res);
					break;

				case BALLOON_TYPE_STAR:
					renderStarBalloon(activity, res);
					break;

				case BALLOON_TYPE_LIGHTING:
					renderLightingBalloon(activity, res);
					break;
			}
			// Second pass: the same models are drawn again on top at the pulse scale and alpha,
			// then alpha and scale are restored. renderStarBalloon sets mModel's transform itself,
			// so for stars this pass uses the star's own scale instead of pulseSize.
			if (mInPulse) {
			    //Scala
                float pulseSize = mSize * mGfxPulsingScale;

                //Alpha
                float alpha = mGfxAlpha;
                mGfxAlpha *= mGfxPulsingAlpha;
                // Makes the renderers write the reduced alpha even when the balloon is otherwise
                // opaque.
                mGfxOpaque = false; // forza l'impostazione dell'alpha

				mScale.setScale(pulseSize, pulseSize, 1.0f);
				mModel.setTransform(mScale);

				switch (mType) {
					case BALLOON_TYPE_POINTS:
						renderPointsBalloon(activity, res);
						break;

					case BALLOON_TYPE_BOMB:
						renderBombBalloon(activity, res);
						break;

					case BALLOON_TYPE_HEART:
						renderHeartBalloon(activity, res);
						break;

					case BALLOON_TYPE_STAR:
						renderStarBalloon(activity, res);
						break;

					case BALLOON_TYPE_LIGHTING:
						renderLightingBalloon(activity, res);
						break;
				}
				// Restores alpha and scale so the next frame's normal pass starts from the
				// unpulsed values.
				mGfxAlpha = alpha;
				mScale.setScale(mSize, mSize, 1.0f);
				mModel.setTransform(mScale);
			}
		}
	}
	
	void renderPointsBalloon(UlActivity activity, UlResourceX[] res) {
		UlMath gfxMath = UlContext.GRAPHICS.getMath();
		UlRenderer renderer = activity.getRenderer();

		// Seconds since the graphics state changed; used for the rising score text.
		float deltaTime = mGfxStateTime * 0.001f;

		int frameIndex = 0;

		if (isPopped()) {
			// One sprite frame per 40 ms, starting at 1 because frame 0 is the intact balloon: 120
			// ms into the pop gives frame 4.
			frameIndex = (int)(mGfxStateTime / 40L) + 1;

			// World origin of the balloon model. The coins text rises from there at 1.2 units/s
			// and fades at 1.5/s, so it is gone after about 0.67 s; at 400 ms it is 0.48 up with
			// alpha 0.4. It is drawn for as long as the balloon stays popped, even after the
			// sprite frames run out.
			mModel.transform(mGv4.setIdentity(), UlSpace.WORLD);
			mTranslate.setTranslate(
				mGv4.getX(),
				mGv4.getY() + 1.2f * deltaTime,
				mGv4.getZ()
			);
			mScale.setScale(0.64f, 0.64f, 1.0f);
			gfxMath.multiply(mTransform, mTranslate, mScale);

			mTextModel.setTransform(mTransform);
			mTextModel.getMaterial().setFloatValue("Alpha",
				UlMath.clamp(1.0f - deltaTime * 1.5f, 0.0f, 1.0f));

			renderer.drawModel(mTextModel);
		}
		
		if (!mGfxOpaque) {
			mModel.getMaterial().setFloatValue("Alpha", mGfxAlpha);
		}

		// Once the index reaches the sheet's frame count the burst is over and the balloon itself
		// is no longer drawn.
		if (frameIndex < mSpriteSheet.getFrames()) {
			mSpriteSheet.setFrameIndex(frameIndex);
			renderer.drawModel(mModel);
		}
	}
	
	void renderBombBalloon(UlActivity activity, UlResourceX[] res) {
		UlMath gfxMath = UlContext.GRAPHICS.getMath();
		UlRenderer renderer = activity.getRenderer();
		
		int frameIndex = 0;

		if (isPopped()) {
			frameIndex = (int)(mGfxStateTime / 40L) + 1;
		}

		if (!mGfxOpaque) {
			mFuseModel.getMaterial().setFloatValue("Alpha",	mGfxAlpha);
			mModel.getMaterial().setFloatValue("Alpha",	mGfxAlpha);
			mSparksModel.getMaterial().setFloatValue("Alpha",	mGfxAlpha);
		}

		// Fuse, icon and sparks are drawn only for frames 0 to 2, that is, while intact and for
		// the first 80 ms of the pop (frame 1 covers 0–39 ms, frame 2 covers 40–79 ms).
		if (frameIndex < 3) {
			renderer.drawModel(mFuseModel);
		}

		if (frameIndex < mSpriteSheet.getFrames()) {
			mSpriteSheet.setFrameIndex(frameIndex);
			renderer.drawModel(mModel);
		}

		if (frameIndex < 3) {
			renderer.drawModel(mIconModel);
		}

		if (frameIndex < 3) {
			// A new random spark cell is chosen only when time has moved since the previous
			// update, so repeated renders at the same time keep their cell.
			if (mGfxFrameTime > 0L) {
				mSparksSpriteSheet.setFrameIndex(gfxMath.random(0, 7));
			}
			renderer.drawModel(mSparksModel);
		}
	}
	
	void renderHeartBalloon(UlActivity activity, UlResourceX[] res) {
		UlMath gfxMath = UlContext.GRAPHICS.getMath();
		UlRenderer renderer = activity.getRenderer();
		
		int frameIndex = 0;

		if (isPopped()) {
			frameIndex = (int)(mGfxStateTime / 40L) + 1;
		}

		if (!mGfxOpaque) {
			mModel.getMaterial().setFloatValue("Alpha",	mGfxAlpha);
		}

		if (frameIndex < mSpriteSheet.getFrames()) {
			mSpriteSheet.setFrameIndex(frameIndex);
			renderer.drawModel(mModel);
		}
	}
	
	void renderLightingBalloon(UlActivity activity, UlResourceX[] res) {
		UlRenderer renderer = activity.getRenderer();

		int frameIndex = 0;

		if (isPopped()) {
			frameIndex = (int)(mGfxStateTime / 40L) + 1;
		}

		if (!mGfxOpaque) {
			mModel.getMaterial().setFloatValue("Alpha",	mGfxAlpha);
			mIconModel.getMaterial().setFloatValue("Alpha", mGfxAlpha);
		}

		if (frameIndex < mSpriteSheet.getFrames()) {
			mSpriteSheet.setFrameIndex(frameIndex);
			renderer.drawModel(mModel);
		}

		// The lightning icon disappears with the same three-frame cutoff as the bomb's extras.
		if (frameIndex < 3) {
			renderer.drawModel(mIconModel);
		}

	}
	
	void renderStarBalloon(UlActivity activity, UlResourceX[] res) {
		UlRenderer renderer = activity.getRenderer();
		UlMaterial material = mModel.getMaterial();
		// In ms here, unlike the seconds used by the points renderer.
		float time1 = mGfxStateTime;
		float alphaLvl = 1.0f;
		float scaleLvl = mSize;

		// On pop the star fades out over 200 ms and grows from 1.2 by 1 per 125 ms: at 100 ms
		// alpha is 0.5 and scale 2.0. When not popped the scale is mSize.
		if (isPopped()) {
			alphaLvl = UlMath.max(0.0f, 1.0f - time1 / 200.0f);
			scaleLvl = time1 / 125.0f + 1.2f;
		}

		mScale.setScale(scaleLvl, scaleLvl, 1.0f);
		mModel.setTransform(mScale);

		mSpriteSheet.setFrameIndex(0);
		
		// Written whatever mGfxOpaque says, taking the smaller of the pop fade and the fade-in.
		material.setFloatValue("Alpha",	UlMath.min(alphaLvl, mGfxAlpha));
		
		// solo stelle ...
		if (mSpriteSheet.getFrames() > 0) {
			renderer.drawModel(mModel);
		}
	}

	@Override
	public void init(UlSolver phySolver) {
		// Physics starts inactive without posting an action, so the graphics state is left as it
		// was.
		setState(phySolver, BALLOON_STATE_INACTIVE, 0L, false);
	}

	@Override
	public void pre(UlSolver phySolver, long time) {
		// move overwrites the body's position and rotation from the stored motion parameters on
		// each step while the balloon is not INACTIVE.
		if (isActive()) {
			// aggiorna la posizione in base ai propri stati
			move(phySolver, time);
		}
	}

	@Override
	public void post(UlSolver phySolver, long time) {
	}

	@Override
	public void doCollide(UlSolver phySolver, long time) {
		// Every collision reported here pops the balloon, whatever its current state.
		pop(phySolver, time);
	}

	@Override
	public UlObject get(UlContext ctx) {
		// Returns the body for physics and the main model for graphics; any other context gets
		// null.
		if (ctx == UlContext.PHYSICS) {
			return mBody;
		}

		if (ctx == UlContext.GRAPHICS) {
			return mModel;
		}

		return null;
	}

	@Override
	public UlVector2 getPosition(UlContext ctx) {
		if (ctx == UlContext.PHYSICS) {
			mBody.transform(mPv4.setIdentity(), UlSpace.WORLD);
			return mPhyLocation.set(mPv4.getX(), mPv4.getY());
		} else if (ctx == UlContext.GRAPHICS) {
			mModel.transform(mGv4.setIdentity(), UlSpace.WORLD);
			return mGfxLocation.set(mGv4.getX(), mGv4.getY());
		}

		return null;
	}

	@Override
	public float getBoundingRay(UlContext ctx) {
		// Radius is half of mSize, the same in both contexts.
		return 0.5f * mSize;
	}

	/**
	 * Wider reach for bombs (x4) and hearts (x4.8): a bomb of size 0.74 gives 0.37 * 4 = 1.48.
	 */
	public float getActionRay(UlContext ctx) {
		switch (mType) {
			case BALLOON_TYPE_BOMB:
				return getBoundingRay(ctx) * 4.0f;

			case BALLOON_TYPE_HEART:
				return getBoundingRay(ctx) * 4.8f;

			default:
				return getBoundingRay(ctx);
		}
	}

	/**
	 * Configures a pooled balloon from a pin without changing either state; activate is what then
	 * sets it flying. A null pin leaves the balloon untouched.
	 */
	public void randomize(Pin pin, UlSolver solver, long time) {
		if (pin == null) return;

		UlMath phyMath = UlContext.PHYSICS.getMath();

		// posizionamento
		float verticalVelocity = phyMath.random(0.5f, 0.64f);

		float x = pin.getX();

		// Spawns below the pin by an amount proportional to the chosen vertical velocity.
		float y = pin.getY() - 1.5335648f * verticalVelocity;

		setPosition(x, y);

		mType = pin.getType();
		mSubType = pin.getSubType();

		switch (pin.getType()) {
			case BALLOON_TYPE_POINTS:
				mSize = phyMath.random(BALLOON_MIN_SIZE, BALLOON_MAX_SIZE);
				// The cast needs points pins to be PointPin, which is the pin in this file built
				// with BALLOON_TYPE_POINTS.
				mCoins = ((PointPin) pin).getCoins();
				mLight = 0.5f;
				mSaturation = 1f;
				// Hue comes in steps of 0.2 picked at random.
				mHue = 0.2f * phyMath.random(0, 4);

				mText.set(mCoins);
				break;

            // Size and colours are left from whatever type the pooled balloon had before.
            case BALLOON_TYPE_COLLECTABLE:
                //Nulla per ora
                break;

			case BALLOON_TYPE_BOMB:
				// The random size is replaced by the subtype's size; an unknown subtype keeps the
				// random size and the previous colours. Medium works out as 0.68 + 0.12 / 2 =
				// 0.74.
				mSize = phyMath.random(BALLOON_MIN_SIZE, BALLOON_MAX_SIZE);
				switch (mSubType){
                    case BALLOON_TYPE_BOMB_SUBTYPE_SMALL:
						mSize = BALLOON_MIN_SIZE;
						mLight  = 0.2f;
						mSaturation = 0f;
						mHue = 0f;
						break;
                    case BALLOON_TYPE_BOMB_SUBTYPE_MEDIUM:
                        mSize = BALLOON_MIN_SIZE + ( BALLOON_MAX_SIZE - BALLOON_MIN_SIZE )/ 2;
						mLight  = 0.2f;
						mSaturation = 0f;
						mHue = 0f;
						break;
                    case BALLOON_TYPE_BOMB_SUBTYPE_LARGE:
                        mSize = BALLOON_MAX_SIZE;
						mLight  = 0.2f;
						mSaturation = 0f;
						mHue = 0f;
						break;
                }
				break;

			case BALLOON_TYPE_HEART:
				// Hearts range from 0.6528 to 0.768.
				mSize = phyMath.random(BALLOON_MIN_SIZE * 0.96f, BALLOON_MAX_SIZE * 0.96f);
				mSaturation = 1f;
				switch (mSubType){
					case BALLOON_TYPE_HEART_SUBTYPE_PINK:
						mLight  = 0.4f;
						mHue = 0.88f;
						break;
					case BALLOON_TYPE_HEART_SUBTYPE_RED:
						mLight  = 0.4f;
						mHue = 1f;
						break;
					case BALLOON_TYPE_HEART_SUBTYPE_GOLD:
						mLight  = 0.4f;
						mHue = 0.165f;
						break;
				}
				break;

			case BALLOON_TYPE_STAR:
				mSize = 1f;
				mLight = 0.5f;
				mSaturation = 1f;
				mHue = 0f;
				break;
			case BALLOON_TYPE_LIGHTING:
				mSize = phyMath.random(BALLOON_MIN_SIZE, BALLOON_MAX_SIZE);
				mLight = 0.8f;
				mSaturation = 0f;
				mHue = 0f;
				break;
		}

		mUpdateTime = time;
		mAltitude = y;
		mHorzPosition = x;

		mVertVelocity = verticalVelocity;
		mHorzVelocity = phyMath.random(0.4f, 0.48f);
		mHorzExtension = phyMath.random(0.1f, 0.12f);
		mAngle = phyMath.random(0.0f, (float) Math.PI);
		mAngularExtension = phyMath.random(0.0f, 0.2f);
		mAngularVelocity = phyMath.random(0.8f, 1.2f);

		// calcola la posizione iniziale
		move(solver, mUpdateTime);
	}

	public int getType() {
		return mType;
	}

	public int getSubType() {
		return mSubType;
	}

	/**
	 * Only points balloons carry coins; every other type reports 0.
	 */
	public int getCoins() {
		if(mType == BALLOON_TYPE_POINTS)
			return mCoins;
		return 0;
	}

	/**
	 * Gold hearts restore whatever boaris.getMaxHealthPoints returns, rather than a fixed amount.
	 */
	public float getHealthPoint(Boaris boaris){
		if(mType == BALLOON_TYPE_HEART){
			if(mSubType == BALLOON_TYPE_HEART_SUBTYPE_PINK)
				return BALLOON_TYPE_HEART_SUBTYPE_PINK_HP;
			if(mSubType == BALLOON_TYPE_HEART_SUBTYPE_RED)
				return BALLOON_TYPE_HEART_SUBTYPE_RED_HP;
			if(mSubType == BALLOON_TYPE_HEART_SUBTYPE_GOLD)
				return boaris.getMaxHealthPoints();
		}
		return 0.0f;
	}

	/**
	 * Non-bomb types or unknown subtypes deal 0 damage.
	 */
	public float getDamage(){
		if(mType == BALLOON_TYPE_BOMB){
			if(mSubType == BALLOON_TYPE_BOMB_SUBTYPE_SMALL)
				return BALLOON_TYPE_BOMB_SUBTYPE_SMALL_DAMAGE;
			if(mSubType == BALLOON_TYPE_BOMB_SUBTYPE_MEDIUM)
				return BALLOON_TYPE_BOMB_SUBTYPE_MEDIUM_DAMAGE;
			if(mSubType == BALLOON_TYPE_BOMB_SUBTYPE_LARGE)
				return BALLOON_TYPE_BOMB_SUBTYPE_LARGE_DAMAGE;
		}
		return 0.0f;
	}

	/**
	 * While the balloon is active, the next move overwrites this position.
	 */
	public void setPosition(float x, float y) {
		mBody.setPosition(x, y, 0.0f);
	}

	/**
	 * The timer is reset only on a real change, so repeated calls with the same value leave a
	 * running pulse alone.
	 */
	public void setPulsing(boolean pulsing) {
		if (pulsing != mPulsing) {
			mPulsingTimer.reset();
			mPulsing = pulsing;
		}
	}

	public boolean isActive() {
		return mPhyState != BALLOON_STATE_INACTIVE;
	}

	public boolean isFlying() {
		return mPhyState == BALLOON_STATE_FLYING;
	}
	
	public boolean isHidden() {
		return mPhyState == BALLOON_STATE_HIDDEN;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		// Needs both the flag and a graphics state that is neither INVISIBLE nor HIDDEN.
		return mVisible &&
			mGfxState != BALLOON_STATE_INVISIBLE &&
			mGfxState != BALLOON_STATE_HIDDEN;
	}

	public boolean isPopped() {
		return mGfxState == BALLOON_STATE_POPPED;
	}

	public boolean isPopped(long time) {
		// True only from 120 ms after the pop: at 119 ms, 119 / 40 = 2 gives false, and at 120 ms
		// it is 3, which gives true.
		return mGfxState == BALLOON_STATE_POPPED &&
			(int)((time - mGfxStateChangedTime) / 40L) > 2;
	}

	public boolean isRecycled() {
		// Because the graphics side follows through the posted action, a balloon just recycled
		// stays visible, and so cannot be picked, until that action executes, unless it was hidden
		// with setVisible(false).
		return !isVisible() && !isActive();
	}

	/**
	 * Physics turns FLYING at once; the look, birth time and fade-in are applied when the posted
	 * action reaches the graphics side.
	 */
	public void activate(UlSolver phySolver, long time) {
		setState(phySolver, BALLOON_STATE_FLYING, time, true);
	}

	/**
	 * There is no state check here, so calling this on an already popped balloon fires onPopped
	 * again.
	 */
	public void pop(UlSolver phySolver, long time) {
		setState(phySolver, BALLOON_STATE_POPPED, time, true);
	}

	public void recycle(UlSolver phySolver, long time) {
		// Skips balloons already free, so no further INACTIVE action is posted for them.
		if (!isRecycled()) {
			setState(phySolver, BALLOON_STATE_INACTIVE, time, true);
		}
	}

	// solo per i palloncini fuori la vista!!
	public void recycle(Boaris boaris, Camera camera, UlSolver phySolver, long time) {
		if (!isRecycled()) {
			UlVector2 p = camera.getPosition(UlContext.PHYSICS);
			UlRect r = camera.getBoundingBox(UlContext.PHYSICS);
			// Camera half-extents plus a one-unit margin: a view 10 units wide gives ox = 6.
			float ox = r.getWidth() * 0.5f + 1.0f;
			float oy = r.getHeight() * 0.5f + 1.0f;

			// quando si trova a sinistra rispetto al personaggio,
			// stiamo parlando di palloncini che stiamo lasciando alle
			// nostre spalle!
			mBody.getPosition(mPv3);
			// Only balloons more than ox behind boaris on x are considered; balloons ahead of it
			// are kept even when off-screen.
			if (boaris.getPosition(UlContext.PHYSICS).getX() - mPv3.getX() > ox) {
				float x = mPv3.getX() - p.getX();
				float y = mPv3.getY() - p.getY();

				// Recycled when outside the enlarged camera box on either axis.
				if (x > ox || x < -ox ||
					y > oy || y < -oy) {
					recycle(phySolver, time);
				}
			}
		}
	}

	public void applyWind(Wind wind) {
		if (isActive()) {
			// Active means any state other than INACTIVE, so popped balloons still pass this
			// check.
			mBody.applyDrag(wind.get(), UlSpace.WORLD);
		}
	}

	public void applyForce(UlVector3 force) {
		if (isActive()) {
			mBody.applyForce(force, UlSpace.WORLD);
		}
	}

	public boolean checkCollision(Balloon other, UlSolver phySolver, long time) {
		UlMath phyMath = UlContext.PHYSICS.getMath();

		//get() restituisce fissa una rigid body, non filtra per nulla
		mPv4.setIdentity();
		mBody.transform(mPv4, UlSpace.WORLD);
		UlMath.convert(mPv3a, mPv4);

		mPv4.setIdentity();
		other.get(UlContext.PHYSICS).transform(mPv4, UlSpace.WORLD);
		UlMath.convert(mPv3b, mPv4);

		// mPv3 holds the other balloon's world origin minus this one's.
		phyMath.subtract(mPv3, mPv3b, mPv3a);

		// controlla il bounding box di altri palloncini
		float ray = getBoundingRay(UlContext.PHYSICS) + other.getBoundingRay(UlContext.PHYSICS);
		// A cheap box test on the summed radii is done before computing the length.
		if (Math.abs(mPv3.getX()) < ray && Math.abs(mPv3.getY()) < ray) {
			float len = phyMath.length(mPv3);
			// Scaling by 0.025 / len² gives a push of magnitude 0.025 / len along the separation:
			// 0.05 at a distance of 0.5. The other balloon is pushed along the separation away
			// from this one, and this one the opposite way.
			phyMath.multiply(mPv3, (1.0f / (len * len)) * 0.025f, mPv3);
			other.applyForce(mPv3);
			phyMath.multiply(mPv3, -1.0f, mPv3);
			applyForce(mPv3);
			// in modo semplificato, non contemplare tutti gli aspetti della
			// fisica, fai in modo che i due palloncini possano intersecarsi
			// applicando una forza in direzione opposta fintanto che non si
			// trovino abbastanza distanti, in tal caso sarà forza del WIND a
			// riportarli a distanza di sicurezza
			return true;
		}

		return false;
	}

	/**
	 * Hearts report frame 0. Other types report, when popped, time / 40 + 1 from the time the
	 * caller passes in.
	 */
	private int getFrameIndex(long time) {
		switch (mType) {
			case BALLOON_TYPE_HEART:
				return 0;

			default:
				if (mGfxState == BALLOON_STATE_POPPED) {
					return (int)(time / 40L) + 1;
				}

				return 0;
		}
	}

	private void updateAppearance() {
		UlMath gfxMath = UlContext.GRAPHICS.getMath();

		// A null entry (NONE or COLLECTABLE) skips the colour parameters and leaves mModel with a
		// null material.
		UlMaterial material = mMaterials[mType];
		float size = mSize;

		if (material != null) {
			material.setFloatValue("Light", mLight);
			material.setFloatValue("Saturation", mSaturation);
			material.setFloatValue("Hue", mHue);
		}

		switch (mType) {
			case BALLOON_TYPE_STAR:
				mSpriteSheet.setSpriteSheetSize(1, 1);
				break;
            //TODO Disegnare bene l'icona del lightning sul balloon
            case BALLOON_TYPE_LIGHTING:
				mScale.setScale(size * 0.8f, size * 0.8f, 1.0f);
				mIconModel.setTransform(mScale);
				// LightingPin passes subtype 0, so this picks index 1, the lightning icon.
				mIconModel.setMaterial(mIcons[BALLOON_TYPE_LIGHTING_ICON_LIGHTING + mSubType]);
				mSpriteSheet.setSpriteSheetSize(2, 3);
				break;
			case BALLOON_TYPE_HEART:
				mSpriteSheet.setSpriteSheetSize(2, 3);
				break;

			case BALLOON_TYPE_BOMB:
				mSpriteSheet.setSpriteSheetSize(2, 3);
				mScale.setScale(size, size, 1.0f);
				mIconModel.setTransform(mScale);
                // Small bombs get no icon material.
                switch (mSubType) {
                    case BALLOON_TYPE_BOMB_SUBTYPE_MEDIUM:
                        mIconModel.setMaterial(mIcons[BALLOON_TYPE_BOMB_ICON_MEDIUM]);
                        break;
                    case BALLOON_TYPE_BOMB_SUBTYPE_LARGE:
                        mIconModel.setMaterial(mIcons[BALLOON_TYPE_BOMB_ICON_LARGE]);
                        break;
                    default:
                        mIconModel.setMaterial(null);
                        break;
                }

				// The fuse and sparks sit on a strip twice as wide as tall, shifted 0.06 * size
				// right and 0.78 * size down: for size 0.74 the shift is (0.0444, -0.5772).
				mScale.setScale(size * 2.0f, size, 1.0f);
				mTranslate.setTranslate(0.06f * size, -size * 0.78f, 0.0f);
				gfxMath.multiply(mTransform, mTranslate, mScale);

				mFuseModel.setTransform(mTransform);
				mSparksModel.setTransform(mTransform);
				break;

			case BALLOON_TYPE_POINTS:
				mScale.setScale(size * 0.5f, size * 0.5f, 1.0f);
				mTextModel.setTransform(mScale);
				mSpriteSheet.setSpriteSheetSize(2, 3);
				break;
		}

		// Done last, so the balloon's own scale is the final transform on mModel; render restores
		// the same scale after a pulse.
		mScale.setScale(size, size, 1.0f);
		mModel.setTransform(mScale);
		mModel.setMaterial(material);
	}

	private void move(UlSolver solver, long time) {
		// calcola delta time
		float delta = ((float) time - mUpdateTime) * 0.001f;
		mUpdateTime = time;

		mAngle += mAngularVelocity * delta;
		// Rocks about Z with amplitude mAngularExtension (at most 0.2) at mAngularVelocity radians
		// per second.
		mAngularPosition.setRotateZ(mAngularExtension * (float) Math.sin(mAngle));

        //SI puo giocare per aumnetare la velocita del palloncino
		mAltitude += mVertVelocity * delta;
        //SI puo giocare per aumentare la dispersione in orizzontale del palloncino
		mPosition.set(mHorzPosition + mHorzExtension + (float) Math.sin(mAltitude * mHorzVelocity), mAltitude, 0.0f);

		mBody.setAngularPosition(mAngularPosition);
		mBody.setPosition(mPosition);
	}

	/**
	 * Physics-side transition. With postAction set and a solver given, it also posts an action
	 * that later brings the graphics side to the same state.
	 */
	private void setState(UlSolver phySolver, int state, long time, boolean postAction) {
		mPhyState = state;
		mPhyStateChangedTime = time;

		if (postAction && phySolver != null) {
		    // The cast relies on the solver returning the object built by createAction for this
		    // id. A null result means the graphics side is not updated.
		    StateChangedAction tempAction = (StateChangedAction)
                    phySolver.postAction(time, BALLOON_ACTION_STATE_CHANGED_ID);
            if (tempAction != null) {
                tempAction.setOwner(this);
                tempAction.setState(state);
            }
		}

		// HIDDEN has no case here, so the body's active flag is left as it was.
		switch (mPhyState) {
			case BALLOON_STATE_FLYING:
				mBody.setActive(true);
				break;

			case BALLOON_STATE_POPPED:
				// Listeners hear of the pop in the physics context before the body is deactivated.
				firePoppedEvent(UlContext.PHYSICS, time);
				mBody.setActive(false);
				break;

			case BALLOON_STATE_INACTIVE:
				mBody.setActive(false);
				break;
		}
	}
	
	/**
	 * Graphics-side transition. mGfxStateChangedTime marks the start of the pop animation and of
	 * isPopped(long).
	 */
	private void setState(int state, long time) {
		mGfxState = state;
		mGfxStateChangedTime = time;

		switch (mGfxState) {
			case BALLOON_STATE_POPPED:
				firePoppedEvent(UlContext.GRAPHICS, time);
				break;

			case BALLOON_STATE_FLYING:
				updateAppearance();
				// Resetting both the birth time and the previous lifetime makes update restart the
				// 500 ms fade-in from alpha 0.
				mGfxBirthTime = mGfxLifeTime = time;
				break;
		}
	}

    private void firePoppedEvent(UlContext ctx, long time) {
        if (mEventsListener != null) {
            mEventsListener.onPopped(ctx, this, time);
        }
    }

    /**
     * Carries an owner and a state from the physics side to the graphics side. setOwner must be
     * called before execute, which dereferences mWho.
     */
    private static class StateChangedAction implements UlAction {
        private Balloon mWho = null;
        private int mState = BALLOON_STATE_INACTIVE;

        public StateChangedAction() {
        }

        public void setOwner(Balloon balloon) {
            mWho = balloon;
        }

        public void setState(int state) {
            mState = state;
        }

        @Override
        public boolean execute(long time) {
            // The execute time becomes the graphics state-change time, so the pop frames count
            // from when the action runs.
            mWho.setState(mState, time);
            return true;
        }
    }

	/**
	 * Points pin carrying the coin value that randomize reads through a cast.
	 */
	public static class PointPin extends Pin {
		private int mCoins							= 0;

		public PointPin(float x, float y, int coins) {
			super(BALLOON_TYPE_POINTS, BALLOON_SUBTYPE_NONE, x, y);
			mCoins = coins;
		}

		public int getCoins() {
			return mCoins;
		}

	}

	public static class BombPin extends Pin {
		public BombPin(float x, float y, int subType) {
			super(BALLOON_TYPE_BOMB, subType, x, y);
		}

	}


	public static class HeartPin extends Pin {
		public HeartPin(float x, float y, int subType) {
			super(BALLOON_TYPE_HEART, subType, x, y);
		}

	}

	public static class LightingPin extends Pin {
		public LightingPin(float x, float y) {
			super(BALLOON_TYPE_LIGHTING, BALLOON_SUBTYPE_NONE, x, y);
		}

	}

	public static class StarPin extends  Pin {
		public StarPin(float x, float y) {
			// The star's subtype slot holds the star icon index, 0.
			super(BALLOON_TYPE_STAR, BALLOON_TYPE_STAR_ICON_STAR, x, y);
		}
	}

    public static class CollectablePin extends Pin {
        public CollectablePin(float x, float y, int subType) {
            super(BALLOON_TYPE_COLLECTABLE, subType, x, y);
        }
    }

    /**
     * Base pin carrying the balloon type and subtype that randomize copies; the position is kept
     * by Map.Pin.
     */
    public abstract static class Pin extends Map.Pin{
        private int mType                                   = BALLOON_TYPE_NONE;
        private int mSubType                                = BALLOON_SUBTYPE_NONE;

        /**********************************************************************************
         * Constructor & Destructor
         **********************************************************************************/

        public Pin(int type, int subType, float x, float y) {
            super(x, y);
            mType = type;
            mSubType = subType;
        }

        public int getType() {
            return mType;
        }

        public int getSubType() {
            return mSubType;
        }

    }

    /*********************************************************************************
     * Static methods
     *********************************************************************************/

    public static Balloon[] createPool(UlActivity activity, UlSolver solver, EventsListener listener, int poolSize) {
        // Each constructor registers its body with the solver, so every pooled balloon is in the
        // solver from the start.
        Balloon[] array = new Balloon[poolSize];
        for (int i = 0; i < array.length; i++) {
            array[i] = new Balloon(solver, listener);
        }
        return array;
    }

    public static Balloon pick(Balloon[] array) {
        return pick(array, 0, array.length);
    }

    /**
     * Scans poolSize slots from startIndex at a random cyclic offset. With start 4, poolSize 3 and
     * offset 2 it tries 6, 4, 5. Indices outside the array are skipped, and null comes back when
     * no recycled balloon is found.
     */
    public static Balloon pick(Balloon[] array, int startIndex, int poolSize) {
        UlMath math = UlContext.PHYSICS.getMath();
        int rndIdx = math.random(0, poolSize - 1);

        for (int i = 0; i < poolSize; i++) {
            int n = (i + rndIdx) % poolSize + startIndex;

            if (n >= 0 && n < array.length) {
                Balloon balloon = array[n];

                if (balloon.isRecycled()) {
                    return balloon;
                }
            }
        }

        return null;
    }

    /**
     * Returns the configured balloon, or null if the pool has none free; it is not yet activated.
     */
    public static Balloon randomize(Balloon[] array, Pin pin, UlSolver solver, long time) {
        Balloon balloon = pick(array);

        if (balloon != null) {
            balloon.randomize(pin, solver, time);
        }

        return balloon;
    }

    public static Balloon randomize(Balloon[] array, int startIndex, int poolSize, Pin pin, UlSolver solver, long time) {
        Balloon balloon = pick(array, startIndex, poolSize);

        if (balloon != null) {
            balloon.randomize(pin, solver, time);
        }

        return balloon;
    }

    /**
     * Applies the off-screen recycle check to each balloon.
     */
    public static void recycle(Balloon[] array, Boaris boaris, Camera camera, UlSolver phySolver, long time) {
        for (Balloon balloon : array) {
            balloon.recycle(boaris, camera, phySolver, time);
        }
    }

    public static void applyWind(Balloon[] array, Wind wind) {
        for (Balloon balloon : array) {
            balloon.applyWind(wind);
        }
    }

    public static void checkCollision(Balloon[] array, Boaris boaris, UlSolver phySolver, long time) {
        for (Balloon balloon : array) {
            // The isFlying guard keeps popped or inactive balloons from being popped again.
            if (balloon.isFlying() && boaris.checkCollision(balloon)) {
                balloon.pop(phySolver, time);
            }
        }
    }

    public static void popAll(Balloon[] array, UlSolver solver, long time) {
        for (Balloon balloon : array) {
            // Only flying balloons pop, so no extra popped events fire for balloons already
            // popped.
            if (balloon.isFlying()) {
                balloon.pop(solver, time);
            }
        }
    }

    /**
     * Changes only the visibility flag of balloons whose type matches; their states are untouched.
     */
    public static void setVisibleAll(Balloon[] array, int type, boolean visible) {
        for (Balloon balloon : array) {
            if (balloon.getType() == type) {
                balloon.setVisible(visible);
            }
        }
    }

    public static void setVisibleAll(Balloon[] array, boolean visible) {
        for (Balloon balloon : array) {
            balloon.setVisible(visible);
        }
    }

    /**
     * Factory for the action id posted in setState; any other id gets null.
     */
    public static UlAction createAction(int actionId) {
	    switch (actionId) {
            case BALLOON_ACTION_STATE_CHANGED_ID:
                return new StateChangedAction();
        }
        return null;
    }

}
