/*
 * Covers the screen with the "surface_full" surface drawn through "shader_blitex" and drains its
 * color as the dialog animates. build sizes the single root panel to the viewport and assigns the
 * material, so it must run before update, which writes a saturation value on every frame.
 */
package it.pelnonex.boaris.flying.dialog;

import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class WaitDialog extends Dialog
{
    // ========================================
    // ATTRIBUTES
    // ========================================

    private UlPanel mPanelRoot = null;

    // ========================================
    // CONSTRUCTORS
    // ========================================

    public WaitDialog()
    {
        setAnimationDuration(500);

        mPanelRoot = new UlPanel();
    }

    // ========================================
    // METHODS
    // ========================================

    @Override
    public UlControl getRootControl()
    {
        return mPanelRoot;
    }

    @Override
    public void build(UlActivity activity, UlResourceX[] resources)
    {
        UlRect viewport = activity.getViewport();

        UlMaterial material = UlResourceX.findShader("shader_blitex", resources).createMaterial();

        material.setTextureValue("ColorMap", UlResourceX.findSurface("surface_full", resources).getColorBuffer());

        mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());

        mPanelRoot.setMaterial(material);
    }

    @Override
    public void update(UlActivity activity, UlResourceX[] resources, long elapsedTime)
    {
        super.update(activity, resources, elapsedTime);

        // Saturation falls from 1 at progress 0 to 0 at progress 0.8 and stays there; for example,
        // progress 0.4 gives c = 0.5. The same value goes to all three channels.
        float c = UlMath.clamp(1.0f - (getAnimationProgress() * 1.25f), 0, 1);

        mPanelRoot.getMaterial().setVector3Value("Saturation", c, c, c);
    }
}
