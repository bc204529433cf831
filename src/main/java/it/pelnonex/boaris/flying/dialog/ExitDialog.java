/*
 * Full-screen exit confirmation: a background panel holding a translated "EXIT?" title and round
 * accept and close buttons. build lays the controls out in viewport coordinates, and refresh sets
 * the title for the activity locale. A click on either button is passed to the ActionListener as
 * ACTION_OK or ACTION_CANCEL, read from the button's tag.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class ExitDialog extends Dialog
{
	/**
	 * These are button tags passed to fireAction, not RESULT_ codes; this class never changes the
	 * dialog's result.
	 */
	public static final int ACTION_OK = 1;
	public static final int ACTION_CANCEL = 2;
	
	private UlPanel mPanelRoot;
	private Label mLabelTitle;
	private Button mButtonOk;
	private Button mButtonCancel;
	
	
	public ExitDialog(ActionListener actionListener)
	{
		super(actionListener);
		
		mPanelRoot = new UlPanel();
		mLabelTitle = new Label();
		mButtonOk = new Button();
		mButtonCancel = new Button();
		
		// The dialog listens to both buttons, so their clicks reach onClick.
		mButtonOk.addEventsListener(this);
		mButtonCancel.addEventsListener(this);
		
		mPanelRoot.addChild(mLabelTitle);
		mPanelRoot.addChild(mButtonOk);
		mPanelRoot.addChild(mButtonCancel);
	}
	
	public ExitDialog()
	{
		this(null);
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources)
	{
		UlShader blitexShader;
		UlTexture backgroundTexture;
		UlMaterial backgroundMaterial;
		UlRect viewport;
		
		
		viewport = activity.getViewport();
		
		blitexShader = UlResourceX.findShader("shader_blitex", resources);
		backgroundMaterial = blitexShader.createMaterial();
		backgroundTexture = UlResourceX.findTexture("ui_background_pause", resources);
		backgroundMaterial.setTextureValue("ColorMap", backgroundTexture);
		
		mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());
		mPanelRoot.setMaterial(backgroundMaterial);
		
		mLabelTitle.build(null, 2, Globals.COLOR_TITLE, resources);
		mLabelTitle.setAlignment(0, 0);
		mLabelTitle.setHeight(0.56f);
		// The title is centered horizontally, 0.36 below the top of the viewport.
		mLabelTitle.setPosition(0, viewport.getTop() - 0.36f);
		
		mButtonCancel.build(null, "ui_button_close", "ui_button_round", resources);
		mButtonCancel.setTag(ACTION_CANCEL);
		mButtonCancel.setSize(0.48f, 0.48f);
		mButtonCancel.setImageSize(0.24f, 0.24f);
		mButtonCancel.setAlignment(0, 0);
		// The two buttons sit symmetrically about the center, with cancel on the left and OK on
		// the right.
		mButtonCancel.setPosition(-0.72f, -0.02f);
		mButtonOk.build(null, "ui_button_accept", "ui_button_round", resources);
		mButtonOk.setTag(ACTION_OK);
		mButtonOk.setSize(0.48f, 0.48f);
		mButtonOk.setImageSize(0.24f, 0.24f);
		mButtonOk.setAlignment(0, 0);
		mButtonOk.setPosition(0.72f, -0.02f);
	}
	
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources)
	{
		Locale locale;
		
		
		locale = activity.getLocale();
		// Only the title text depends on the locale, so it is the only thing refresh sets.
		mLabelTitle.setText(Strings.translate(locale, "EXIT?"));
	}
	
	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long timestamp)
	{
		super.update(activity, resources, timestamp);
	}

	@Override
	public UlControl getRootControl()
	{
		return mPanelRoot;
	}
	
	@Override
	public void onClick(UlActivity activity, UlControl control)
	{
		// Untagged controls are ignored; the tag is cast to Integer before it is passed on as the
		// action code.
		if(control.getTag() != null)
			fireAction(activity, (Integer)control.getTag());
	}
}
