/*
 * Stand-in for Google's map (play-services-maps), which renders through Google Play services and
 * cannot run here. It keeps the map's bookkeeping and draws nothing. See README.md.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
