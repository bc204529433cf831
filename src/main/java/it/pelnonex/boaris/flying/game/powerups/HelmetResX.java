/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_helmet.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class HelmetResX extends UlResourceX {
    public HelmetResX() {
        addResource(new UlTextureResource("powerup", "powerup_helmet"));
    }
}
