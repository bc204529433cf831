/*
 * Power-up with id 19, combining TopGunResX textures with a plain UlQuad model handed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class TopGun extends PowerUp {

    public TopGun() {
        super(new TopGunResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 19;
    }
}
