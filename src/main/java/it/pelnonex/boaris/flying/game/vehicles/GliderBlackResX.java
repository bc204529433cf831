/*
 * Texture table for the black glider: the back layer key gets the black texture and the front key
 * the shared shaft texture.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class GliderBlackResX extends UlResourceX {

    public GliderBlackResX() {
        addResource(new UlTextureResource("vehicle_glider_back", "vehicle_glider_black"));
        addResource(new UlTextureResource("vehicle_glider_front", "vehicle_glider_shaft"));
    }
}
