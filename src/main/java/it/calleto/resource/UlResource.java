/*
 * Base for named loadable assets: an id, a filename that defaults to the id, and the one loaded
 * object that subclasses store and hand back. Clear calls unload and then forgets the object, so
 * the next load of any subclass builds a new one.
 */
package it.calleto.resource;

import android.content.Context;

public abstract class UlResource {
	private String mId = null;
	private String mFilename = null;
	private Object mObject = null;
	
	public UlResource(String id) {
		mId = id;
		mFilename = mId;
	}
	
	public UlResource(String id, String filename) {
		mId = id;
		mFilename = filename;
	}
	
	public String getId() {
		return mId;
	}
	
	public String getFilename() {
		return mFilename;
	}
	
	public String toString() {
		return mId;
	}
	
	public Object get() {
		return mObject;
	}
	
	public void clear() {
		unload();
		mObject = null;
	}

	protected void store(Object resource) {
		mObject = resource;
	}
	
	public abstract Object load(Context context);
	
	public abstract void unload();
}
