/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.solletro.efm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solletro.efm.permission.C2D_MESSAGE";
    }
}
