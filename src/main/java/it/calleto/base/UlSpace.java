/*
 * Selects which transform UlObject reads or writes.
 */
package it.calleto.base;

public enum UlSpace
{

	WORLD, 
	SELF, 
	OBJECT,

}
