/*
 * Holds permission name strings for a download manager and a location service as constants.
 */
package com.obnorel;

public final class Manifest {
	 public static final class permission {
	        public static final java.lang.String ACCESS_DOWNLOAD_MANAGER = "com.zypush.permission.ACCESS_DOWNLOAD_MANAGER";
	        public static final java.lang.String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	    }
}
