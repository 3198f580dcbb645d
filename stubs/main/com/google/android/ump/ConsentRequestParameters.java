// Stand-in for Google's consent SDK request parameters and their builder
// (com.google.android.ump.ConsentRequestParameters).
package com.google.android.ump;

public final class ConsentRequestParameters {

    public ConsentRequestParameters(Builder builder, Object extra) {
    }

    public static final class Builder {
    }
}
