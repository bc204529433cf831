/*
 * Texture table for the blue glider: the back key gets the blue texture and the front key the
 * shared shaft texture.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class GliderBlueResX extends UlResourceX {

    public GliderBlueResX() {
        addResource(new UlTextureResource("vehicle_glider_back", "vehicle_glider_blue"));
        addResource(new UlTextureResource("vehicle_glider_front", "vehicle_glider_shaft"));
    }
}
