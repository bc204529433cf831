/*
 * Declares an empty spring joint type with no fields, no behaviour and no base class.
 */
package it.calleto.physics.joints;

public class UlSpringJoint {
}
