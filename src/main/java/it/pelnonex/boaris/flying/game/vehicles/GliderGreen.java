/*
 * Green glider variant: it passes its texture set to the shared glider behaviour, reports id 1 and
 * gives no stamina bonus.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.pelnonex.boaris.flying.game.Vehicle;

public class GliderGreen extends Glider {

    public GliderGreen(Vehicle.EventsListener listener) {
        super(new GliderGreenResX(), listener);
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public float getStaminaBonus() {
        return 0.0f;
    }
}
