/*
 * Shows a logo on a black background, fades it in, holds it, fades it out and then replaces itself
 * with the Main fragment. The constructor attaches the shared and splash resource sets, and
 * onPreLoad builds the logo panel from them. onFrame drives a small phase machine from a timer:
 * START resets the timer, FADE runs the brightness and alpha ramps, and once elapsed time reaches
 * 3000 the next frame swaps in Main, handing it the same shared resource set. onLoad and onRender
 * only clear the screen to opaque black.
 */
package it.pelnonex.boaris.flying.fragment;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.resource.SharedResX;
import it.calleto.application.UlActivity;
import it.calleto.application.UlFragment;
import it.calleto.application.UlProgress;
import it.calleto.application.UlTimer;
import it.calleto.application.controls.UlPanel;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

public class Splashscreen extends UlFragment
{
    // ========================================
    // CONSTANTS
    // ========================================

    private static final int PHASE_START = 0;

    /**
     * No phase uses the value 1; the machine runs START, FADE, LOAD, WAIT.
     */
    private static final int PHASE_FADE = 2;

    private static final int PHASE_LOAD = 3;

    private static final int PHASE_WAIT = 4;

    // ========================================
    // ATTRIBUTES
    // ========================================

    private Globals mGlobals = null;

    private UlResourceX mSplashscreenResX = null;

    private UlResourceX mSharedResX = null;

    private UlTimer mTimer = null;

    private UlColor mBackgroundColor = null;

    private int mPhase = PHASE_START;

    private UlPanel mPanelSplash = null;

    // ========================================
    // CONSTRUCTORS
    // ========================================

    public Splashscreen(UlActivity activity, Globals globals)
    {
        super(activity);

        mGlobals = globals;

        mBackgroundColor = new UlColor(0, 0, 0, 1);

        mTimer = new UlTimer();

        // Kept in a field because onFrame passes this same shared set to Main.
        mSharedResX = new SharedResX();

        mSplashscreenResX = new SplashscreenResX();

        mPanelSplash = new UlPanel();

        addControl(mPanelSplash);

        addResourceX(mSharedResX);

        addResourceX(mSplashscreenResX);
    }

    // ========================================
    // METHODS
    // ========================================

    @Override
    public void onSurfaceChanged(UlActivity activity, int width, int height)
    {
    }

    @Override
    public void onPreLoad(UlActivity activity)
    {
        UlResourceX[] resources = getResourceXs();

        UlRect viewport = activity.getViewport();

        if (mPanelSplash != null)
        {
            UlMaterial material = UlResourceX.findShader("shader_blitex", resources).createMaterial();

            UlTexture texture = UlResourceX.findTexture("ui_logo", resources);

            material.setTextureValue("ColorMap", texture);

            // Sizes the panel so its width is always 2 * width / height and its aspect matches the
            // texture. For example, a 16:9 viewport with a texture aspect of 2 gives v = 0.889 and
            // a 3.56 by 1.78 panel.
            float v = (viewport.getWidth() / viewport.getHeight()) / texture.getAspectRatio();

            // The panel stays hidden until onFrame has written its first brightness value.
            mPanelSplash.setVisible(false);

            mPanelSplash.setSize(texture.getAspectRatio() * 2.0f * v, 2.0f * v);

            mPanelSplash.setMaterial(material);
        }
    }

    @Override
    public void onLoad(UlActivity activity, UlProgress progress)
    {
        activity.getRenderer().clear(mBackgroundColor);
    }

    @Override
    public void onUnload(UlActivity activity)
    {
    }

    @Override
    public void onFrame(UlActivity activity)
    {
        final float BRIGHTNESS_ATTACK = 500.0f;

        final float BRIGHTNESS_ALPHA_TIME = 2000.0f;

        final float BRIGHTNESS_DECAY = 500.0f;

        switch (mPhase)
        {
        case PHASE_START:

            // The timer restarts on the first frame, so the ramps count from when frames begin
            // rather than from construction.
            mTimer.reset();

            mPhase = PHASE_FADE;

            break;

        case PHASE_LOAD:

            // Moving to WAIT before creating Main means later frames never create a second Main.
            mPhase = PHASE_WAIT;

            activity.setFragment(new Main(activity, mSharedResX, mGlobals));

            break;

        default:
        }

        mTimer.update();

        long elapsed = mTimer.getElapsedTime();

        // Brightness rises linearly over the first 500; for example, elapsed 250 gives 0.5 on all
        // three channels.
        if (elapsed < BRIGHTNESS_ATTACK)
        {
            float b = ((float) elapsed / BRIGHTNESS_ATTACK);

            mPanelSplash.getMaterial().setVector3Value("Brightness", b, b, b);
        }
        else if (elapsed >= BRIGHTNESS_ATTACK && elapsed < (BRIGHTNESS_ATTACK + BRIGHTNESS_ALPHA_TIME))
        {
            mPanelSplash.getMaterial().setVector3Value("Brightness", 1.0f, 1.0f, 1.0f);
        }
        else if (elapsed >= (BRIGHTNESS_ATTACK + BRIGHTNESS_ALPHA_TIME)
                && elapsed < (BRIGHTNESS_ATTACK + BRIGHTNESS_ALPHA_TIME + BRIGHTNESS_DECAY))
        {
            // Alpha then falls over the next 500; for example, elapsed 2750 gives 1 - 250 / 500 =
            // 0.5.
            mPanelSplash.getMaterial().setFloatValue("Alpha",
                    1.0f - ((float) (elapsed - (BRIGHTNESS_ATTACK + BRIGHTNESS_ALPHA_TIME)) / BRIGHTNESS_DECAY));
        }
        else
        {
            mPanelSplash.getMaterial().setFloatValue("Alpha", 0.0f);

            // Only FADE advances to LOAD, so in WAIT this branch just keeps the logo transparent.
            if (mPhase == PHASE_FADE)
            {
                mPhase = PHASE_LOAD;
            }
        }

        // Set after the material values so the logo is never shown before its first brightness is
        // applied.
        mPanelSplash.setVisible(true);
    }

    @Override
    public void onRender(UlActivity activity)
    {
        activity.getRenderer().clear(mBackgroundColor);
    }
}
