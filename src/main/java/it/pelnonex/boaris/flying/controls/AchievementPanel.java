/*
 * Displays one achievement as a panel row with an icon, a title, a description, a reward icon and
 * label, a progress bar, a claim button and a "rewarded" image. The constructor creates the child
 * controls and subscribes to the claim button. build gives each child its material, refresh fills
 * the localized texts, and onLayoutChanged sizes the children from the panel's width and height.
 * Every frame, update reads the achievement's state from the Globals cloud mirror and uses it to
 * switch the glow, the visibility and the reward row's height. update writes into materials that
 * build creates, so build has to run first.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Cloud;
import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.game.Achievement;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.application.controls.UlProgressBar;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class AchievementPanel extends UlPanel
{
	// Eventi pubblicati
	public interface AchievementEventsListener
	{
		/**
		 * Raised only from fireOnReward, when the claim button is clicked; it receives this panel
		 * and its achievement.
		 */
		public void onReward(UlActivity activity, AchievementPanel panel, Achievement achievement);
	}
	
//---------------------------------------------------------------------------------------------------------------------
// Controlli
//---------------------------------------------------------------------------------------------------------------------
	private Globals 			mGlobals 					= null;
	
	/**
	 * May be null; refresh then clears the three labels instead of filling them.
	 */
	private Achievement			mAchievement				= null;
	/**
	 * Only one listener is held; while it is null, claim clicks are dropped.
	 */
	private AchievementEventsListener	mAchievementEventsListener = null;
	
	private UlPictureBox		mPictureBoxIcon				= null;
	private ShadowLabel			mLabelTitle					= null;
	private Label				mLabelDescription			= null;
	private Label				mLabelReward				= null;
	private UlPictureBox		mPictureBoxReward			= null;
	private UlProgressBar		mProgressBar				= null;
	private Button				mButtonReward 				= null;
	private UlPictureBox		mPictureBoxRewarded			= null;
	
//---------------------------------------------------------------------------------------------------------------------
// Costruttore
//---------------------------------------------------------------------------------------------------------------------
	public AchievementPanel(Globals pGlobals, Achievement pAchievement)
	{
		super();
		
		// Memorizza i riferimenti
		mGlobals = pGlobals;
		mAchievement = pAchievement;
		
		// Crea i controlli
		mPictureBoxIcon = new UlPictureBox();
		mLabelTitle = new ShadowLabel();
		mLabelDescription = new Label();
		mPictureBoxReward = new UlPictureBox();
		mLabelReward = new Label();
		mProgressBar = new UlProgressBar();
		// The button is subscribed to mEventsListener at the end of the constructor; that field is
		// already set because instance field initializers run right after super() returns.
		mButtonReward = new Button();
		mPictureBoxRewarded = new UlPictureBox();
		
		// Aggiunge i controlli
		addChild(mPictureBoxIcon);
		addChild(mLabelTitle);
		addChild(mLabelDescription);
		addChild(mPictureBoxReward);
		addChild(mLabelReward);
		addChild(mProgressBar);
		addChild(mButtonReward);
		addChild(mPictureBoxRewarded);
		
		// Sottoscrive gli eventi
		mButtonReward.addEventsListener(mEventsListener);
	}
	
//---------------------------------------------------------------------------------------------------------------------
// Layout
//---------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onLayoutChanged()
	{
		super.onLayoutChanged();
		
		// Every size below scales with the panel, mostly with its height h, so the layout keeps
		// its proportions at any panel size.
		float w = mSize.getWidth();
		float h = mSize.getHeight();
		
		// Icone
		mPictureBoxIcon.setSize(0.64f * h, 0.64f * h);
		mPictureBoxIcon.setPosition(-0.42f * w, 0.024f * h);
		
		// Titolo dell'trofeo
		mLabelTitle.setHeight(0.28f * h);
		mLabelTitle.setPosition(-0.28f * w, 0.102f * h);
		
		// Descrizione dell'trofeo
		mLabelDescription.setHeight(0.152f * h);
		mLabelDescription.setPosition(-0.28f * w, -0.116f * h);
		
		// Icona reward
		mPictureBoxReward.setSize(0.42f * h, 0.42f * h);
		
		// Testo reward
		mLabelReward.setHeight(0.28f * h);
		
		// Barra di progressione
		mProgressBar.setSize(4.0f * 0.2f * h, 0.2f * h);
		// x = 0.28w - 0.21h + 0.4h, half the 0.8h bar width past the left edge; with w=500 and
		// h=100 that is 140 - 21 + 40 = 159, and the bar is 80 by 20.
		mProgressBar.setPosition((0.28f * w) - (0.21f * h) + (4.0f * 0.2f * h * 0.5f), -(0.12f * h));
		
		mProgressBar.setBarSize(4.0f * 0.2f * h, 0.2f * h);
		// Moves the bar back left by half of its 0.8h width so that it lines up with the frame.
		mProgressBar.setBarPosition(-4.0f * 0.2f * h * 0.5f, 0.0f);
		
		// The progress is reset to zero on every layout change; update writes the real value on
		// the next frame.
		mProgressBar.setValue(0.0f);
		
		// Bottone
		mButtonReward.setSize(0.376f * h * 3.0f, 0.376f * h);
		// Same x as the progress bar, with a width of three times the 0.376h height, so at h=100
		// it is about 112.8 by 37.6.
		mButtonReward.setPosition((0.28f * w) - (0.21f * h) + (4.0f * 0.2f * h * 0.5f), -0.136f * h);
		mButtonReward.setTextHeight(0.172f * h);
		
		// Immagine trofeo completato
		mPictureBoxRewarded.setSize(0.32f * h, 0.32f * h);
		// Shares the bar's lower row at -0.12h; the visibility rules in update keep these controls
		// from appearing together.
		mPictureBoxRewarded.setPosition(0.28f * w, -(0.12f * h));
	}
	
//---------------------------------------------------------------------------------------------------------------------
// Update
//---------------------------------------------------------------------------------------------------------------------
	@Override
	public void update(UlActivity pActivity, long pTime, long pFrameTime)
	{
		super.update(pActivity, pTime, pFrameTime);
		
		// Cerca l'oggeto locale sincronizzato con i servizi Cloud (traccia lo stato del trofeo)
		Cloud lCloud = mGlobals.getCloudMirror();
		// All four values are read again every frame by the achievement id, so state changes in
		// the cloud mirror show up without a rebuild.
		boolean lCompleted = lCloud.isAchievementCompleted(mAchievement.getId());
		boolean lRewarded = lCloud.isAchievementRewarded(mAchievement.getId());
		boolean lIncremental = Achievement.isIncremental(mAchievement.getId());
		// The raw progress goes straight to setValue, in the 0..100 range that build sets on the
		// bar; the Value writes below are 1.0 once the achievement is completed and 0.0 otherwise.
		float lProgress = lCloud.getAchievementProgress(mAchievement.getId());
		
		// Aggiorna il brillio dell'sfondo
		getMaterial().setFloatValue("Value", (lCompleted == true) ? 1.0f : 0.0f);
		
		// Aggiorna il brillio delle icone
		mPictureBoxIcon.getMaterial().setFloatValue("Value", (lCompleted == true) ? 1.0f : 0.0f);
		
		// Visibilità dei controlli in base allo stato del trofeo
		mPictureBoxRewarded.setVisible(lRewarded);
		// The bar shows only for an incremental achievement that is not yet completed.
		mProgressBar.setVisible((lCompleted == false) && (lIncremental == true));
		// The claim button shows only between completion and reward. For example, completed but
		// not rewarded shows the button and hides both the bar and the rewarded image.
		mButtonReward.setVisible((lCompleted == true) && (lRewarded == false));
		
		// Aggiorna la barra di progresso
		mProgressBar.setValue(lProgress);
		
		// Aggiorna il layout del reward
		float w = mSize.getWidth();
		// The reward row is positioned here rather than in onLayoutChanged because its height
		// depends on the state read above.
		float h = mSize.getHeight();
		
		// The row rises to 0.12h when anything may occupy the lower row, meaning incremental,
		// completed or rewarded; a plain achievement that is not completed keeps it centred at 0.
		mPictureBoxReward.setPosition(0.28f * w, ((lIncremental == true) || (lCompleted == true) || (lRewarded == true)) ? (0.12f * h) : 0.0f);
		mLabelReward.setPosition(0.28f * w, ((lIncremental == true) || (lCompleted == true) || (lRewarded == true)) ? (0.12f * h) : 0.0f);
	}
	
//---------------------------------------------------------------------------------------------------------------------
// Build
//---------------------------------------------------------------------------------------------------------------------
	public void build(UlActivity pActivity, UlResourceX[] pResources)
	{
		// Recupera il materiale di sfondo
		UlShader lShader = UlResourceX.findShader("shader_mix", pResources);
		// The background and the icon each get their own material from shader_mix, so their
		// "Value" glow can be set separately.
		UlMaterial lMaterial = lShader.createMaterial();

		UlTexture lBackgroundTextureDark = UlResourceX.findTexture("ui_panel_achievement_dark", pResources);
		UlTexture lBackgroundTextureLight = UlResourceX.findTexture("ui_panel_achievement_light", pResources);
	
		// The dark texture goes in ColorMap1 and the light one in ColorMap2; update drives the
		// switch between them through "Value".
		lMaterial.setTextureValue("ColorMap1", lBackgroundTextureDark);
		lMaterial.setTextureValue("ColorMap2", lBackgroundTextureLight);
		
		// Sfondo materiale
		setMaterial(lMaterial);

		// Icona
		UlMaterial lIconMaterial = lShader.createMaterial();

		UlTexture lIconMask2 = UlResourceX.findTexture("ui_icon_crossed_flags", pResources);
		
		// The icon material sets only Color1 and the crossed-flags texture in ColorMap2; no
		// ColorMap1 is assigned.
		lIconMaterial.setColorValue("Color1", 0.32f, 0.36f, 0.80f, 1.0f);
		lIconMaterial.setTextureValue("ColorMap2", lIconMask2);

		mPictureBoxIcon.setMaterial(lIconMaterial);
		mPictureBoxIcon.setAlignment(1, 0);

		// Titolo
		mLabelTitle.build(Globals.COLOR_TITLE_BRUSH_1, Globals.COLOR_TITLE_BRUSH_2, Globals.COLOR_TEXT_PEN, Globals.COLOR_WHITE, pResources);
		mLabelTitle.setAlignment(1, 0);
		mLabelTitle.setAutoWidth(true);
		
		// Didascalia
		mLabelDescription.build(2, Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, pResources);
		mLabelDescription.setAlignment(1, 0);
		mLabelDescription.setAutoWidth(true);
		mLabelDescription.setTextLineJustification(0);
		// Multi-line text with auto width lets long descriptions wrap instead of being cut off.
		mLabelDescription.setTextMultiLine(true);
		
		// Icona reward
		UlShader lImgShader = UlResourceX.findShader("shader_blitex", pResources);
		
		UlTexture lTexReward = UlResourceX.findTexture("ui_icon_balloons", pResources);
		UlMaterial lMatReward = lImgShader.createMaterial();
		lMatReward.setTextureValue("ColorMap", lTexReward);
		
		mPictureBoxReward.setMaterial(lMatReward);
		mPictureBoxReward.setAlignment(-1, 0);
		
		// Reward
		mLabelReward.build(2, Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, pResources);
		mLabelReward.setAlignment(1, 0);
		mLabelReward.setAutoWidth(true);
		// The reward text is shown with thousands separators.
		mLabelReward.enableTextThousandsSeparation(true);
		
		// Pulsante di reclamo
		mButtonReward.build(null, null, "ui_button_4", pResources);
		// The button was built above with only its "ui_button_4" background and no text or image;
		// its label is set in refresh.
		mButtonReward.setAlignment(0, 0);
		mButtonReward.setTextPosition(0.0f, 0.0f);
		mButtonReward.setTextAlignment(0, 0);
		
		// Immagine trofeo completato
		UlTexture lTexRewarded = UlResourceX.findTexture("ui_button_accept", pResources);
		UlMaterial lMatRewarded = lImgShader.createMaterial();
		lMatRewarded.setTextureValue("ColorMap", lTexRewarded);
		
		mPictureBoxRewarded.setMaterial(lMatRewarded);
		mPictureBoxRewarded.setAlignment(1, 0);
		
		// Barra di progresso
		UlShader lFlatShader = UlResourceX.findShader("shader_flat", pResources);
		
		UlTexture lProgressBarBorder = UlResourceX.findTexture("ui_progress_b", pResources);
		UlMaterial lFlatMaterial = lFlatShader.createMaterial();

		lFlatMaterial.setTextureValue("ColorMap", lProgressBarBorder);
		
		// The progress bar uses three materials: this flat frame with the border texture, a tinted
		// mask for the fill, and a flat highlight drawn as its mask material.
		mProgressBar.setMaterial(lFlatMaterial);
		
		// Materiale barra
		UlShader lMaskShader = UlResourceX.findShader("shader_mask", pResources);
		
		UlTexture lProgressBarMask = UlResourceX.findTexture("ui_progress_m", pResources);
		UlMaterial lMaskMaterial = lMaskShader.createMaterial();

		lMaskMaterial.setTextureValue("Mask", lProgressBarMask);
		lMaskMaterial.setColorValue("Color", 0.47f, 0.98f, 0.1f, 1.0f);
		
		mProgressBar.setBarMaterial(lMaskMaterial);
		
		// Materiale maschera barra
		UlShader lFlat2Shader = UlResourceX.findShader("shader_flat", pResources);
		
		UlTexture lProgressBarHighlight = UlResourceX.findTexture("ui_progress_h", pResources);
		UlMaterial lFlat2Material = lFlat2Shader.createMaterial();

		lFlat2Material.setTextureValue("ColorMap", lProgressBarHighlight);
		
		mProgressBar.setMaskMaterial(lFlat2Material);
		
		// Impostazioni
		mProgressBar.setBarAlignment(1, 0);
		mProgressBar.setTouchVisible(false);
		mProgressBar.setMin(0.0f);
		// Range 0..100, matching the progress values that update reads from the cloud mirror.
		mProgressBar.setMax(100.0f);
	}
	
//---------------------------------------------------------------------------------------------------------------------
// Testi
//---------------------------------------------------------------------------------------------------------------------
	public void refresh(UlActivity pActivity, UlResourceX[] pResources)
	{
		// All texts are set only here, so call this after build and again whenever they must
		// follow the activity's locale.
		Locale lLocale = pActivity.getLocale();
		
		mButtonReward.setText(Strings.translate(lLocale, "CLAIM REWARD"));
		
		// The button text is set even without an achievement; only the three achievement labels
		// depend on it.
		if (mAchievement != null)
		{
			// Informazioni di testo
			mLabelTitle.setText(mAchievement.getTitle(lLocale));
			mLabelDescription.setText(mAchievement.getDesc(lLocale));
			mLabelReward.setText(mAchievement.getReward());
		}
		else
		{
			mLabelTitle.clearText();
			mLabelDescription.clearText();
			mLabelReward.clearText();
		}
	}
	
//---------------------------------------------------------------------------------------------------------------------
// Properties
//---------------------------------------------------------------------------------------------------------------------
    public Achievement getAchievement ()
    {
    	return mAchievement;
    }

    public void setAchievementEventsListener(AchievementEventsListener pValue)
    {
        // Replaces any previous listener; passing null disables the reward notification.
        mAchievementEventsListener = pValue;
    }

    /**
     * Synchronized on the panel, so the listener is read and called under the panel's lock.
     */
    private synchronized void fireOnReward(UlActivity pActivity)
	{
		if (mAchievementEventsListener != null)
		{
			mAchievementEventsListener.onReward(pActivity, AchievementPanel.this, mAchievement);
		}
	}
    
    /**
     * Every callback is empty except onClick, so touches and paints on the button pass through
     * unhandled.
     */
    private UlControl.EventsListener mEventsListener = new UlControl.EventsListener()
    {
		@Override public void onTouchMove(UlActivity pActivity, UlControl pControl, UlTouchEvent pEvent) { }
		@Override public void onTouchDown(UlActivity pActivity, UlControl pControl, UlTouchEvent pEvent) { }
		@Override public void onChildsBeginPaint(UlActivity pActivity, UlControl pControl) { }
		@Override public void onChildsEndPaint(UlActivity pActivity, UlControl pControl) { }
		@Override public void onPaint(UlActivity pActivity, UlControl pControl) { }
		@Override public void onTouchUp(UlActivity pActivity, UlControl pControl, UlTouchEvent pEvent) { }
		@Override public void onUpdate(UlActivity pActivity, UlControl pControl) { }
		@Override public void onValueChanged(UlControl pControl) { }
		
		@Override
		public void onClick(UlActivity pActivity, UlControl pControl)
		{
			// The listener is only attached to mButtonReward, but the check keeps any other
			// control's clicks from firing a reward.
			if (pControl == mButtonReward)
			{
				fireOnReward(pActivity);
			}
		}
    };
}
