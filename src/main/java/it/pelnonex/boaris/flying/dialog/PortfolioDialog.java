/*
 * Shows the player's coin balance in a panel near the top of the screen that slides in from the
 * right, with a balloon icon, a numeric label and a shop button. The constructor creates the
 * controls and nests them under one panel. build gives them materials and layout. update moves the
 * panel every frame from the animation progress, and refresh copies the current coin count from
 * the cloud mirror into the label. A click on the shop button reaches the listener as ACTION_SHOP.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.NumericLabel;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class PortfolioDialog extends Dialog
{
    /**
     * Action code stored as the shop button's tag in build and forwarded unchanged by onClick.
     */
    public static final int ACTION_SHOP = 1;

    private Globals mGlobals = null;

    private UlPanel mPanelCoins = null;
    private UlPictureBox mPictureBoxCoins = null;
    private NumericLabel mLabelCoins = null;
    private Button mButtonShop = null;

    public PortfolioDialog(Globals globals)
    {
        // Builds the dialog with no action listener.
        this(globals, null);
    }

    public PortfolioDialog(Globals globals, ActionListener listener)
    {
        super(listener);
        setAnimationDuration(400L);

        mGlobals = globals;
        mPanelCoins = new UlPanel();
        mPictureBoxCoins = new UlPictureBox();
        mLabelCoins = new NumericLabel();
        mButtonShop = new Button();

        // Only the shop button is registered for events, so it is the only child whose clicks
        // reach onClick.
        mButtonShop.addEventsListener(this);

        mPanelCoins.addChild(mPictureBoxCoins);
        mPanelCoins.addChild(mLabelCoins);
        mPanelCoins.addChild(mButtonShop);
    }

    @Override
    public UlControl getRootControl()
    {
        return mPanelCoins;
    }

    @Override
    public void build(UlActivity activity, UlResourceX[] resources)
    {
        super.build(activity, resources);

        final UlRect screenRect = activity.getViewport();
        final UlMaterial blitexMaterialPanelBalloons = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        blitexMaterialPanelBalloons.setTextureValue("ColorMap", UlResourceX.findTexture("ui_panel_balloons", resources));

        mPanelCoins.setAlignment(-1, 0);
        mPanelCoins.setSize(1.44f, 0.36f);
        // The starting x adds 0.36, the panel's own height, past the right edge, the same term
        // update adds through getHeight, so the first frame agrees with update once the slide
        // offset reaches zero.
        mPanelCoins.setPosition(screenRect.getRight() + 0.36f, screenRect.getTop() - 0.2f);
        mPanelCoins.setMaterial(blitexMaterialPanelBalloons);

        mButtonShop.build(null, "ui_button_shop", null, resources);
        mButtonShop.setTag(ACTION_SHOP);
        mButtonShop.setAlignment(1, 0);
        mButtonShop.setSize(0.28f, 0.28f);
        mButtonShop.setImageSize(0.14f, 0.14f);
        // Children sit at x -0.72, -0.52 and -0.34 inside the 1.44-wide panel, placing the button,
        // icon and label in that order along x.
        mButtonShop.setPosition(-0.72f, 0.0f);

        final UlMaterial blitexMaterialIconCoins = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        blitexMaterialIconCoins.setTextureValue("ColorMap", UlResourceX.findTexture("ui_icon_balloon", resources));

        mPictureBoxCoins.setSize(0.16f, 0.16f);
        mPictureBoxCoins.setAlignment(1, 0);
        mPictureBoxCoins.setPosition(-0.52000004f, 0.0f);
        mPictureBoxCoins.setMaterial(blitexMaterialIconCoins);

        mLabelCoins.build(2, new UlColor(1.0f, 1.0f, 1.0f, 1.0f), resources);
        mLabelCoins.setAlignment(1, 0);
        mLabelCoins.setPosition(-0.34000003f, 0.0f);
        mLabelCoins.setHeight(0.20f);
        mLabelCoins.setAutoWidth(true);
        mLabelCoins.setIncreaseRate(50000);
        mLabelCoins.setDecreaseRate(50000);
        mLabelCoins.enableTextThousandsSeparation(true);
    }

    @Override
    public void update(UlActivity activity, UlResourceX[] resources, long timeSinceLastUpdate)
    {
        super.update(activity, resources, timeSinceLastUpdate);

        final UlRect screenRect = activity.getViewport();
        final float panelHeight = mPanelCoins.getHeight();

        // Slides in from half a screen width to the right of its resting place
        final float offset = screenRect.getWidth() * 0.5f;
        // Scaling by 1.25 ends the slide at 80% of the animation. With a screen width of 2 the
        // offset is 1, progress 0.4 gives fraction 0.5 and animationX 0.5, and any progress from
        // 0.8 on gives animationX 0.
        final float fraction = UlMath.clamp(getAnimationProgress() * 1.25f, 0.0f, 1.0f);
        final float animationX = offset - fraction * offset;

        mPanelCoins.setPosition(screenRect.getRight() + panelHeight + animationX, screenRect.getTop() - 0.2f);
    }

    @Override
    public void refresh(UlActivity activity, UlResourceX[] resources)
    {
        super.refresh(activity, resources);

        // While hidden, the balance is assigned with setValue. While visible, chaseValue is used
        // instead, so a change seen on screen goes through the label's chase path.
        if (isHidden())
            mLabelCoins.setValue(mGlobals.getCloudMirror().getCoins());
        else
            mLabelCoins.chaseValue(mGlobals.getCloudMirror().getCoins());
    }

    @Override
    public void onClick(UlActivity activity, UlControl control)
    {
        // Untagged controls fire nothing. The tag is unboxed to the int action code, which here
        // can only be ACTION_SHOP.
        if (control.getTag() != null)
            fireAction(activity, (int) control.getTag());
    }
}
