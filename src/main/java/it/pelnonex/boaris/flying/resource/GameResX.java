/*
 * Registers the game's resources in a UlResourceX group at construction: one shader, fourteen
 * textures and twelve sounds, each added by name. Sounds are wrapped in UlSoundResource and
 * textures in UlTextureResource, so the resource type must match the asset. The class adds no
 * behaviour of its own.
 */
package it.pelnonex.boaris.flying.resource;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlShaderResource;
import it.calleto.resource.UlSoundResource;
import it.calleto.resource.UlTextureResource;

public class GameResX extends UlResourceX
{
    public GameResX()
    {
        // shader_flat is also registered in SharedResX.
        addResource(new UlShaderResource("shader_flat"));
        addResource(new UlTextureResource("stripe"));
        addResource(new UlTextureResource("rainbow"));
        addResource(new UlTextureResource("star"));
        addResource(new UlTextureResource("balloon_standard"));
        addResource(new UlTextureResource("balloon_heart"));
        addResource(new UlTextureResource("balloon_star"));
        addResource(new UlTextureResource("balloon_fuse"));
        addResource(new UlTextureResource("balloon_sparks"));
        addResource(new UlTextureResource("balloon_ico_bomb_m"));
        addResource(new UlTextureResource("balloon_ico_bomb_l"));
        addResource(new UlTextureResource("bolt"));
        addResource(new UlTextureResource("npc_bomb"));
        addResource(new UlTextureResource("effect_explosion"));
        addResource(new UlTextureResource("effect_hearts_fireworks"));
        // Sound entries start here; every name from this line to the end goes through
        // UlSoundResource rather than a texture resource.
        addResource(new UlSoundResource("fx_pop_01"));
        addResource(new UlSoundResource("fx_pop_02"));
        addResource(new UlSoundResource("fx_pop_boom_01"));
        addResource(new UlSoundResource("fx_pop_boom_02"));
        addResource(new UlSoundResource("fx_pop_heart"));
        addResource(new UlSoundResource("fx_pop_star"));
        addResource(new UlSoundResource("fx_wind_01"));
        addResource(new UlSoundResource("fx_wind_02"));
        addResource(new UlSoundResource("fx_boaris_fart"));
        addResource(new UlSoundResource("fx_oink_01"));
        addResource(new UlSoundResource("fx_oink_02"));
        addResource(new UlSoundResource("fx_thunder"));
    }
}
