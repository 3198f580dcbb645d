// Stand-in for the ad SDK's video controller (obfuscated app.ads.k).
package app.ads;

public final class k {
}
