/*
 * Holds the JPush message permission name as a constant under Manifest.permission.
 */
package com.renvirix.jiangyinbusiness;

public final class Manifest {
    public static final class permission {
        // 这里的应用名从<manifest标签里的包名下取
        public static final String JPUSH_MESSAGE = "com.renvirix.jiangyinbusiness.permission.JPUSH_MESSAGE";
    }
}
