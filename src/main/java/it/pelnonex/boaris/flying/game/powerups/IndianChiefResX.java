/*
 * Resource set holding a single texture resource, keyed powerup, referring to
 * powerup_indian_chief.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class IndianChiefResX extends UlResourceX {
    public IndianChiefResX() {
        addResource(new UlTextureResource("powerup", "powerup_indian_chief"));
    }
}
