/*
 * Stand-in for the cards library (it.gmariotti.cardslib, not served): a card header, under the name the
 * app calls. Its view inflates the inner layout and hands it to a(View) to be set up.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

    /** The header's title. */
    protected String A;

    public final int innerLayout;

    public i(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Sets up the inflated inner layout. */
    public void a(View view) {
    }
}
