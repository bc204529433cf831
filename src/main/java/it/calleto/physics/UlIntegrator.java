package it.calleto.physics;

/**
 * Enumeration define the type of integrator used by body
 */
public enum UlIntegrator
{
	/** Euler */
	EULER, 
	/** Improved Euler */
	IMPROVED_EULER,
	/** Verlet */
	VERLET,
	/** Runge-Kuta */
	RK4
}
