/*
 * Holds the package's custom permission name as a compile-time string constant for code
 * referencing it.
 */
package com.dradario.android.p1;

public final class Manifest {
    public static final class permission {
        /**
         * Permission used for c2dm messaging.
         */
        public static final String C2D_MESSAGE="com.dradario.android.p1.permission.C2D_MESSAGE";
    }
}
