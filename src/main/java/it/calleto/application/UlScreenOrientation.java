/*
 * Declares five orientation constants with no fields or methods.
 */
package it.calleto.application;

/**
 * @enum UlScreenOrientation
 */
public enum UlScreenOrientation {
    SENSOR,
    SENSOR_PORTRAIT,
    PORTRAIT,
    SENSOR_LANDSCAPE,
    LANDSCAPE
}
