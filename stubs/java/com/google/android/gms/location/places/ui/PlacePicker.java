// Stand-in for Google Places' PlacePicker (the place picker is a service and is not rebuilt):
// the intent asks for the Play services picker; its result intent carries the place as the
// extras "name" (String), "latitude" and "longitude" (double), which is how a run hands in a
// picked place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    private PlacePicker() {
    }

    public static Place getPlace(Intent data, Context context) {
        if (data == null || !data.hasExtra("latitude") || !data.hasExtra("longitude")) {
            return null;
        }
        final String name = data.getStringExtra("name");
        final LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE")
                    .setPackage("com.google.android.gms");
        }
    }
}
