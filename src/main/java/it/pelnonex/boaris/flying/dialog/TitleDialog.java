/*
 * Builds and animates a top bar dialog: a strip across the viewport top that holds a translated
 * title, a back button, and a coin panel with a shop button, an icon and an animated counter. The
 * constructor wires the control tree and registers this dialog as the click listener. build must
 * then run with an activity and resources to give the controls their materials, sizes and
 * positions. update slides the bar in with the dialog's animation progress, refresh re-translates
 * the title and moves the counter toward the coin count from the cloud mirror, and clicks on
 * tagged buttons become actions.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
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

public class TitleDialog extends Dialog {
    /**
     * Action codes stored as button tags in build and passed to fireAction by onClick.
     */
    public static final int ACTION_BACK = 1;
    public static final int ACTION_SHOP = 2;

    private Globals mGlobals = null;

    private UlPanel mPanelBar = null;
    private Label mLabelTitle = null;
    private Button mButtonBack = null;
    private UlPanel mPanelCoins = null;
    private Button mButtonShop = null;

    /**
     * Untranslated title key, kept so refresh can translate it again for the activity's current
     * locale.
     */
    private String mTitle = null;

    private UlPictureBox mPictureBoxCoins;
    private NumericLabel mLabelCoins;

    public TitleDialog(Globals globals) {
        this(globals, null);
    }

    public TitleDialog(Globals globals, ActionListener actionListener) {
        super(actionListener);

        setAnimationDuration(100);

        mGlobals = globals;

        mPanelBar = new UlPanel();

        mLabelTitle = new Label();

        mButtonBack = new Button();

        mPanelCoins = new UlPanel();
        mPictureBoxCoins = new UlPictureBox();
        mLabelCoins = new NumericLabel();
        mButtonShop = new Button();

        // Registering this dialog routes both buttons' clicks to onClick.
        mButtonBack.addEventsListener(this);
        mButtonShop.addEventsListener(this);

        mPanelCoins.addChild(mPictureBoxCoins);
        mPanelCoins.addChild(mLabelCoins);
        mPanelCoins.addChild(mButtonShop);

        // mPanelBar is the root returned by getRootControl, so update moves every child added here
        // along with it.
        mPanelBar.addChild(mPanelCoins);
        mPanelBar.addChild(mLabelTitle);
        mPanelBar.addChild(mButtonBack);
    }

    @Override
    public UlControl getRootControl() {
        return mPanelBar;
    }

    @Override
    public void build(UlActivity activity, UlResourceX[] resources) {
        super.build(activity, resources);

        UlRect viewport = activity.getViewport();

        UlMaterial material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        material.setTextureValue("ColorMap", UlResourceX.findTexture("ui_strip_title", resources));

        mPanelBar.setMaterial(material);
        mPanelBar.setAlignment(0, 0);
        mPanelBar.setSize(viewport.getWidth(), 0.36f);

        //
        // Title
        //
        mLabelTitle.build(2, Globals.COLOR_TITLE, resources);
        mLabelTitle.setAutoWidth(true);
        mLabelTitle.setHeight(0.26f);
        mLabelTitle.setAlignment(1, 0);
        // 0.12 + 0.28 puts the title 0.40 from the viewport's left edge, past the 0.32-wide back
        // button placed at left + 0.06.
        mLabelTitle.setPosition(viewport.getLeft() + 0.12f + 0.28f, 0f);

        //
        // Back button
        //
        mButtonBack.build(null, "ui_button_back", "ui_button_round", resources);
        mButtonBack.setTag(ACTION_BACK);
        mButtonBack.setAlignment(1, 0);
        mButtonBack.setSize(0.32f, 0.32f);
        mButtonBack.setImageSize(0.16f, 0.16f);
        mButtonBack.setPosition(viewport.getLeft() + 0.06f, 0f);

        //
        // Coins
        //

        // The panel material is created and applied to the panel
        UlMaterial materialCoinsGroup = UlResourceX.findShader("shader_blitex", resources)
                .createMaterial();
        materialCoinsGroup.setTextureValue("ColorMap",
                UlResourceX.findTexture("ui_panel_balloons", resources));

        mPanelCoins.setMaterial(materialCoinsGroup);
        mPanelCoins.setAlignment(-1, 0);
        mPanelCoins.setSize(1.44f, 0.36f);
        // Child offsets below start from -1.44, the panel width, so the shop button sits at -0.72,
        // the icon at -0.52 and the label at -0.34.
        mPanelCoins.setPosition(viewport.getRight() + 0.36f, 0f);

        mButtonShop.build(null, "ui_button_shop", null, resources);
        mButtonShop.setTag(ACTION_SHOP);
        mButtonShop.setAlignment(1, 0);
        mButtonShop.setSize(0.28f, 0.28f);
        mButtonShop.setImageSize(0.14f, 0.14f);
        mButtonShop.setPosition(-1.44f + 0.72f, 0f);

        //
        // Coins icon and label
        //
        UlMaterial materialCoins = UlResourceX.findShader("shader_blitex", resources)
                .createMaterial();
        materialCoins.setTextureValue("ColorMap",
                UlResourceX.findTexture("ui_icon_balloon", resources));

        mPictureBoxCoins.setSize(0.16f, 0.16f);
        mPictureBoxCoins.setAlignment(1, 0);
        mPictureBoxCoins.setPosition(-1.44f + 0.92f, 0f);
        mPictureBoxCoins.setMaterial(materialCoins);

        mLabelCoins.build(2, new UlColor(1f, 1f, 1f, 1f), resources);
        mLabelCoins.setAlignment(1, 0);
        mLabelCoins.setPosition(-1.44f + 1.1f, 0f);
        mLabelCoins.setHeight(0.2f);
        mLabelCoins.setAutoWidth(true);
        // Starting rates only; refresh replaces both on each call while the dialog is shown.
        mLabelCoins.setIncreaseRate(50000);
        mLabelCoins.setDecreaseRate(50000);
        mLabelCoins.enableTextThousandsSeparation(true);
    }

    @Override
    public void update(UlActivity activity, UlResourceX[] resources, long elapsedMillis) {
        super.update(activity, resources, elapsedMillis);

        // Scaling by 1.25 finishes the slide at 80% of the animation, so progress 0.4 gives
        // fraction 0.5 and progress 0.8 or more gives 1.
        float fraction = UlMath.clamp(getAnimationProgress() * 1.25f, 0f, 1f);
        float top = activity.getViewport().getTop();

        // The bar moves from 0.2 above the viewport top to 0.2 below it as fraction goes from 0 to
        // 1.
        mPanelBar.setPosition(0f, UlMath.lerp(top + 0.2f, top - 0.2f, fraction));
    }

    @Override
    public void refresh(UlActivity activity, UlResourceX[] resources) {
        super.refresh(activity, resources);

        mLabelTitle.setText(Strings.translate(activity.getLocale(), mTitle));

        // While hidden the counter jumps straight to the coin count, so it does not count up when
        // the dialog next appears.
        if (isHidden()) {
            mLabelCoins.setValue(mGlobals.getCloudMirror().getCoins());
        } else {
            // The rate comes from the gap between the target and the shown value: a drop is
            // doubled, so showing 1000 with 400 coins gives -600 and then 1200. A rise of up to
            // 50000 is raised to 50000, and a larger rise such as 120000 is kept as is.
            float factor = mGlobals.getCloudMirror().getCoins() - mLabelCoins.getValue();

            if (factor < 0)
                factor = -factor * 2f;
            else if (!(factor > 50000f))
                factor = 50000f;

            // The cast can truncate a small value to 0, as with a gap of -0.3 that becomes 0.6, so
            // max keeps the rate at least 1.
            int fac = UlMath.max((int) factor, 1);

            mLabelCoins.setIncreaseRate(fac);
            mLabelCoins.setDecreaseRate(fac);

            mLabelCoins.chaseValue(mGlobals.getCloudMirror().getCoins());
        }
    }

    @Override
    public void onClick(UlActivity activity, UlControl sender) {
        // Untagged senders are ignored, and any tag is read as an Integer action code.
        if (sender.getTag() != null) {
            fireAction(activity, ((Integer) sender.getTag()).intValue());
        }
    }

    /**
     * Stores the key for later refreshes and shows its translation at once.
     */
    public void setTitle(UlActivity activity, String text) {
        mTitle = text;

        mLabelTitle.setText(Strings.translate(activity.getLocale(), mTitle));
    }

    /**
     * Hides or shows the whole coin panel, including its shop button.
     */
    public void setPortfolioVisible(boolean visible) {
        mPanelCoins.setVisible(visible);
    }

    public void setShopButtonVisible(boolean visible) {
        mButtonShop.setVisible(visible);
    }

}
