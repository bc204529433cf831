/*
 * Power-up with id 7, using PunkResX textures and a plain UlQuad model passed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Punk extends PowerUp {

    public Punk() {
        super(new PunkResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 7;
    }
}
