/*
 * Shows a popup over a dimmed screen saying the player lacks balloons, with a picture of a balloon
 * pack, a close button and a shop button. build lays everything out relative to the viewport
 * height and caches one coin-icon texture per in-app product. refresh fills in the translated
 * texts. After each setMissingCoins call, update swaps the picture once, picking the first product
 * in index order whose coin count covers the shortfall. A click on either button passes that
 * button's integer tag to the listener through fireAction.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.ShadowLabel;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

import java.text.DecimalFormat;
import java.util.Locale;

public class NotEnoughDialog extends Dialog
{
	/**
	 * Action codes are stored as button tags in build and passed to the listener by onClick.
	 */
	public static final int ACTION_CLOSE = 1;
	public static final int ACTION_SHOP = 2;
	
	private UlPanel mPanelRoot = null;
	private UlPanel mPanelFrame = null;
	
	private ShadowLabel mLabelTitle = null;
	private Label mLabelMessage = null;
	private UlPictureBox mPictureBoxChest = null;
	private Button mButtonClose = null;
	private Button mButtonShop = null;
	
	/**
	 * Holds one texture per in-app product index 0 to 4. It is filled in build and read in update.
	 */
	private UlTexture[] mTextureBalloons = null;
	
	/**
	 * With the flag starting true, the first update picks a picture even if setMissingCoins was
	 * never called. It then uses 0 missing coins, which picks the first product whose coin count
	 * is at least 0.
	 */
	private int mMissingCoins = 0;
	private boolean mNeedRefresh = true;
	
	public NotEnoughDialog(
		ActionListener listener)
	{
		super(listener);
		
		mPanelRoot = new UlPanel();
		mPanelFrame = new UlPanel();
		mLabelTitle = new ShadowLabel();
		mLabelMessage = new Label();
		mPictureBoxChest = new UlPictureBox();
		mButtonClose = new Button();
		mButtonShop = new Button();
		
		// The dialog receives clicks from both buttons and turns them into actions in onClick.
		mButtonClose.addEventsListener(this);
		mButtonShop.addEventsListener(this);
		
		// The root panel carries the full-screen dim layer. The frame is its only child and holds
		// every other control.
		mPanelRoot.addChild(mPanelFrame);
		mPanelFrame.addChild(mPictureBoxChest);
		mPanelFrame.addChild(mLabelTitle);
		mPanelFrame.addChild(mLabelMessage);
		mPanelFrame.addChild(mButtonClose);
		mPanelFrame.addChild(mButtonShop);
		
		// The length 5 matches the loops in build and update, which both index products 0 to 4.
		mTextureBalloons = new UlTexture[5];
	}
	
	public NotEnoughDialog()
	{
		this(null);
	}

	@Override
	public UlControl getRootControl()
	{
		return mPanelRoot;
	}

	@Override
	public void build(
		UlActivity activity,
		UlResourceX[] resources)
	{
		super.build(activity, resources);

		UlRect viewport = activity.getViewport();
		
		// Sizes scale with viewport height. For example, a height of 2.0 gives a 1.28 panel and a
		// shop button 1.024 wide.
		float panelSize = viewport.getHeight() * 0.64f;
		float buttonWidth = panelSize * 0.8f;
		
		for (int i = 0; i < 5; ++i)
		{
			mTextureBalloons[i] = UlResourceX.findTexture(
				Globals.getInAppProduct(i).getCoinsIcon(), resources);
		}
		
		UlShader flatShader = UlResourceX.findShader("shader_flat", resources);
		UlMaterial matTransparent = flatShader.createMaterial();
		// Black at 75% alpha darkens whatever is drawn behind the dialog.
		matTransparent.setColorValue("Color", 0.0f, 0.0f, 0.0f, 0.75f);
		
		mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());
		mPanelRoot.setMaterial(matTransparent);
		
		UlShader blitexShader = UlResourceX.findShader("shader_blitex", resources);
		
		UlTexture textureFrame = UlResourceX.findTexture("ui_panel_popup", resources);
		UlMaterial matFrame = blitexShader.createMaterial();
		matFrame.setTextureValue("ColorMap", textureFrame);
		
		mPanelFrame.setSize(panelSize, panelSize);
		mPanelFrame.setMaterial(matFrame);
		mPanelFrame.setPosition(0.0f, -0.16f);
		
		//////////////
		// MESSAGGE //
		
		mLabelTitle.build(
			Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN,
			Globals.COLOR_WHITE, resources);
		mLabelTitle.setHeight(0.264f);
		mLabelTitle.setAlignment(0, 1);
		mLabelTitle.setPosition(0.0f, panelSize * 0.536f);
		
		mLabelMessage.build(2, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resources);
		mLabelMessage.setHeight(0.32f);
		mLabelMessage.setAlignment(0, 0);
		mLabelMessage.setPosition(0.0f, panelSize * 0.2f);
		mLabelMessage.setTextMultiLine(true);
		mLabelMessage.setTextLineJustification(2);
		
		//////////////
		
		UlShader shaderBlitex = UlResourceX.findShader("shader_blitex", resources);
		// This material gets no texture here. update later sets ColorMap on it through
		// getMaterial, so the picture box must keep this same material.
		UlMaterial matChest = shaderBlitex.createMaterial();
		
		mPictureBoxChest.setSize(panelSize * 0.64f, panelSize * 0.64f);
		mPictureBoxChest.setPosition(0.0f, -0.124f);
		mPictureBoxChest.setMaterial(matChest);

		//////////////
		
		mButtonClose.build(null, "ui_button_close", "ui_button_round", resources);
		mButtonClose.setTag(ACTION_CLOSE);
		mButtonClose.setAlignment(-1, -1);
		// At 0.516 of the panel size on both axes, the close button sits at the frame's corner
		// rather than inside it.
		mButtonClose.setPosition(panelSize * 0.516f, panelSize * 0.516f);
		mButtonClose.setSize(panelSize * 0.22f, panelSize * 0.22f);
		mButtonClose.setImageSize(panelSize * 0.11f, panelSize * 0.11f);
		
		mButtonShop.build(null, "ui_button_shop", "ui_button_3", resources);
		mButtonShop.setTag(ACTION_SHOP);
		// Text and icon size and offsets derive from buttonWidth, so the shop button's contents
		// scale with the viewport.
		mButtonShop.setTextHeight(buttonWidth * 0.12f);
		mButtonShop.setTextPosition(buttonWidth * 0.136f, 0.0f);
		mButtonShop.setTextAlignment(-1, 0);
		mButtonShop.setImageSize(buttonWidth * 0.16f, buttonWidth * 0.16f);
		mButtonShop.setImagePosition(buttonWidth * 0.128f, 0.0f);
		mButtonShop.setImageAlignment(1, 0);
		mButtonShop.setSize(buttonWidth, buttonWidth * 0.5f);
		mButtonShop.setAlignment(0, 0);
		mButtonShop.setPosition(0.0f, -panelSize * 0.42f);
		mButtonShop.enableTextThousandsSeparation(true);
	}
	
	@Override
	public void refresh(
		UlActivity activity,
		UlResourceX[] resources)
	{
		super.refresh(activity, resources);
		
		Locale locale = activity.getLocale();
		// getInstance uses the JVM default locale, while the texts below use the activity's
		// locale.
		DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance();
		
		mLabelTitle.setText(Strings.translate(locale, "NOT ENOUGH BALLOONS"));
		mLabelMessage.setText(Strings.translate(locale, "FLY WITH BOARIS\nOR VISIT THE SHOP\nTO GET MORE BALLOONS"));
		// This separator is applied because thousands separation was enabled on the button in
		// build.
		mButtonShop.setTextThousandsSeparator(df.getDecimalFormatSymbols().getGroupingSeparator());
		mButtonShop.setText(Strings.translate(locale, "SHOP"));
	}
	
	@Override
	public void onClick(
		UlActivity activity,
		UlControl control)
	{
		Object object = control.getTag();
		
		if (object != null)
		{
			// Tags are only ever set to the Integer action constants in build. A control with no
			// tag fires nothing.
			int action = ((Integer)object).intValue();
			fireAction(activity, action);
		}
	}
	
	@Override
	public void update(
		UlActivity activity,
		UlResourceX[] resources,
		long elapsedMillis)
	{
		super.update(activity, resources, elapsedMillis);
		
		if (mNeedRefresh)
		{
			// Pick the smallest balloon pack that covers the missing coins
			UlTexture textureBalloon = mTextureBalloons[4];
			
			for (int i = 0; i < 5; ++i)
			{
				if (mMissingCoins <= Globals.getInAppProduct(i).getCoins())
				{
					textureBalloon = mTextureBalloons[i];
					break;
				}
			}
			
			UlMaterial matChest = mPictureBoxChest.getMaterial();
			matChest.setTextureValue("ColorMap", textureBalloon);
			
			// Clearing the flag keeps later frames from redoing the search until setMissingCoins
			// is called again.
			mNeedRefresh = false;
		}
	}
	
	/**
	 * Both fields are written under the dialog's lock. The picture itself changes on the next
	 * update, not here.
	 */
	public synchronized void setMissingCoins(int coins)
	{
		mMissingCoins = coins;
		mNeedRefresh = true;
	}
}
