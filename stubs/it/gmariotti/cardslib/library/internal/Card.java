/*
 * Stand-in for the cards library (it.gmariotti.cardslib, not served): a card. It keeps its Context and
 * the header that its view shows.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {

    private final Context context;

    /** The card's header, or null. */
    public CardHeader header;

    public Card(Context context) {
        this.context = context;
    }

    /** The card's Context. */
    public Context getContext() {
        return context;
    }
}
