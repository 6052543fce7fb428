/*
 * Holds the names of the app's custom broadcast and push-message permissions as string constants.
 */
package com.gallevan.communityapp;

public final class Manifest {
    public static final class permission {
        public static final String BROADCAST = "com.gallevan.communityapp.permission.BROADCAST";
        public static final String JPUSH_MESSAGE = "com.gallevan.communityapp.permission.JPUSH_MESSAGE";
    }
}
