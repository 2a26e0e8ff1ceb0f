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

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {

    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View headerView = inflater.inflate(card.header.innerLayout, this, false);
            card.header.a(headerView);
            addView(headerView);
        }
        if (card instanceof a_2) {
            final a_2 list = (a_2) card;
            for (final a_2.c row : list.rows) {
                View rowView = list.a(row, inflater.inflate(list.d(), this, false));
                if (row instanceof a_2.a_3 && ((a_2.a_3) row).listener != null) {
                    rowView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((a_2.a_3) row).listener.a(row);
                        }
                    });
                }
                addView(rowView);
            }
        }
    }

    /** Replaces the shown card. */
    public void a(b_2 card) {
        setCard(card);
    }
}
