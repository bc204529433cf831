/*
 * Resource set holding a single texture resource, keyed powerup, referring to powerup_winter_ears.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class WinterEarsResX extends UlResourceX {
    public WinterEarsResX() {
        addResource(new UlTextureResource("powerup", "powerup_winter_ears"));
    }
}
