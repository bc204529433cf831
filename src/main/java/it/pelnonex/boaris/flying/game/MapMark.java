/*
 * Marker item that inherits every hook and the masked default from Item unchanged.
 */
package it.pelnonex.boaris.flying.game;

public class MapMark extends Item
{

}
