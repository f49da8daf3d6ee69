/*
 * Binds a source object and applies one of three JSON lookups to the argument; kind decides both
 * how source is cast and what type the argument must be.
 */
package com.belsarex.tv.ui.nativeui;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class JsonFunction implements Function1 {
    public final int kind;
    /**
     * Cast per kind: a JSONObject for 0, a JSONArray for 1, a TickerModel otherwise; a mismatch
     * throws ClassCastException only when invoke runs.
     */
    public final Object source;

    public JsonFunction(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return InfoWidget.optStringOf((String) obj, (JSONObject) this.source);
            // Here the argument is an Integer index into the array held in source.
            case 1:
                return InfoWidget.arrayStringAt((JSONArray) this.source, ((Integer) obj).intValue());
            default:
                return TickerModel.standingRowText((TickerModel) this.source, (JSONObject) obj);
        }
    }
}
