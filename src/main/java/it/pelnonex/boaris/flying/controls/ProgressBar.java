/*
 * A progress bar that can animate to a new value. chaseValue records the start and the target,
 * update advances mChasingTime by delta_time and interpolates mValue, and setValue ends the chase.
 */
package it.pelnonex.boaris.flying.controls;

import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlProgressBar;
import it.calleto.math.UlMath;

public class ProgressBar extends UlProgressBar
{
	private static long	CHASING_DEFAULT_PERIOD	= 400L;

	private float		mStartingValue			= 0.0f;
	private float		mTargetValue			= 0.0f;

	private long		mChasingTime			= 0L;
	private long		mChasingPeriod			= CHASING_DEFAULT_PERIOD;

	private boolean		mChasing				= false;

	@Override
	public void update(UlActivity activity, long now, long delta_time)
	{
		super.update(activity, now, delta_time);

		if (mChasing)
		{
			mChasingTime += delta_time;

			if (mChasingTime < mChasingPeriod)
			{
				float elapsed_percentage = (float) mChasingTime / mChasingPeriod;
				// The fraction is halved: 100 of 400 gives 0.25, passed as 0.125.
				mValue = UlMath.slerp(mStartingValue, mTargetValue, elapsed_percentage * 0.5f);
			}
			else
			{
				// Snaps to the target and, through the override below, stops chasing.
				setValue(mTargetValue);
			}
		}
	}

	@Override
	public void setValue(float value)
	{
		super.setValue(value);
		// Any direct set cancels a running chase.
		mChasing = false;
	}

	public void chaseValue(float value)
	{
		mStartingValue = getValue();
		mTargetValue = value;
		mChasingTime = 0L;
		mChasing = true;
	}

	public long getChasingPeriod()
	{
		return mChasingPeriod;
	}

	public void setChasingPeriod(long chasing_period)
	{
		mChasingPeriod = chasing_period;
	}
}
