package com.belsarex.tv.ui.nativeui;

import android.text.SpannableStringBuilder;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

// Builds a ticker span section from a numeric value and a JSON item; each constructor fixes the kind.
public final class TickerRowAction implements Function1 {
    public final int kind;
    public final TickerModel model;
    public final double ratio;
    public final JSONObject object;
    public final Palette palette;
    public final float size;

    /**
     * This argument order (ratio, palette, size, object) fixes kind 1, the value line.
     */
    public TickerRowAction(TickerModel model, double ratio, Palette palette, float size, JSONObject object) {
        this.kind = 1;
        this.model = model;
        this.ratio = ratio;
        this.object = object;
        this.palette = palette;
        this.size = size;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return TickerModel.appendValueText(this.model, this.ratio, this.palette, this.size, this.object, (SpannableStringBuilder) obj);
            default:
                return TickerModel.appendValueLine(this.model, this.ratio, this.palette, this.size, this.object, (SpannableStringBuilder) obj);
        }
    }

    /**
     * Same arguments as the constructor above in a different order. This one fixes kind 0, so
     * swapping the argument order changes which text is appended.
     */
    public TickerRowAction(TickerModel model, double ratio, JSONObject object, Palette palette, float size) {
        this.kind = 0;
        this.model = model;
        this.ratio = ratio;
        this.object = object;
        this.palette = palette;
        this.size = size;
    }
}
