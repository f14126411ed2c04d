/*
 * Stand-in for the retropreference library, which no registry serves: a preferences interface
 * that extends this can drop every value it holds.
 */
package com.twiceyuan.retropreference;

public interface Clearable {
    void clear();
}
