/*
 * Resource set holding a single texture resource, keyed powerup, referring to
 * powerup_baseball_cap.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class BaseballCapResX extends UlResourceX {
    public BaseballCapResX() {
        addResource(new UlTextureResource("powerup", "powerup_baseball_cap"));
    }
}
