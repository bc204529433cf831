/*
 * Power-up with id 3, combining HelmetResX textures with a plain UlQuad model handed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Helmet extends PowerUp {

    public Helmet() {
        super(new HelmetResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 3;
    }
}
