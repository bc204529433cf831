/*
 * Red glider variant: it passes its texture set to the shared glider behaviour, reports id 0 and
 * gives no stamina bonus.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.pelnonex.boaris.flying.game.Vehicle;

public class GliderRed extends Glider {

    public GliderRed(Vehicle.EventsListener listener) {
        super(new GliderRedResX(), listener);
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public float getStaminaBonus() {
        return 0.0f;
    }
}
