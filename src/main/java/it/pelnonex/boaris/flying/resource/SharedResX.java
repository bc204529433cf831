/*
 * Registers shaders, one font-metrics resource and two glyph textures. It is the only ResX class
 * here that overrides onInitialize, where it loads what it registered. shader_flat is also listed
 * in GameResX.
 */
package it.pelnonex.boaris.flying.resource;

import android.content.Context;

import it.calleto.resource.UlFontMetricsResource;
import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlShaderResource;
import it.calleto.resource.UlTextureResource;

public class SharedResX extends UlResourceX
{
    public SharedResX()
    {
        addResource(new UlShaderResource("shader_blit"));
        addResource(new UlShaderResource("shader_blitex"));
        addResource(new UlShaderResource("shader_flat"));
        addResource(new UlShaderResource("shader_mask"));
        addResource(new UlShaderResource("shader_colorize"));
        addResource(new UlShaderResource("shader_brush"));
        addResource(new UlFontMetricsResource("font_met"));
        addResource(new UlTextureResource("font_gly_bold"));
        addResource(new UlTextureResource("font_gly_regular"));
        addResource(new UlShaderResource("shader_mul"));
        addResource(new UlShaderResource("shader_mix"));
        // shader_mask is registered for a second time here; it was first added above with the
        // other shaders.
        addResource(new UlShaderResource("shader_mask"));
    }
    
    @Override
    public void onInitialize(Context androidCtx)
    {
        // Starts loading the registered resources with the Android context as soon as the group is
        // initialized. The second argument is passed straight to UlResourceX.load.
        load(androidCtx, 10);
    }
}
