/*
 * Behaves as ShadowLabel; its update override only forwards to the superclass.
 */
package it.pelnonex.boaris.flying.controls;

import it.calleto.application.UlActivity;

public class PopupLabel extends ShadowLabel
{
	@Override
	public void update(UlActivity activity, long now, long delta_time)
	{
		super.update(activity, now, delta_time);
	}
}
