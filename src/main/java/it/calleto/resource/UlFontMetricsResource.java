/*
 * Builds font metrics from the resource filename on the first load, and later loads return the
 * cached object. Unload releases nothing, so the metrics stay until clear drops the reference.
 */
package it.calleto.resource;

import android.content.Context;

import it.calleto.graphics.UlFontMetrics;

public class UlFontMetricsResource extends UlResource {
	public UlFontMetricsResource(String id) {
		super(id);
	}
	
	public UlFontMetricsResource(String id, String filename) {
		super(id, filename);
	}
	
	public Object load(Context context) {
		UlFontMetrics fontMetrics = (UlFontMetrics) get();
		if (fontMetrics == null) {
			fontMetrics = new UlFontMetrics(context, getFilename());
			store(fontMetrics);
		}
		return fontMetrics;
	}
	
	public void unload() {
	}
}
