// Stand-in for Play services' LocationSettingsRequest (obfuscated c.c.b.a.i.b_2): the location requests
// and the always-show / needs-BLE flags.
package c.c.b.a.i;

import java.util.List;

public final class b_2 {

    public b_2(List<?> requests, boolean alwaysShow, boolean needBle, Object extra) {
    }
}
