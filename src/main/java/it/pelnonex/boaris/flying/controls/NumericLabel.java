package it.pelnonex.boaris.flying.controls;

import it.calleto.application.UlActivity;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;

/** Uno label specializzato che ha una funzione di incremento del numro mostrato.
 * 
 * 
 */
public class NumericLabel extends Label
{
	/** valore corrente */
	private int		mValue			= 0;

	/**valore di arrivo calcolato in displacement */
	private int		mTargetValue	= 0;

	/** velocità di incremento del valore */
	private int		mIncreaseRate	= 0;

	/** velocità di decremento del valore */
	private int		mDecreaseRate	= 0;

	/** resto dell'aggiornamento del displacement */
	private float	mRest			= 0.0f;

	/**Stringa da anteporre al valore, per esempio la valuta "$"*/
	private String	mPrefix			= null;

	/**Stringa da porre in coda al valore, per esempio la percentuale "%"*/
	private String	mPostfix		= null;

	/* (non-Javadoc)
	 * @see it.pelnonex.boaris.flying.controls.Label#transform()
	 */
	protected void transform()
	{
		// Scales the text so its bounding rect fills mSize. Example: mSize height 40 and rect
		// height 20 give a scale of 2, times the pulse factor.
		UlRect bounding_rect = mText.getBoundingRect();

		float final_scale_x = (mSize.getWidth() / bounding_rect.getWidth()) * mPulse;
		float final_scale_y = (mSize.getHeight() / bounding_rect.getHeight()) * mPulse;

		// With auto width the height ratio is used on both axes, so the text keeps its aspect
		// ratio; auto height does the same using the width ratio.
		if (mAutoWidth)
		{
			final_scale_x = final_scale_y;
		}
		else if (mAutoHeight)
		{
			final_scale_y = final_scale_x;
		}

		mM1.setScale(final_scale_x, final_scale_y, 1.0f);
		mM2.setTranslate(mAlignment.getX() * 0.5f * bounding_rect.getWidth() * final_scale_x, mAlignment.getY() * 0.5f * bounding_rect.getHeight()
				* final_scale_y, 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setRotateZ(mAngle);
		mMath.multiply(mM1, mM2, mM1);
		mM2.setTranslate(mPosition.getX(), mPosition.getY(), 0.0f);
		mMath.multiply(mM1, mM2, mM1);
		setTransform(mM1);
	}

	/* (non-Javadoc)
	 * @see it.pelnonex.boaris.flying.controls.Label#update(it.calleto.application.UlActivity, long, long)
	 */
	public void update(UlActivity activity, long now, long delta_time)
	{
		super.update(activity, now, delta_time);

		// Frames with no elapsed time return before the text is rebuilt, so the shown text stays
		// as it was.
		if ((delta_time <= 0))
			return;

		if (mTargetValue > mValue)
		{
			int previous_value = mValue;

			if (mIncreaseRate <= 0)
			{
				mValue = mTargetValue;
			}
			else
			{
				// mRest carries the fractional step between frames. At 30 per second and 16 ms
				// frames it grows by 0.48 each frame, so the value steps by 1 on the third frame
				// and 0.44 is carried over.
				mRest = mRest + (delta_time * 0.001f * mIncreaseRate);

				int high = (int) mRest;

				mValue = UlMath.min(mValue + high, mTargetValue);

				mRest = mRest - high;
			}

			// Pulses only on increases, at most once every 120 ms. updatePulse runs at once, so
			// this frame already draws the full pulse size.
			if (mValue > previous_value)
			{
				if (now - mPulseTime > 120)
				{
					pulse(now);
					updatePulse(now);
				}
			}
		}

		// Decreases share mRest with increases. A rate of zero or less jumps straight to the
		// target.
		if (mTargetValue < mValue)
		{
			if (mDecreaseRate <= 0)
			{
				mValue = mTargetValue;
			}
			else
			{
				mRest = mRest + (delta_time * 0.001f * mDecreaseRate);

				int high = (int) mRest;

				mValue = UlMath.max(mValue - high, mTargetValue);

				mRest = mRest - high;
			}
		}
		// The text is rebuilt every frame from prefix, value and postfix. A null prefix or postfix
		// is simply left out.
		if (mPrefix != null)
		{
			setText(mPrefix);
			appendText(mValue);
		}
		else
		{
			setText(mValue);
		}
		if (mPostfix != null)
		{
			appendText(mPostfix);
		}
	}

	/** Aggiorna il numero che viene mostrato dal displacement con una rincorsa
	 * 
	 * @param value target del displacement che viene caricato nel label
	 */
	public void chaseValue(int value)
	{
		mTargetValue = value;
	}

	/** imposta una stringa un testo da mostrare prima del numero generato dal displacement
	 * 
	 * @param prifisso il prefisso
	 */
	public void setPrefix(String prifisso)
	{
		mPrefix = prifisso;
	}

	/** imposta una stringa un testo da mostrare dopo del numero generato dal displacement
	 * 
	 * @param postfisso il postfisso
	 */
	public void setPostfix(String postfisso)
	{
		mPostfix = postfisso;
	}

	/** Imposta il valore in targer a mostrare senza passare dalla rincorsa di chaseValue
	 * 
	 * @param value
	 */
	public void setValue(int value)
	{
		mTargetValue = value;
		// Moves both the shown value and the target, so no chase and no pulse follow.
		mValue = value;
	}

	/** restituisce il valore in target del valore numerico del displacement
	 * 
	 * @return valore in target
	 */
	public int getValue()
	{
		// Returns the target, not the value currently shown during a chase.
		return mTargetValue;
	}

	/** imposta la rapitdità di incremento del valore numerico del displacement
	 * 
	 * @param rate velocità di crescita del displacement
	 */
	public void setIncreaseRate(int rate)
	{
		mIncreaseRate = rate;
	}

	/** imposta la rapitdità di decremento del valore numerico del displacement
	 * 
	 * @param rate velocità di decremento del displacement
	 */
	public void setDecreaseRate(int rate)
	{
		mDecreaseRate = rate;
	}
}
