/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_angry.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class AngryResX extends UlResourceX {
    public AngryResX() {
        addResource(new UlTextureResource("powerup", "powerup_angry"));
    }
}
