/*
 * Plays a one-second animation announcing an unlocked location: the location's icon sits under a
 * lock icon and shakes, then the lock grows and fades while the icon's saturation rises, and
 * finally the location name appears and shrinks into place. setLocationId must be called before
 * init and refresh, which use the stored id to pick the icon texture and the displayed name. build
 * creates the materials, init fills in the icon texture, refresh sets the translated title, and
 * update derives every animated value from the dialog's animation progress.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.ShadowLabel;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.base.UlContext;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector2;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class LocationUnlockedDialog extends Dialog {
	private UlPanel mPanelRoot = null;
	private ShadowLabel mLabelTitle = null;
	private UlPictureBox mPictureBoxMiniature = null;
	private UlPictureBox mPictureBoxLock = null;
	private Label mLabelName = null;
	/**
	 * Read by init and refresh; stays 0 until setLocationId is called.
	 */
	private int mLocationId = 0;
	/**
	 * A single offset is applied to both picture boxes each frame, so the icon and the lock shake
	 * together.
	 */
	private UlVector2 mShakingVector = new UlVector2();

	public LocationUnlockedDialog() {
		super();
		setAnimationDuration(1000);
		
		mPanelRoot = new UlPanel();
		mLabelTitle = new ShadowLabel();
		mPictureBoxMiniature = new UlPictureBox();
		mPictureBoxLock = new UlPictureBox();
		mLabelName = new Label();
		
		mPanelRoot.addChild(mPictureBoxMiniature);
		mPanelRoot.addChild(mPictureBoxLock);
		mPanelRoot.addChild(mLabelTitle);
		mPanelRoot.addChild(mLabelName);
	}

	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}

	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		mLabelTitle.build(Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, Globals.COLOR_WHITE, resources);
		mLabelTitle.setHeight(0.28f);
		mLabelTitle.setPosition(0, 0.56f);
		
		mLabelName.build(2, Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, resources);
		mLabelName.setHeight(0.216f);
		mLabelName.setPosition(0, -0.56f);
		
		UlShader shaderBlitex = UlResourceX.findShader("shader_blitex", resources);
		
		UlTexture lockTexture = UlResourceX.findTexture("ui_icon_lock", resources);
		UlMaterial lockMaterial = shaderBlitex.createMaterial();
		lockMaterial.setTextureValue("ColorMap", lockTexture);
		mPictureBoxLock.setMaterial(lockMaterial);
		// Starts at 0.64, the same size update gives the lock when its blend is 0.
		mPictureBoxLock.setSize(0.8f * 0.8f, 0.8f * 0.8f);
		
		UlMaterial miniatureMaterial = shaderBlitex.createMaterial();
		// Left without a texture here; init assigns the location icon once the id is known.
		mPictureBoxMiniature.setMaterial(miniatureMaterial);
		mPictureBoxMiniature.setSize(0.8f * 1.0f, 0.8f * 1.0f);
	}

	@Override
	public void init(UlActivity activity, UlResourceX[] resources) {
		mLabelName.setText(Globals.getLocationFriendlyName(mLocationId));
		
		UlMaterial miniatureMaterial = mPictureBoxMiniature.getMaterial();
		UlTexture locationTexture = UlResourceX.findTexture(Globals.getLocationIconName(mLocationId), resources);
		miniatureMaterial.setTextureValue("ColorMap", locationTexture);
	}
	
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources) {
		super.refresh(activity, resources);
		
		Locale locale = activity.getLocale();
		mLabelTitle.setText(Strings.translate(locale, "NEW LEVEL UNLOCKED!"));
		mLabelName.setText(Globals.getLocationFriendlyName(mLocationId));
	}

	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long millisSinceLastCall) {
		super.update(activity, resources, millisSinceLastCall);
		
		float blend = UlMath.clamp(getAnimationProgress(), 0.0f, 1.0f);
		
		// Remaps progress so the lock stage runs from blend 0.25 to 0.75; for example, blend 0.5
		// gives 0.5.
		float lockBlend = UlMath.clamp((blend - 0.25f) * 2.0f, 0.0f, 1.0f);
		// The name stage covers only the last eighth of the animation: blend 0.9375 gives 0.5, so
		// nameSize is 0.48.
		float nameBlend = UlMath.clamp((blend - 0.875f) * 8.0f, 0.0f, 1.0f);
		
		// As lockBlend rises from 0 to 1, the miniature's saturation goes from 0 to 1 while the
		// lock grows from 0.64 to 0.8 and its alpha drops to 0.
		float lightSaturation = UlMath.lerp(0.0f, 1.0f, lockBlend);
		float lockSize = UlMath.lerp(0.8f * 0.8f, 0.8f, lockBlend);
		float lockAlpha = UlMath.lerp(1.0f, 0.0f, lockBlend);
		float nameSize = UlMath.lerp(0.64f, 0.32f, nameBlend);
		
		// During the first quarter the offset points in a random direction, scaled from 0.05 at
		// blend 0 down to 0.032 at 0.25. After that it is zeroed, so both boxes settle at the
		// origin.
		if (blend <= 0.25f) {
			UlMath gmath = UlContext.GRAPHICS.getMath();
			gmath.randomOnUnitCircle(mShakingVector);
			gmath.multiply(mShakingVector, 0.032f + 0.072f * (0.25f - blend), mShakingVector);
		} else {
			mShakingVector.setZero();
		}
		
		UlMaterial lightMaterial = mPictureBoxMiniature.getMaterial();
		lightMaterial.setVector3Value("Saturation", lightSaturation, lightSaturation, lightSaturation);
		
		UlMaterial lockMaterial = mPictureBoxLock.getMaterial();
		lockMaterial.setFloatValue("Alpha", lockAlpha);
		mPictureBoxLock.setSize(lockSize, lockSize);
		mPictureBoxMiniature.setPosition(mShakingVector);
		mPictureBoxLock.setPosition(mShakingVector);
		
		// The name appears at 0.75 but keeps its 0.64 size until 0.875, when nameBlend starts
		// shrinking it toward 0.32.
		mLabelName.setVisible(blend >= 0.75f);
		mLabelName.setSize(nameSize, nameSize);
	}
	
	/**
	 * Only stores the id; init or refresh must run afterwards for the dialog to show it.
	 */
	public void setLocationId(int locationId) {
		mLocationId = locationId;
	}
}
