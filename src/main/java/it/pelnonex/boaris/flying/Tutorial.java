/*
 * Defines the tutorial as numbered steps, where each step number is also the index of that step's
 * line in the English and Italian dialog arrays. getNextStep decides which step follows, jumping
 * ahead to the next step listed in MANDATORY_STEPS while the current step is below a given end
 * step. getText returns the line to show for a step in the chosen language. Constants and both
 * arrays therefore have to stay aligned: adding a step means renumbering the constants after it
 * and inserting a line at the same position in both arrays.
 */
package it.pelnonex.boaris.flying;

import java.util.Locale;

public class Tutorial {

    /**
     * Numbers run without gaps from 0 to 36 and equal the positions in DIALOGS_EN and DIALOGS_IT,
     * which both hold 37 entries.
     */
    public static final int TUTORIAL_STEP_ZERO = 0;
    public static final int TUTORIAL_STEP_MASTER = 1;
    public static final int TUTORIAL_STEP_KING = 2;
    public static final int TUTORIAL_STEP_GURU = 3;
    public static final int TUTORIAL_STEP_BOARIS = 4;
    public static final int TUTORIAL_STEP_INTO_ACTION = 5;
    public static final int TUTORIAL_STEP_SOME_TIPS = 6;
    public static final int TUTORIAL_STEP_BOARING_TUTORIAL = 7;
    public static final int TUTORIAL_STEP_WHITE_STRIPE = 8;
    public static final int TUTORIAL_STEP_NOTICED = 9;
    public static final int TUTORIAL_STEP_BIT_CLEARER = 10;
    public static final int TUTORIAL_STEP_STAY_INSIDE = 11;
    public static final int TUTORIAL_STEP_LOVE_BALLOONS = 12;
    public static final int TUTORIAL_STEP_TRY = 13;
    public static final int TUTORIAL_STEP_TAP_AND_RELEASE = 14;
    public static final int TUTORIAL_STEP_RUN_1 = 15;
    public static final int TUTORIAL_STEP_FLYING_IS_HARD = 16;
    public static final int TUTORIAL_STEP_OUT_OF_ENERGY = 17;
    public static final int TUTORIAL_STEP_HEART_BALLOONS = 18;
    public static final int TUTORIAL_STEP_SHOP = 19;
    public static final int TUTORIAL_STEP_LETS_POP = 20;
    public static final int TUTORIAL_STEP_TOUCH_TO_CONTINUE = 21;
    public static final int TUTORIAL_STEP_RUN_2 = 22;
    public static final int TUTORIAL_STEP_WAIT_WAIT = 23;
    public static final int TUTORIAL_STEP_LOOK_THREATENING = 24;
    public static final int TUTORIAL_STEP_AH_AH_AH = 25;
    public static final int TUTORIAL_STEP_TODD_IS_KING = 26;
    public static final int TUTORIAL_STEP_OH_NO = 27;
    public static final int TUTORIAL_STEP_SHOULD_HAVE_KNOWN = 28;
    public static final int TUTORIAL_STEP_SECRET_SKILL = 29;
    public static final int TUTORIAL_STEP_SUPERBREEZE = 30;
    public static final int TUTORIAL_STEP_TAP_FART_BUTTON = 31;
    public static final int TUTORIAL_STEP_RUN_3 = 32;
    public static final int TUTORIAL_STEP_ENDED = 33;
    public static final int TUTORIAL_STEP_TRY_AGAIN = 34;
    public static final int TUTORIAL_STEP_LIKE_A_REAL_BOAR = 35;
    public static final int TUTORIAL_STEP_WELL_DONE = 36;

    // the following steps, when proposed, can't be skipped
    private static final int[] MANDATORY_STEPS = {
            TUTORIAL_STEP_STAY_INSIDE,
            TUTORIAL_STEP_TAP_AND_RELEASE,
            TUTORIAL_STEP_RUN_1,
            TUTORIAL_STEP_HEART_BALLOONS,
            TUTORIAL_STEP_TOUCH_TO_CONTINUE,
            TUTORIAL_STEP_RUN_2,
            TUTORIAL_STEP_SUPERBREEZE,
            TUTORIAL_STEP_TAP_FART_BUTTON,
            TUTORIAL_STEP_RUN_3,
    };

    /**
     * When step is below endStep, the loop returns the first mandatory step greater than step,
     * which is the nearest one only because MANDATORY_STEPS is in ascending order. For example,
     * getNextStep(5, 20) skips steps 6 to 10 and returns 11, and getNextStep(5, 8) also returns
     * 11, past endStep. Otherwise, or when no mandatory step is left (step 32 or higher), it
     * returns step + 1, so getNextStep(11, 11) gives 12.
     */
    public static int getNextStep(int step, int endStep) {
        if (step < endStep) {
            for (int m : MANDATORY_STEPS) {
                if (m > step)
                    return m;
            }
        }
        // Nothing caps the result, so advancing from step 36 yields 37, for which getText returns
        // null.
        return step + 1;
    }


    /**
     * Only the upper bound is checked: steps 0 to 36 return their line and 37 or more return null,
     * so null marks a step past the end of the dialogs.
     */
    public static String getText(Locale locale, int step) {
        String[] dialogs = DIALOGS_EN;
        // As in Strings, Locale.equals needs the bare Italian locale; Locale.ITALY falls back to
        // English.
        if (locale.equals(Locale.ITALIAN)) {
            dialogs = DIALOGS_IT;
        }
        if (step < dialogs.length)
            return dialogs[step];
        return null;
    }

    /**
     * Blank lines group the entries by scene, but only position matters: the entry at index n is
     * shown for step n. The empty entries hold the positions of steps 0, 31 and 33, so getText
     * returns an empty string for them rather than null.
     */
    private static final String[] DIALOGS_EN = {

            "", // zero

            "... I AM THE MASTER OF THE WIND!",
            "... I AM THE KING OF THE SKY!",
            "... I AM THE GURU OF THE FLYING ART!",
            "... BUT PLEASE, CALL ME BOARIS.",

            "I KNOW THAT YOU WANT TO STEP INTO ACTION RIGHT NOW...",
            "BUT IT'S BETTER IF I GIVE YOU SOME TIPS BEFORE YOU SPLAT ME INTO THE GROUND.",
            "SO, LET'S START THIS EXCITING BOARING TUTORIAL!",

            "AS YOU SURE HAVE ALREADY NOTICED THERE IS AN ALMOST INVISIBLE WHITE STRIPE GOING THROUGHOUT THE SKY...",
            "... DID YOU NOTICED IT, IS IT TRUE?",
            "MAYBE NOW IT'S A LITTLE BIT CLEARER WHAT I'M TALKING ABOUT.",
            "STAY INSIDE THE WHITE STRIPE TO GO FASTER AND FIND MORE BALLOONS.",
            "(I LOVE TO POP BALLOONS)",
            "COME ON, LET'S TRY!",

            "TAP AND RELEASE\nTO KEEP BALANCE",
            "STAY INSIDE THE WHITE STRIPE!",


            "FLYING IS FANTASTIC, BUT ALSO VERY HARD.",
            "IF I RUN OUT OF ENERGY I WILL FALL, SO DO YOUR BEST TO AVOID THIS EVENTUALITY!",
            "YOU CAN RESTORE ENERGY POPPING HEART SHAPED BALLOONS.",
            "YOU CAN ALSO BUY POWER-UP IN THE SHOP TO INCREASE MY TRAINING LEVEL.",
            "ALL RIGHT, LET'S POP SOME HEART BALLOONS!",

            "TOUCH\nTO CONTINUE",
            "STAY INSIDE THE WHITE STRIPE!",

            "WAIT WAIT WAIT!!!",
            "THOSE BALLOONS LOOK THREATENING...",
            "HA HA HA...",
            "... I AM THE KING OF THE SKY!!",
            "OH NO, MR. TODD!",
            "I SHOULD HAVE KNOWN YOU WERE BEHIND THIS!",
            "DON'T WORRY, I HAVE A SECRET SKILL!",
            "USE SUPERBREEZE TO PASS UNHARMED THROUGH BOMBS.",
            "", // fart button instructions
            "STAY INSIDE THE WHITE STRIPE!",

            "", // ended
            "YOU CAN DO BETTER THAN THIS! TRY AGAIN...",
            "WELL DONE, YOU CAN FLY LIKE A REAL BOAR!",
            "NOW IT'S TIME TO BEGIN YOUR JOURNEY. GOOD LUCK!",
    };


    /**
     * Must match DIALOGS_EN line for line, 37 entries, since getText indexes both arrays with the
     * same step number. A missing line here would shift every later dialog to the wrong step in
     * Italian only.
     */
    private static final String[] DIALOGS_IT = {

            "", // zero

            "... SONO IL SIGNORE DEL VENTO!",
            "... SONO IL RE DEL CIELO!",
            "... SONO IL GURU DELL'ARTE DEL VOLO!",
            "... COMUNQUE PUOI CHIAMARMI SEMPLICEMENTE BOARIS.",

            "LO SO CHE VUOI CALARTI SUBITO NELL'AZIONE...",
            "MA E' MEGLIO SE TI DO QUALCHE SUGGERIMENTO, PRIMA CHE TU MI FACCIA SPIACCICARE AL SUOLO.",
            "QUINDI, DIAMO INIZIO A QUESTO FANTASTICO E CINGIALOSO TUTORIAL!",

            "COME SICURAMENTE AVRAI GIA' NOTATO C'E' UNA QUASI INVISIBILE STRISCIA BIANCA CHE ATTRAVERSA IL CIELO...",
            "... L'HAI HOTATA, VERO?",
            "FORSE ORA TI E' PIU' CHIARO A COSA MI STO RIFERENDO.",
            "VOLA DENTRO LA STRISCIA BIANCA PER ANDARE PIU' VELOCE E TROVARE TANTI PALLONCINI.",
            "(ADORO FAR SCOPPIARE I PALLONCINI)",
            "FORZA, PROVIAMO!",

            "PREMI E RILASCIA\nPER MANTENERE L'EQUILIBRIO",
            "VOLA DENTRO LA STRISCIA BIANCA!",

            "VOLARE E' BELLISSIMO, MA ANCHE MOLTO FATICOSO.",
            "SE RESTO SENZA ENERGIA PRECIPITERO', PER CUI CERCA DI EVITARLO!",
            "PUOI RICARICARE L'ENERGIA FACENDO SCOPPIARE I PALLONCINI A FORMA DI CUORE",
            "E NON DIMENTICARE DI VISITARE IL NEGOZIO PER COMPRARE UTILI POTENZIAMENTI!",
            "OK, FACCIAMO SCOPPIARE QUALCHE PALLONCINO A FORMA DI CUORE!",

            "TOCCA\nPER CONTINUARE",
            "VOLA DENTRO LA STRISCIA BIANCA!",

            "FERMO FERMO FERMO!!!",
            "QUEI PALLONCINI HANNO UN ASPETTO MINACCIOSO...",
            "HA HA HA...",
            "... SONO IO IL RE DEL CIELO!!!",
            "O NO, MR. TODD!",
            "DOVEVO IMMAGINARLO CHE C'ERI TU DIETRO A TUTTO QUESTO!",
            "NON PREOCCUPARTI, HO UN'ABILITA' SEGRETA!",
            "USA IL SUPERVENTICELLO PER PASSARE ILLESO ATTRAVERSO LE BOMBE.",
            "", // fart button instructions
            "VOLA DENTRO LA STRISCIA BIANCA!",

            "", // ended
            "LO SO CHE PUOI FARE DI MEGLIO! PROVA DI NUOVO...",
            "BEN FATTO, ORA SAI VOLARE COME UN VERO CINGHIALE!",
            "E' ORA CHE INIZI IL TUO VIAGGIO. BUONA FORTUNA!",
    };
}
