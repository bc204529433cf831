/*
 * Displays one character attribute as an icon, a title, a bonus caption and a level bar ranging
 * from 0 to 20. build prepares one icon material per attribute index 0..7, along with the label
 * and bar materials. setAttribute and setLevel store their value and rebuild everything through
 * the private refresh, which picks the icon and formats the bonus from Globals for the current
 * attribute and level. build must run before any refresh, and the attribute must stay within 0..7
 * because it indexes the icon array.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class AttributePanel extends UlPanel
{
	/**
	 * Filled in build, indexed by attribute number; refresh swaps the matching one onto the icon.
	 */
	private UlMaterial[]		mAttributeIcons				= new UlMaterial[8];
	private UlPictureBox		mPictureBoxIcon				= null;
	private ProgressBar			mProgressBarLevel			= null;
	private Label				mLabelTitle					= null;
	private Label				mLabelBonus					= null;
	
	/**
	 * 1 when created with the no-argument constructor.
	 */
	private int					mAttribute					= 0;
	private int					mLevel						= 0;
	
	public AttributePanel(int pAttribute)
	{
		super();
		
		mAttribute = pAttribute;
		
		mPictureBoxIcon = new UlPictureBox();
		mProgressBarLevel = new ProgressBar();
		mLabelTitle = new Label();
		mLabelBonus = new Label();
		
		addChild(mProgressBarLevel);
		addChild(mPictureBoxIcon);
		addChild(mLabelTitle);
		addChild(mLabelBonus);
	}
	
	public AttributePanel()
	{
		this(1);
	}
	
	@Override
	protected void onLayoutChanged()
	{
		super.onLayoutChanged();
		
		float w = mSize.getWidth();
		float h = mSize.getHeight();
		
		// The icon is a 1.24h square, taller than the panel itself.
		mPictureBoxIcon.setSize(1.24f * h, 1.24f * h);
		mPictureBoxIcon.setPosition(-0.5f * w, 0.0f);

		mLabelTitle.setHeight(0.48f * h);
		// Title, bonus and bar all start just right of the icon, about 1.12h to 1.16h from the
		// left edge.
		mLabelTitle.setPosition(-0.5f * w + 1.12f * h, 0.5f * h);

		mLabelBonus.setHeight(0.76f * h * 0.8f);
		mLabelBonus.setPosition(-0.5f * w + 1.16f * h, 0.2f * h - 0.8f * h * 0.5f);
		
		// The bar is 0.64h tall and four times as wide; at h=50 it is 128 by 32, centred at y =
		// 0.2h - 0.4h = -10.
		mProgressBarLevel.setSize(4.0f * 0.8f * 0.8f * h, 0.8f * 0.8f * h);
		mProgressBarLevel.setPosition(-0.5f * w + 1.12f * h, 0.2f * h - 0.8f * h * 0.5f);

		mProgressBarLevel.setBarSize(4.0f * 0.8f * 0.8f * h, 0.8f * 0.8f * h);
		// Moves the fill left by half the bar width to line it up with the frame.
		mProgressBarLevel.setBarPosition(-4.0f * 0.8f * 0.8f * h * 0.5f, 0.0f);
	}

	public void build(UlActivity pActivity, UlResourceX[] pResources)
	{
		// Icone degli attributi
		UlShader lIconShader = UlResourceX.findShader("shader_blitex", pResources);
		
		for (int lInd = 0; lInd < 8; lInd++)
		{
			mAttributeIcons[lInd] = lIconShader.createMaterial();
		}
		
		for (int lInd = 0; lInd < 8; lInd++)
		{
			mAttributeIcons[lInd].setTextureValue("ColorMap", UlResourceX.findTexture(Globals.getAttributeIconName(lInd), pResources));
		}
		
		// The icon stays without a material until refresh selects one for the attribute.
		mPictureBoxIcon.setMaterial(null);
		mPictureBoxIcon.setAlignment(1, 0);
		
		// Titolo per ogni caratteristica
		mLabelTitle.build(2, Globals.COLOR_TITLE, pResources);
		mLabelTitle.setAlignment(1, -1);
		
		// Bonus per l'attributo
		mLabelBonus.build(2, Globals.COLOR_WHITE, pResources);
		mLabelBonus.setAlignment(1, 0);
		
		// Materiale degli indicatori di livello
		UlShader lShader = UlResourceX.findShader("shader_flat", pResources);
		
		UlMaterial lMaterialIndicator = lShader.createMaterial();

		lMaterialIndicator.setColorValue("Color", 0.0f, 0.0f, 0.0f, 0.2f);
		
		// Materiale barra
		UlShader lFlatShader = UlResourceX.findShader("shader_flat", pResources);
		
		UlTexture lProgressBarBorder = UlResourceX.findTexture("ui_progress_b", pResources);
		UlMaterial lFlatMaterial = lFlatShader.createMaterial();

		lFlatMaterial.setTextureValue("ColorMap", lProgressBarBorder);
		
		mProgressBarLevel.setMaterial(lFlatMaterial);
		
		// Materiale maschera barra
		UlShader lMaskShader = UlResourceX.findShader("shader_mask", pResources);
		
		UlTexture lProgressBarMask = UlResourceX.findTexture("ui_progress_m", pResources);
		UlMaterial lMaskMaterial = lMaskShader.createMaterial();

		lMaskMaterial.setTextureValue("Mask", lProgressBarMask);
		lMaskMaterial.setColorValue("Color", 0.47f, 0.98f, 0.1f, 1.0f);
		
		mProgressBarLevel.setBarMaterial(lMaskMaterial);
		
		// Materiale maschera barra
		UlShader lFlat2Shader = UlResourceX.findShader("shader_flat", pResources);
		
		UlTexture lProgressBarHighlight = UlResourceX.findTexture("ui_progress_h", pResources);
		UlMaterial lFlat2Material = lFlat2Shader.createMaterial();

		lFlat2Material.setTextureValue("ColorMap", lProgressBarHighlight);
		
		mProgressBarLevel.setMaskMaterial(lFlat2Material);
				
		mProgressBarLevel.setAlignment(1, 0);
		mProgressBarLevel.setBarAlignment(1, 0);

		mProgressBarLevel.setMin(0.0f);
		// A maximum of 20 means a level of 20 fills the bar.
		mProgressBarLevel.setMax(20.0f);
	}
	
	public void refresh(UlActivity pActivity, UlResourceX[] pResources)
	{
		// The resources are ignored; the texts depend only on the attribute, the level and the
		// activity locale.
		refresh(pActivity);
	}
	
	public void setAttribute(UlActivity pActivity, int pValue)
	{
		mAttribute = pValue;
		
		refresh(pActivity);
	}
	
	public int getAttribute()
	{
		return mAttribute;
	}

	public void setLevel(UlActivity pActivity, int pValue)
	{
		mLevel = pValue;
		
		refresh(pActivity);
	}
	
	public int getLevel()
	{
		return mLevel;
	}

	private void refresh(UlActivity pActivity)
	{
		// Valore numerico dell'attributo
		int lBonus = Globals.getBonusFromAttributeLevel(mAttribute, mLevel);
		
		// The decimal separator comes from the default locale's DecimalFormat, while the title
		// uses the activity's locale.
		DecimalFormat lDecimalFormat = (DecimalFormat)DecimalFormat.getInstance();
		DecimalFormatSymbols lDecimalFormatSymbols = lDecimalFormat.getDecimalFormatSymbols();
		
		// Testo per l'attributo
		mLabelTitle.setText(Globals.getAttributeFriendlyName(mAttribute, pActivity.getLocale()));
		
		// Icona per l'attributo
		mPictureBoxIcon.setMaterial(mAttributeIcons[mAttribute]);
		
		// Livello dell'attributo
		mProgressBarLevel.chaseValue(mLevel);
		
		// Didascalia per l'attributo
		mLabelBonus.clearText();
		
		// Attributes 1 and 4 show "+N", 3 shows "N%", 2 shows seconds, and any other value leaves
		// the caption empty after the clear above.
		switch (mAttribute)
		{
		default:
			break;
			
		case 4:
			
			mLabelBonus.appendText('+');
			mLabelBonus.appendText(lBonus);
			
			break;
			
		case 3:
			
			mLabelBonus.appendText(lBonus);
			mLabelBonus.appendText('%');
			
			break;
			
		case 2:

			// Bonus in millisecondi mostrato in secondi con un decimale
			mLabelBonus.appendText('+');
			mLabelBonus.appendText(lBonus / 1000);
			mLabelBonus.appendText(lDecimalFormatSymbols.getDecimalSeparator());
			// This gives the tenths digit with truncation: a bonus of 2590 gives 2590/1000 = 2 and
			// 25 - 20 = 5, so the caption reads "+2.5 SEC".
			mLabelBonus.appendText(lBonus / 100 - (lBonus / 1000) * 10);
			mLabelBonus.appendText(" SEC");
			
			break;
			
        case 1:
        	
        	mLabelBonus.appendText('+');
        	mLabelBonus.appendText(lBonus);
            
            break;
		}
	}
	
	
}
