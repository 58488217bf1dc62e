/*
 * Name strings for the app's custom map-receive and cloud-to-device message permissions.
 */
package com.cyvavo.yotaxi;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cyvavo.yotaxi.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.cyvavo.yotaxi.permission.C2D_MESSAGE";
    }
}
