/*
 * Stand-in for the retropreference library, which no registry serves: one stored value.
 */
package com.twiceyuan.retropreference;

public interface Preference<T> {
    /** The stored value, or null when none is stored. */
    T get();

    void set(T value);
}
