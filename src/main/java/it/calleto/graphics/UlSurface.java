package it.calleto.graphics;

import static android.opengl.GLES20.GL_COLOR_ATTACHMENT0;
import static android.opengl.GLES20.GL_DEPTH_ATTACHMENT;
import static android.opengl.GLES20.GL_DEPTH_COMPONENT16;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_FRAMEBUFFER_COMPLETE;
import static android.opengl.GLES20.GL_RENDERBUFFER;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glBindRenderbuffer;
import static android.opengl.GLES20.glCheckFramebufferStatus;
import static android.opengl.GLES20.glDeleteFramebuffers;
import static android.opengl.GLES20.glDeleteRenderbuffers;
import static android.opengl.GLES20.glFramebufferRenderbuffer;
import static android.opengl.GLES20.glFramebufferTexture2D;
import static android.opengl.GLES20.glGenFramebuffers;
import static android.opengl.GLES20.glGenRenderbuffers;
import static android.opengl.GLES20.glRenderbufferStorage;

/**
 * Descrive una superficie (FrameBuffer) come combinazione dell'identificatore di un DepthBuffer e di una UlTexture.
 */

public class UlSurface {

    private UlTexture mColorBuffer = null; // Texture associata al FrameBuffer.
    /**
     * One-element arrays, because glGen* and glDelete* take an int array plus an offset. A value
     * of 0 means no object.
     */
    private int mFrameBuffer[] = new int[1]; // Id del FrameBuffer.
    private int mDepthBuffer[] = new int[1]; // Id del DepthBuffer.

    /**
     * Inizializzazione della surface di rendering.
     * Va effettuata all'interno del thread di rendering.
     * @param colorBuffer texture associata al framebuffer.
     */

    public void initialize(UlTexture colorBuffer) {
        mColorBuffer = colorBuffer;

        // Needs a current GL context. The color texture must already have its GL id and final
        // size, because the depth storage is sized from it.
        glGenFramebuffers(1, mFrameBuffer, 0);
        glGenRenderbuffers(1, mDepthBuffer, 0);
        glBindRenderbuffer(GL_RENDERBUFFER, mDepthBuffer[0]);
        // 16-bit depth, sized to match the color texture. In OpenGL ES 2.0 all attachments must
        // share one size for the framebuffer to be complete.
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, mColorBuffer.getWidth(), mColorBuffer.getHeight());
        glBindRenderbuffer(GL_RENDERBUFFER, 0);

        glBindFramebuffer(GL_FRAMEBUFFER, mFrameBuffer[0]);

        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, mColorBuffer.getResourcesId(), 0);
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, mDepthBuffer[0]);

        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (status != GL_FRAMEBUFFER_COMPLETE)
            return;

        // Back to the default framebuffer, id 0, so later draws go to the screen until bind() is
        // called.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /**
     * Cancella la surface.
     */

    public void delete() {
        glDeleteRenderbuffers(1, mDepthBuffer, 0);
        glDeleteFramebuffers(1, mFrameBuffer, 0);
        // Zeroed ids make bind() select the default framebuffer. A second delete() then passes 0,
        // which GL ignores.
        mDepthBuffer[0] = 0;
        mFrameBuffer[0] = 0;

        // The texture is only dropped from this object, not deleted. The size getters need
        // initialize again before use.
        mColorBuffer = null;
    }

    /**
     * Effettua il bind del frame buffer corrente.
     * */

    public void bind() {
        glBindFramebuffer(GL_FRAMEBUFFER, mFrameBuffer[0]);
    }

    /**
     * Ottiene la color buffer.
     * @return color buffer della surface.
     */

    public UlTexture getColorBuffer() {
        return mColorBuffer;
    }

    /**
     * Ottiene la larghezza dei buffer.
     * @return larghezza dei buffer.
     */

    public int getWidth() {
        return mColorBuffer.getWidth();
    }

    /**
     * Ottiene l'altezza dei buffer.
     * @return altezza dei buffer.
     */

    public int getHeight() {
        return mColorBuffer.getHeight();
    }

    /**
     * Ottiene l'aspect ratio della texture.
     * @return aspect ratio della texture.
     */

    public float getAspectRatio() {
        return mColorBuffer.getAspectRatio();
    }
}
