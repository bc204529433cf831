/*
 * Power-up with id 16, combining RayboarResX textures with a plain UlQuad model handed to PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class Rayboar extends PowerUp {

    public Rayboar() {
        super(new RayboarResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 16;
    }
}
