// Stand-in for Google Places' Place (the place picker is a service, not served by any registry):
// a picked place's name and position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
