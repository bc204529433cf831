/*
 * Declares one callback that takes a time value and returns a boolean.
 */
package it.calleto.physics;

public interface UlAction
{
	public boolean execute(long t);
}
