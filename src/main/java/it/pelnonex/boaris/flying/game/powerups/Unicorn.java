/*
 * Power-up with id 20, built from UnicornResX textures and a plain UlQuad model passed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Unicorn extends PowerUp {

    public Unicorn() {
        super(new UnicornResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 20;
    }
}
