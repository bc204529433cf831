/*
 * Builds a sound from the filename once. If construction throws, the exception is printed, nothing
 * is stored and null is returned, so the next load tries again. Unload releases nothing.
 */
package it.calleto.resource;

import android.content.Context;

import it.calleto.sound.UlSound;

public class UlSoundResource extends UlResource {
	public UlSoundResource(String id) {
		super(id);
	}
	
	public UlSoundResource(String id, String filename) {
		super(id, filename);
	}
	
	public Object load(Context context) {
		UlSound sound = (UlSound) get();
		if (sound == null) {
			try {
				sound = new UlSound(context, getFilename());
				store(sound);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sound;
	}
	
	public void unload() {
	}
}
