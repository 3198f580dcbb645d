// Stand-in for Play services' LocationRequest (com.google.android.gms.location.LocationRequest): its
// priority (b).
package com.google.android.gms.location;

public class LocationRequest {

    public int b;
}
