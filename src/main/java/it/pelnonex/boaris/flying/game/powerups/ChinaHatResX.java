/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_china_hat.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class ChinaHatResX extends UlResourceX {
    public ChinaHatResX() {
        addResource(new UlTextureResource("powerup", "powerup_china_hat"));
    }
}
