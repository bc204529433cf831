/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_punk.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class PunkResX extends UlResourceX {
    public PunkResX() {
        addResource(new UlTextureResource("powerup", "powerup_punk"));
    }
}
