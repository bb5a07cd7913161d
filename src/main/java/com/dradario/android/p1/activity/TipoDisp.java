package com.dradario.android.p1.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class TipoDisp {

    /**
     * Altura de las pestañas: un séptimo de la altura de pantalla en vertical,
     * un tercio en horizontal.
     */
    public static int alt_tabs(Context cont) {

        DisplayMetrics met = cont.getResources().getDisplayMetrics();

        int alt = 0;

        int dx = met.widthPixels;
        int dy = met.heightPixels;

        // Width below height means portrait. E.g. 1080x1920 gives 1920/7 = 274 px, and 1920x1080
        // gives 1080/3 = 360 px.
        if (dx < dy) {
            alt = dy / 7;
        } else {
            alt = dy / 3;
        }
        return alt;
    }


}
