/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_viking.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class VikingResX extends UlResourceX {
    public VikingResX() {
        addResource(new UlTextureResource("powerup", "powerup_viking"));
    }
}
