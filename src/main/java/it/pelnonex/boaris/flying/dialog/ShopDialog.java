/*
 * Shows the store: a titled panel holding a 3 by 2 grid of store buttons, one for a rewarded video
 * and five for in-app products taken from Globals. The constructor creates the buttons and nests
 * them under the panel. build sizes everything from the viewport height. update resets the video
 * button every frame from the time since the last video ad, read from the cloud mirror's lifetime
 * statistics, and refresh sets the translated title and refreshes each button. A click on a
 * product button fires ACTION_BUY with that product, and a click on the video button fires
 * ACTION_VIDEO.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Cloud;
import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.ShopPanel;
import it.pelnonex.boaris.flying.controls.StoreButton;
import it.pelnonex.boaris.flying.game.InAppProduct;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class ShopDialog extends Dialog
{
    /**
     * Action codes passed to the listener by onClick. ACTION_BUY also carries the clicked product.
     */
    public static final int ACTION_BUY = 1;
    public static final int ACTION_VIDEO = 2;

    // Minimum time between two rewarded videos, in milliseconds
    private static final long VIDEO_AD_INTERVAL = 7200000L;

    private Globals mGlobals = null;
    private UlPanel mPanelRoot = null;
    private UlPanel mPanelStandard = null;
    private Label mLabelStandard = null;
    private UlPictureBox mPictureBoxDecorLeft = null;
    private UlPictureBox mPictureBoxDecorRight = null;

    private UlPanel[] mPanelsBalloons = null;
    private UlPictureBox[] mPictureBoxChests = null;
    private UlPictureBox[] mPictureBoxBalloons = null;
    private Label[] mLabelsBalloons = null;
    private Button[] mButtonBalloons = null;
    private StoreButton[] mStoreButtons = null;
    private UlPanel mPanelPack = null;
    private ShopPanel[] mShopPanels = null;

    public ShopDialog(Globals globals)
    {
        this(globals, null);
    }

    public ShopDialog(Globals globals, ActionListener listener)
    {
        super(listener);
        setAnimationDuration(400L);

        mGlobals = globals;
        mPanelRoot = new UlPanel();
        mPanelStandard = new UlPanel();
        mLabelStandard = new Label();

        mPictureBoxDecorLeft = new UlPictureBox();
        mPictureBoxDecorRight = new UlPictureBox();

        mPanelsBalloons = new UlPanel[4];
        mPictureBoxChests = new UlPictureBox[4];
        mPictureBoxBalloons = new UlPictureBox[4];
        mLabelsBalloons = new Label[4];
        mButtonBalloons = new Button[4];

        // Slot 0 is the rewarded video, the others are the in-app products
        mStoreButtons = new StoreButton[6];
        mStoreButtons[0] = new StoreButton(null);
        mStoreButtons[0].addEventsListener(this);
        mPanelStandard.addChild(mStoreButtons[0]);

        // Products 0 to 4 go into slots 1 to 5, one slot above their product index.
        for (int i = 0; i < 5; ++i)
        {
            mStoreButtons[i + 1] = new StoreButton(Globals.getInAppProduct(i));
            mStoreButtons[i + 1].addEventsListener(this);

            mPanelStandard.addChild(mStoreButtons[i + 1]);
        }

        mPanelStandard.addChild(mPictureBoxDecorLeft);
        mPanelStandard.addChild(mPictureBoxDecorRight);
        mPanelStandard.addChild(mLabelStandard);

        mPanelRoot.addChild(mPanelStandard);
    }

    @Override
    public UlControl getRootControl()
    {
        return mPanelRoot;
    }

    @Override
    public void build(UlActivity activity, UlResourceX[] resources)
    {
        super.build(activity, resources);

        final UlRect screenRect = activity.getViewport();

        mPanelRoot.setSize(screenRect.getWidth(), screenRect.getHeight());

        final UlShader blitShader = UlResourceX.findShader("shader_blitex", resources);

        final UlTexture industryPanelTexture = UlResourceX.findTexture("ui_store_panel", resources);
        // Panel height is 83.2% of the screen height, and everything inside scales from it. With a
        // screen height of 2, the panel is 1.664 high, the decor squares are 0.1664 and the title
        // is about 0.213 high.
        final float industryPanelHeight = 0.832f * screenRect.getHeight();
        final float industryPanelWidth = industryPanelHeight * industryPanelTexture.getAspectRatio();
        final UlMaterial industryPanelMaterial = blitShader.createMaterial();
        industryPanelMaterial.setTextureValue("ColorMap", industryPanelTexture);

        mPanelStandard.setMaterial(industryPanelMaterial);
        mPanelStandard.setSize(industryPanelWidth, industryPanelHeight);
        mPanelStandard.setPosition(0.0f, -0.136f);

        final UlTexture industryPanelDecorTexture = UlResourceX.findTexture("ui_store_decor", resources);
        final UlMaterial industryPanelDecorMaterial = blitShader.createMaterial();
        industryPanelDecorMaterial.setTextureValue("ColorMap", industryPanelDecorTexture);

        mPictureBoxDecorLeft.setMaterial(industryPanelDecorMaterial);
        mPictureBoxDecorLeft.setSize(0.10f * industryPanelHeight, 0.10f * industryPanelHeight);
        mPictureBoxDecorLeft.setPosition(-industryPanelWidth * 0.40f, industryPanelHeight * 0.396f);
        mPictureBoxDecorLeft.setAngle(0.0f);

        mPictureBoxDecorRight.setMaterial(industryPanelDecorMaterial);
        mPictureBoxDecorRight.setSize(0.10f * industryPanelHeight, 0.10f * industryPanelHeight);
        mPictureBoxDecorRight.setPosition(industryPanelWidth * 0.40f, industryPanelHeight * 0.396f);
        // The right decor uses the left one's material turned by half a turn (PI radians),
        // mirroring it at +40% of the panel width.
        mPictureBoxDecorRight.setAngle((float) (Math.PI / 1.0f));

        mLabelStandard.build(2, Globals.COLOR_TITLE, resources);
        mLabelStandard.setHeight(industryPanelHeight * 0.128f);
        mLabelStandard.setPosition(0.0f, industryPanelHeight * 0.388f);
        mLabelStandard.setAlignment(0, 0);

        // Store buttons laid out on a 3x2 grid
        final float buttonSpacingX = 0.44f * industryPanelHeight;
        final float buttonSpacingY = 0.38f * industryPanelHeight;

        for (int i = 0; i < 6; ++i)
        {
            // Integer division happens before the float conversion, giving row 0 for slots 0 to 2
            // and row 1 for slots 3 to 5. i % 3 puts the columns at -spacing, 0 and +spacing.
            final float row = i / 3;
            final float positionX = -buttonSpacingX + i % 3 * buttonSpacingX;

            mStoreButtons[i].setAlignment(0, 0);
            // With a panel height of 1.664, spacingX is about 0.732 and spacingY about 0.632, so
            // row 0 sits at y 0.216 and row 1 at y -0.416.
            mStoreButtons[i].setPosition(positionX, 0.5f * buttonSpacingY - 0.1f - row * buttonSpacingY);
            mStoreButtons[i].build(activity, resources);
            // Size is applied after StoreButton.build, so it is the last size set here. At 0.416
            // of the panel height it is narrower than the 0.44 column spacing, leaving a gap
            // between columns.
            mStoreButtons[i].setSize(0.416f * industryPanelHeight, 0.416f * industryPanelHeight);
        }
    }

    @Override
    public void update(UlActivity activity, UlResourceX[] resources, long timeSinceLastUpdate)
    {
        super.update(activity, resources, timeSinceLastUpdate);

        final Cloud cloudMirror = mGlobals.getCloudMirror();
        // Milliseconds since the last rewarded video, measured against wall-clock time.
        final long timeSinceLastVideo = System.currentTimeMillis() - cloudMirror.getLifetimeStatistics().getLastVideoAdTime();

        // Within the interval the button shows the remaining wait: 30 minutes after a video,
        // 7,200,000 - 1,800,000 = 5,400,000 ms remain. The clamp keeps the value between 0 and the
        // interval, for example when the stored time is ahead of the clock and the difference is
        // negative.
        if (timeSinceLastVideo <= VIDEO_AD_INTERVAL)
            mStoreButtons[0].setTime(UlMath.clamp(VIDEO_AD_INTERVAL - timeSinceLastVideo, 0L, VIDEO_AD_INTERVAL));
        else
            mStoreButtons[0].setText("FREE");

        mStoreButtons[0].setTextEnabled(timeSinceLastVideo <= VIDEO_AD_INTERVAL);
        mStoreButtons[0].setIconVisible(timeSinceLastVideo > VIDEO_AD_INTERVAL);
        // The button is clickable only after the interval has passed and an ad is reported ready.
        // Until then its text is on and its icon off, and after that the reverse.
        mStoreButtons[0].setEnabled(timeSinceLastVideo > VIDEO_AD_INTERVAL && activity.getAdServices().isRewardedVideoAdReady());
        mStoreButtons[0].setLabel(250);
    }

    @Override
    public void refresh(UlActivity activity, UlResourceX[] resources)
    {
        final Locale locale = activity.getLocale();
        mLabelStandard.setText(Strings.translate(locale, "BALLOON WORKSHOP"));

        // The refresh is passed on to all six store buttons.
        for (int i = 0; i < 6; ++i)
            mStoreButtons[i].refresh(activity, resources);
    }

    @Override
    public void onClick(UlActivity activity, UlControl control)
    {
        for (int i = 0; i < 6; ++i)
        {
            // Buttons are matched by identity, so a click on any other control fires nothing. Slot
            // 0 has no product and therefore fires ACTION_VIDEO.
            if (control == mStoreButtons[i])
            {
                final InAppProduct inAppProduct = mStoreButtons[i].getProduct();

                if (inAppProduct != null)
                    fireAction(activity, ACTION_BUY, inAppProduct);
                else
                    fireAction(activity, ACTION_VIDEO);

                // Stops at the first match, since each button appears only once in the array.
                break;
            }
        }
    }
}
