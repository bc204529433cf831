/*
 * Builds its texture list from Globals at construction, so the location, power-up and vehicle
 * tables must be filled before this group is created. It adds two fixed miniatures, then location
 * icons, power-up miniatures and vehicle miniatures, in that order.
 */
package it.pelnonex.boaris.flying.resource;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class MiniatureResX extends UlResourceX
{
    public MiniatureResX()
    {
        addResource(new UlTextureResource("boaris_miniature"));  
        addResource(new UlTextureResource("todd_miniature"));  
        for (int i = 0; i < Globals.getLocationsCount(); i++)
            addResource(new UlTextureResource(Globals.getLocationIconName(i)));
        for (int i = 0; i < Globals.getPowerUpsCount(); i++)
            addResource(new UlTextureResource(Globals.getPowerUp(i).getMiniatureName()));
        for (int i = 0; i < Globals.getVehiclesCount(); i++)
            addResource(new UlTextureResource(Globals.getVehicle(i).getMiniatureName()));
    }
}
