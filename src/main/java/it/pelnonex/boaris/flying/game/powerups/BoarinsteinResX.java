/*
 * Resource set holding a single texture resource, keyed powerup, referring to powerup_boarinstein.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class BoarinsteinResX extends UlResourceX {
    public BoarinsteinResX() {
        addResource(new UlTextureResource("powerup", "powerup_boarinstein"));
    }
}
