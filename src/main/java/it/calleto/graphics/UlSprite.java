package it.calleto.graphics;

import it.calleto.base.UlObject;
import it.calleto.math.UlMath;

/**
 * Rappresenta un quadrato associato a coordinate UV animate frame by frame.
 * La texture si suppone sia strutturata a tipo scacchiera, cioè a colonne e righe.
 */

public class UlSprite extends UlQuad {

    // ---------------------------------------------- IMPLEMENTATION

    private int mRows = 1;     // Numero di righe della texture.
    /**
     * Frames are numbered row by row from the first cell, so frame n sits at row n / mColumns and
     * column n % mColumns.
     */
    private int mColumns = 1;  // Numero di colonne della texture.
    private int mFirstFrame = 0; // Indice del primo frame dell'animazione.
    private int mFrames = 1;     // Numero di frames dell'animazione.
    /**
     * 40 ms is 25 frames per second. A value of 0 or less stops update() from advancing.
     */
    private long mFrameDuration = 40; // Durata di un frame in ms.
    private int mFrameIndex = 0;      // Indice del frame in esecuzione.
    private long mFrameTime = 0;      // Tempo in ms trascorso nel frame corrente.
    private long mLastUpdateTime = 0; // Tempo dell'ultima update().
    private boolean mMirrorX = false; // X mirror.
    private boolean mMirrorY = false; // Y mirror.
    /**
     * Shared by every getCoords call, so each returned result is overwritten by the next call.
     */
    private float[] mCoords = new float[8]; // Array utilizzato per ritornare il riferimento alle coordinate UV.

    // ---------------------------------------------------- METHODS

    /**
     * Costruttore di una sprite con coordinate 1x1.
     * La UlSprite inizialmente ha il 100% del image e un solo frame.
     */

    public UlSprite() {
        super(1.0f, 1.0f);
    }

    /**
     * Costruttore di una sprite con coordinate w x h.
     * La UlSprite inizialmente ha il 100% del image e un solo frame.
     * @param w larghezza.
     * @param h altezza.
     */

    public UlSprite(float w, float h) {
        super(w, h);
    }

    /**
     * Costruttore di una sprite associata a un oggetto.
     * La UlSprite inizialmente ha il 100% del image e un solo frame.
     * @param owner oggetto associato.
     */

    public UlSprite(UlObject owner) {
        super(owner);
    }

    /**
     * Costruttore di una sprite associata a un oggetto e con coordinate w x h.
     * La UlSprite inizialmente ha il 100% del image e un solo frame.
     * @param owner oggetto associato.
     * @param w larghezza.
     * @param h altezza.
     */

    public UlSprite(UlObject owner, float w, float h) {
        super(owner, w, h);
    }

    /**
     * Costruttore di una sprite associata a un oggetto e con dimensioni size.
     * La UlSprite inizialmente ha il 100% del image e un solo frame.
     * @param owner oggetto associato.
     * @param size dimensioni.
     */

    public UlSprite(UlObject owner, UlSize size) {
        super(owner, size);
    }

    /**
     * Costruttore di una sprite con coordinate sz.
     * La UlSprite inizialmente ha il 100% del image e un solo frame.
     * @param size dimensioni.
     */

    public UlSprite(UlSize size) {
        super(size.getWidth(), size.getHeight());
    }

    // -------------------------------------------------------------

    /**
     * Modifica il numero di righe e colonne della texture di sprite.
     * L'animazione viene reimpostata su tutti i frames della griglia.
     * @param rows numero di righe.
     * @param cols numero di colonne.
     */

    public void setSpriteSheetSize(int rows, int cols) {
        mRows = rows;
        mColumns = cols;

        mFirstFrame = 0;
        mFrameIndex = 0;
        mFirstFrame = 0;
        // The animation range becomes the whole grid: 3 rows by 4 columns gives frames 0 to 11.
        mFrames = mRows * mColumns;
        updateCoords();
    }

    /**
     * Setta il primo e l'ultimo frame dell'animazione per la texture di sprite corrente.
     * Questa informazione verrà utilizzata in combinazione con altre per animare la sprite:
     * {@link #update(long)}, {@link #setFrameRate(float)}.
     * @param firstFrame numero di frame di partenza.
     * @param lastFrame numero di frame di fine.
     */

    public void setFrames(int firstFrame, int lastFrame) {
        mFirstFrame = firstFrame;
        // The range is inclusive: frames 4 to 7 give mFrames = 4.
        mFrames = lastFrame - mFirstFrame + 1;
        mFrameIndex = mFirstFrame;
        updateCoords();
    }

    /**
     * Ottiene il numero di frames.
     * @return numero di frames.
     */

    public int getFrames() {
        return mFrames;
    }

    /**
     * Ottiene l'indice del frame corrente.
     * @return indice del frame corrente nella texture di sprite.
     */

    public int getFrameIndex() {
        return mFrameIndex;
    }

    /**
     * Setta l'indice del frame corrente.
     * @param index indice del frame.
     */

    public void setFrameIndex(int index) {
        mFrameIndex = index % mFrames;
        mFrameTime = 0;

        updateCoords();
    }

    /**
     * Ottiene il frame rate.
     * @return frequenza in FPS del frame rate.
     */

    public float getFrameRate() {
        return mFrameDuration != 0 ? 1000.0f / mFrameDuration : 0;
    }

    /**
     * Setta il frame rate.
     * @param rate frequenza in FPS del frame rate.
     */

    public void setFrameRate(float rate) {
        // Durations are whole milliseconds, so rates above 1000 clamp to 1 ms. 30 fps truncates to
        // 33 ms, after which getFrameRate reports about 30.3.
        if(rate > 1000.0f)
            mFrameDuration = 1;
        else if(rate <= 0.0f)
            mFrameDuration = 0;
        else
            mFrameDuration = (long) (1000.0f / rate);
    }

    /**
     * Setta la durata di un frame in ms.
     * @param duration durata in ms da settare al frame.
     */

    public void setFrameDuration(long duration) {
        mFrameDuration = duration;
    }

    /**
     * Chiede se vale il mirror in X.
     * @return TRUE se è in mirror.
     */

    public boolean isMirrorX() {
        return mMirrorX;
    }

    /**
     * Setta il mirror in X dell'immagine.
     * L'effetto del mirror si applica solo alle coordinate UV della sprite.
     * @param mirror TRUE se va in mirror.
     */

    public void setMirrorX(boolean mirror) {
        // Coordinates are not recomputed here. The mirror shows up at the next call that runs
        // updateCoords.
        mMirrorX = mirror;
    }

    /**
     * Chiede se vale il mirror in Y.
     * @return TRUE se è in mirror.
     */

    public boolean isMirrorY() {
        return mMirrorY;
    }

    /**
     * Setta il mirror in Y dell'immagine.
     * L'effetto del mirror si applica solo alle coordinate UV della sprite.
     * @param mirror TRUE se va in mirror.
     */

    public void setMirrorY(boolean mirror) {
        mMirrorY = mirror;
    }

    /**
     * Ottiene il fattore di transizione corrente.
     * @return fattore di transizione da 0 a 1
     */

    public float getTransition() {
        // Goes from 0 at the start of the current frame to 1 at its end. It pairs with the current
        // and next frames written by updateCoords.
        return UlMath.clamp((float)mFrameTime / (float)mFrameDuration, 0.0f, 1.0f);
    }

    /**
     * Anima la texture di sprite secondo la durata dei frames.
     * @param time tempo corrente.
     */

    public void update(long time) {
        if(mFrameDuration > 0) {
            // Elapsed time is measured from the previous call. mLastUpdateTime starts at 0, so the
            // first call measures from time 0.
            mFrameTime += time - mLastUpdateTime; // Tempo trascorso, può essere maggiore di mFrameDuration.
            mLastUpdateTime = time;
            // Advances by whole elapsed frames and wraps within the range. Example: first frame 2,
            // 4 frames, index 3, 100 ms at 40 ms each. That gives 2 steps, (1 + 2) % 4 = 3, so the
            // index becomes 5.
            mFrameIndex = (int) (mFirstFrame + (mFrameIndex - mFirstFrame + mFrameTime / mFrameDuration) % mFrames);
            // The leftover 20 ms from that example carries into the new frame instead of being
            // lost.
            mFrameTime %= mFrameDuration;
            updateCoords();
        }
    }

    /** Ottiene le coordinate UV corrispondenti al frame specificato.
     * @param frame frame di cui si desidera conoscere coordinate texture.
     * @return coordinate UV del frame specificato.
     */

    private float[] getCoords(int frame) {
        // Integer division happens before the float conversion, so row is always a whole number.
        float row = frame / mColumns;
        float col = frame % mColumns;
        float dx = 1.0f / mColumns;
        float dy = 1.0f / mRows;

        float x1 = col * dx;
        float x2 = x1 + dx;
        // V runs down from 1, so row 0 is the top strip. With 2 rows and 4 columns, frame 5 gives
        // u from 0.25 to 0.5 and v from 0.5 to 0.
        float y1 = 1.0f - row * dy;
        float y2 = y1 - dy;

        // The four corners are stored as u,v pairs: (x1,y1), (x2,y1), (x2,y2), (x1,y2). Mirroring
        // swaps x1 with x2, or y1 with y2, at each corner.
        if(mMirrorX) {
            mCoords[0] = x2;
            mCoords[2] = x1;
            mCoords[4] = x1;
            mCoords[6] = x2;
        }
        else {
            mCoords[0] = x1;
            mCoords[2] = x2;
            mCoords[4] = x2;
            mCoords[6] = x1;
        }

        if(mMirrorY) {
            mCoords[1] = y2;
            mCoords[3] = y2;
            mCoords[5] = y1;
            mCoords[7] = y1;
        }
        else {
            mCoords[1] = y1;
            mCoords[3] = y1;
            mCoords[5] = y2;
            mCoords[7] = y2;
        }

        return mCoords;
    }

    /**
     * Aggiorna le coordinate UV corrispondenti all'indice sprite.
     * Le coordinate del frame corrente vanno nell'attributo 1, quelle del frame successivo nell'attributo 2.
     */

    private void updateCoords() {
        // This replaceData must finish with the array before the second getCoords call overwrites
        // it.
        mVertexBuffer.replaceData(1, getCoords(mFrameIndex));
        // The next frame wraps back to the first of the range: first frame 2, 4 frames, index 5
        // gives next frame 2.
        mVertexBuffer.replaceData(2, getCoords(mFirstFrame + (mFrameIndex - mFirstFrame + 1) % mFrames));
    }
}
