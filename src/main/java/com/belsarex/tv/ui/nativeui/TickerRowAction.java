package com.belsarex.tv.ui.nativeui;

import android.text.SpannableStringBuilder;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

// Builds a ticker span section from a numeric value and a JSON item; each constructor fixes the kind.
public final class TickerRowAction implements Function1 {
    public final int kind;
    public final TickerModel model;
    public final double value;
    public final JSONObject rates;
    public final Palette palette;
    public final float size;

    /**
     * This argument order (value, palette, size, rates) fixes kind 1, the gold line.
     */
    public TickerRowAction(TickerModel model, double value, Palette palette, float size, JSONObject rates) {
        this.kind = 1;
        this.model = model;
        this.value = value;
        this.rates = rates;
        this.palette = palette;
        this.size = size;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return TickerModel.appendCurrencies(this.model, this.value, this.palette, this.size, this.rates, (SpannableStringBuilder) obj);
            default:
                return TickerModel.appendGoldRates(this.model, this.value, this.palette, this.size, this.rates, (SpannableStringBuilder) obj);
        }
    }

    /**
     * Same arguments as the constructor above in a different order. This one fixes kind 0, so
     * swapping the argument order changes which text is appended.
     */
    public TickerRowAction(TickerModel model, double value, JSONObject rates, Palette palette, float size) {
        this.kind = 0;
        this.model = model;
        this.value = value;
        this.rates = rates;
        this.palette = palette;
        this.size = size;
    }
}
