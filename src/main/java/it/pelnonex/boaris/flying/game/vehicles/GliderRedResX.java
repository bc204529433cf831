/*
 * Texture table for the red glider: the back key gets the red texture and the front key the shared
 * shaft texture.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class GliderRedResX extends UlResourceX {

    public GliderRedResX() {
        addResource(new UlTextureResource("vehicle_glider_back", "vehicle_glider_red"));
        addResource(new UlTextureResource("vehicle_glider_front", "vehicle_glider_shaft"));
    }
}
