package com.belsarex.tv.ui.nativeui;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class ValueMapper implements Function1 {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // The input type depends on kind: a row, String, Pair, JSONObject, Boolean, Triple or Integer.
        // Only kind 9 passes obj uncast. Kinds 12 and above, and negatives, go to toPlainText and
        // need a CharSequence.
        switch (this.kind) {
            case 0:
                return MenuWidget.rowKey((MenuWidget.Row) obj);
            case 1:
                return BigArenaView.firstChar((String) obj);
            case 2:
                return BigCtx.firstChar((String) obj);
            case 3:
                return BigStylesKt.removeEmojiPrefixes((String) obj);
            case 4:
                return ConverterWidget.toLine((kotlin.Pair) obj);
            case 5:
                return MediaEngine.jsonToText((JSONObject) obj);
            case 6:
                return MediaEngine.ignorePosterResult((Boolean) obj);
            case 7:
                return PrayerWidget.rowLabel((kotlin.Triple) obj);
            case 8:
                return RatesWidget.rateLabelAt((Integer) obj);
            case 9:
                return RatesWidget.rateItemText(obj);
            case 10:
                return TickerModel.createNumberFormat((Integer) obj);
            case 11:
                return TickerModel.weatherText((Integer) obj);
            default:
                return TickerModel.toPlainText((CharSequence) obj);
        }
    }
}
