/*
 * Purchase prompt for one piece of equipment. A dimmed full-screen panel holds a framed popup with
 * a title, the item's name and miniature, a character picture, and close and purchase buttons,
 * with the cost shown on the purchase button. Callers set the equipment type and id, then call
 * refresh, which looks the item up with Globals.getEquipment. build must run before refresh,
 * because refresh writes into the miniature material that build creates. No animation duration is
 * set, so timed show and hide complete on the first update.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.ShadowLabel;
import it.pelnonex.boaris.flying.game.Equipment;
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

public class EquipmentPurchaseDialog extends Dialog
{
	/**
	 * These values are stored as the button tags; onClick passes them to fireAction.
	 */
	public static final int ACTION_CLOSE = 1;
	public static final int ACTION_PURCHASE = 2;
	
	private Globals mGlobals;
	private UlPanel mPanelRoot;
	private UlPanel mPanelFrame;
	private ShadowLabel mLabelTitle;
	private Label mLabelEquipmentName;
	private UlPictureBox mPictureBoxBoaris;
	private UlPictureBox mPictureBoxMiniature;
	private Button mButtonClose;
	private Button mButtonPurchase;
	
	/**
	 * Read by refresh to choose the displayed item; the accessors below are synchronized.
	 */
	private int mEquipmentId;
	private int mEquipmentType;
	
	
	public EquipmentPurchaseDialog(Globals globals, ActionListener actionListener)
	{
		super(actionListener);
		mGlobals = globals;
		
		mPanelRoot = new UlPanel();
		mPanelFrame = new UlPanel();
		mLabelTitle = new ShadowLabel();
		mLabelEquipmentName = new Label();
		mPictureBoxBoaris = new UlPictureBox();
		mPictureBoxMiniature = new UlPictureBox();
		mButtonClose = new Button();
		mButtonPurchase = new Button();
		
		// The dialog registers itself on both buttons, so their clicks arrive in onClick.
		mButtonClose.addEventsListener(this);
		mButtonPurchase.addEventsListener(this);
		
		// The frame is the parent of every other control, so their positions are relative to the
		// frame.
		mPanelRoot.addChild(mPanelFrame);
		mPanelFrame.addChild(mPictureBoxBoaris);
		mPanelFrame.addChild(mPictureBoxMiniature);
		mPanelFrame.addChild(mLabelTitle);
		mPanelFrame.addChild(mLabelEquipmentName);
		mPanelFrame.addChild(mButtonClose);
		mPanelFrame.addChild(mButtonPurchase);
	}
	
	public EquipmentPurchaseDialog(Globals globals)
	{
		this(globals, null);
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources)
	{
		UlRect viewport;
		UlMaterial rootMaterial;
		UlMaterial frameMaterial;
		UlMaterial miniatureMaterial;
		UlMaterial boarisMaterial;
		UlShader blitexShader;
		UlShader flatShader;
		UlTexture frameTexture;
		UlTexture boarisTexture;
		float width;
		float height;
		float labelWidth;
		float labelHeight;
		
		
		super.build(activity, resources);
		viewport = activity.getViewport();
		// The frame is square at 64% of the viewport height; the purchase button is 80% of that
		// wide and half as tall. For example, a viewport height of 2 gives width 1.28, labelWidth
		// 1.024 and labelHeight 0.512.
		width = viewport.getHeight() * 0.64f;
		height = width;
		labelWidth = width * 0.8f;
		labelHeight = labelWidth * 0.5f;
		
		flatShader = UlResourceX.findShader("shader_flat", resources);
		rootMaterial = flatShader.createMaterial();
		// Black at 75% alpha across the whole viewport dims the screen behind the popup.
		rootMaterial.setColorValue("Color", 0.0f, 0.0f, 0.0f, 0.75f);
		mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());
		mPanelRoot.setMaterial(rootMaterial);
		
		blitexShader = UlResourceX.findShader("shader_blitex", resources);
		
		frameTexture = UlResourceX.findTexture("ui_panel_popup", resources);
		frameMaterial = blitexShader.createMaterial();
		frameMaterial.setTextureValue("ColorMap", frameTexture);
		mPanelFrame.setSize(width, height);
		mPanelFrame.setMaterial(frameMaterial);
		mPanelFrame.setPosition(0.0f, -0.16f);
		
		mLabelTitle.build(Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, Globals.COLOR_WHITE, resources);
		mLabelTitle.setHeight(0.264f);
		mLabelTitle.setAlignment(0, 1);
		mLabelTitle.setPosition(0.0f, 0.536f * height);
		
		mLabelEquipmentName.build(2, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resources);
		mLabelEquipmentName.setHeight(0.16f);
		mLabelEquipmentName.setAlignment(0, 0);
		mLabelEquipmentName.setPosition(0.0f, 0.248f * height);
		
		blitexShader = UlResourceX.findShader("shader_blitex", resources);
		
		boarisTexture = UlResourceX.findTexture("boaris_standing", resources);
		boarisMaterial = blitexShader.createMaterial();
		boarisMaterial.setTextureValue("ColorMap", boarisTexture);
		mPictureBoxBoaris.setSize(0.5f * height, 0.5f * height);
		mPictureBoxBoaris.setMaterial(boarisMaterial);
		
		blitexShader = UlResourceX.findShader("shader_blitex", resources);
		// Created without a texture; refresh supplies the miniature once the equipment is known.
		miniatureMaterial = blitexShader.createMaterial();
		mPictureBoxMiniature.setSize(0.5f * height, 0.5f * height);
		mPictureBoxMiniature.setMaterial(miniatureMaterial);
		
		mButtonClose.build(null, "ui_button_close", "ui_button_round", resources);
		mButtonClose.setTag(ACTION_CLOSE);
		mButtonClose.setAlignment(-1, -1);
		mButtonClose.setPosition(0.516f * width, 0.516f * width);
		mButtonClose.setSize(0.22f * height, 0.22f * height);
		mButtonClose.setImageSize(0.11f * height, 0.11f * height);
		
		mButtonPurchase.build(null, "ui_icon_balloon", "ui_button_3", resources);
		mButtonPurchase.setTag(ACTION_PURCHASE);
		mButtonPurchase.setTextHeight(0.16f * labelWidth);
		mButtonPurchase.setTextPosition(0.136f * labelWidth, 0.0f);
		mButtonPurchase.setTextAlignment(-1, 0);
		mButtonPurchase.setImageSize(0.16f * labelWidth, 0.16f * labelWidth);
		mButtonPurchase.setImagePosition(0.128f * labelWidth, 0.0f);
		mButtonPurchase.setImageAlignment(1, 0);
		mButtonPurchase.setSize(labelWidth, labelHeight);
		mButtonPurchase.setAlignment(0, 0);
		mButtonPurchase.setPosition(0.0F, -0.42f * width);
		// The separator character itself is set in refresh.
		mButtonPurchase.enableTextThousandsSeparation(true);
	}
	
	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long timestamp)
	{
		super.update(activity, resources, timestamp);
	}
	
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources)
	{
		Equipment equipment;
		Locale locale;
		DecimalFormat decimalFormat;
		UlTexture miniature;
		
		
		super.refresh(activity, resources);
		locale = activity.getLocale();
		// DecimalFormat.getInstance() uses the JVM default locale; only its grouping separator is
		// used below.
		decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
		equipment = Globals.getEquipment(mEquipmentType, mEquipmentId);
		// When no equipment matches, the miniature texture and name become null and the cost shown
		// is 0.
		miniature = equipment != null ? UlResourceX.findTexture(equipment.getMiniatureName(), resources) : null;
		
		mPictureBoxMiniature.getMaterial().setTextureValue("ColorMap", miniature);
		// The character picture is shown only when the equipment type is 1.
		mPictureBoxBoaris.setVisible(mEquipmentType == 1);
		
		// The title is translated on every refresh, so a locale change takes effect at the next
		// refresh.
		mLabelTitle.setText(Strings.translate(locale, "GET\nIT\nNOW!"));
		
		mButtonPurchase.setTextThousandsSeparator(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator());
		mButtonPurchase.setText(equipment != null ? equipment.getCost() : 0);
		
		mLabelEquipmentName.setText(equipment != null ? equipment.getName(locale) : null);
	}

	@Override
	public UlControl getRootControl()
	{
		return mPanelRoot;
	}
	
	@Override 
	public void onClick(final UlActivity activity, UlControl control)
	{
		// Controls without a tag are ignored; a tag that is not an Integer would make the cast
		// throw ClassCastException.
		if(control.getTag() != null)
			fireAction(activity, (Integer)control.getTag());
	}
	
	public synchronized void setEquipmentId(int equipmentId)
	{
		mEquipmentId = equipmentId;
	}
	
	public synchronized int getEquipmentId()
	{
		return mEquipmentId;
	}
	
	public synchronized void setEquipmentType(int equipmentType)
	{
		mEquipmentType = equipmentType;
	}
	
	public synchronized int getEquipmentType()
	{
		return mEquipmentType;
	}
}
