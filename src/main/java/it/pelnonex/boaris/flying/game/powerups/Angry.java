/*
 * Power-up with id 8, built from AngryResX textures and a plain UlQuad model passed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Angry extends PowerUp {

    public Angry() {
        super(new AngryResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 8;
    }
}
