package it.calleto.application.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlRenderer;
import it.calleto.graphics.UlSize;
import it.calleto.graphics.UlSprite;
import it.calleto.math.UlVector2;

/**
 * A control whose value is the touch point in control coordinates, clamped to the restrictor
 * rectangle. The handle sprite is drawn at that point over the base sprite.
 */
public class UlJoystick extends UlControl
{
	private UlSize mHandleSize;
	private UlRect mRestrictor;
	private UlSize mScaler;
	
	private UlSprite mBase;
	private UlSprite mHandle;
	private UlVector2 mHandlePosition;

	/**
	 * Written from the touch handlers and read by onUpdate and the getters. Being volatile, each
	 * write is seen by other threads.
	 */
	private volatile float mTouchX;
	private volatile float mTouchY;
	
	public UlJoystick()
	{
		mHandleSize = new UlSize(1,1);
		// The default restrictor spans -0.5 to 0.5 on both axes, so the value stays in that range
		// until setRestrictor changes it.
		mRestrictor = new UlRect(-0.5f,0.5f,-0.5f,0.5f);
		mScaler = new UlSize(2,2);
		
		mBase = new UlSprite(this);
		mHandle = new UlSprite(this);
		
		mHandlePosition = new UlVector2();
		
		mTouchX = mTouchY = 0;
	}
	
	private void baseTransform()
	{
		mM1.setScale(mSize.getWidth(), mSize.getHeight(), 1);
		mBase.setTransform(mM1);
	}
	
	private void handleTransform()
	{
		mM1.setScale(mHandleSize.getWidth(), mHandleSize.getHeight(), 1);
		mM2.setTranslate(mHandlePosition.getX(), mHandlePosition.getY(), 0);
		// The handle is scaled first and then translated, so the handle size does not scale its
		// position.
		mMath.multiply(mM1, mM2, mM1);
		
		synchronized (mHandle)
		{
			mHandle.setTransform(mM1);
		}
	}
	
	/**
	 * Each axis is clamped on its own. With the default restrictor, a touch at (0.8, -0.2) is
	 * stored as (0.5, -0.2).
	 */
	private void setTouchPoint(float x, float y)
	{
		if(x < mRestrictor.getLeft())
			x = mRestrictor.getLeft();
		else if(x > mRestrictor.getRight())
			x = mRestrictor.getRight();
		
		if(y < mRestrictor.getBottom())
			y = mRestrictor.getBottom();
		else if(y > mRestrictor.getTop())
			y = mRestrictor.getTop();
		
		// Both coordinates and the value-changed notification happen under one lock on this
		// control.
		synchronized (this)
		{
			mTouchX = x;
			mTouchY = y;
			
			fireOnValueChanged();
		}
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
	
	/**
	 * Set the joystick handle size
	 * @param width
	 * @param height
	 */
	public void setHandleSize(float width, float height)
	{
		mHandleSize.set(width, height);
		onHandleLayoutChanged();
	}
	
	/**
	 * Set the joystick handle size
	 * @param size The size of the joystick handle
	 */
	public void setHandleSize(UlSize size)
	{
		setHandleSize(size.getWidth(), size.getHeight());
	}
	
	/**
	 * Get the joystick handle material
	 * @return The joystick handle material
	 */
	public UlMaterial getHandleMaterial()
	{
		return mHandle.getMaterial();
	}
	
	/**
	 * Set the joystick handle material
	 * @param material The joystick handle material
	 */
	public void setHandleMaterial(UlMaterial material)
	{
		mHandle.setMaterial(material);
	}
	
	/**
	 * Set the joystick handle restrictor
	 * @param left
	 * @param right
	 * @param bottom
	 * @param top
	 */
	public void setRestrictor(float left, float right, float bottom, float top)
	{
		mRestrictor.set(left, right, bottom, top);
		
		// Re-clamps the current point so the value lies inside the new restrictor at once.
		setTouchPoint(mTouchX, mTouchY);
	}
	
	/**
	 * Set the joystick handle restrictor
	 * @param restrictor The joystick handle restrictor 
	 */
	public void setRestrictor(UlRect restrictor)
	{
		setRestrictor(
			restrictor.getLeft(),
			restrictor.getRight(),
			restrictor.getBottom(),
			restrictor.getTop());
	}
	
	/**
	 * Set the joystick scaler
	 * @param x
	 * @param y
	 */
	public void setScaler(float x, float y)
	{
		mScaler.set(x,y);
	}
	
	/**
	 * Set the joystick scaler
	 * @param scaler
	 */
	public void setScaler(UlSize scaler)
	{
		mScaler.assign(scaler);
	}
	
	/**
	 * Get the joystick handle position on X, clamped to the restrictor.
	 */
	public float getX()
	{
		return mTouchX;
	}
	
	/**
	 * Get the joystick handle position on Y, clamped to the restrictor.
	 */
	public float getY()
	{
		return mTouchY;
	}
	
	/**
	 * Store the joystick handle position, clamped to the restrictor,
	 * into the given vector.
	 * @param result The vector receiving the joystick handle position
	 */
	public void getValue(UlVector2 result)
	{
		result.set(mTouchX,mTouchY);
	}
	
	@Override
	public boolean touchDown(UlActivity activity,UlTouchEvent touchEvent)
	{
		if (super.touchDown(activity,touchEvent))
		{
			setTouchPoint(
				touchEvent.getControlLocation().getX(),
				touchEvent.getControlLocation().getY());
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean touchUp(UlActivity activity,UlTouchEvent touchEvent)
	{
		if (super.touchUp(activity,touchEvent))
		{
			// Release returns the value to (0,0). That point is clamped too, so it lands on the
			// nearest edge when the restrictor does not contain the origin.
			setTouchPoint(0,0);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean touchMove(UlActivity activity,UlTouchEvent touchEvent)
	{
		if (super.touchMove(activity,touchEvent))
		{
			setTouchPoint(
				touchEvent.getControlLocation().getX(),
				touchEvent.getControlLocation().getY());
			
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onUpdate(UlActivity activity, long time, long elapsed)
	{
		// The handle sprite only follows the value here, once per update, not on each touch.
		mHandlePosition.set(mTouchX, mTouchY);
		
		onHandleLayoutChanged();
	}
	
	@Override
	protected void onPaint(UlActivity activity)
	{
		super.onPaint(activity);
		
		UlRenderer renderer = activity.getRenderer();
		
		renderer.drawQuad(mBase);
		renderer.drawQuad(mHandle);
	}
	
	@Override
	protected void onLayoutChanged()
	{
		super.onLayoutChanged();
		
		baseTransform();
		handleTransform();
	}
	
	protected void onHandleLayoutChanged()
	{
		handleTransform();
	}
}
