/*
 * Black glider variant: it passes its texture set to the shared glider behaviour, reports id 5 and
 * gives no stamina bonus.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.pelnonex.boaris.flying.game.Vehicle;

public class GliderBlack extends Glider {

    public GliderBlack(Vehicle.EventsListener listener) {
        super(new GliderBlackResX(), listener);
    }

    @Override
    public int getId() {
        return 5;
    }

    @Override
    public float getStaminaBonus() {
        return 0.0f;
    }
}
