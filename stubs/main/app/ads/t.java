// Stand-in for the ad SDK's extra request data (obfuscated app.ads.t).
package app.ads;

public final class t {
}
