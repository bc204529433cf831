/*
 * Resource set holding a single texture resource, keyed powerup, referring to powerup_ship_helmet.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class ShipHelmetResX extends UlResourceX {
    public ShipHelmetResX() {
        addResource(new UlTextureResource("powerup", "powerup_ship_helmet"));
    }
}
