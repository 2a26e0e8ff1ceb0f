/*
 * Stand-in for the cards library (it.gmariotti.cardslib, not served): a card with a list of rows. init()
 * builds it: the header from initCardHeader(), then initCard(), the rows from initChildren(); its view
 * inflates getChildLayoutId() for each row and binds it with setupChildView(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

    /** A row of the list. */
    public interface ListObject {
    }

    /** Hears a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(ListObject item);
    }

    /** A row of a card, with the listener of its taps. */
    public static class DefaultListObject implements ListObject {

        public OnItemClickListener listener;

        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    public List<ListObject> rows;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** The row layout. */
    public abstract int getChildLayoutId();

    /** Binds a row to its inflated view. */
    public abstract View setupChildView(ListObject item, View view);

    /** Whether an empty list shows a view of its own: this stand-in shows none either way. */
    public void setUseEmptyView(boolean useEmptyView) {
    }
}
