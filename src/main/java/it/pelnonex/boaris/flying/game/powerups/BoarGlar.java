/*
 * Power-up with id 11, built from BoarGlarResX textures and a plain UlQuad model passed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class BoarGlar extends PowerUp {

    public BoarGlar() {
        super(new BoarGlarResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 11;
    }
}
