/*
 * Keeps an ordered list of resources with unique ids and loads them in list order, optionally a
 * few per call. Resources at indices below mLoaded count as loaded, and cleanup and unload release
 * them in reverse order. Subclasses add their resources in onInitialize, which initialize runs
 * once until cleanup or reset. The counted load does nothing before initialize, while the full
 * load initializes by itself. Static helpers apply the same operations across arrays of managers,
 * skipping null entries, and look up loaded objects by id.
 */
package it.calleto.resource;

import android.content.Context;

import it.calleto.graphics.UlCubeMap;
import it.calleto.graphics.UlFontMetrics;
import it.calleto.graphics.UlMesh;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlSurface;
import it.calleto.graphics.UlTexture;
import it.calleto.sound.UlSound;

import java.util.ArrayList;

public class UlResourceX {
	private static final int INIT_VALUE_NOT_INITIALIZED = 0;
	private static final int INIT_VALUE_INITIALIZING = 1;
	private static final int INIT_VALUE_INITIALIZED = 2;
	private ArrayList<UlResource> mResources = new ArrayList<UlResource>();
	/**
	 * The list prefix [0, mLoaded) is the loaded part.
	 */
	private int mLoaded = 0;
	/**
	 * INITIALIZING holds only while onInitialize runs, so an initialize call made from inside it
	 * does nothing.
	 */
	private int mInitValue = INIT_VALUE_NOT_INITIALIZED;

	/**
	 * Override in subclasses to add the resources needed by the client object.
	 * 
	 * @see #addResource(UlResource)
	 * @see #addResources(UlResource[])
	 */
	public void onInitialize(Context context) {
	}

	public void initialize(Context context) {
		if (mInitValue == INIT_VALUE_NOT_INITIALIZED) {
			mInitValue = INIT_VALUE_INITIALIZING;
			onInitialize(context);
			mInitValue = INIT_VALUE_INITIALIZED;
		}
	}
	
	public void onCleanup() {
	}
	
	public void cleanup() {
		// Only an initialized manager cleans up: it unloads from the last loaded resource back to
		// the first, calls onCleanup, and then allows initialize again. Resources stay in the
		// list.
		if (mInitValue == INIT_VALUE_INITIALIZED) {
			while (mLoaded > 0)
				mResources.get(--mLoaded).unload();
			onCleanup();
			mInitValue = INIT_VALUE_NOT_INITIALIZED;
		}
	}
	 
	public int load(Context context, int maxResources) {
		int totalLoaded = 0;
		// Returns 0 until initialize has started, and a maxResources of 0 or less loads nothing.
		// With 5 resources, 2 loaded and max 2, indices 2 and 3 load, it returns 2, and mLoaded
		// becomes 4.
		if (mInitValue != INIT_VALUE_NOT_INITIALIZED) {
			while (totalLoaded < maxResources && !isLoadComplete()) {
				// The count advances whatever load returns, null included.
				mResources.get(mLoaded).load(context);
				++mLoaded;
				++totalLoaded;
			}
		}
		return totalLoaded;
	}
	
	public void load(Context context) {
		// Initializes first, so unlike the counted load this works on a fresh manager.
		initialize(context);
		while (!isLoadComplete()) {
			mResources.get(mLoaded).load(context);
			++mLoaded;
		}		
	}

	public boolean loadNext(Context context) {
		return load(context, 1) > 0;
	}
	
	/**
	 * Unloads up to maxResources entries, newest first, and leaves the init state unchanged.
	 */
	public void unload(int maxResources) {
		while (maxResources > 0 && mLoaded > 0) {
			--maxResources;
			UlResource resource = mResources.get(--mLoaded);
			resource.unload();
		}
	}
	
	/**
	 * Forgets the loaded count and the init state without unloading anything. The next load starts
	 * again at index 0, and onInitialize runs again, where duplicate ids are ignored.
	 */
	public void reset() {
		mLoaded = 0;
		mInitValue = INIT_VALUE_NOT_INITIALIZED;
	}
	
	public int size() {
		return mResources.size();
	}
	
	public int loaded() {
		return mLoaded;
	}
	
	public float progress() {
		// An empty manager gives 0/0, which is NaN.
		return (float) loaded() / size();
	}
	  
	public boolean isLoadComplete() {
		return mLoaded >= mResources.size();
	}
	
	public boolean containsResource(String id) {
		for (UlResource resource : mResources)
			if (resource.getId().equals(id))
				return true;
		return false;	
	}
	
	/**
	 * Ignores null resources, null or empty ids, and ids already present, so the first entry added
	 * for an id wins. Entries appended after loading has begun are loaded on later calls.
	 */
	public void addResource(UlResource resource) {
		if (resource == null)
			return;
		String id = resource.getId();
		if (id == null || id.isEmpty())
			return;
		for (UlResource r : mResources)
			if (r.getId().equals(id))
				return;
		mResources.add(resource);
	}
	
	public void addResources(UlResource[] resources) {
		for (UlResource resource : resources)
			addResource(resource);
	}

	/**
	 * Adds the same resource objects the other manager holds, subject to the usual id checks.
	 */
	public void addResources(UlResourceX objectResource) {
		for (UlResource resource : objectResource.mResources)
			addResource(resource);
	}
	
    public UlResource getResource(String id) {
    	for (UlResource resource : mResources)
    		if (resource.getId().equals(id))
    			return resource;
    	return null;    	
    }
    
	/**
	 * Lowers mLoaded when a loaded entry is removed, so the loaded prefix stays contiguous. For
	 * example, with 3 loaded, removing index 1 leaves 2. Clear then unloads the removed resource.
	 */
	public void removeResource(String id) {
		UlResource resource = getResource(id);
		if (resource != null) {
			if (mResources.indexOf(resource) < mLoaded)
				--mLoaded;
			mResources.remove(resource);
			resource.clear();
		}
	}
    
	/**
	 * Empties the list front first, clearing each resource; the init state is left as it was.
	 */
	public void clearResources() {
		mLoaded = 0;
		while (!mResources.isEmpty()) {
			UlResource resource = mResources.get(0);
			mResources.remove(resource);
			resource.clear();
		}
	}
	
	public UlTexture getTexture(String id) {
		// These getters throw NullPointerException for an unknown id and ClassCastException when
		// the stored object has another type; the find helpers below return null for an unknown id
		// instead.
		return (UlTexture) getResource(id).get();
	}

	public UlCubeMap getCubeMap(String id) {
		return (UlCubeMap) getResource(id).get();
	}

	public UlShader getShader(String id) {
		return (UlShader) getResource(id).get();
	}

	public UlMesh getMesh(String id) {
		return (UlMesh) getResource(id).get();
	}

	public UlFontMetrics getFontMetrics(String id) {
		return (UlFontMetrics) getResource(id).get();
	}

	public UlSurface getSurface(String id) {
		return (UlSurface) getResource(id).get();
	}

	public UlSound getSound(String id) {
		return (UlSound) getResource(id).get();
	}

	public static void initialize(Context context, UlResourceX[] resources) {
		if (resources == null)
			return;
		for (UlResourceX resource : resources)
			if (resource != null)
				resource.initialize(context);			
	}
	
	public static void reset(UlResourceX[] resources) {
		if (resources == null)
			return;
		for (UlResourceX resource : resources)
			if (resource != null)
				resource.reset();
	}

	/**
	 * Exclusion compares managers by identity, and excluded must be non-null once a non-null
	 * manager is reached.
	 */
	public static void reset(UlResourceX[] resources, UlResourceX[] excluded) {
		if (resources == null)
			return;
		for (UlResourceX resource : resources) {
			if (resource == null)
				continue;
			boolean match = false;
			for (UlResourceX excludedResource : excluded)
				if (resource == excludedResource) {
					match = true;
					break;
				}
			if (!match)
				resource.reset();
		}
	}

	public static void cleanup(UlResourceX[] resources) {
		if (resources == null)
			return;
		for (UlResourceX resource : resources)
			if (resource != null)
				resource.cleanup();
	}

	public static void cleanup(UlResourceX[] resources, UlResourceX[] excluded) {
		if (resources == null)
			return;
		for (UlResourceX resource : resources) {
			if (resource == null)
				continue;
			boolean match = false;
			for (UlResourceX excludedResource : excluded)
				if (resource == excludedResource) {
					match = true;
					break;
				}
			if (!match)
				resource.cleanup();
		}
	}
	
	/**
	 * One budget is shared across managers in array order: with max 5, if the first loads 3, the
	 * second may load 2.
	 */
	public static int load(Context context, int maxResources, UlResourceX[] resources) {
		int totalLoaded = 0;
		if (resources == null)
			return totalLoaded;
		int remainingResources = maxResources;
		for (UlResourceX resource : resources) {
			if (resource == null)
				continue;
			totalLoaded += resource.load(context, remainingResources);
			remainingResources = maxResources - totalLoaded;
		}
		return totalLoaded;
	}

    /**
     * Loads at most one resource, from the first manager that still has one to load, and returns 1
     * or 0.
     */
    public static int loadNext(Context context, UlResourceX[] resources) {
    	if (resources == null)
			return 0;
		for (UlResourceX resource : resources)
			if (resource != null)
				if (resource.load(context, 1) > 0)
					return 1;
		return 0;
    }
	
	public static int size(UlResourceX[] resources) {
		int size = 0;
		if (resources == null)
			return 0;
		for (UlResourceX resource : resources)
			if (resource != null)
				size += resource.size();
		return size;			
	}

	public static int loaded(UlResourceX[] resources) {
		int loaded = 0;
		if (resources == null)
			return 0;
		for (UlResourceX resource : resources)
			if (resource != null)
				loaded += resource.loaded();
		return loaded;			
	}

	/**
	 * A null array, or one holding only nulls, counts as complete.
	 */
	public static boolean isLoadComplete(UlResourceX[] resources) {
		if (resources == null)
			return true;
		for (UlResourceX resource : resources)
			if (resource != null && !resource.isLoadComplete())
				return false;
		return true;
	}

	/**
	 * When several managers hold the same id, the first in array order wins.
	 */
	public static UlResource findResource(String id, UlResourceX[] resources) {
		if (resources == null)
			return null;
		for (UlResourceX objectResource : resources) {
			if (objectResource == null)
				continue;
			UlResource resource = objectResource.getResource(id);
			if (resource != null)
				return resource;
		}
		return null;
	}

	public static UlShader findShader(String id, UlResourceX[] resources) {
		UlResource resource = findResource(id, resources);
		if (resource != null)
			return (UlShader) resource.get();
		return null;
	}

	public static UlTexture findTexture(String id, UlResourceX[] resources) {
		UlResource resource = findResource(id, resources);
		if (resource != null)
			return (UlTexture) resource.get();
		return null;
	}

	public static UlCubeMap findcubeCubeMap(String id, UlResourceX[] resources) {
		UlResource resource = findResource(id, resources);
		if (resource != null)
			return (UlCubeMap) resource.get();
		return null;
	}

	public static UlMesh findMesh(String id, UlResourceX[] resources) {
		UlResource resource = findResource(id, resources);
		if (resource != null)
			return (UlMesh) resource.get();
		return null;
	}

	public static UlFontMetrics findFontMetrics(String id, UlResourceX[] resources) {
		UlResource resource = findResource(id, resources);
		if (resource != null)
			return (UlFontMetrics) resource.get();
		return null;
	}

	public static UlSurface findSurface(String id, UlResourceX[] resources) {
		UlResource resource = findResource(id, resources);
		if (resource != null)
			return (UlSurface) resource.get();
		return null;
	}

	public static UlSound findSound(String id, UlResourceX[] resources) {
		UlResource resource = findResource(id, resources);
		if (resource != null)
			return (UlSound) resource.get();
		return null;
	}
}
