/*
 * Holds one pointer event: a pointer id and the pointer's position in view, viewport and control
 * coordinates. The three vectors are created once in the no-argument constructor and filled in by
 * set, so a single event object can carry successive events.
 */
package it.calleto.application.controls;

import it.calleto.math.UlVector2;

/**
 * An object used to set the pointer event data.
 * @see UlControl
 */
public class UlTouchEvent
{
	private UlVector2 mViewLocation;
	private UlVector2 mViewportLocation;
	private UlVector2 mControlLocation;
	private int mPointerId;
	
	public UlTouchEvent()
	{
		mViewLocation = new UlVector2();
		mViewportLocation = new UlVector2();
		mControlLocation = new UlVector2();
		mPointerId = 0;
	}
	
	public UlTouchEvent(int pointerId)
	{
		// Must run first, because set and setPointerId write into vectors that only this()
		// creates.
		this();
		setPointerId(pointerId);
	}
	
	public UlTouchEvent(
		int pointerId,
		UlVector2 viewLocation,
		UlVector2 viewportLocation,
		UlVector2 controlLocation)
	{
		this();
		set(pointerId,viewLocation,viewportLocation,controlLocation);
	}
	
	public void set(
		int pointerId,
		UlVector2 viewLocation,
		UlVector2 viewportLocation,
		UlVector2 controlLocation)
	{
		mPointerId = pointerId;
		mViewLocation.assign(viewLocation);
		mViewportLocation.assign(viewportLocation);
		mControlLocation.assign(controlLocation);
	}
	
	public UlVector2 getViewLocation()
	{
		return mViewLocation;
	}
	
	public UlVector2 getViewportLocation()
	{
		return mViewportLocation;
	}
	
	/**
	 * Returns the event's own vector rather than a copy, so any change the caller makes alters
	 * this event.
	 */
	public UlVector2 getControlLocation()
	{
		return mControlLocation;
	}
	
	public int getPointerId()
	{
		return mPointerId;
	}
	
	public void setPointerId(int pointerId)
	{
		mPointerId = pointerId;
	}
	
}
