/*
 * Resource set holding a single texture resource, keyed powerup, referring to powerup_teddyboar.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class TeddyBoarResX extends UlResourceX {
    public TeddyBoarResX() {
        addResource(new UlTextureResource("powerup", "powerup_teddyboar"));
    }
}
