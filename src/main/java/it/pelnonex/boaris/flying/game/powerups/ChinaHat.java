/*
 * Power-up with id 21, built from ChinaHatResX textures and a plain UlQuad model passed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class ChinaHat extends PowerUp {

    public ChinaHat() {
        super(new ChinaHatResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 21;
    }
}
