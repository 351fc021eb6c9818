/*
 * Declares this application's custom C2D_MESSAGE permission name as a string constant for code to
 * reference.
 */
package com.daldavel.tinyfarm.normal3.freefull.google.global.android.common;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE="com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.permission.C2D_MESSAGE";
    }
}
