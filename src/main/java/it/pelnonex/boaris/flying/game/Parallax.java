/*
 * Draws one textured, optionally animated sprite as a background layer that shifts against the
 * camera by a distance factor and can repeat sideways, vertically or both to fill the viewport.
 * build binds the texture named by setTextureId to a blit material, and update advances position,
 * angle and sprite frames from elapsed time. Each render calls findNearest to turn the layer
 * position into camera-relative coordinates folded onto the tile nearest the camera, then draws a
 * grid of tiles around that point, skipping tiles outside the viewport. Visibility changes apply
 * at once through setVisible, or are deferred to a frame where the layer is out of sight.
 */
package it.pelnonex.boaris.flying.game;

import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.base.UlSpace;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlSize;
import it.calleto.graphics.UlSprite;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;
import it.calleto.math.UlVector2;
import it.calleto.math.UlVector3;
import it.calleto.math.UlVector4;
import it.calleto.resource.UlResourceX;

public class Parallax extends Item {

	/**
	 * Bit flags tested with a bitwise and, so PARALLAX_TILE_MODE_BOTH equals 3 and enables both
	 * tests.
	 */
	public static final int PARALLAX_TILE_MODE_DISABLED = 0;
	public static final int PARALLAX_TILE_MODE_VERTICALLY = 1;
	public static final int PARALLAX_TILE_MODE_HORIZONTALLY = 2;
	public static final int PARALLAX_TILE_MODE_BOTH = PARALLAX_TILE_MODE_VERTICALLY | PARALLAX_TILE_MODE_HORIZONTALLY;

	/**
	 * Factors for setDistance: 0 leaves the position unaffected by the camera, 1 moves the layer
	 * one-for-one with world motion, 2 twice as fast; PARALLAX_DISTANCE_TOP_MOST is above the
	 * clamp in setDistance and ends up as 2.
	 */
	public static final float PARALLAX_DISTANCE_INFINITE = 0.f;
	public static final float PARALLAX_DISTANCE_ZERO = 1.f;
	public static final float PARALLAX_DISTANCE_FOREGROUND = 2.f;
	public static final float PARALLAX_DISTANCE_TOP_MOST = 3.f;

	private Camera mCamera;
	private String mTextureId;
	private UlSprite mSprite;
	private UlModel mModel;
	private UlSize mSize;
	private float mDistance;
	private int mTileMode;
	/**
	 * Gap added to the tile size between repeats, so each repeat step is size plus offset.
	 */
	private UlVector2 mTilingOffset;
	private UlVector2 mPosition;
	private UlVector2 mVelocity;
	private float mAngle;
	private float mAngularVelocity;
	/**
	 * Scratch vectors reused by findNearest and the coordinate helpers, so those calls share and
	 * overwrite them.
	 */
	private UlVector4 mCameraTransform;
	private UlVector4 mWorldOffset;
	/**
	 * Written by findNearest on every render: camera position and the wrapped, camera-relative
	 * tile centre.
	 */
	private UlVector2 mCameraCoords;
	private UlVector2 mCoords;
	/**
	 * Per-frame scratch matrices; render reuses mRotationMatrix as the translation once rotation
	 * has been folded into mScaleMatrix.
	 */
	private UlMatrix4x4 mScaleMatrix;
	private UlMatrix4x4 mRotationMatrix;
	private UlMatrix4x4 mTileMatrix;
	private long mLastUpdateTime;
	private boolean mVisible;
	/**
	 * Pending requests, at most one set at a time, applied by render on a frame where the layer is
	 * out of sight.
	 */
	private boolean mHideIfOutOfSight;
	private boolean mShowIfOutOfSight;

	private UlVector3 mLight;

	public Parallax(Camera camera) {
		mTextureId = null;
		mSprite = null;
		mModel = null;
		mSize = new UlSize();
		mDistance = 1.f;
		mTileMode = PARALLAX_TILE_MODE_DISABLED;
		mTilingOffset = new UlVector2();
		mPosition = new UlVector2();
		mVelocity = new UlVector2();
		mAngle = 0;
		mAngularVelocity = 0;
		mCameraTransform = new UlVector4();
		mWorldOffset = new UlVector4();
		mCameraCoords = new UlVector2();
		mCoords = new UlVector2();
		mScaleMatrix = new UlMatrix4x4();
		mRotationMatrix = new UlMatrix4x4();
		mTileMatrix = new UlMatrix4x4();
		mLastUpdateTime = 0;
		mVisible = true;
		mHideIfOutOfSight = false;
		mShowIfOutOfSight = false;
		mLight = new UlVector3();

		// The model is created from the sprite so that mSprite.update can animate the frames it
		// shows.
		mSprite = new UlSprite();
		mModel = mSprite.createModel();
		mCamera = camera;
	}

	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		// mTextureId must be set before build; the material goes into model slot 0, which
		// getMaterial and setLight read.
		UlShader shader = UlResourceX.findShader("shader_blit", resources);
		UlTexture texture = UlResourceX.findTexture(mTextureId, resources);
		UlMaterial material = shader.createMaterial();
		material.setTextureValue("ColorMap", texture);
		setMaterial(material);
	}

	@Override
	public void update(UlActivity activity, long time) {
		// Elapsed seconds since the previous call; e.g. 16 ms gives k = 0.016, so a velocity of 50
		// units per second moves 0.8 units.
		float k = 0.001f * (time - mLastUpdateTime);
		mLastUpdateTime = time;
		mPosition.set(mPosition.getX() + k * mVelocity.getX(), mPosition.getY() + k * mVelocity.getY());
		mAngle += k * mAngularVelocity;
		mSprite.update(time);
	}

	@Override
	public void render(UlActivity activity, UlResourceX[] resources) {
		UlRenderer renderer = activity.getRenderer();
		UlMath math = UlContext.GRAPHICS.getMath();
		float dx, dy;
		float w, h;
		float tileW, tileH;
		float angle;
		float incX, incY;
		float startX, startY;
		float camX, camY;
		float coordX, coordY;
		float cx, cy;
		int tilesX = 1;
		int tilesY = 1;
		int offsetX = 0;
		int offsetY = 0;
		boolean visible = true;

		// Nothing is drawn until build has installed a material.
		if (mModel.getMaterial() != null) {
			visible = findNearest(mCameraCoords, mCoords);
			if (visible) {
				if (mVisible) {
					UlRect viewport = mCamera.getViewport(UlContext.GRAPHICS);
					dx = 1.f;
					dy = 1.f;

					w = viewport.getWidth();
					h = viewport.getHeight();
					tileW = dx * mSize.getWidth();
					tileH = dy * mSize.getHeight();
					angle = mAngle;
					incX = tileW + dx * mTilingOffset.getX();
					incY = tileH + dy * mTilingOffset.getY();
					cx = mCoords.getX();
					cy = mCoords.getY();
					camX = mCameraCoords.getX();
					camY = mCameraCoords.getY();
					// One more tile than fits, plus one spare for scrolling; e.g. viewport 800,
					// step 300: 800/300 truncates to 2, so tilesX = 4.
					if ((mTileMode & PARALLAX_TILE_MODE_HORIZONTALLY) == PARALLAX_TILE_MODE_HORIZONTALLY) {
						tilesX = (int) (w / incX) + 1;
						tilesX += 1;
						// With an even count the grid cannot be centred, so the spare tile goes to
						// the side the nearest tile is not on.
						if (cx < 0 && (tilesX % 2) == 0) {
							offsetX -= 1;
						}
					}

					if ((mTileMode & PARALLAX_TILE_MODE_VERTICALLY) == PARALLAX_TILE_MODE_VERTICALLY) {
						tilesY = (int) (h / incY) + 1;
						tilesY += 1;
						if (cy < 0 && (tilesY % 2) == 0) {
							offsetY -= 1;
						}
					}

					// E.g. tilesX 4, step 300: start is cx - 600, or cx - 300 when cx is negative,
					// so tiles span cx-600..cx+300 or cx-300..cx+600.
					startX = cx - (tilesX / 2 + offsetX) * incX;
					startY = cy - (tilesY / 2 + offsetY) * incY;

					mScaleMatrix.setScale(tileW, tileH, 1.f);
					mRotationMatrix.setRotateZ(angle);
					// Scale and rotation are combined once per frame; only the translation differs
					// per tile.
					math.multiply(mScaleMatrix, mRotationMatrix, mScaleMatrix);
					for (int y = 0; y < tilesY; ++y) {
						for (int x = 0; x < tilesX; ++x) {
							coordX = x * incX + startX;
							coordY = y * incY + startY;

							if (isInSight(coordX, coordY)) {
								// Adding the camera position turns camera-relative tile
								// coordinates back into world space for drawing.
								mRotationMatrix.setTranslate(coordX + camX, coordY + camY, 0);
								math.multiply(mTileMatrix, mRotationMatrix, mScaleMatrix);
								mModel.setTransform(mTileMatrix);
								renderer.drawModel(mModel);
							}
						}
					}
				}
			}
			else {
				// A deferred show or hide takes effect only while out of sight, and the request is
				// cleared once mVisible matches it.
				if (mShowIfOutOfSight) {
					mVisible = true;
				}
				if (mHideIfOutOfSight) {
					mVisible = false;
				}
				if (mVisible) {
					mShowIfOutOfSight = false;
				}
				if (!mVisible) {
					mHideIfOutOfSight = false;
				}
			}
		}
	}

	@Override
	public void setLight(UlVector3 light) {
		// The light vector is passed straight to the material's Modulation value, so build must
		// have run first.
		mModel.getMaterial(0).setVector3Value("Modulation", light);
	}

	public void setTextureId(String textureId) {
		mTextureId = textureId;
	}

	public void setMaterial(UlMaterial material) {
		mModel.setMaterial(0, material);
	}

	public UlMaterial getMaterial() {
		return mModel.getMaterial(0);
	}

	public void setSize(float width, float height) {
		mSize.set(width, height);
	}

	public void setDistance(float distance) {
		// Limits the factor to the range 0 to 2.
		mDistance = UlMath.clamp(distance, 0.f, PARALLAX_DISTANCE_FOREGROUND);
	}

	public float getDistance() {
		return mDistance;
	}

	public void setTileMode(int tileMode) {
		mTileMode = tileMode;
	}

	public void setTilingOffset(float x, float y) {
		mTilingOffset.set(x, y);
	}

	public void setPosition(float x, float y) {
		mPosition.set(x, y);
	}

	public void setVelocity(float x, float y) {
		mVelocity.set(x, y);
	}

	public void setAngle(float angle) {
		mAngle = angle;
	}

	public void setAngularVelocity(float angularVelocity) {
		mAngularVelocity = angularVelocity;
	}

	public void setSpriteSheetSize(int numRows, int numCols) {
		mSprite.setSpriteSheetSize(numRows, numCols);
	}

	public void setSpriteSheetFrames(int firstFrame, int lastFrame) {
		mSprite.setFrames(firstFrame, lastFrame);
	}

	public void setFrame(int i) {
		mSprite.setFrameIndex(i);
	}

	public int getFrame() {
		return mSprite.getFrameIndex();
	}

	public void setFrameMilliseconds(long milliseconds) {
		mSprite.setFrameDuration(milliseconds);
	}

	/**
	 * A direct change cancels any deferred show or hide request.
	 */
	public void setVisible(boolean visible) {
		mVisible = visible;
		mShowIfOutOfSight = false;
		mHideIfOutOfSight = false;
	}

	/**
	 * Deferred: render makes the layer visible on the next frame where it is out of sight.
	 */
	public void showIfOutOfSight() {
		mHideIfOutOfSight = false;
		mShowIfOutOfSight = true;
	}

	/**
	 * Deferred: render hides the layer on the next frame where it is out of sight, so it never
	 * vanishes on screen.
	 */
	public void hideIfOutOfSight() {
		mShowIfOutOfSight = false;
		mHideIfOutOfSight = true;
	}

	private boolean isInSight(float x, float y) {
		UlMath math = UlContext.GRAPHICS.getMath();
		UlRect viewport = mCamera.getViewport(UlContext.GRAPHICS);
		float tileW, tileH;
		float halfW, halfH;
		float cornerX, cornerY;
		float extFrustumX, extFrustumY;
		boolean visible = false;

		tileW = 1.f * mSize.getWidth();
		tileH = 1.f * mSize.getHeight();
		halfW = tileW * .5f;
		halfH = tileH * .5f;
		extFrustumX = viewport.getWidth() * .5f;
		extFrustumY = viewport.getHeight() * .5f;
		cornerX = x;
		cornerY = y;

		// Box overlap of the unrotated tile with the viewport centred on the camera; e.g. viewport
		// 800, tile 300: x = 540 gives 390 <= 400 and passes, x = 560 gives 410 and fails.
		if (cornerX + halfW >= -extFrustumX &&
				cornerX - halfW <= extFrustumX &&
				cornerY + halfH >= -extFrustumY &&
				cornerY - halfH <= extFrustumY)
		{
			visible = true;
		}
		return visible;
	}

	/**
	 * Viewport position is (world - camera) * distance; e.g. world 100, camera 40, distance 0.5
	 * gives 30.
	 */
	public void worldToViewport(UlVector2 viewport, UlVector2 world, UlVector2 camera) {
		UlMath math = UlContext.GRAPHICS.getMath();

		math.subtract(viewport, world, camera);
		math.multiply(viewport, mDistance, viewport);
	}

	public void viewportToWorld(UlVector2 world, UlVector2 viewport, UlVector2 camera) {
		UlMath math = UlContext.GRAPHICS.getMath();

		// Inverse of the three-argument worldToViewport: divides by the distance, then adds the
		// camera back.
		math.multiply(world, 1.f / mDistance, viewport);
		math.add(world, camera, world);
	}

	public void worldToViewport(UlVector2 viewport, UlVector2 world) {
		UlMath math = UlContext.GRAPHICS.getMath();

		// Camera coordinates are the identity vector carried through the camera's world transform;
		// without a camera they stay the identity vector.
		mCameraTransform.setIdentity();
		if (mCamera != null) {
			mCamera.get().transform(mCameraTransform, UlSpace.WORLD);
		}
		mCameraCoords.set(mCameraTransform.getX(), mCameraTransform.getY());

		worldToViewport(viewport, world, mCameraCoords);
	}

	public void viewportToWorld(UlVector2 world, UlVector2 viewport) {
		UlMath math = UlContext.GRAPHICS.getMath();

		mCameraTransform.setIdentity();
		if (mCamera != null) {
			mCamera.get().transform(mCameraTransform, UlSpace.WORLD);
		}
		mCameraCoords.set(mCameraTransform.getX(), mCameraTransform.getY());

		viewportToWorld(world, viewport, mCameraCoords);
	}

	private boolean isInSight(UlVector2 coords) {
		return isInSight(coords.getX(), coords.getY());
	}

	/**
	 * Distances below this threshold count as infinite, so the camera offset is skipped in
	 * findNearest.
	 */
	private boolean isAtInfinite() {
		return (mDistance < 0.0001f);
	}

	private boolean findNearest(UlVector2 cameraCoords, UlVector2 nearestCoords) {
		UlMath math = UlContext.GRAPHICS.getMath();
		float x, y;
		float tileX, tileY;
		float w, h;
		boolean dirX, dirY;

		x = mPosition.getX();
		y = mPosition.getY();
		mCameraTransform.setIdentity();
		if (mCamera != null) {
			mCamera.get().transform(mCameraTransform, UlSpace.WORLD);
		}

		// Position relative to the camera, scaled by the parallax distance
		if (!isAtInfinite()) {
			// When at infinite distance this block is skipped and the raw position stays relative
			// to the camera, keeping the layer fixed on screen.
			mWorldOffset.setIdentity();
			mWorldOffset.setX(x);
			mWorldOffset.setY(y);
			math.subtract(mWorldOffset, mWorldOffset, mCameraTransform);
			math.multiply(mWorldOffset, mDistance, mWorldOffset);
			x = mWorldOffset.getX();
			y = mWorldOffset.getY();
		}

		// Wrap the position into the tile closest to the camera
		if ((mTileMode & PARALLAX_TILE_MODE_HORIZONTALLY) == PARALLAX_TILE_MODE_HORIZONTALLY) {
			// Folds x into one repeat of width w, then into [-w/2, w/2]; e.g. w = 300: 700 becomes
			// 100, -700 becomes -100, 250 becomes -50.
			w = mSize.getWidth() + mTilingOffset.getX();
			tileX = w * .5f;
			dirX = !(x < 0);
			if (dirX) {
				float intPartX = (float) Math.floor(x / w);
				x -= intPartX * w;
			}
			else {
				float intPartX = (float) Math.floor(-x / w);
				x += intPartX * w;
			}
			if (x < -tileX) {
				x += 2 * tileX;
			}
			else if (x > tileX) {
				x -= 2 * tileX;
			}
		}

		if ((mTileMode & PARALLAX_TILE_MODE_VERTICALLY) == PARALLAX_TILE_MODE_VERTICALLY) {
			// Same folding as the horizontal case, using height plus the vertical tiling offset.
			h = mSize.getHeight() + mTilingOffset.getY();
			tileY = h * .5f;
			dirY = !(y < 0);
			if (dirY) {
				float intPartY = (float) Math.floor(y / h);
				y -= intPartY * h;
			}
			else {
				float intPartY = (float) Math.floor(-y / h);
				y += intPartY * h;
			}
			if (y < -tileY) {
				y += 2 * tileY;
			}
			else if (y > tileY) {
				y -= 2 * tileY;
			}
		}

		// Results go into the caller's vectors; render passes mCameraCoords and mCoords.
		cameraCoords.set(mCameraTransform.getX(), mCameraTransform.getY());
		nearestCoords.set(x, y);

		// The layer counts as visible when the tile nearest the camera overlaps the viewport.
		return isInSight(nearestCoords);
	}
}
