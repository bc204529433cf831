/*
 * Uploads face images, ordered +x, -x, +y, -y, +z, -z, into one OpenGL ES cube-map texture. The
 * constructor only builds a UlTexture for each name; initialize, which needs a current GL context,
 * creates the texture name, sets clamping and linear filtering, uploads each face's first image,
 * then unbinds. delete frees the GL name, and recycle frees the face images, after which
 * initialize returns false.
 */
package it.calleto.graphics;

import android.content.Context;
import android.opengl.GLES20;

public class UlCubeMap implements UlGraphicResource {
	
	private boolean		mInitialized		= false;
	private boolean		mRecycled			= false;
	
	protected int		mTextures[]			= new int[1];
	protected UlTexture	mFaces[]			= null;		// +x, -x, +y, -y, +z, -z
	
	
	public UlCubeMap(Context context, String[] names) {
		mFaces = new UlTexture[names.length];
		for( int i=0; i<names.length; i++ ) {
			mFaces[i] = new UlTexture(context, names[i]);
		}
	}
	
	public boolean initialize() {
		if( isRecycled() )
			return false;
		
		GLES20.glGenTextures(1, mTextures, 0);
		
		// glGenTextures leaves 0 when no name could be made; then nothing is bound and the current
		// flag comes back unchanged.
		if( mTextures[0] == 0 ) {
			return mInitialized;
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, mTextures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		
		// each face is an uncompressed RGBA image, as BitmapFactory decodes it
		for( int i=0; i<mFaces.length; i++ ) {
			// Face i goes to target POSITIVE_X + i, since the GL cube-face constants are
			// consecutive in +x, -x, +y, -y, +z, -z order; only level 0 is uploaded, which suits
			// the non-mipmap linear min filter.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, GLES20.GL_RGBA, mFaces[i].getWidth(), mFaces[i].getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mFaces[i].mMipmaps[0]);
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0);
		
		mInitialized = true;
		
		return mInitialized;
	}
	
	public void delete() {
		GLES20.glDeleteTextures(1, mTextures, 0);
		// Zeroing the name makes getResourcesId report 0 after deletion.
		mTextures[0] = 0;
		mInitialized = false;
	}

	public boolean isInitialized() {
		return mInitialized;
	}
	
	public int getResourcesId() {
		return mTextures[0];
	}
	
	public void recycle() {
		for( UlTexture face : mFaces ) {
			face.recycle();
		}
		mRecycled = true;
	}
	
	public boolean isRecycled() {
		return mRecycled;
	}
}
