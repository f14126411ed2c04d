/*
 * Shared constants for runtime permission requests: the read and write external-storage pair,
 * requested together, and the request code used when asking for the phone-call permission.
 */
package com.renvirix.jiangyinbusiness.widget;

import android.Manifest;

public interface RequestPermissionType {
    // 文件存取权限组
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // 拨打电话权限请求码
    public static final int REQUEST_CALL_PERMISSION = 10111;
}
