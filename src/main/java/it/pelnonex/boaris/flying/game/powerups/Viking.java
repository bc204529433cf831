/*
 * Power-up with id 10, combining VikingResX textures with a plain UlQuad model handed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Viking extends PowerUp {

    public Viking() {
        super(new VikingResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 10;
    }
}
