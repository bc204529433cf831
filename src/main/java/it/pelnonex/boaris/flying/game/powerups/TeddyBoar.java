/*
 * Power-up with id 18, built from TeddyBoarResX textures and a plain UlQuad model passed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class TeddyBoar extends PowerUp {

    public TeddyBoar() {
        super(new TeddyBoarResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 18;
    }
}
