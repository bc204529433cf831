package it.calleto.graphics;

/**
 * Descrive una size con una coppia di coordinate: width, height.
 */

public class UlSize {

    /**
     * Index 0 holds the width and index 1 the height. The array always has length 2 and is never
     * replaced after construction.
     */
    private float[] mS = null;  // Width e height memorizzati in un unico array.

    /**
     * Costruttore a valori zero.
     */

    public UlSize() {
        mS = new float[2];
        mS[0] = 0;
        mS[1] = 0;
    }

    /**
     * Costruttore diretto.
     * @param width larghezza.
     * @param height altezza.
     */

    public UlSize(float width, float height) {
        mS = new float[2];
        mS[0] = width;
        mS[1] = height;
    }

    /**
     * Costruttore di copia.
     * @param size size da copiare.
     */

    public UlSize(UlSize size) {
        mS = new float[2];
        // Only the two values are copied, so later changes to the source leave this size
        // untouched.
        System.arraycopy(size.toArray(), 0, mS, 0, mS.length);
    }

    /**
     * Costruttore a partire da float array.
     * @param size array da assegnare.
     */

    public UlSize(float[] size) {
        // A source shorter than two elements throws IndexOutOfBoundsException. Extra elements are
        // ignored.
        mS = new float[2];
        System.arraycopy(size, 0, mS, 0, mS.length);
    }

    // ----------------------------------------------------- METHODS

    /**
     * Ottiene la larghezza.
     * @return larghezza.
     */

    public float getWidth() {
        return mS[0];
    }

    /**
     * Setta la larghezza.
     * @param width larghezza da settare.
     */

    public void setWidth(float width) {
        mS[0] = width;
    }

    /**
     * Ottiene l'altezza.
     * @return altezza.
     */

    public float getHeight() {
        return mS[1];
    }

    /**
     * Setta l'altezza.
     * @param height altezza da settare.
     */

    public void setHeight(float height) {
        mS[1] = height;
    }

    /**
     * Setta i valori delle due componenti.
     * @param width larghezza da settare.
     * @param height altezza da settare.
     */

    public void set(float width, float height) {
        mS[0] = width;
        mS[1] = height;
    }

    /**
     * Ottiene il ratio.
     * @return ratio.
     */

    public float getRatio() {
        // Float division: 1920 by 1080 gives about 1.78. A height of 0 yields infinity or NaN
        // rather than an exception.
        return mS[0] / mS[1];
    }

    /**
     * Effettua assignments di un altro size al corrente.
     * @param size size da assegnare.
     */

    public void assign(UlSize size) {
        System.arraycopy(size.toArray(), 0, mS, 0, mS.length);
    }

    /**
     * Estrae il float array.
     * @return float array.
     */

    public float[] toArray() {
        // Returns the internal array itself, so writes through it change this size.
        return mS;
    }
}
