/*
 * Power-up with id 12, combining BoarinsteinResX textures with a plain UlQuad model handed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Boarinstein extends PowerUp {

    public Boarinstein() {
        super(new BoarinsteinResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 12;
    }
}
