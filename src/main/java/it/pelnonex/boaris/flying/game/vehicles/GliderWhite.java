/*
 * White glider variant: it passes its texture set to the shared glider behaviour, reports id 4 and
 * gives no stamina bonus.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.pelnonex.boaris.flying.game.Vehicle;

public class GliderWhite extends Glider {

    public GliderWhite(Vehicle.EventsListener listener) {
        super(new GliderWhiteResX(), listener);
    }

    @Override
    public int getId() {
        return 4;
    }

    @Override
    public float getStaminaBonus() {
        return 0.0f;
    }
}
