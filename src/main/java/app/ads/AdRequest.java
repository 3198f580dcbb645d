/*
 * Wraps a d32 that is built from the g32 options a Builder fills; the Builder constructor adds one
 * fixed string to options.d, and build() hands the builder to the constructor.
 */
package app.ads;

import app.ads.t;
import c.c.b.a.h.a.d32;
import c.c.b.a.h.a.g32;

/**
 * 広告のリクエストです。
 *
 */
public final class AdRequest {

    public final d32 client;

    /**
     * インスタンスを生成します。
     * @param builder 設定を持つBuilder
     */
    public AdRequest(Builder builder, t extra) {
        // Only builder.options is read here, once, to build the final client.
        client=new d32(builder.options);
    }

    /**
     * AdRequestインスタンスの構築を担当します。
     *
     */
    public static final class Builder {

        public final g32 options = new g32();

        public Builder() {
            options.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        public final AdRequest build() {
            return new AdRequest(this, null);
        }

    }

}
