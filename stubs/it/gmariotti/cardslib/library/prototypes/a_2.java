/*
 * Stand-in for the cards library (it.gmariotti.cardslib, not served): a card with a list of rows, under
 * the names the app calls. A() builds it: the header from a(), the set-up b(), the rows from c(); its
 * view inflates d() for each row and binds it with a(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

    /** A row of the list. */
    public interface c {
    }

    /** Hears a tap on a row. */
    public interface d {
        void a(c item);
    }

    /** A row of a card, with the listener of its taps. */
    public static class a_3 implements c {

        public d listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d listener) {
            this.listener = listener;
        }
    }

    public List<c> rows;

    public a_2(Context context) {
        super(context);
    }

    public void A() {
        header = a();
        b();
        rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** The row layout. */
    public abstract int d();

    /** Binds a row to its inflated view. */
    public abstract View a(c item, View view);

    /** Whether an empty list shows a view of its own: this stand-in shows none either way. */
    public void a(boolean useEmptyView) {
    }
}
