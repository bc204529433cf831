/*
 * A PowerUpDialog is an EquipmentDialog built with the fixed first argument 1 and the caller's
 * globals and listener.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;

public class PowerUpDialog extends EquipmentDialog
{
    public PowerUpDialog(Globals globals)
    {
        this(globals, null);
    }

    public PowerUpDialog(Globals globals, ActionListener listener)
    {
        super(1, globals, listener);
    }
}
