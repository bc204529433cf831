/*
 * Draws one sprite as the control's background. The sprite is scaled to the control's width and
 * height each time the layout changes, and the material getter and setter pass straight through to
 * it.
 */
package it.calleto.application.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlQuad;
import it.calleto.graphics.UlSprite;

public class UlPanel extends UlControl
{
	protected UlQuad mBase;
	
	public UlPanel()
	{
		mBase = new UlSprite(this);
		mContainter = true;
	}
	
	protected void baseTransform()
	{
		mM1.setScale(mSize.getWidth(), mSize.getHeight(), 1);
		mBase.setTransform(mM1);
	}
	
	@Override
	public UlMaterial getMaterial()
	{
		return mBase.getMaterial();
	}

	@Override
	public void setMaterial(UlMaterial material)
	{
		mBase.setMaterial(material);
	}
	
	@Override
	protected void onPaint(UlActivity activity)
	{
		super.onPaint(activity);
		// The sprite is drawn after the base class paint step, so it lands on top of anything
		// super.onPaint draws.
		activity.getRenderer().drawQuad(mBase);
	}
	
	@Override
	protected void onLayoutChanged()
	{
		super.onLayoutChanged();
		baseTransform();
	}
}
