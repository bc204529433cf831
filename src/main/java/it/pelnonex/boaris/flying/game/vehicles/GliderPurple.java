/*
 * Purple glider variant: it passes its texture set to the shared glider behaviour, reports id 3
 * and gives no stamina bonus.
 */
package it.pelnonex.boaris.flying.game.vehicles;

import it.pelnonex.boaris.flying.game.Vehicle;

public class GliderPurple extends Glider {

    public GliderPurple(Vehicle.EventsListener listener) {
        super(new GliderPurpleResX(), listener);
    }

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public float getStaminaBonus() {
        return 0.0f;
    }
}
