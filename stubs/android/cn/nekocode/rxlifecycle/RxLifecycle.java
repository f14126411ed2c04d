/*
 * Stand-in for the rxlifecycle library, which no registry serves. bind(activity or fragment)
 * .disposeObservableWhen(DESTROY) gives a transformer that disposes the running request when that
 * activity or fragment is destroyed, watched through the application's activity lifecycle
 * callbacks or the fragment manager's fragment lifecycle callbacks.
 */
package cn.nekocode.rxlifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

public class RxLifecycle {

    /** Starts sending the destroy event to the subject, and gives back how to stop. */
    private interface Watch {
        Runnable start(PublishSubject<Object> destroyed);
    }

    private final Watch watch;

    private RxLifecycle(Watch watch) {
        this.watch = watch;
    }

    public static RxLifecycle bind(Activity activity) {
        return new RxLifecycle(destroyed -> {
            Application application = activity.getApplication();
            Application.ActivityLifecycleCallbacks callbacks = new OnDestroy(activity, destroyed);
            application.registerActivityLifecycleCallbacks(callbacks);
            return () -> application.unregisterActivityLifecycleCallbacks(callbacks);
        });
    }

    public static RxLifecycle bind(Fragment fragment) {
        return new RxLifecycle(destroyed -> {
            FragmentManager manager = fragment.getFragmentManager();
            FragmentManager.FragmentLifecycleCallbacks callbacks = new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                    if (f == fragment) {
                        destroyed.onNext(f);
                    }
                }
            };
            manager.registerFragmentLifecycleCallbacks(callbacks, false);
            return () -> manager.unregisterFragmentLifecycleCallbacks(callbacks);
        });
    }

    /**
     * The event argument is ignored here, and the stream always ends when the bound activity or
     * fragment is destroyed; the library instead ends it on the event passed in.
     */
    public <T> ObservableTransformer<T, T> disposeObservableWhen(LifecycleEvent event) {
        return upstream -> Observable.defer(() -> {
            PublishSubject<Object> destroyed = PublishSubject.create();
            Runnable stop = watch.start(destroyed);
            return upstream.takeUntil(destroyed).doFinally(stop::run);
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
