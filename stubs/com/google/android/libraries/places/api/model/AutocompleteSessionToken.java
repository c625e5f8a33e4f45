// Stand-in for Places SDK AutocompleteSessionToken: groups lookups into a session (nothing is billed here).
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
