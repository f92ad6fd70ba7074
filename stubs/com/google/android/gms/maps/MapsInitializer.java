/* Stand-in for Play services maps' MapsInitializer: the maps stand-in needs no set-up. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** 0: success. */
    public static int initialize(Context context) {
        return 0;
    }
}
