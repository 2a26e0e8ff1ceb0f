/*
 * Stand-in for the cards library (it.gmariotti.cardslib, not served): a card, under the name the app
 * calls. It keeps its Context and the header that its view shows.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

    private final Context context;

    /** The card's header, or null. */
    public i header;

    public b_2(Context context) {
        this.context = context;
    }

    /** The card's Context. */
    public Context m() {
        return context;
    }
}
