/*
 * Empty class with only a package-private no-argument constructor.
 */
package it.calleto.sound;

public class UlVibration {

	UlVibration() { }
}
