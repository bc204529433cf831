package it.calleto.graphics;

import java.util.ArrayList;

/**
 * Rappresenta il concetto di tecnica e ne permette la creazione.
 * Una tecnica è l'insieme di piu passaggi (o passi).
 */

public class UlTecnique {

    /**
     * Passes are kept in insertion order; duplicates and null are accepted as given.
     */
    private ArrayList<UlPass> mPasses = new ArrayList<UlPass>();

    /**
     * Aggiunge un passaggio alla tecnica.
     * @param pass oggetto passaggio (o passo).
     */

    public void addPass(UlPass pass) {
        mPasses.add(pass);
    }
}
