package it.calleto.graphics;

/**
 * Insieme di informazioni per rappresentare una porzione di mesh.
 * Un Subset include UlVertexBuffer, UlIndexBuffer e l'intervallo
 * di indici da disegnare.
 */

public class UlSubset {

    private UlVertexBuffer mVertexBuffer = null; // Vertex Buffer da utilizzare per il Subset.
    private UlIndexBuffer mIndexBuffer = null;   // Indices Buffer da utilizzare per il Subset.
    private int mStartIndex = 0;                 // Primo indice da disegnare.
    /**
     * Here 0 is a sentinel, not an empty range; getIndicesCount resolves it.
     */
    private int mIndicesCount = 0;               // Numero di indici da disegnare (0 per disegnarli tutti a partire da StartIndex).

    // ------------------------------------------------------- ACCESSOR

    /**
     * Costruttore vuoto.
     */

    public UlSubset() {}

    /**
     * Costruttore.
     * @param vertexBuffer VertexBuffer da utilizzare per il Subset.
     * @param indexBuffer IndexBuffer da utilizzare per il Subset.
     */

    public UlSubset(UlVertexBuffer vertexBuffer, UlIndexBuffer indexBuffer) {
        mVertexBuffer = vertexBuffer;
        mIndexBuffer = indexBuffer;
        // Start and count reset to 0, so the whole index buffer is drawn.
        mStartIndex = 0;
        mIndicesCount = 0;
    }

    /**
     * Costruttore.
     * @param vertexBuffer VertexBuffer da utilizzare per il Subset.
     * @param indexBuffer IndexBuffer da utilizzare per il Subset.
     * @param startIndex primo indice da disegnare.
     * @param indicesCount numero di indici da disegnare (0 per disegnarli tutti a partire da startIndex).
     */

    public UlSubset(UlVertexBuffer vertexBuffer, UlIndexBuffer indexBuffer, int startIndex, int indicesCount) {
        mVertexBuffer = vertexBuffer;
        mIndexBuffer = indexBuffer;
        mStartIndex = startIndex;
        mIndicesCount = indicesCount;
    }

    /**
     * Imposta il VertexBuffer da utilizzare per il subset.
     * @param vertexBuffer VertexBuffer da utilizzare per il subset.
     */

    public void setVertexBuffer(UlVertexBuffer vertexBuffer) {
        mVertexBuffer = vertexBuffer;
    }

    /**
     * Ottiene il VertexBuffer del subset.
     * @return VertexBuffer del subset.
     */

    public UlVertexBuffer getVertexBuffer() {
        return mVertexBuffer;
    }

    /**
     * Imposta l'IndexBuffer da utilizzare per il subset.
     * @param indexBuffer IndexBuffer da utilizzare per il subset.
     */

    public void setIndexBuffer(UlIndexBuffer indexBuffer) {
        mIndexBuffer = indexBuffer;
    }

    /**
     * Ottiene l'IndexBuffer del subset.
     * @return IndexBuffer del subset.
     */

    public UlIndexBuffer getIndexBuffer() {
        return mIndexBuffer;
    }

    /**
     * Imposta il primo indice da disegnare.
     * @param startIndex primo indice da disegnare (0 per iniziare dall'inizio).
     */

    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }

    /**
     * Ottiene il primo indice da disegnare.
     * @return primo indice da disegnare.
     */

    public int getStartIndex() {
        return mStartIndex;
    }

    /**
     * Imposta il numero di indici da disegnare.
     * @param count numero di indici da disegnare (0 per disegnarli tutti dall'indice di partenza).
     */

    public void setIndicesCount(int count) {
        mIndicesCount = count;
    }

    /**
     * Ottiene il numero di indici da disegnare.
     * @return numero di indici da disegnare.
     */

    public int getIndicesCount() {
        // A count of 0 or less means the rest of the index buffer: size 36 with start 6 gives 30.
        // This path needs a non-null index buffer. A start past the end gives a negative count.
        return mIndicesCount > 0 ? mIndicesCount : mIndexBuffer.getSize() - mStartIndex;
    }
}
