/*
 * Holds two distinct integer request codes, 1000 and 1001.
 */
package com.ixrano.mStoHRM.utils;

public class AppConstants {
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;
}
