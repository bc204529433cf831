/*
 * Power-up with id 13, built from HispterGangsterResX textures and a plain UlQuad model passed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class HispterGangster extends PowerUp {

    public HispterGangster() {
        super(new HispterGangsterResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 13;
    }
}
