/*
 * Base screen that locks portrait orientation, is on the default EventBus only between onStart and
 * onStop, wires a title bar when the layout has one, and finishes itself on a LoginLoseEvent
 * unless it is LoginActivity. Network calls go through request. It shows a loading dialog, passes
 * the observable through RxUtil.requestApiOnUi, and disposes it on DESTROY. It then hides the
 * dialog and hands the result or error to a callback. The default error path is a toast. Protected
 * boolean hooks let a subclass turn each behaviour off.
 */
package com.renvirix.jiangyinbusiness.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.nekocode.rxlifecycle.LifecycleEvent;
import cn.nekocode.rxlifecycle.RxLifecycle;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.common.event.LoginLoseEvent;
import com.renvirix.jiangyinbusiness.common.network.RxUtil;
import com.renvirix.jiangyinbusiness.ui.user.LoginActivity;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Taken from the runtime subclass, so handleError logs under the concrete screen's name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * At most one dialog is held: showLoading replaces it and hideLoading dismisses it.
     */
    private Dialog loadingDialog;

    /**
     * Stays null when the layout has no R.id.titleBar, so callers of getTitleBar must handle null.
     */
    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (forceVertical()) {
            // 设置屏幕竖向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop keeps the pair balanced, so only
        // started screens receive LoginLoseEvent.
        if (isRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The title bar is wired only when the layout has R.id.titleBar. The three child ids must
        // then exist and match TitleBar's view types.
        if (findViewById(R.id.titleBar) != null) {
            titleBar = new TitleBar(findViewById(R.id.imgTitleBarLeft),
                    findViewById(R.id.imgTitleBarRight),
                    findViewById(R.id.tvTitleBarTitle));
            // getTitle gives the activity's label unless setTitle was called before this.
            titleBar.getTitle().setText(getTitle());

            // INVISIBLE keeps the button's space, so the title does not shift when back is
            // disabled.
            titleBar.getLeft().setVisibility(canBack() ? View.VISIBLE : View.INVISIBLE);
            titleBar.getLeft().setOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * Every started subclass subscribes, so one posted LoginLoseEvent finishes all of them except
     * the login screen.
     */
    @Subscribe
    public void onMessageEvent(LoginLoseEvent event) {

        if (this instanceof LoginActivity) {
            return; // 登录界面不关闭
        }

        finish();

    }

    /**
     * These hooks all default to true; override them to drop the portrait lock, the event bus, the
     * back button, the automatic dialog or its cancelability.
     */
    protected boolean forceVertical() {
        return true;
    }

    protected boolean isRegisterEventBus() {
        return true;
    }

    protected boolean canBack() {
        return true;
    }

    protected boolean isAutoLoading() {
        return true;
    }

    /**
     * Shortcut that sends failures to handleError.
     */
    public <T> void request(Observable<T> observable, Consumer<T> onSuccess) {
        request(observable, onSuccess, this::handleError);
    }

    protected boolean isLoadCancelable() {
        return true;
    }

    /**
     * isAutoLoading is asked again in each callback, so it must give the same answer for the whole
     * request for showLoading and hideLoading to pair up.
     */
    @SuppressLint("CheckResult")
    protected <T> void request(Observable<T> observable, Consumer<T> onSuccess, Consumer<Throwable> onError) {

        if (isAutoLoading()) {
            showLoading();
        }

        // After DESTROY the subscription is disposed and neither callback runs, so the dialog is
        // not hidden by this path.
        RxUtil.requestApiOnUi(observable).compose(RxLifecycle.bind(this)
                .disposeObservableWhen(LifecycleEvent.DESTROY)).
                subscribe(baseResult -> {
                    if (isAutoLoading()) {
                        hideLoading();
                    }
                    // The dialog is hidden before the callback runs. If the callback starts
                    // another request, its new dialog is not then dismissed by this request's
                    // hideLoading.
                    onSuccess.accept(baseResult);
                }, throwable -> {
                    if (isAutoLoading()) {
                        hideLoading();
                    }
                    onError.accept(throwable);
                });
    }

    /**
     * An IOException gets the network text and returns before logging. Any other throwable shows
     * its own message, or the bad-data text when that message is null or empty, and is then
     * logged.
     */
    protected void handleError(Throwable throwable) {
        if (throwable instanceof IOException) {
            Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        } else if (throwable.getMessage() == null || "".equals(throwable.getMessage())) {
            Toast.makeText(this, "接口返回数据有误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        Log.e(TAG, throwable.getMessage(), throwable);
    }

    /**
     * A visible earlier dialog is dismissed before the field is replaced. Overlapping requests
     * therefore share one dialog, and whichever request finishes first hides it.
     */
    protected void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = new Dialog(this, R.style.Progressbar_Circle);
        loadingDialog.setContentView(R.layout.dialog_loading);
        // Cancelling only closes the dialog; the request keeps running and its callbacks still
        // fire.
        loadingDialog.setCancelable(isLoadCancelable());
        loadingDialog.show();
    }

    /**
     * Does nothing before the first showLoading; dismissing a dialog that is already closed has no
     * effect.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }
}
