/*
 * Power-up with id 4, built from WinterEarsResX textures and a plain UlQuad model passed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class WinterEars extends PowerUp {

    public WinterEars() {
        super(new WinterEarsResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 4;
    }
}
