/*
 * Power-up with id 9, combining ShipHelmetResX textures with a plain UlQuad model handed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class ShipHelmet extends PowerUp {

    public ShipHelmet() {
        super(new ShipHelmetResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 9;
    }
}
