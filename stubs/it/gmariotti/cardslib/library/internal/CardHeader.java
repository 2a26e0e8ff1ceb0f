/*
 * Stand-in for the cards library (it.gmariotti.cardslib, not served): a card header. Its view inflates
 * the inner layout and hands it to setupInnerViewElements(View) to be set up.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

    /** The header's title. */
    protected String mTitle;

    public final int innerLayout;

    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Sets up the inflated inner layout. */
    public void setupInnerViewElements(View view) {
    }
}
