/*
 * Power-up with id 2, built from GogglesResX textures and a plain UlQuad model passed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Goggles extends PowerUp {

    public Goggles() {
        super(new GogglesResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 2;
    }
}
