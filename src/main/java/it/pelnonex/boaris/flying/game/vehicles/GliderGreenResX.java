/*
 * Texture table for the green glider: the back layer key gets the green texture and the front key
 * the shared shaft texture.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class GliderGreenResX extends UlResourceX {

    public GliderGreenResX() {
        addResource(new UlTextureResource("vehicle_glider_back", "vehicle_glider_green"));
        addResource(new UlTextureResource("vehicle_glider_front", "vehicle_glider_shaft"));
    }
}
