package it.calleto.physics;

/**
 * interface to focuse the update of a method that supports physics semantics.
 */
public interface UlEntity
{
	/**
	 * update physics status
	 * @param ts
	 * @param t
	 */
	void update(int ts, float t);
}
