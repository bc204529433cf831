package it.calleto.application.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlSprite;

/**
 * Draws one sprite filling the control, with optional sprite sheet animation.
 */
public class UlPictureBox extends UlControl
{
	protected UlSprite mImage;
	
	public UlPictureBox()
	{
		mImage = new UlSprite(this);
		mTouchVisible = false;
	}
	
	/**
	 * Set sprite sheet size<br />
	 * Sets the sprite sheet layout
	 * @param width The number of columns
	 * @param height The number of rows
	 */
	public void setSpriteSheetSize(int width,int height)
	{
		mImage.setSpriteSheetSize(width, height);
	}
	
	/**
	 * Set sprite animation parameters
	 * @param frames The number of frames
	 * @param start The starting frame index
	 */
	public void setFrames(int frames,int start)
	{
		mImage.setFrames(frames, start);
	}
	
	public void setFrameIndex(int index)
	{
		mImage.setFrameIndex(index);
	}
	
	/**
	 * Set the sprite frame rate that is
	 * the number of frames to show per second
	 * @param rate The number of frames to show per second
	 */
	public void setFrameRate(float rate)
	{
		mImage.setFrameRate(rate);
	}
	
	/**
	 * Set the sprite frame duration that is
	 * the time distance between each frames in ms
	 * @param duration The frame duration in ms
	 */
	public void setFrameDuration(long duration)
	{
		mImage.setFrameDuration(duration);
	}
	
	/**
	 * The default image transform
	 */
	protected void imageTransform()
	{
		// Scales the image to the control size. Subclasses can override this to place it
		// differently.
		mM1.setScale(mSize.getWidth(), mSize.getHeight(),1);
		mImage.setTransform(mM1);
	}
	
	/**
	 * Get the image material
	 * @see UlSprite#getMaterial()
	 * @return The current image material
	 */
	public UlMaterial getMaterial()
	{
		return mImage.getMaterial();
	}
	
	/**
	 * Set the image material
	 * @see UlSprite#setMaterial(UlMaterial)
	 * @param material
	 */
	public void setMaterial(UlMaterial material)
	{
		mImage.setMaterial(material);
	}
	
	@Override
	protected void onUpdate(UlActivity activity, long currentTime, long deltaTime)
	{
		super.onUpdate(activity, currentTime, deltaTime);
		// The animation advances from the absolute current time, not from the elapsed delta.
		mImage.update(currentTime);
	}
	
	@Override
	protected void onPaint(UlActivity activity)
	{
		super.onPaint(activity);
		activity.getRenderer().drawQuad(mImage);
	}
	
	@Override
	protected void onLayoutChanged()
	{
		super.onLayoutChanged();
		imageTransform();
	}
}
