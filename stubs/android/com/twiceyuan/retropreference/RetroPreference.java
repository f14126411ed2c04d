/*
 * Stand-in for the retropreference library, which no registry serves. create() implements an
 * interface whose methods each return a Preference<T>: the value is kept in SharedPreferences
 * under the method's name (a String as it is, any other type as JSON), so it survives a restart.
 * clear() from Clearable removes them all.
 */
package com.twiceyuan.retropreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

public class RetroPreference {

    private static final Gson GSON = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T create(Context context, Class<T> items, int mode) {
        SharedPreferences preferences = context.getSharedPreferences(items.getName(), mode);
        return (T) Proxy.newProxyInstance(items.getClassLoader(), new Class<?>[]{items},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(preferences, args);
                    }
                    if (method.getDeclaringClass() == Clearable.class) {
                        preferences.edit().clear().commit();
                        return null;
                    }
                    Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                    return new Stored<>(preferences, method.getName(), type);
                });
    }

    private static class Stored<T> implements Preference<T> {
        private final SharedPreferences preferences;
        private final String key;
        private final Type type;

        Stored(SharedPreferences preferences, String key, Type type) {
            this.preferences = preferences;
            this.key = key;
            this.type = type;
        }

        @Override
        public T get() {
            String text = preferences.getString(key, null);
            if (text == null || type == String.class) {
                return (T) text;
            }
            return GSON.fromJson(text, type);
        }

        @Override
        public void set(T value) {
            SharedPreferences.Editor editor = preferences.edit();
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value instanceof String ? (String) value : GSON.toJson(value));
            }
            editor.commit();
        }
    }
}
