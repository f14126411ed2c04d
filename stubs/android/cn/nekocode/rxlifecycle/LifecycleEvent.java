/*
 * Stand-in for the rxlifecycle library, which no registry serves: the activity lifecycle event
 * a request can be bound to.
 */
package cn.nekocode.rxlifecycle;

public enum LifecycleEvent {
    DESTROY
}
