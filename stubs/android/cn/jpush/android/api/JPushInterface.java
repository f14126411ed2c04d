/*
 * Stand-in for the push service's Android SDK, which no registry serves. It keeps what the app
 * tells it (initialised, stopped or resumed, tags, alias) and sends nothing: there is no push
 * service here. Notifications reach the app only as the broadcasts PushReceiver handles.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static boolean initialized;
    public static boolean stopped;
    public static Set<String> tags = Collections.emptySet();
    public static String alias;

    /** There is nothing to log: no push service here. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void clearAllNotifications(Context context) {
        // No notification is ever shown by this stand-in.
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        tags = Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }
}
