/*
 * Power-up with id 17, built from SecretAgentResX textures and a plain UlQuad model passed to
 * PowerUp.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.graphics.UlQuad;

public class SecretAgent extends PowerUp {

    public SecretAgent() {
        super(new SecretAgentResX(), new UlQuad().createModel());
    }
    @Override
    public int getId() {
        return 17;
    }
}
