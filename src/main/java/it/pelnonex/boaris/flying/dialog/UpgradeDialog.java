/*
 * Shows a full-screen dialog with a preview panel and three tab buttons (super breeze, power-up,
 * hang-glider) that slide in from the left while the open animation runs. The constructor only
 * creates the controls and parents them. build must run before update, setAlpha or a click does
 * anything useful, because build assigns the preview material, the sizes and the tags. refresh
 * sets the translated labels, and update moves the buttons every frame from the animation
 * progress. A tab click reaches onClick, which fires the button's tag as an action id to the
 * listener given at construction.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.ShadowButton;
import it.pelnonex.boaris.flying.game.PowerUp;
import it.pelnonex.boaris.flying.game.Vehicle;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class UpgradeDialog extends Dialog implements Dialog.ActionListener
{
    // ========================================
    // CONSTANTS
    // ========================================

    public static final int TAB_POWERUPS = 1;

    public static final int TAB_VEHICLES = 2;

    public static final int TAB_FART = 3;

    /**
     * Action ids have the same values as the tab ids because onClick fires a button's tab tag
     * directly as the action id, so each ACTION_ value must stay equal to its TAB_ value.
     */
    public static final int ACTION_POWERUPS = 1;

    public static final int ACTION_VEHICLES = 2;

    public static final int ACTION_FART = 3;

    /**
     * Width and height of every tab button. It also scales their image and text offsets; for
     * example, the text sits at -0.475 * 0.48 = -0.228 on y.
     */
    private static final float MENU_BUTTON_SIZE = 0.48f;

    // ========================================
    // ATTRIBUTES
    // ========================================

    private Globals mGlobals = null;

    private UlPanel mPanelRoot = null;

    private UlPanel mPanelPreview = null;

    private ShadowButton mButtonTabPowerUp = null;

    private ShadowButton mButtonTabVehicle = null;

    private ShadowButton mButtonTabFart = null;
    
    /**
     * Starts on the super breeze tab and changes only through setSelectedTab. It is volatile so
     * that a write on one thread is seen by reads on another.
     */
    private volatile int mSelectedTab = TAB_FART;

    // ========================================
    // CONSTRUCTORS
    // ========================================

    public UpgradeDialog(Globals globals, ActionListener listener)
    {
        // The listener is null when the one-argument constructor is used.
        super(listener);

        setAnimationDuration(400);

        mGlobals = globals;

        mPanelRoot = new UlPanel();

        mPanelPreview = new UlPanel();

        mPanelRoot.addChild(mPanelPreview);

        mButtonTabPowerUp = new ShadowButton();

        mButtonTabVehicle = new ShadowButton();

        mButtonTabFart = new ShadowButton();

        // The dialog receives its own buttons' events, so the onClick below handles all three
        // tabs.
        mButtonTabPowerUp.addEventsListener(this);

        mButtonTabVehicle.addEventsListener(this);

        mButtonTabFart.addEventsListener(this);

        mPanelRoot.addChild(mButtonTabPowerUp);

        mPanelRoot.addChild(mButtonTabVehicle);

        mPanelRoot.addChild(mButtonTabFart);
    }

    public UpgradeDialog(Globals globals)
    {
        this(globals, null);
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
        super.build(activity, resources);

        UlRect viewport = activity.getViewport();

        mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());

        // The preview material draws the color buffer of the surface named "surface_full" through
        // the "shader_blitex" shader. Both are looked up by name in the resources passed in.
        UlMaterial material = UlResourceX.findShader("shader_blitex", resources).createMaterial();

        material.setTextureValue("ColorMap", UlResourceX.findSurface("surface_full", resources).getColorBuffer());

        mPanelPreview.setSize(viewport.getWidth(), viewport.getHeight());

        mPanelPreview.setMaterial(material);

        // Each tab button gets an image name, the "ui_button_balloon" background and then
        // identical text settings. Only the image size and image offset differ between the three.
        mButtonTabPowerUp.build(null, PowerUp.getMiniatureName(3), "ui_button_balloon", resources);
        // onClick later fires this tag as the action id and casts it to Integer.
        mButtonTabPowerUp.setTag(TAB_POWERUPS);
        mButtonTabPowerUp.setSize(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
        mButtonTabPowerUp.setAlignment(0, 1);
        mButtonTabPowerUp.setImageSize(0.6f * 0.992f, 0.6f * 0.992f);
        // The image is shifted left by 0.24 * 0.48 = 0.1152 and stays centred vertically.
        mButtonTabPowerUp.setImagePosition(-0.24f * MENU_BUTTON_SIZE, -0.0f);
        mButtonTabPowerUp.setTextPosition(0, -0.475f * MENU_BUTTON_SIZE);
        mButtonTabPowerUp.setTextAlignment(0, -1);
        mButtonTabPowerUp.setTextHeight(0.11263999f);
        mButtonTabPowerUp.setTextMultiLine(true);
        mButtonTabPowerUp.setNewLine(' ');
        mButtonTabPowerUp.setTextLineJustification(2);
        mButtonTabPowerUp.setTextLineSpacing(0.64f);

        mButtonTabVehicle.build(null, Vehicle.getMiniatureName(0), "ui_button_balloon", resources);
        mButtonTabVehicle.setTag(TAB_VEHICLES);
        mButtonTabVehicle.setSize(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
        mButtonTabVehicle.setAlignment(0, 1);
        mButtonTabVehicle.setImageSize(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
        mButtonTabVehicle.setImagePosition(0.0f, 0.02f * MENU_BUTTON_SIZE);
        mButtonTabVehicle.setTextPosition(0, -0.475f * MENU_BUTTON_SIZE);
        mButtonTabVehicle.setTextAlignment(0, -1);
        mButtonTabVehicle.setTextHeight(0.11263999f);
        mButtonTabVehicle.setTextMultiLine(true);
        mButtonTabVehicle.setNewLine(' ');
        mButtonTabVehicle.setTextLineJustification(2);
        mButtonTabVehicle.setTextLineSpacing(0.64f);

        mButtonTabFart.build(null, "ui_icon_equipment", "ui_button_balloon", resources);
        mButtonTabFart.setTag(TAB_FART);
        mButtonTabFart.setSize(MENU_BUTTON_SIZE, MENU_BUTTON_SIZE);
        mButtonTabFart.setAlignment(0, 1);
        // This icon uses a 2:1 image, 0.8064 by 0.4032, raised by 0.08 * 0.48 = 0.0384.
        mButtonTabFart.setImageSize(0.80639994f, 0.40319997f);
        mButtonTabFart.setImagePosition(0.0f, 0.08f * MENU_BUTTON_SIZE);
        mButtonTabFart.setTextPosition(0, -0.475f * MENU_BUTTON_SIZE);
        mButtonTabFart.setTextAlignment(0, -1);
        mButtonTabFart.setTextHeight(0.11263999f);
        mButtonTabFart.setTextMultiLine(true);
        mButtonTabFart.setNewLine(' ');
        mButtonTabFart.setTextLineJustification(2);
        mButtonTabFart.setTextLineSpacing(0.64f);
    }

    @Override
    public void update(UlActivity activity, UlResourceX[] resources, long elapsedTime)
    {
        super.update(activity, resources, elapsedTime);

        // Half the root panel size. The buttons slide across half the width and sit at -0.808 of
        // the half height, which is -0.404 of the full height.
        final float SLIDING_X = mPanelRoot.getWidth() * 0.5f;

        final float SLIDING_Y = mPanelRoot.getHeight() * 0.50f;

        // Scaling by 1.25 makes the slide finish at 80% of the animation. For example, progress
        // 0.4 gives T = 0.5, and progress 0.8 or more gives T = 1.
        final float SLIDING_T = UlMath.clamp(getAnimationProgress() * 1.25f, 0, 1);

        // The offset falls from SLIDING_X at T = 0 to 0 at T = 1, so the buttons start half a
        // panel width to the left of their resting place.
        float slidingXOffset = SLIDING_X - (SLIDING_T * SLIDING_X);

        // With a root width of 3.56, the resting positions are X0 = -1.78 + 0.36 = -1.42 for the
        // left button and X1 = -0.24 for the right one.
        float slidePositionX0 = -SLIDING_X - slidingXOffset + MENU_BUTTON_SIZE * 0.75f;
        float slidePositionX1 = -slidingXOffset - MENU_BUTTON_SIZE * 0.5f;

        mButtonTabFart.setPosition(slidePositionX0, -SLIDING_Y * 0.808f);
        // The power-up tab sits midway between the other two, at -0.83 in the same example. This
        // gives the order super breeze, power-up, hang-glider from left to right.
        mButtonTabPowerUp.setPosition((slidePositionX0 + slidePositionX1) * 0.5f, -SLIDING_Y * 0.808f);
        mButtonTabVehicle.setPosition(slidePositionX1, -SLIDING_Y * 0.808f);
    }

    @Override
    public void refresh(UlActivity activity, UlResourceX[] resources)
    {
        super.refresh(activity, resources);

        // Labels are translated for the activity's current locale, so calling refresh again after
        // a locale change relabels the tabs.
        Locale locale = activity.getLocale();

        mButtonTabFart.setText(Strings.translate(locale, "SUPER BREEZE"));

        mButtonTabPowerUp.setText(Strings.translate(locale, "POWER-UP"));

        mButtonTabVehicle.setText(Strings.translate(locale, "HANG-GLIDER"));
    }

    @Override
    public void onAction(UlActivity activity, Dialog dialog, int actionId, Object result)
    {
    }

    @Override
    public void onAction(UlActivity activity, Dialog dialog, int actionId)
    {
    }

    @Override
    public void onClick(UlActivity activity, UlControl control)
    {
        // Controls without a tag fire nothing. A tag that is not an Integer would make the cast
        // throw.
        if (control.getTag() != null)
        {
            fireAction(activity, (Integer) control.getTag());
        }
    }

    @Override
    public void onTouchDown(UlActivity activity, UlControl control, UlTouchEvent event)
    {
    }

    @Override
    public void onTouchUp(UlActivity activity, UlControl control, UlTouchEvent event)
    {
    }

    public void setAlpha(float alpha)
    {
        // The alpha is clamped to 0..1 before it reaches the preview material set in build; for
        // example, 1.5 is written as 1.
        mPanelPreview.getMaterial().setFloatValue("Alpha", UlMath.clamp(alpha, 0, 1));
    }
    
    public int getSelectedTab()
    {
        return mSelectedTab;
    }
    
    public void setSelectedTab(int tab)
    {
        // The value is stored as given, with no check against the TAB_ constants.
        mSelectedTab = tab;
    }
}
