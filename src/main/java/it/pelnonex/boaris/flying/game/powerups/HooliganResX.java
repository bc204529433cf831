/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_hooligan.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class HooliganResX extends UlResourceX {
    public HooliganResX() {
        addResource(new UlTextureResource("powerup", "powerup_hooligan"));
    }
}
