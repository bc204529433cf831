/*
 * Power-up with id 5, combining MarshallHatResX textures with a plain UlQuad model handed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class MarshallHat extends PowerUp {

    public MarshallHat() {
        super(new MarshallHatResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 5;
    }
}
