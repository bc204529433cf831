/*
 * Declares a control type that adds no members of its own to UlControl.
 */
package it.calleto.application.controls;

public class UlSlideBar extends UlControl
{
}
