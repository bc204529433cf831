/*
 * Resource set holding a single texture resource, keyed powerup, referring to powerup_secretagent.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class SecretAgentResX extends UlResourceX {
    public SecretAgentResX() {
        addResource(new UlTextureResource("powerup", "powerup_secretagent"));
    }
}
