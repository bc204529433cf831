/*
 * Power-up with id 15, built from PirateResX textures and a plain UlQuad model passed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Pirate extends PowerUp {

    public Pirate() {
        super(new PirateResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 15;
    }
}
