/*
 * Copies three flags from an a42 options object into final fields, so later changes to that object
 * are not seen here.
 */
package app.ads;

import c.c.b.a.h.a.a42;

/**
 * 動画広告のオプションです。
 *
 */
public final class VideoOptions {

    /** 音無し再生かどうかです。 */
    public final boolean startMuted;
    public final boolean customControlsRequested;
    public final boolean clickToExpandRequested;

    /**
     * コンストラクターです。
     * @param options 元になる設定
     */
    public VideoOptions(a42 options) {
        this.startMuted = options.b;
        this.customControlsRequested = options.c_4;
        this.clickToExpandRequested = options.d;
    }

}
