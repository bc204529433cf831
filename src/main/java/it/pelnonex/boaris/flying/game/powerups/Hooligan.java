/*
 * Power-up with id 14, combining HooliganResX textures with a plain UlQuad model handed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Hooligan extends PowerUp {

    public Hooligan() {
        super(new HooliganResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 14;
    }
}
