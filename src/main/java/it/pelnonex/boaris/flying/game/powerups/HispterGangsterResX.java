/*
 * Resource set holding a single texture resource, keyed powerup, referring to
 * powerup_hipstergangster.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class HispterGangsterResX extends UlResourceX {
    public HispterGangsterResX() {
        addResource(new UlTextureResource("powerup", "powerup_hipstergangster"));
    }
}
