/*
 * Stand-in for Google's map (play-services-maps), which renders through Google Play services and
 * cannot run here. It keeps the map's bookkeeping and draws nothing. See README.md.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
