// Stand-in for Play services' LocationSettingsResponse (obfuscated c.c.b.a.i.c_2).
package c.c.b.a.i;

public final class c_2 {
}
