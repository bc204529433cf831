/*
 * Registers six named textures in a UlResourceX group when it is constructed, and adds no loading
 * behaviour of its own.
 */
package it.pelnonex.boaris.flying.resource;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class BoarisResX extends UlResourceX
{
    public BoarisResX()
    {
        addResource(new UlTextureResource("boaris"));
        addResource(new UlTextureResource("boaris_eyes"));
        addResource(new UlTextureResource("boaris_snort"));
        addResource(new UlTextureResource("boaris_fart"));
        addResource(new UlTextureResource("boaris_standing"));
        addResource(new UlTextureResource("boaris_poses"));
    }
}
