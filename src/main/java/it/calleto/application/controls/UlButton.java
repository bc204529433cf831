/*
 * A push button control that draws three layers: a base quad stretched to the control size, an
 * image quad and a text label, each with its own transform. Each layout setter stores its value
 * and rebuilds only the transform it affects, while a change to the control's own layout rebuilds
 * all three. The transform routines share the scratch matrices mM1 and mM2, so each rebuild
 * overwrites the previous contents before handing the result to its sprite or text.
 */
package it.calleto.application.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSize;
import it.calleto.graphics.UlSprite;
import it.calleto.math.UlVector2;

public class UlButton extends UlTextControl {

	protected float mTextHeight = 1.0f;
	protected UlVector2 mTextPosition = new UlVector2();
	protected UlVector2 mTextAlignment = new UlVector2();
	protected float mTextAngle = 0.0f;

	protected UlSize mImageSize = new UlSize(1.0f, 1.0f);
	protected UlVector2 mImagePosition = new UlVector2();
	protected UlVector2 mImageAlignment = new UlVector2();
	protected float mImageAngle = 0.0f;

	protected UlSprite mBase = new UlSprite(this);
	protected UlSprite mImage = new UlSprite(this);

	/**
	 * The base quad is only scaled to the control size; no offset, rotation or translation is
	 * added here.
	 */
	protected void baseTransform() {
		mM1.setScale(mSize.getWidth(), mSize.getHeight(), 1.0f);
		mBase.setTransform(mM1);
	}

	protected void textTransform() {
		// Builds the label transform from, in this order, a uniform scale by mTextHeight, an
		// alignment shift of half the scaled bounding box, a rotation and the position. Example:
		// alignment (-1, 0) with a bounding box 4 wide and 2 high and height 2 gives an x shift of
		// -1*0.5*4*2 = -4 and a y shift of 0.
		UlRect boundingRect = mText.getBoundingRect();

		mM1.setScale(mTextHeight, mTextHeight, 1.0f);
		mM2.setTranslate(mTextAlignment.getX() * 0.5f * boundingRect.getWidth() * mTextHeight, mTextAlignment.getY() * 0.5f * boundingRect.getHeight() * mTextHeight, 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mTextAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mTextPosition.getX(), mTextPosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mText.setTransform(mM1);
	}

	protected void imageTransform() {
		// Same steps as the text transform, but the alignment shift uses half the image size
		// itself, so width 2 with horizontal alignment 1 shifts by +1.
		mM1.setScale(mImageSize.getWidth(), mImageSize.getHeight(), 1.0f);
		mM2.setTranslate(mImageAlignment.getX() * 0.5f * mImageSize.getWidth(), mImageAlignment.getY() * 0.5f * mImageSize.getHeight(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mImageAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mImagePosition.getX(), mImagePosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mImage.setTransform(mM1);
	}

	public UlMaterial getMaterial() {
		return mBase.getMaterial();
	}

	public void setMaterial(UlMaterial material) {
		mBase.setMaterial(material);
	}

	public void setTextHeight(float height) {
		mTextHeight = height;
		onTextLayoutChanged();
	}

	public void setTextAlignment(int horz, int vert) {
		// Clamps each axis to -1, 0 or 1, matching the ALIGNMENT_* constants, so (5, -3) becomes
		// (1, -1).
		horz = Math.min(1, Math.max(-1, horz));
		vert = Math.min(1, Math.max(-1, vert));
		mTextAlignment.set(horz, vert);
		onTextLayoutChanged();
	}

	public void setTextPosition(float x, float y) {
		mTextPosition.set(x, y);
		onTextLayoutChanged();
	}

	public void setTextPosition(UlVector2 position) {
		setTextPosition(position.getX(), position.getY());
	}

	public void setTextAngle(float angle) {
		mTextAngle = angle;
		onTextLayoutChanged();
	}

	public UlMaterial getTextMaterial() {
		return mText.getMaterial();
	}

	public void setTextMaterial(UlMaterial material) {
		mText.setMaterial(material);
	}

	public void setImageSize(float width, float height) {
		mImageSize.set(width, height);
		onImageLayoutChanged();
	}

	public void setImageSize(UlSize size) {
		setImageSize(size.getWidth(), size.getHeight());
	}

	public void setImageAlignment(int horz, int vert) {
		horz = Math.min(1, Math.max(-1, horz));
		vert = Math.min(1, Math.max(-1, vert));
		mImageAlignment.set((float)horz, (float)vert);
		onImageLayoutChanged();
	}

	public void setImagePosition(float x, float y) {
		mImagePosition.set(x, y);
		onImageLayoutChanged();
	}

	public void setImagePosition(UlVector2 position) {
		setImagePosition(position.getX(), position.getY());
	}

	public void setImageAngle(float angle) {
		mImageAngle = angle;
		onImageLayoutChanged();
	}

	public UlMaterial getImageMaterial() {
		return mImage.getMaterial();
	}

	public void setImageMaterial(UlMaterial material) {
		mImage.setMaterial(material);
	}

	protected void onPaint(UlActivity activity) {
		// The inherited painting runs first, then the base, image and text are drawn in that
		// order.
		super.onPaint(activity);
		UlRenderer render2d = activity.getRenderer();
		render2d.drawQuad(mBase);
		render2d.drawQuad(mImage);
		render2d.drawText(mText);
	}

	protected void onLayoutChanged() {
		// All three transforms are rebuilt because the base scale follows the control size.
		super.onLayoutChanged();
		baseTransform();
		imageTransform();
		textTransform();
	}

	protected void onTextLayoutChanged() {
		textTransform();
	}

	protected void onImageLayoutChanged() {
		imageTransform();
	}

}
