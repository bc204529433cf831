/*
 * Texture table for the white glider: the back layer key gets the white texture and the front key
 * the shared shaft texture.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class GliderWhiteResX extends UlResourceX {

    public GliderWhiteResX() {
        addResource(new UlTextureResource("vehicle_glider_back", "vehicle_glider_white"));
        addResource(new UlTextureResource("vehicle_glider_front", "vehicle_glider_shaft"));
    }
}
