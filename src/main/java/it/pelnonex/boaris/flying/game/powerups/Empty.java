/*
 * Placeholder power-up with id 0, an empty resource set and a null model; attach is overridden to
 * do nothing.
 */
package it.pelnonex.boaris.flying.game.powerups;

import it.pelnonex.boaris.flying.game.Item;
import it.pelnonex.boaris.flying.game.PowerUp;
import it.calleto.resource.UlResourceX;

public class Empty extends PowerUp {

    public Empty() {
        super(new UlResourceX(), null);
    }
    @Override
    public int getId() {
        return 0;
    }
    @Override
    public void attach(Item item) {
    }
}
