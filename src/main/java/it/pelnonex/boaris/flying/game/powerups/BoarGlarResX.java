/*
 * Resource set with one texture resource, keyed powerup, referring to powerup_boarglar.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class BoarGlarResX extends UlResourceX {
    public BoarGlarResX() {
        addResource(new UlTextureResource("powerup", "powerup_boarglar"));
    }
}
