/*
 * Stand-in for the rxlifecycle library, which no registry serves. bind(activity)
 * .disposeObservableWhen(DESTROY) gives a transformer that disposes the running request when that
 * activity is destroyed, watched through the application's activity lifecycle callbacks.
 */
package cn.nekocode.rxlifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

public class RxLifecycle {

    private final Activity activity;

    private RxLifecycle(Activity activity) {
        this.activity = activity;
    }

    public static RxLifecycle bind(Activity activity) {
        return new RxLifecycle(activity);
    }

    public <T> ObservableTransformer<T, T> disposeObservableWhen(LifecycleEvent event) {
        return upstream -> Observable.defer(() -> {
            PublishSubject<Object> destroyed = PublishSubject.create();
            Application application = activity.getApplication();
            Application.ActivityLifecycleCallbacks callbacks = new OnDestroy(activity, destroyed);
            application.registerActivityLifecycleCallbacks(callbacks);
            return upstream.takeUntil(destroyed)
                    .doFinally(() -> application.unregisterActivityLifecycleCallbacks(callbacks));
        });
    }

    private static class OnDestroy implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final PublishSubject<Object> destroyed;

        OnDestroy(Activity activity, PublishSubject<Object> destroyed) {
            this.activity = activity;
            this.destroyed = destroyed;
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                destroyed.onNext(a);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
