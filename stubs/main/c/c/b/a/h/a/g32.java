// Stand-in for the ad SDK's request options (obfuscated c.c.b.a.h.a.g32): the test-device ids (d).
package c.c.b.a.h.a;

import java.util.HashSet;

public final class g32 {

    public final HashSet<String> d = new HashSet<>();
}
