package it.calleto.physics;

import it.calleto.base.UlSpace;
import it.calleto.math.UlVector3;

public interface UlMoveable
{
	/**
	 * agisce con una forza applicato a un punto nei riferimenti dello spazio
	 * 
	 * @param force
	 * @param at
	 * @param space
	 */
	public void applyForce(UlVector3 force, UlVector3 at, UlSpace space);
	
	/**
	 * applica una forza agente nel prodotto normale dell'oggetto
	 * 
	 * @param force
	 */
	public void setForce(UlVector3 force);
	
	/**
	 * The parameter named force carries the torque.
	 */
	public void setTorque(UlVector3 force);
}
