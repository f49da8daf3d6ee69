/*
 * Appends one of two ticker sections to the SpannableStringBuilder passed to invoke. A
 * TickerModel, two untyped data values, a palette and a size are captured at construction, and
 * kind picks weather or standings.
 */
package com.belsarex.tv.ui.nativeui;

import android.text.SpannableStringBuilder;

import com.belsarex.tv.data.model.TvState;

import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class TickerTextFunction implements Function1 {
    public final int kind;
    public final TickerModel model;
    /**
     * A TvState for kind 0 and a String for any other kind.
     */
    public final Object first;
    /**
     * A JSONObject for kind 0 and a List for any other kind.
     */
    public final Object second;
    public final Palette palette;
    public final float size;

    /**
     * Mismatched argument types are not caught here; they throw ClassCastException only when
     * invoke runs.
     */
    public TickerTextFunction(TickerModel model, Object first, Object second, Palette palette, float size, int kind) {
        this.kind = kind;
        this.model = model;
        this.first = first;
        this.second = second;
        this.palette = palette;
        this.size = size;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The invoke argument must be a SpannableStringBuilder; palette and size are
                // passed through unchanged after the two data values.
                return TickerModel.appendWeather(this.model, (TvState) this.first, (JSONObject) this.second, this.palette, this.size, (SpannableStringBuilder) obj);
            // Any kind other than 0, negatives included, appends standings.
            default:
                return TickerModel.appendStandings(this.model, (String) this.first, (List) this.second, this.palette, this.size, (SpannableStringBuilder) obj);
        }
    }
}
