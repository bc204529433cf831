/*
 * Extends the engine button with its own materials and a state-driven fade. build makes the
 * background and image materials only when their names are given, and always makes a bold
 * brush-font text material. The two setTextColor overloads rewrite that text material as solid or
 * gradient fill, so they require build first. On each update, saturation and brightness move
 * towards targets set by the enabled and touched states, are clamped, and are pushed into the
 * background, image and text materials, skipping any that are null.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlButton;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class Button extends UlButton
{
//---------------------------------------------------------------------------------------------------------------------
// Variabili membro
//---------------------------------------------------------------------------------------------------------------------
	private float				mBrightness					= 0;
	/**
	 * Ranges from 0 to 1; it drops towards 0 while the button is disabled.
	 */
	private float				mSaturation					= 1.0f;
	/**
	 * Starts at 0, so the first update sees the whole elapsed time as its step, and the clamps
	 * keep both values in range.
	 */
	private long				mLastRefreshTime			= 0;
	
//---------------------------------------------------------------------------------------------------------------------
// Costruttore
//---------------------------------------------------------------------------------------------------------------------
	public Button()
	{
		super();
	}
	
//---------------------------------------------------------------------------------------------------------------------
// Costruzione
//---------------------------------------------------------------------------------------------------------------------
	public void build(String pText, String pImageName, String pBackgroundName, UlResourceX[] pResources)
	{
		// Materiale per lo sfondo del bottone
		if (pBackgroundName != null)
		{
			// With no background name, the current base material is kept as it is.
			UlShader lButtonBackgroundShader = UlResourceX.findShader("shader_blitex", pResources);
			UlMaterial lButtonBackgroundMaterial = lButtonBackgroundShader.createMaterial();
			UlTexture lBackgroundTexture = UlResourceX.findTexture(pBackgroundName, pResources);
			lButtonBackgroundMaterial.setTextureValue("ColorMap", lBackgroundTexture);
			setMaterial(lButtonBackgroundMaterial);
		}
		
		// Materiale per l'immagine del bottone
		if (pImageName != null)
		{
			UlShader lButtonImageShader = UlResourceX.findShader("shader_blitex", pResources);
			UlMaterial lButtonImageMaterial = lButtonImageShader.createMaterial();
			UlTexture lImageTexture = UlResourceX.findTexture(pImageName, pResources);
			
			lButtonImageMaterial.setTextureValue("ColorMap", lImageTexture);
			setImageMaterial(lButtonImageMaterial);
		}
		
		// Materiale per il testo
		UlShader lButtonTextShader = UlResourceX.findShader("shader_brush", pResources);
		UlMaterial lButtonTextMaterial = lButtonTextShader.createMaterial();
		
		lButtonTextMaterial.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", pResources));
		lButtonTextMaterial.setColorValue("BrushColor", Globals.COLOR_TITLE);
		lButtonTextMaterial.setColorValue("PenColor", Globals.COLOR_TEXT_PEN);
		lButtonTextMaterial.setEnumValue("FillMode", "Solid");
		
		setFont(UlResourceX.findFontMetrics("font_met", pResources));
		setTextMaterial(lButtonTextMaterial);
		
		// Sequenza di testo
		setText(pText);
	}

//---------------------------------------------------------------------------------------------------------------------
// Configura il colore del brush
//---------------------------------------------------------------------------------------------------------------------
	public void setTextColor(UlColor pBrushColor, UlColor pPenColor)
	{
		// Needs build to have run, since it writes into the text material build created.
		UlMaterial lMaterial = getTextMaterial();
		
		lMaterial.setColorValue("BrushColor", pBrushColor);
		lMaterial.setColorValue("PenColor", pPenColor);
		// Switching back to Solid undoes a gradient set by the other overload.
		lMaterial.setEnumValue("FillMode", "Solid");
	}

//---------------------------------------------------------------------------------------------------------------------
// Configura il colore del brush di tipo gradiente
//---------------------------------------------------------------------------------------------------------------------
	public void setTextColor(UlColor pBrushGradientColor1, UlColor pBrushGradientColor2, UlColor pPenColor)
	{
		UlMaterial lMaterial = getTextMaterial();
		
		lMaterial.setColorValue("BrushGradientColor1", pBrushGradientColor1);
		lMaterial.setColorValue("BrushGradientColor2", pBrushGradientColor2);
		lMaterial.setColorValue("PenColor", pPenColor);
		lMaterial.setEnumValue("FillMode", "Gradient");
	}

//---------------------------------------------------------------------------------------------------------------------
// Aggiornamento dello stato
//---------------------------------------------------------------------------------------------------------------------
	@Override
	public void update(UlActivity pActivity, long pTime, long pFrameTime)
	{
		super.update(pActivity, pTime, pFrameTime);
		
		// Aggiorna la saturazione e la luminosità
		float lSaturationStep = (isEnabled() == true) ? 0.025f : -0.005f;
		// The rate is per unit of pTime: while enabled, saturation climbs by 0.025, going from 0
		// to 1 in 40 units, and while disabled it falls by 0.005, taking 200 units.
		mSaturation += lSaturationStep * (pTime - mLastRefreshTime);
		mSaturation = UlMath.clamp(mSaturation, 0.0f, 1.0f);
		
		float lBrightnessStep = (isTouched() == true) ? 0.0125f : -0.0025f;
		// Pressing raises brightness by 0.0125 per unit, reaching the 0.5 cap in 40 units; on
		// release it fades at 0.0025, taking 200 units to return to 0.
		mBrightness += lBrightnessStep * (pTime - mLastRefreshTime);
		mBrightness = UlMath.clamp(mBrightness, 0.0f, 0.5f);
		
		// Aggiorna il timer
		mLastRefreshTime = pTime;
		
		// Aggiorna tutti i materiali
		updateMaterial(getMaterial());
		// Buttons built without an image have no image material; updateMaterial skips such nulls.
		updateMaterial(getImageMaterial());
		updateMaterial(getTextMaterial());
	}
	
//---------------------------------------------------------------------------------------------------------------------
// Aggiornamento di un singolo materiale
//---------------------------------------------------------------------------------------------------------------------
	protected void updateMaterial(UlMaterial pMaterial, float pSaturation, float pBrightness)
	{
		if (pMaterial != null)
		{
			// Brightness is sent as a factor of 1 + b on all three channels, from 1.0 up to 1.5.
			pMaterial.setVector3Value("Brightness", 1 + pBrightness, 1 + pBrightness, 1 + pBrightness);
			pMaterial.setVector3Value("Saturation", pSaturation, pSaturation, pSaturation);
		}
	}

//---------------------------------------------------------------------------------------------------------------------
// Aggiornamento di un singolo materiale (con valori correnti)
//---------------------------------------------------------------------------------------------------------------------
	protected void updateMaterial(UlMaterial pMaterial)
	{
		// Pushes the current fade values, so callers get the same look that update applies.
		updateMaterial(pMaterial, mSaturation, mBrightness);
	}
}
