/*
 * Power-up with id 1, combining BaseballCapResX textures with a plain UlQuad model handed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class BaseballCap extends PowerUp {

    public BaseballCap() {
        super(new BaseballCapResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 1;
    }
}
