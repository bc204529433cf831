/*
 * Opens the equipment dialog preset to the hang-glider tab by passing UpgradeDialog.TAB_VEHICLES,
 * with or without an action listener.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;

public class VehicleDialog extends EquipmentDialog
{
    public VehicleDialog(Globals globals)
    {
        this(globals, null);
    }

    public VehicleDialog(Globals globals, ActionListener listener)
    {
        super(UpgradeDialog.TAB_VEHICLES, globals, listener);
    }
}
