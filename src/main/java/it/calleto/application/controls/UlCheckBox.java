/*
 * A check box control that holds a two-state value and draws a background quad, a check mark quad
 * and a text label. A click flips the value and notifies listeners, and each update picks the
 * check mark material from a two-slot array indexed by that value. Layout works as in the button:
 * setters rebuild only the text or check transform, while a change to the control's own layout
 * rebuilds all of them through the shared scratch matrices mM1 and mM2. Changing the value through
 * a setter does not notify listeners; only a click does.
 */
package it.calleto.application.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSize;
import it.calleto.graphics.UlSprite;
import it.calleto.math.UlVector2;

public class UlCheckBox extends UlTextControl {

	/**
	 * These constants double as indices into mCheckMaterial, so they must stay 0 and 1.
	 */
	public static final int UNCHECKED = 0;
	public static final int CHECKED = 1;

	protected float mTextHeight = 1.0f;
	protected UlVector2 mTextPosition = new UlVector2();
	protected UlVector2 mTextAlignment = new UlVector2();
	protected float mTextAngle = 0.0f;

	protected UlSize mCheckSize = new UlSize(1.0f, 1.0f);
	protected UlVector2 mCheckPosition = new UlVector2();
	protected UlVector2 mCheckAlignment = new UlVector2();
	/**
	 * Rotation of the check mark quad, changed through setCheckAngle.
	 */
	protected float mImageAngle = 0.0f;

	private UlSprite mQuad = new UlSprite(this);
	private UlSprite mCheck = new UlSprite(this);
	/**
	 * Slot UNCHECKED holds the material for the cleared state and slot CHECKED the one for the set
	 * state; both start as null until assigned.
	 */
	private UlMaterial[] mCheckMaterial = new UlMaterial[2];

	/**
	 * Kept at 0 or 1 by every setter and by onClick, since it is used directly as an index into
	 * mCheckMaterial.
	 */
	private int mValue = UNCHECKED;

	private void baseTransform() {
		mM1.setScale(mSize.getWidth(), mSize.getHeight(), 1.0f);
		mQuad.setTransform(mM1);
	}

	private void textTransform() {
		UlRect boundingRect = mText.getBoundingRect();

		// Example: alignment (1, 1), a bounding box 3 wide and 1 high and height 2 shift the label
		// by (1*0.5*3*2, 1*0.5*1*2) = (3, 1) before rotation and positioning.
		mM1.setScale(mTextHeight, mTextHeight, 1.0f);
		mM2.setTranslate(mTextAlignment.getX() * 0.5f * boundingRect.getWidth() * mTextHeight, mTextAlignment.getY() * 0.5f * boundingRect.getHeight() * mTextHeight, 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mTextAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mTextPosition.getX(), mTextPosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mText.setTransform(mM1);
	}

	private void checkTransform() {
		mM1.setScale(mCheckSize.getWidth(), mCheckSize.getHeight(), 1.0f);
		// The alignment shift uses half the check size, so size 0.5 with alignment -1 moves the
		// mark by -0.25 on that axis.
		mM2.setTranslate(mCheckAlignment.getX() * 0.5f * mCheckSize.getWidth(), mCheckAlignment.getY() * 0.5f * mCheckSize.getHeight(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mImageAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mCheckPosition.getX(), mCheckPosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mCheck.setTransform(mM1);
	}

	@Override
	public UlMaterial getMaterial() {
		return mQuad.getMaterial();
	}

	@Override
	public void setMaterial(UlMaterial material) {
		mQuad.setMaterial(material);
	}

	public void setTextHeight(float height) {
		mTextHeight = height;
		onTextLayoutChanged();
	}

	public void setTextAlignment(int horz, int vert) {
		// Clamps each axis to -1, 0 or 1, so (2, -4) becomes (1, -1).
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

	public void setCheckSize(float width, float height) {
		mCheckSize.set(width, height);
		onCheckLayoutChanged();
	}

	public void setCheckSize(UlSize size) {
		setCheckSize(size.getWidth(), size.getHeight());
	}

	public void setCheckAlignment(int horz, int vert) {
		horz = Math.min(1, Math.max(-1, horz));
		vert = Math.min(1, Math.max(-1, vert));
		mCheckAlignment.set(horz, vert);
		onCheckLayoutChanged();
	}

	public void setCheckPosition(float x, float y) {
		mCheckPosition.set(x, y);
		onCheckLayoutChanged();
	}

	public void setCheckPosition(UlVector2 position) {
		setCheckPosition(position.getX(), position.getY());
	}

	public void setCheckAngle(float angle) {
		mImageAngle = angle;
		onCheckLayoutChanged();
	}

	public UlMaterial getCheckedMaterial() {
		return mCheckMaterial[CHECKED];
	}

	public void setCheckedMaterial(UlMaterial material) {
		mCheckMaterial[CHECKED] = material;
	}

	public UlMaterial getUncheckedMaterial() {
		return mCheckMaterial[UNCHECKED];
	}

	public void setUncheckedMaterial(UlMaterial material) {
		mCheckMaterial[UNCHECKED] = material;
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		// Any non-zero value is stored as CHECKED, so 7 becomes 1; unlike onClick, this fires no
		// value-changed event.
		mValue = (value == UNCHECKED) ? UNCHECKED : CHECKED;
	}

	public boolean isChecked() {
		return mValue != UNCHECKED;
	}

	public void setChecked(boolean checked) {
		mValue = (checked) ? CHECKED : UNCHECKED;
	}

	protected void onClick(UlActivity activity) {
		// Adding one modulo two toggles 0 to 1 and 1 to 0; value-changed listeners run before the
		// inherited click handling.
		mValue = (mValue + 1) % 2;
		fireOnValueChanged();
		super.onClick(activity);
	}

	protected void onUpdate(UlActivity activity, long time, long deltaTime) {
		super.onUpdate(activity, time, deltaTime);
		// The material is refreshed on every update, so a value set between updates becomes
		// visible only after the next update.
		mCheck.setMaterial(mCheckMaterial[mValue]);
	}

	protected void onPaint(UlActivity activity) {
		super.onPaint(activity);
		UlRenderer render2d = activity.getRenderer();
		render2d.drawQuad(mQuad);
		render2d.drawQuad(mCheck);
		render2d.drawText(mText);
	}

	protected void onLayoutChanged() {
		super.onLayoutChanged();
		baseTransform();
		checkTransform();
		textTransform();
	}

	protected void onTextLayoutChanged() {
		textTransform();
	}

	protected void onCheckLayoutChanged() {
		checkTransform();
	}

}
