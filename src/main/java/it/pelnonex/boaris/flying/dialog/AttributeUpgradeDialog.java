/*
 * Builds a popup that offers to upgrade one attribute. It draws a textured square frame over a
 * translucent black layer that covers the whole viewport. The constructor creates the control tree
 * once and subscribes this dialog to both buttons. Build sizes and places every control relative
 * to the viewport height, and refresh fills in the icon, title, friendly name and cost for the
 * attribute given to setAttribute. Refresh writes into the icon material that build creates, so
 * build must run before refresh; button clicks come back through onClick and go out as actions.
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

import java.util.Locale;

public class AttributeUpgradeDialog extends Dialog {
	/**
	 * Action codes stored as button tags and handed to fireAction when the matching button is
	 * clicked.
	 */
	public static final int ACTION_CLOSE = 1;
	public static final int ACTION_UPGRADE = 2;
	
	private Globals mGlobals = null;
	
	private UlPanel mPanelRoot = null;
	private UlPanel mPanelFrame = null;
	private ShadowLabel mLabelTitle = null;
	private Label mLabelFriendlyName = null;
	private UlPictureBox mPictureBoxIcon = null;
	private Button mButtonClose = null;
	private Button mButtonUpgrade = null;
	/**
	 * Attribute whose icon, friendly name and upgrade cost refresh displays; written by
	 * setAttribute and read under the same lock by getAttibute.
	 */
	private int mAttribute = 0;
	private int mCost = 0;
	
	public AttributeUpgradeDialog(Globals globals) {
		this(globals, null);
	}
	
	public AttributeUpgradeDialog(Globals globals, ActionListener listener) {
		super(listener);
		
		mGlobals = globals;
		
		mPanelRoot = new UlPanel();
		
		mPanelFrame = new UlPanel();
		mLabelTitle = new ShadowLabel();
		mLabelFriendlyName = new Label();
		mPictureBoxIcon = new UlPictureBox();
		mButtonClose = new Button();
		mButtonUpgrade = new Button();
		
		// Both buttons report their events to this dialog, which is how onClick receives their
		// clicks.
		mButtonClose.addEventsListener(this);
		mButtonUpgrade.addEventsListener(this);
		
		mPanelRoot.addChild(mPanelFrame);
		
		mPanelFrame.addChild(mPictureBoxIcon);
		mPanelFrame.addChild(mLabelTitle);
		mPanelFrame.addChild(mLabelFriendlyName);
		mPanelFrame.addChild(mButtonClose);
		mPanelFrame.addChild(mButtonUpgrade);
	}

	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		UlShader shaderFlat = null;
		UlShader shaderBlitex = null;
		UlTexture textureBack = null;
		UlMaterial material = null;
		UlRect rcViewport = null;
		float frameSide = 0;
		float frameTop = 0;
		float frameRight = 0;
		
		super.build(activity, resources);
		
		shaderFlat = UlResourceX.findShader("shader_flat", resources);
		shaderBlitex = UlResourceX.findShader("shader_blitex", resources);
		rcViewport = activity.getViewport();
		// All sizes scale with the viewport height: with a height of 2 the frame is 1.28 square
		// and frameRight, used for the upgrade button, is 1.024.
		frameSide = rcViewport.getHeight() * 0.64f;
		frameRight = frameSide * 0.8f;
		
		material = shaderFlat.createMaterial();
		// Black at 75% alpha on a panel the size of the viewport dims everything behind the popup.
		material.setColorValue("Color", 0, 0, 0, 0.75f);
		
		mPanelRoot.setSize(rcViewport.getWidth(), rcViewport.getHeight());
		mPanelRoot.setMaterial(material);
		
		textureBack = UlResourceX.findTexture("ui_panel_popup", resources);
		
		material = shaderBlitex.createMaterial();
		material.setTextureValue("ColorMap", textureBack);
		
		mPanelFrame.setSize(frameSide, frameSide);
		mPanelFrame.setMaterial(material);
		mPanelFrame.setPosition(0, -0.16f);
		
		mLabelTitle.build(Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, Globals.COLOR_WHITE, resources);
		mLabelTitle.setHeight(0.264f);
		mLabelTitle.setAlignment(0, 1);
		mLabelTitle.setPosition(0, frameSide * 0.536f);
		
		mLabelFriendlyName.build(2, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resources);
		mLabelFriendlyName.setHeight(0.16f);
		mLabelFriendlyName.setAlignment(0, 0);
		mLabelFriendlyName.setPosition(0, frameSide * 0.248f);
		
		// The icon gets its own blitex material here without a texture; refresh later assigns the
		// attribute's icon to its ColorMap through getMaterial, which needs this material to
		// exist.
		material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		
		mPictureBoxIcon.setSize(frameSide * 0.32f, frameSide * 0.32f);
		mPictureBoxIcon.setMaterial(material);
		
		mButtonClose.build(null, "ui_button_close", "ui_button_round", resources);
		mButtonClose.setTag(ACTION_CLOSE);
		mButtonClose.setAlignment(-1, -1);
		// About half the frame side on both axes places the close button at the frame's corner,
		// with its image half the button's size.
		mButtonClose.setPosition(frameSide * 0.516f, frameSide * 0.516f);
		mButtonClose.setSize(frameSide * 0.22f, frameSide * 0.22f);
		mButtonClose.setImageSize(frameSide * 0.11f, frameSide * 0.11f);
		
		mButtonUpgrade.build(null, "ui_icon_balloon", "ui_button_3", resources);
		mButtonUpgrade.setTag(ACTION_UPGRADE);
		mButtonUpgrade.setTextHeight(frameRight * 0.16f);
		mButtonUpgrade.setTextPosition(frameRight * 0.136f, 0);
		mButtonUpgrade.setTextAlignment(-1, 0);
		mButtonUpgrade.setImageSize(frameRight * 0.16f, frameRight * 0.16f);
		mButtonUpgrade.setImagePosition(frameRight * 0.128f, 0);
		mButtonUpgrade.setImageAlignment(1, 0);
		// With a viewport height of 2 the button is 1.024 by 0.512, placed 0.42 of the frame side
		// below the centre; the text sits left of the image.
		mButtonUpgrade.setSize(frameRight, frameRight * 0.5f);
		mButtonUpgrade.setAlignment(0, 0);
		mButtonUpgrade.setPosition(0, frameSide * -0.42f);
		mButtonUpgrade.enableTextThousandsSeparation(true);
	}
	
	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long time) {
		super.update(activity, resources, time);
	}
	
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources) {
		super.refresh(activity, resources);
		
		// Title, friendly name and cost are recomputed on every refresh from the current locale
		// and mAttribute, so a language or attribute change shows up only at the next refresh.
		Locale locale = activity.getLocale();
		
		UlTexture texture = UlResourceX.findTexture(Globals.getAttributeIconName(mAttribute), resources);
		mPictureBoxIcon.getMaterial().setTextureValue("ColorMap", texture);
		
		mLabelTitle.setText(Strings.translate(locale, "UPGRADE\nIT\nNOW!"));
		// The cost comes from the Globals instance passed to the constructor, while the icon and
		// name are looked up through static Globals methods.
		mButtonUpgrade.setText(mGlobals.getAttributeUpgradeCost(mAttribute));
		mLabelFriendlyName.setText(Globals.getAttributeFriendlyName(mAttribute, locale));
	}
	
	@Override
	public void onClick(UlActivity activity, UlControl sender) {
		// Only tagged controls trigger an action; the tag is the ACTION_ constant set in build.
		if(sender.getTag() != null)
			fireAction(activity, (Integer) sender.getTag());
	}
	
    /**
     * Synchronized so the value is visible to getAttibute on another thread; the display changes
     * only after the next refresh.
     */
    public synchronized void setAttribute(int attribute) {
    	mAttribute = attribute;
    }
    
    public synchronized int getAttibute() {
    	return mAttribute;
    }
}
