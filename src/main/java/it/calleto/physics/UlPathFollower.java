/*
 * Base for context-bound objects that subclasses reposition by implementing move with a parameter
 * t.
 */
package it.calleto.physics;

import it.calleto.base.UlContext;
import it.calleto.base.UlObject;

public abstract class UlPathFollower extends UlObject
{

	public UlPathFollower(UlContext context)
	{
		super( context );
	}

	abstract public void move(float t);

}
