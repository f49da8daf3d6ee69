package com.belsarex.tv.ui.nativeui;

import android.text.SpannableStringBuilder;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

// Builds one ticker span section for a JSON item; the section is chosen by kind.
public final class TickerSpanAction implements Function1 {
    /**
     * Fixed at construction, so one instance always builds the same section.
     */
    public final int kind;
    public final TickerModel model;
    public final JSONObject object;
    public final Palette palette;
    public final float size;

    public TickerSpanAction(TickerModel model, JSONObject object, Palette palette, float size, int kind) {
        this.kind = kind;
        this.model = model;
        this.object = object;
        this.palette = palette;
        this.size = size;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // Kinds 0 to 4 pick a named section; any other kind, negatives included, falls through to
        // appendPharmacy instead of failing.
        switch (this.kind) {
            case 0:
                // obj must be the SpannableStringBuilder being built; another type throws
                // ClassCastException here, not at construction.
            case 1:
                // Kinds 0 (a news segment) and 1 (news in the info groups) write the same line.
                return TickerModel.appendTitleAndSource(this.model, this.object, this.palette, this.size, (SpannableStringBuilder) obj);
            case 2:
                return TickerModel.appendTitleDate(this.model, this.object, this.palette, this.size, (SpannableStringBuilder) obj);
            case 3:
                return TickerModel.appendTitleAuthor(this.model, this.object, this.palette, this.size, (SpannableStringBuilder) obj);
            case 4:
                return TickerModel.appendYearText(this.model, this.object, this.palette, this.size, (SpannableStringBuilder) obj);
            default:
                return TickerModel.appendPharmacy(this.model, this.object, this.palette, this.size, (SpannableStringBuilder) obj);
        }
    }
}
