/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_unicorn.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class UnicornResX extends UlResourceX {
    public UnicornResX() {
        addResource(new UlTextureResource("powerup", "powerup_unicorn"));
    }
}
