/*
 * Integer codes for pixel formats, grouped by hundreds: uncompressed formats at 1 to 4, ETC
 * compressed formats at 100 and up, and depth formats at 200 and up. Multisample values equal
 * their sample count, with 0 meaning none.
 */
package it.calleto.graphics;

public class UlGraphicsConstants {
	public final static int FORMAT_UNKNOWN = 0;
	public final static int FORMAT_A8 = 1;
	public final static int FORMAT_R5G6B5 = 2;
	public final static int FORMAT_R8G8B8A8 = 3;
	public final static int FORMAT_B8G8R8A8 = 4;
	
	public final static int FORMAT_ETC1_RGB8 = 100;
	public final static int FORMAT_ETC2_RGB8 = 101;
	public final static int FORMAT_ETC2_RGBA8 = 102;
	public final static int FORMAT_ETC2_RGB8A1 = 103;
	
	public final static int FORMAT_D16 = 200;
	public final static int FORMAT_D24 = 201;

	public final static int MULTISAMPLE_NONE = 0;
	public final static int MULTISAMPLE_FSAA_2X = 2;
	public final static int MULTISAMPLE_FSAA_4X = 4;
}
