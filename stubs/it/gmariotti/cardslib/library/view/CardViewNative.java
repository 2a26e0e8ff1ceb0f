/*
 * Stand-in for the cards library (it.gmariotti.cardslib, not served): the view of a card. It shows the
 * card's header and, for a card with a list, one inflated, bound row per item; a tap on a row calls
 * that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {

    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View headerView = inflater.inflate(card.header.innerLayout, this, false);
            card.header.setupInnerViewElements(headerView);
            addView(headerView);
        }
        if (card instanceof CardWithList) {
            final CardWithList list = (CardWithList) card;
            for (final CardWithList.ListObject row : list.rows) {
                View rowView = list.setupChildView(row, inflater.inflate(list.getChildLayoutId(), this, false));
                if (row instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) row).listener != null) {
                    rowView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((CardWithList.DefaultListObject) row).listener.onItemClick(row);
                        }
                    });
                }
                addView(rowView);
            }
        }
    }

    /** Replaces the shown card. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
