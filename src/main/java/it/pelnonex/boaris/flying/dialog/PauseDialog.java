/*
 * Pause screen drawn over a captured image of the game. The root panel shows the color buffer of
 * the "surface_full" surface, and update lowers its Saturation from 1 to 0 as the show animation
 * runs. A background panel holds the title, home button and resume button, and its visibility
 * follows isShown every frame. A button click forwards that button's integer tag to the listener
 * as an action.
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
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class PauseDialog extends Dialog
{
	public static final int ACTION_RESUME = 1;
	public static final int ACTION_HOME = 2;
	
	private static final boolean SHOW_AUDIO_BUTTON = false;
	
	private UlPanel mPanelRoot = null;
	private UlPanel mPanelBackground = null;
	
	private Label mLabelTitle = null;
	private Button mButtonAudio = null;
	private Button mButtonHome = null;
	private Button mButtonResume = null;
	
	public PauseDialog(
		ActionListener listener)
	{
		super(listener);
		
		// Saturation reaches 0 at 80% of this 500 ms animation, that is after 400 ms.
		setAnimationDuration(500L);
		
		mPanelRoot = new UlPanel();
		mPanelBackground = new UlPanel();
		
		mLabelTitle = new Label();
		mButtonAudio = new Button();
		mButtonHome = new Button();
		mButtonResume = new Button();
		
		mButtonAudio.addEventsListener(this);
		mButtonHome.addEventsListener(this);
		mButtonResume.addEventsListener(this);
		
		mPanelBackground.addChild(mLabelTitle);
		mPanelBackground.addChild(mButtonHome);
		mPanelBackground.addChild(mButtonResume);
		mPanelRoot.addChild(mPanelBackground);
	}
	
	public PauseDialog()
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
		UlRect viewport = activity.getViewport();
		
		UlShader shaderBlitex = UlResourceX.findShader("shader_blitex", resources);
		
		UlMaterial matCapture = shaderBlitex.createMaterial();
		// The root samples the color buffer of a named surface, so the game frame stays visible
		// behind the menu.
		matCapture.setTextureValue("ColorMap",
			UlResourceX.findSurface("surface_full", resources).getColorBuffer());
		
		mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());
		mPanelRoot.setMaterial(matCapture);
		
		UlTexture textureBackground = UlResourceX.findTexture("ui_background_pause", resources);
		UlMaterial matBackground = shaderBlitex.createMaterial();
		matBackground.setTextureValue("ColorMap", textureBackground);
		
		mPanelBackground.setSize(viewport.getWidth(), viewport.getHeight());
		mPanelBackground.setMaterial(matBackground);
		
		/////////////
		
		mLabelTitle.build(null, 2, Globals.COLOR_TITLE, resources);
		mLabelTitle.setAlignment(0, 0);
		mLabelTitle.setHeight(0.56f);
		// The title sits 0.36 below the viewport's top edge.
		mLabelTitle.setPosition(0.0f, viewport.getTop() - 0.36f);
		
		mButtonHome.build(null, "ui_button_home", "ui_button_round", resources);
		mButtonHome.setTag(ACTION_HOME);
		mButtonHome.setSize(0.48f, 0.48f);
		mButtonHome.setImageSize(0.24f, 0.24f);
		mButtonHome.setAlignment(0, 0);
		// The home and resume buttons mirror each other at x = -0.72 and x = +0.72.
		mButtonHome.setPosition(-0.72f, -0.02f);
		
		mButtonResume.build(null, "ui_button_play", "ui_button_round", resources);
		mButtonResume.setTag(ACTION_RESUME);
		mButtonResume.setSize(0.48f, 0.48f);
		mButtonResume.setImageSize(0.24f, 0.24f);
		mButtonResume.setAlignment(0, 0);
		mButtonResume.setPosition(0.72f, -0.02f);
	}
	
	@Override
	public void refresh(
		UlActivity activity,
		UlResourceX[] resources)
	{
		Locale locale = activity.getLocale();
		
		mLabelTitle.setText(Strings.translate(locale, "PAUSE"));
	}
	
	@Override
	public void update(
		UlActivity activity,
		UlResourceX[] resources,
		long elapsedMillis)
	{
		super.update(activity, resources, elapsedMillis);
		
		float progress = getAnimationProgress();
		// Maps progress to saturation. Progress 0 gives 1, progress 0.4 gives 0.5, and progress
		// 0.8 or more is clamped to 0.
		progress = UlMath.clamp(1.0f - progress * 1.25f, 0.0f, 1.0f);
		
		// Equal components scale all three color channels alike.
		mPanelRoot.getMaterial().setVector3Value(
			"Saturation", progress, progress, progress);
		
		// Runs every frame, so the menu controls appear and disappear together with the dialog's
		// shown state.
		mPanelBackground.setVisible(isShown());
	}
	
	@Override
	public void onClick(
		UlActivity activity,
		UlControl control)
	{
		Object object = control.getTag();
		
		if (object != null)
		{
			// Only the home and resume buttons get Integer tags in build. Untagged controls are
			// ignored.
			int action = ((Integer)object).intValue();
			fireAction(activity, action);
		}
	}
}
