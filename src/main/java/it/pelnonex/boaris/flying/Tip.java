/*
 * Picks a random tip text in English or Italian, and sets how long a tip stays presented.
 */
package it.pelnonex.boaris.flying;

import it.calleto.math.UlMath;

import java.util.Locale;

public class Tip {

    /**
     * Only the bare Italian locale selects TIPS_IT; every other locale, Locale.ITALY included,
     * gets the English tips.
     */
    public static String randomize(Locale locale) {
        String[] tips = TIPS_EN;
        if (locale.equals(Locale.ITALIAN)) {
            tips = TIPS_IT;
        }
        double r = Math.random();
        // Math.random returns a value in [0, 1), so with six tips r = 0.99 gives floor(5.94) = 5,
        // the last index. The clamp keeps the index inside the array should the product ever reach
        // the length.
        int i = (int) Math.floor(r * tips.length);
        i = UlMath.clamp(i, 0, tips.length - 1);
        return tips[i];
    }

    /**
     * Five seconds, expressed in milliseconds.
     */
    public static final long PRESENTATION_TIME = 5L * 1000L; // ms

    private static final String[] TIPS_EN = {
            "BOARS CAN FLY!",
            "FLY INSIDE THE WHITE STRIPE TO RUN FASTER\nAND FIND MANY BALLOONS",
            "RED HEART BALLOONS RESTORE MORE ENERGY\nTHAN PINK ONES",
            "VISIT THE SHOP TO BUY AMAZING POWERUPS",
            "GOLDEN HEART BALLOON RESTORE FULL ENERGY",
            "WILD BOAR'S SIGHT IS NOT VERY ACUTE, BUT THE\nSENSE OF SMELL AND HEARING ARE HIGLY DEVELOPED",
    };

    private static final String[] TIPS_IT = {
            "I CINGHIALI SANNO VOLARE!",
            "VOLA DENTRO LA STRISCIA BIANCA PER ANDARE\nPIU' VELOCE E TROVARE TANTI PALLONCINI",
            "I PALLONCINI CUORE ROSSI RIPRISTINANO\nPIU' ENERGIA DI QUELLI ROSA",
            "VISITA IL NEGOZIO PER COMPRARE\nFANTASTICI POTENZIAMENTI",
            "I PALLONCINI CUORE DORATI\nRIPRISTINANO TUTTA L'ENERGIA",
            "LA VISTA DEL CINGHIALE E' POCO ACUTA,\nMA L'OLFATO E L'UDITO SONO MOLTO SVILUPPATI",
    };
}
