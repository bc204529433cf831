/*
 * Contract for graphics resources that can be initialized, queried and deleted.
 */
package it.calleto.graphics;

public interface UlGraphicResource {
	public boolean isInitialized();
	public boolean initialize();
	public void delete();
}
