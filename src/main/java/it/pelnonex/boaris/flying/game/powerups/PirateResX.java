/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_pirate.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class PirateResX extends UlResourceX {
    public PirateResX() {
        addResource(new UlTextureResource("powerup", "powerup_pirate"));
    }
}
