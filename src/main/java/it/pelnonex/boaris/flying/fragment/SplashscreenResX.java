/*
 * Registers the single "ui_logo" texture that Splashscreen looks up in onPreLoad, and loads it
 * once onInitialize receives a Context.
 */
package it.pelnonex.boaris.flying.fragment;

import android.content.Context;

import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

public class SplashscreenResX extends UlResourceX
{
    public SplashscreenResX()
    {
        addResource(new UlTextureResource("ui_logo"));
    }

    @Override
    public void onInitialize(Context context)
    {
        load(context, 1);
    }
}
