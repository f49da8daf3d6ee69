/*
 * Turns a JSON item into a card through one of six InfoWidget builders, exposed as a Function1 so
 * it can be handed to code that maps items. Kind picks the card type, and each builder gets the
 * widget first.
 */
package com.belsarex.tv.ui.nativeui;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class InfoJsonFunction implements Function1 {
    public final int kind;
    public final InfoWidget widget;

    public InfoJsonFunction(InfoWidget widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The argument must be a JSONObject, or the cast throws ClassCastException before
                // any card is built.
                return InfoWidget.matchCardFor(this.widget, (JSONObject) obj);
            case 1:
                return InfoWidget.breakingCardFor(this.widget, (JSONObject) obj);
            case 2:
                return InfoWidget.newsCardFor(this.widget, (JSONObject) obj);
            case 3:
                return InfoWidget.bookCardFor(this.widget, (JSONObject) obj);
            case 4:
                return InfoWidget.movieCardFor(this.widget, (JSONObject) obj);
            // Kinds 5 and above, and negatives, build a day card.
            default:
                return InfoWidget.dayCardFor(this.widget, (JSONObject) obj);
        }
    }
}
