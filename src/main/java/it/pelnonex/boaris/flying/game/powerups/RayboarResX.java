/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_rayboar.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class RayboarResX extends UlResourceX {
    public RayboarResX() {
        addResource(new UlTextureResource("powerup", "powerup_rayboar"));
    }
}
