/*
 * Holds the map-data receive permission name as a string constant.
 */
package com.privelor.deranaairport;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.privelor.deranacab.permission.MAPS_RECEIVE";
    }
}
