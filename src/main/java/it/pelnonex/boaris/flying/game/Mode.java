/*
 * Lists four modes: arcade and simul, each also without gravity.
 */
package it.pelnonex.boaris.flying.game;

public enum Mode {
	ARCADE, ARCADE_NO_GRAVITY,
	SIMUL, SIMUL_NO_GRAVITY;
}
