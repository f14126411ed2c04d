/*
 * Applies the app's threading to an API Observable: subscription, and so the blocking network
 * call, runs on the IO scheduler, while emissions arrive on Android's main thread.
 */
package com.renvirix.jiangyinbusiness.common.network;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    /**
     * 将网络请求放到 IO线程 ，显示 UI 在 主线程
     */
    public static <T> Observable<T> requestApiOnUi(Observable<T> observable){

        return observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
