/*
 * Shows scrolling credits. loadCreditsFile reads a text file into one line list per supported
 * locale plus a default list and creates one label per text line; build styles those labels and
 * refresh puts the current locale's text into them. Each update moves the block of labels upward
 * with time, fades them near the bottom and top, and restarts from the bottom edge once the last
 * label has passed the top. A held touch switches to manual mode, where dragging moves the block
 * instead. A credits file must be loaded before build and refresh, since both walk the labels it
 * creates.
 */
package it.pelnonex.boaris.flying.dialog;

import android.content.Context;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlLabel;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlInputStream;
import it.calleto.resource.UlResourceX;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class CreditsDialog extends Dialog {
	/**
	 * Index of the fallback list used when the activity's language matches no supported locale.
	 */
	private static final int DEFAULT_LOCALIZED_STRINGS = 0;
	
	// Index 0 holds the default strings, index i + 1 those of supported locale i
	private ArrayList<ArrayList<String>> mLocalizedStrings = null;
	private UlPanel mPanelRoot = null;
	/**
	 * Time of the previous update, used to turn the time passed to update into a scroll distance.
	 */
	private long mUpdateTime = 0;
	/**
	 * Set while a touch is held; stops the time-based scroll so only dragging moves the credits.
	 */
	private volatile boolean manualMode = false;
	/**
	 * Vertical position of the first label; every other label is placed below it.
	 */
	private volatile float mProgress = 0;
	/**
	 * Last touch y, so each move adds only the distance dragged since the previous event.
	 */
	private float mTouchY = 0;
	
	public CreditsDialog() {
		this(null);
	}
	
	public CreditsDialog(ActionListener listener) {
		super(listener);
		
		mLocalizedStrings = new ArrayList<ArrayList<String>>();
		
		// One list more than the supported locales, because index 0 holds the default strings.
		for(int localeIndex = 0; localeIndex < Globals.getSupportedLocalesCount() + 1; localeIndex++) {
			mLocalizedStrings.add(new ArrayList<String>());
		}
		
		mPanelRoot = new UlPanel();
		// The root panel reports touches to this dialog, which drives manual scrolling.
		mPanelRoot.addEventsListener(this);
	}

	@Override
	public UlControl getRootControl() {
		return mPanelRoot;
	}

	@Override
	public void build(UlActivity activity, UlResourceX[] resources) {
		UlShader shaderBrush = null;
		UlColor brushColor = null;
		UlColor penColor = null;
		UlTexture textureMap = null;
		UlFontMetrics fontMetrics = null;
		UlRect rcViewport = null;
		ArrayList<String> localizedStrings = null;
		
		super.build(activity, resources);
		
		rcViewport = activity.getViewport();
		mPanelRoot.setSize(rcViewport.getWidth(), rcViewport.getHeight());
		
		localizedStrings = getLocalizedStrings(activity);
		shaderBrush = UlResourceX.findShader("shader_brush", resources);
		fontMetrics = UlResourceX.findFontMetrics("font_met", resources);
		brushColor = Globals.COLOR_WHITE;
		penColor = Globals.COLOR_TEXT_PEN;
		textureMap = UlResourceX.findTexture("font_gly_regular", resources);
		
		// Labels are paired with text lines by order: the n-th non-style line styles the n-th
		// child label, the same pairing refresh and loadCreditsFile use.
		int labelIndex = 0;
		
		for(String str : localizedStrings) {
			// A style line sets the colours for every following text line until the next style
			// line. The name starts after a six-character prefix, so "style title" selects
			// "title", and an unknown name keeps the current style.
			if(str.startsWith("style")) {
				if(str.substring(6).equals("title")) {
					brushColor = Globals.COLOR_TITLE;
					penColor = Globals.COLOR_TEXT_PEN;
					textureMap = UlResourceX.findTexture("font_gly_regular", resources);
				}
				
				if(str.substring(6).equals("regular")) {
					brushColor = Globals.COLOR_WHITE;
					penColor = Globals.COLOR_TEXT_PEN;
					textureMap = UlResourceX.findTexture("font_gly_regular", resources);
				}
			} else {
				UlLabel ctrlLabel = (UlLabel) mPanelRoot.getChild(labelIndex++);
				
				if(ctrlLabel != null) {
					UlMaterial newMaterial = shaderBrush.createMaterial();
					
					newMaterial.setTextureValue("Map", textureMap);
					newMaterial.setColorValue("BrushColor", brushColor);
					newMaterial.setColorValue("PenColor", penColor);
					
					ctrlLabel.setAlignment(0, -1);
					ctrlLabel.setMaterial(newMaterial);
					ctrlLabel.setHeight(0.16f);
					ctrlLabel.setAutoWidth(true);
					ctrlLabel.setFont(fontMetrics);
				}
			}
		}
	}
	
	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long time) {
		super.update(activity, resources, time);
		
		// Scroll distance per unit of update time; a delta of 1000 raises the block by 0.16.
		float speed = 0.00016f;
		
		long deltaTime = time - mUpdateTime;
		mUpdateTime = time;
		
		// Time-based scrolling is skipped while a finger is down and when the clock has not
		// advanced. mUpdateTime is still updated, so releasing a touch causes no jump.
		if(!manualMode && deltaTime > 0) {
			mProgress += deltaTime * speed;
		}
		
		int labelIndex = 0;
		
		float yPos = mProgress;
		float yMinPos = activity.getViewport().getBottom();
		float yMaxPos = 0.5f;
		float yRange = 0.2f;
		// Labels below topRange, 0.2 above the bottom edge, fade in; labels above yMaxPos fade
		// out.
		float topRange = yMinPos + yRange;
		
		// Dragging the first label more than 0.2 below the bottom edge restarts the scroll from
		// the bottom.
		if(yPos < activity.getViewport().getBottom() - yRange) {
			reset(activity, time);
		}
		
		while(true) {
			UlControl ctrlChild = mPanelRoot.getChild(labelIndex++);
			
			if(ctrlChild == null)
				break;
			
			ctrlChild.setPosition(0, yPos);
			
			// With a bottom of -1 and a label height of 0.16, topRange is -0.8 and fading in
			// starts at -0.96, so a label at -0.88 gets alpha 0.5; at 0.58 the fade-out also gives
			// 0.5, and the clamp keeps values outside both bands within 0 to 1.
			float fadeInSourceStart = topRange - ctrlChild.getHeight();
			float fadeOutSourceStart = yMaxPos;
			
			// Fade in near the bottom edge, fade out above yMaxPos
			float fadeIn = (yPos <= topRange) ?
				UlMath.lerp(0, 1, (yPos - fadeInSourceStart) / ctrlChild.getHeight()) :
				(yPos >= yMaxPos) ? UlMath.lerp(1, 0, (yPos - fadeOutSourceStart) / ctrlChild.getHeight()) :
					1;
			
			ctrlChild.getMaterial().setFloatValue("Alpha", UlMath.clamp(fadeIn, 0.0f, 1.0f));
			
			// The next label sits 0.86 of this label's height lower.
			yPos -= ctrlChild.getHeight() * 0.86f;
		}
		
		// After the loop yPos lies below the last label; once that point is above 0.7, every label
		// has passed the top and the credits restart.
		if(yPos > 0.7f) {
			reset(activity, time);
		}
	}
	
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources) {
		super.refresh(activity, resources);
		
		int labelIndex = 0;
		
		// Only text lines have labels, so style lines are skipped without advancing the label
		// index.
		for(String str : getLocalizedStrings(activity)) {
			if(!str.startsWith("style")) {
				UlLabel ctrlLabel = (UlLabel) mPanelRoot.getChild(labelIndex++);
				
				ctrlLabel.setText(str);
			}
		}
	}
	
	@Override
	public void onTouchDown(UlActivity activity, UlControl sender, UlTouchEvent ev) {
		manualMode = true;
		mTouchY = ev.getViewportLocation().getY();
	}
	
	@Override
	public void onTouchMove(UlActivity activity, UlControl sender, UlTouchEvent ev) {
		// The credits move by exactly the vertical distance the finger moved since the last event.
		mProgress += ev.getViewportLocation().getY() - mTouchY;
		mTouchY = ev.getViewportLocation().getY();
	}
	
	@Override
	public void onTouchUp(UlActivity activity, UlControl sender, UlTouchEvent ev) {
		manualMode = false;
	}
	
	/**
	 * Puts the first label at the viewport's bottom edge and restarts the time base, so the next
	 * update measures its delta from this time.
	 */
	public void reset(UlActivity activity, long time) {
		mProgress = activity.getViewport().getBottom();
		mUpdateTime = time;
	}
	
	/**
	 * If opening the resource fails, the error is printed and the credits loaded earlier stay as
	 * they were.
	 */
	public void loadCreditsFile(Context context, int resId) {
		try {
			loadCreditsFile(context.getResources().openRawResource(resId));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks the raw resource up by name in the application's own package.
	 */
	public void loadCreditsFile(Context context, String name) {
		try {
			loadCreditsFile(context.getResources().openRawResource(context.getResources().getIdentifier(name, "raw", context.getPackageName())));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void loadCreditsFile(InputStream is) {
		loadCreditsFile(new UlInputStream(is));
	}
	
	private void loadCreditsFile(UlInputStream stream) {
		// Loading replaces earlier credits, so all labels and every locale list are cleared first.
		mPanelRoot.clearChilds();
		
		for(ArrayList<String> localizedStr : mLocalizedStrings) {
			localizedStr.clear();
		}
		
		try {
			while(true) {
				boolean localizedStringFound = false;
				
				String line = stream.readLine();
				
				if(line == null)
					break;
				
				// A line prefixed with a language replaces the last entry of that locale
				for(int localeIndex = 0; localeIndex < Globals.getSupportedLocalesCount(); localeIndex++) {
					Locale localeSupported = Globals.getSupportedLocale(localeIndex);
					String language = localeSupported.getLanguage();
					
					// The line must start with the language code; the code and one separator
					// character are stripped, so with language "de" the line "de Text" stores
					// "Text".
					if(line.startsWith(language)) {
						ArrayList<String> localizedStrings = mLocalizedStrings.get(localeIndex + 1);
						
						// A translation applies only to a preceding text line; if the locale's
						// list is empty or ends with a style line, the line falls through and is
						// stored as ordinary text.
						if(!localizedStrings.isEmpty()) {
							if(!localizedStrings.get(localizedStrings.size() - 1).startsWith("style")) {
								localizedStrings.set(localizedStrings.size() - 1, line.substring(language.length() + 1));
								
								localizedStringFound = true;
							}
						}
					}
				}
				
				// Unprefixed lines go to every list, default included, so all lists keep the same
				// sequence; each text line also adds one label, keeping the label count equal to
				// the number of text lines.
				if(!localizedStringFound) {
					for(ArrayList<String> localizedStrings : mLocalizedStrings) {
						localizedStrings.add(line);
					}
					
					if(!line.startsWith("style")) {
						mPanelRoot.addChild(new UlLabel());
					}
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the list of the first supported locale whose language matches the activity's,
	 * otherwise the default list of untranslated lines.
	 */
	private ArrayList<String> getLocalizedStrings(UlActivity activity) {
		Locale locale = activity.getLocale();
		
		for(int localeIndex = 0; localeIndex < Globals.getSupportedLocalesCount(); localeIndex++) {
			if(Globals.getSupportedLocale(localeIndex).getLanguage() == locale.getLanguage())
				return mLocalizedStrings.get(localeIndex + 1);
		}
		
		return mLocalizedStrings.get(DEFAULT_LOCALIZED_STRINGS);
	}
}
