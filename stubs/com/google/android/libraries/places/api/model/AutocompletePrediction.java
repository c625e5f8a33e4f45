// Stand-in for Places SDK AutocompletePrediction: one Geocoder match for the query; the texts carry the
// given style over the part that matches the query.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String fullText;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String fullText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(fullText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle style) {
        SpannableString s = new SpannableString(text);
        // Only the first case-insensitive occurrence of the whole query gets the style here, while
        // the SDK styles the match ranges that the Places service returns.
        int at = query.isEmpty() ? -1 : text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (style != null && at >= 0) {
            s.setSpan(CharacterStyle.wrap(style), at, at + query.length(), 0);
        }
        return s;
    }
}
