/*
 * Resource set holding a single texture resource, keyed powerup, referring to
 * powerup_marshall_hat.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class MarshallHatResX extends UlResourceX {
    public MarshallHatResX() {
        addResource(new UlTextureResource("powerup", "powerup_marshall_hat"));
    }
}
