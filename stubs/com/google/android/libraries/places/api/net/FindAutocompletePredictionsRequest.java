// Stand-in for Places SDK FindAutocompletePredictionsRequest: the query and the country to keep.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public final class FindAutocompletePredictionsRequest {

    final String query;
    final String country;

    FindAutocompletePredictionsRequest(String query, String country) {
        this.query = query;
        this.country = country;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String query = "";
        private String country;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        /** ISO 3166-1 alpha-2 code, as Address.getCountryCode() gives it. */
        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken token) {
            // The token is dropped here, while the SDK keeps it with the request to group a
            // session's lookups.
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, country);
        }
    }
}
