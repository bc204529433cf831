/*
 * Power-up with id 6, built from IndianChiefResX textures and a plain UlQuad model passed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class IndianChief extends PowerUp {

    public IndianChief() {
        super(new IndianChiefResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 6;
    }
}
