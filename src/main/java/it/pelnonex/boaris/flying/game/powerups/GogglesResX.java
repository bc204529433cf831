/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_goggles.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class GogglesResX extends UlResourceX {
    public GogglesResX() {
        addResource(new UlTextureResource("powerup", "powerup_goggles"));
    }
}
