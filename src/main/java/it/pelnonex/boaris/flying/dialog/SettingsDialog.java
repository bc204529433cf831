/*
 * Presents six stacked buttons for music, sound effects, vibration, the games-service account,
 * language and credits, each tagged with an action code that onClick passes to the listener. The
 * constructor creates the buttons, registers this dialog for their events and nests them under a
 * root panel. build sizes the root to the viewport and stacks the buttons using the shared button
 * texture. refresh rebuilds every icon material and text from the locale, the account's sign-in
 * state and the local settings, so it has to run again after any of these change for the buttons
 * to show the new state.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Button;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class SettingsDialog extends Dialog
{
    /**
     * Codes are put into button tags during build and handed unchanged to the listener by onClick.
     */
    public static final int ACTION_MUSIC = 5;
    public static final int ACTION_SFX = 4;
    public static final int ACTION_PLAY_SERVICES = 3;
    public static final int ACTION_LANGUAGE = 2;
    public static final int ACTION_VIBRATION = 6;
    public static final int ACTION_CREDITS = 7;

    /**
     * Height of every button and also the vertical step between them: build spaces the y positions
     * 0.24 apart (0.4, 0.16, -0.08, -0.32, -0.56, -0.8), so the buttons sit edge to edge.
     */
    private static final float MENU_BUTTON_SIZE = 0.24f;

    private Globals mGlobals = null;
    private UlPanel mPanelRoot = null;
    private UlPanel mPanelFrame = null;
    private Button mButtonMusic = null;
    private Button mButtonSfx = null;
    private Button mButtonVibration = null;
    private Button mButtonPlayServices = null;
    private Button mButtonLanguage = null;
    private Button mButtonCredits = null;

    public SettingsDialog(Globals globals)
    {
        this(globals, null);
    }

    public SettingsDialog(Globals globals, ActionListener listener)
    {
        super(listener);
        setAnimationDuration(400L);

        mGlobals = globals;
        mPanelRoot = new UlPanel();
        mPanelFrame = new UlPanel();
        mButtonMusic = new Button();
        mButtonSfx = new Button();
        mButtonVibration = new Button();
        mButtonPlayServices = new Button();
        mButtonLanguage = new Button();
        mButtonCredits = new Button();

        // All six buttons report clicks here, and their tags tell onClick which action to fire.
        mButtonMusic.addEventsListener(this);
        mButtonSfx.addEventsListener(this);
        mButtonVibration.addEventsListener(this);
        mButtonPlayServices.addEventsListener(this);
        mButtonLanguage.addEventsListener(this);
        mButtonCredits.addEventsListener(this);

        mPanelRoot.addChild(mPanelFrame);
        mPanelRoot.addChild(mButtonMusic);
        mPanelRoot.addChild(mButtonSfx);
        mPanelRoot.addChild(mButtonVibration);
        mPanelRoot.addChild(mButtonPlayServices);
        mPanelRoot.addChild(mButtonLanguage);
        mPanelRoot.addChild(mButtonCredits);
    }

    @Override
    public UlControl getRootControl()
    {
        return mPanelRoot;
    }

    @Override
    public void build(UlActivity activity, UlResourceX[] resources)
    {
        final UlRect screenRect = activity.getViewport();
        final UlTexture textureButton = UlResourceX.findTexture("ui_button_1", resources);
        final float buttonHeight = MENU_BUTTON_SIZE;
        // Width follows the texture's aspect ratio so the button art keeps its shape. With an
        // aspect ratio of 4, the width is 0.96, the text sits at x -0.4032 and the icon at x
        // 0.4416.
        final float buttonWidth = buttonHeight * textureButton.getAspectRatio();
        final float scaledButtonX = -(buttonWidth * 0.42f);
        final float scaledIconX = buttonWidth * 0.46f;

        // The root spans the whole viewport, and the buttons are children of it.
        mPanelRoot.setSize(screenRect.getWidth(), screenRect.getHeight());

        mButtonMusic.build(null, null, "ui_button_1", resources);
        mButtonMusic.setTag(ACTION_MUSIC);
        mButtonMusic.setTextHeight(buttonHeight * 0.56f);
        // Text is lowered by 4% of its own 0.1344 height, about 0.0054.
        mButtonMusic.setTextPosition(scaledButtonX, -buttonHeight * 0.56f * 0.04f);
        mButtonMusic.setTextAlignment(1, 0);
        // The icon is a square as tall as the text, 0.1344.
        mButtonMusic.setImageSize(buttonHeight * 0.56f, buttonHeight * 0.56f);
        mButtonMusic.setImagePosition(scaledIconX, 0.0f);
        mButtonMusic.setImageAlignment(-1, 0);
        mButtonMusic.setSize(buttonWidth, buttonHeight);
        mButtonMusic.setAlignment(0, 0);
        mButtonMusic.setPosition(0.0f, 0.39999998f);

        mButtonSfx.build(null, null, "ui_button_1", resources);
        mButtonSfx.setTag(ACTION_SFX);
        mButtonSfx.setTextHeight(buttonHeight * 0.56f);
        mButtonSfx.setTextPosition(scaledButtonX, -buttonHeight * 0.56f * 0.04f);
        mButtonSfx.setTextAlignment(1, 0);
        mButtonSfx.setImageSize(buttonHeight * 0.56f, buttonHeight * 0.56f);
        mButtonSfx.setImagePosition(scaledIconX, 0.0f);
        mButtonSfx.setImageAlignment(-1, 0);
        mButtonSfx.setSize(buttonWidth, buttonHeight);
        mButtonSfx.setAlignment(0, 0);
        mButtonSfx.setPosition(0.0f, 0.15999998f);

        mButtonVibration.build(null, null, "ui_button_1", resources);
        mButtonVibration.setTag(ACTION_VIBRATION);
        mButtonVibration.setTextHeight(buttonHeight * 0.56f);
        mButtonVibration.setTextPosition(scaledButtonX, -buttonHeight * 0.56f * 0.04f);
        mButtonVibration.setTextAlignment(1, 0);
        mButtonVibration.setImageSize(buttonHeight * 0.56f, buttonHeight * 0.56f);
        mButtonVibration.setImagePosition(scaledIconX, 0.0f);
        mButtonVibration.setImageAlignment(-1, 0);
        mButtonVibration.setSize(buttonWidth, buttonHeight);
        mButtonVibration.setAlignment(0, 0);
        mButtonVibration.setPosition(0.0f, -0.08000001f);

        mButtonPlayServices.build(null, null, "ui_button_1", resources);
        mButtonPlayServices.setTag(ACTION_PLAY_SERVICES);
        mButtonPlayServices.setTextHeight(buttonHeight * 0.56f);
        mButtonPlayServices.setTextPosition(scaledButtonX, -buttonHeight * 0.56f * 0.04f);
        mButtonPlayServices.setTextAlignment(1, 0);
        mButtonPlayServices.setImageSize(buttonHeight * 0.56f, buttonHeight * 0.56f);
        mButtonPlayServices.setImagePosition(scaledIconX, 0.0f);
        mButtonPlayServices.setImageAlignment(-1, 0);
        mButtonPlayServices.setSize(buttonWidth, buttonHeight);
        mButtonPlayServices.setAlignment(0, 0);
        mButtonPlayServices.setPosition(0.0f, -0.32f);

        mButtonLanguage.build(null, null, "ui_button_1", resources);
        mButtonLanguage.setTag(ACTION_LANGUAGE);
        mButtonLanguage.setTextHeight(buttonHeight * 0.56f);
        mButtonLanguage.setTextPosition(scaledButtonX, -buttonHeight * 0.56f * 0.04f);
        mButtonLanguage.setTextAlignment(1, 0);
        mButtonLanguage.setImageSize(buttonHeight * 0.56f, buttonHeight * 0.56f);
        mButtonLanguage.setImagePosition(scaledIconX, 0.0f);
        mButtonLanguage.setImageAlignment(-1, 0);
        mButtonLanguage.setSize(buttonWidth, buttonHeight);
        mButtonLanguage.setAlignment(0, 0);
        mButtonLanguage.setPosition(0.0f, -0.56f);

        // Credits has no icon, so its text uses zero offset and alignment 0 instead of the text
        // and icon offsets used by the other five buttons.
        mButtonCredits.build(null, null, "ui_button_1", resources);
        mButtonCredits.setTag(ACTION_CREDITS);
        mButtonCredits.setTextHeight(buttonHeight * 0.56f);
        mButtonCredits.setTextPosition(0.0f, 0.0f);
        mButtonCredits.setTextAlignment(0, 0);
        mButtonCredits.setSize(buttonWidth, buttonHeight);
        mButtonCredits.setAlignment(0, 0);
        mButtonCredits.setPosition(0.0f, -0.8f);
    }

    @Override
    public void update(UlActivity activity, UlResourceX[] resources, long timeSinceLastUpdate)
    {
        super.update(activity, resources, timeSinceLastUpdate);
    }

    @Override
    public void refresh(UlActivity activity, UlResourceX[] resources)
    {
        // Texts and icons are rebuilt on each call, with a new material for every icon, so nothing
        // set here carries over from an earlier refresh.
        final Locale locale = activity.getLocale();

        final UlMaterial blitexMaterialIconLanguage = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        // The language icon texture is chosen from the locale through
        // Globals.getIconNameForLocale.
        blitexMaterialIconLanguage.setTextureValue("ColorMap", UlResourceX.findTexture(Globals.getIconNameForLocale(locale), resources));

        // The language name is shown in its own language, so an Italian locale shows the Italian
        // word for Italian, then upper-cased.
        mButtonLanguage.setText(locale.getDisplayLanguage(locale).toUpperCase());
        mButtonLanguage.setImageMaterial(blitexMaterialIconLanguage);

        final UlMaterial blitexMaterialIconPlayGames = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        // Sign-in state is checked for the icon and again for the text below, and both pick their
        // on or off variant from it.
        blitexMaterialIconPlayGames.setTextureValue("ColorMap", UlResourceX.findTexture(activity.getAccount().isSignedIn() ? "ui_icon_playgames_on" : "ui_icon_playgames_off", resources));

        mButtonPlayServices.setText(Strings.translate(locale, activity.getAccount().isSignedIn() ? "CONNECTED" : "DISCONNECTED"));
        mButtonPlayServices.setImageMaterial(blitexMaterialIconPlayGames);

        final UlMaterial blitexMaterialIconMusic = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        // Each toggle icon uses its _on or _off texture according to the current local setting,
        // while the text stays the same translated label.
        blitexMaterialIconMusic.setTextureValue("ColorMap", UlResourceX.findTexture(mGlobals.getLocalSettings().isMusicEnabled() ? "ui_icon_music_on" : "ui_icon_music_off", resources));

        mButtonMusic.setText(Strings.translate(locale, "MUSIC"));
        mButtonMusic.setImageMaterial(blitexMaterialIconMusic);

        final UlMaterial blitexMaterialIconSfx = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        blitexMaterialIconSfx.setTextureValue("ColorMap", UlResourceX.findTexture(mGlobals.getLocalSettings().isSfxEnabled() ? "ui_icon_sfx_on" : "ui_icon_sfx_off", resources));

        mButtonSfx.setText(Strings.translate(locale, "SFX"));
        mButtonSfx.setImageMaterial(blitexMaterialIconSfx);

        final UlMaterial blitexMaterialIconVibration = UlResourceX.findShader("shader_blitex", resources).createMaterial();
        blitexMaterialIconVibration.setTextureValue("ColorMap", UlResourceX.findTexture(mGlobals.getLocalSettings().isVibrationEnabled() ? "ui_icon_vibration_on" : "ui_icon_vibration_off", resources));

        mButtonVibration.setText(Strings.translate(locale, "VIBRATION"));
        mButtonVibration.setImageMaterial(blitexMaterialIconVibration);

        mButtonCredits.setText(Strings.translate(locale, "CREDITS"));
    }

    @Override
    public void onClick(UlActivity activity, UlControl control)
    {
        // Tags are the ACTION_ constants set in build, and the cast unboxes the tag to the int
        // code passed to the listener.
        if (control.getTag() != null)
            fireAction(activity, (int) control.getTag());
    }
}
