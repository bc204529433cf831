/*
 * Blue glider variant: it passes its texture set to the shared glider behaviour, reports id 2 and
 * gives no stamina bonus.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.pelnonex.boaris.flying.game.Vehicle;

public class GliderBlue extends Glider {

    public GliderBlue(Vehicle.EventsListener listener) {
        super(new GliderBlueResX(), listener);
    }

    @Override
    public int getId() {
        return 2;
    }

    @Override
    public float getStaminaBonus() {
        return 0.0f;
    }
}
