/*
 * Tags a body shape with an integer type code: unknown, sphere or box.
 */
package it.calleto.physics;

public interface UlShape
{
    public static final int ULSHAPE_TYPE_UNKNOWN = 0;
    public static final int ULSHAPE_TYPE_SPHERE = 1;
    public static final int ULSHAPE_TYPE_BOX = 2;
    
    public int getType();
}
