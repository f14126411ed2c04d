/*
 * Gives fragments the same request flow as the activity base. request shows a loading dialog on
 * the host activity, sends the observable through RxUtil.requestApiOnUi bound to this fragment's
 * lifecycle, hides the dialog and then calls the success or error callback. Errors default to
 * toasts on the host activity. onDestroy hides the dialog itself, because disposal skips the
 * callbacks that would. There is no title bar or EventBus handling here.
 */
package com.renvirix.jiangyinbusiness.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import cn.nekocode.rxlifecycle.LifecycleEvent;
import cn.nekocode.rxlifecycle.RxLifecycle;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.common.network.RxUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.IOException;

@SuppressLint("Registered")
public class BaseFragment extends Fragment {

    private final String TAG = this.getClass().getSimpleName();

    private Dialog loadingDialog;

    /**
     * Shortcut that routes failures to handleError.
     */
    public <T> void request(Observable<T> observable, Consumer<T> onSuccess) {
        request(observable, onSuccess, this::handleError);
    }

    protected boolean isLoadCancelable() {
        return true;
    }

    /**
     * Call this only while attached, because getActivity() supplies the dialog context. Disposal
     * follows this fragment's DESTROY, so no callback runs once it has left its activity.
     */
    @SuppressLint("CheckResult")
    protected <T> void request(Observable<T> observable, Consumer<T> onSuccess, Consumer<Throwable> onError) {

        if (isAutoLoading()) {
            showLoading();
        }

        RxUtil.requestApiOnUi(observable).compose(RxLifecycle.bind(this)
                .disposeObservableWhen(LifecycleEvent.DESTROY)).
                subscribe(baseResult -> {
                    // isAutoLoading is read again here, so it has to return what it returned when
                    // the dialog was shown.
                    if (isAutoLoading()) {
                        hideLoading();
                    }
                    onSuccess.accept(baseResult);
                }, throwable -> {
                    if (isAutoLoading()) {
                        hideLoading();
                    }
                    onError.accept(throwable);
                });
    }

    /**
     * Toasts use getActivity(), so this must run while attached. An IOException shows the network
     * text and returns before logging; other errors fall back to the bad-data text when their
     * message is null or empty.
     */
    protected void handleError(Throwable throwable) {
        if (throwable instanceof IOException) {
            Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        } else if (throwable.getMessage() == null || "".equals(throwable.getMessage())) {
            Toast.makeText(getActivity(), "接口返回数据有误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * Dismisses any visible earlier dialog before replacing it, so concurrent requests share the
     * newest dialog.
     */
    protected void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = new Dialog(getActivity(), R.style.Progressbar_Circle);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(isLoadCancelable());
        loadingDialog.show();
    }

    /**
     * Does nothing until showLoading has run once.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected boolean isAutoLoading() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request disposed here never reaches its hideLoading.
        hideLoading();
    }
}
