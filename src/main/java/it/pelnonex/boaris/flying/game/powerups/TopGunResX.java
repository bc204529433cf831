/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_topgun.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class TopGunResX extends UlResourceX {
    public TopGunResX() {
        addResource(new UlTextureResource("powerup", "powerup_topgun"));
    }
}
