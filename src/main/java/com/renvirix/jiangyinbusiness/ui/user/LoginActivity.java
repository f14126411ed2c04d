package com.renvirix.jiangyinbusiness.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.bean.EnterBean;
import com.renvirix.jiangyinbusiness.common.config.Config;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.common.push.PushManager;
import com.renvirix.jiangyinbusiness.ui.store.StoreCenterActivity;

/**
 * Phone and password login. Opening this screen ends the stored session; after a login a store
 * manager goes on by the state of the store's entry application, service staff to the store
 * center.
 */
public class LoginActivity extends BaseActivity {

    /**
     * EnterBean.auditState of an application waiting for review. Started (0) and rejected (3)
     * applications, and none at all, go back to entry step one.
     */
    private static final int AUDIT_PENDING = 1;
    private static final int AUDIT_APPROVED = 2;
    private static final int ROLE_STORE_MANAGER = 1;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets ApiInterceptor start this from the application context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private EditText etPhone;
    private EditText etPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);

        // The stored login and token go; only the last account stays, to fill the phone field.
        String lastAccount = Config.get().lastLoginAccount().get();
        Config.get().clear();
        Config.get().lastLoginAccount().set(lastAccount);
        PushManager.stopPush(this);
        etPhone.setText(lastAccount);

        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.tv_register).setOnClickListener(v -> RegisterActivity.start(this));
    }

    @Override
    protected boolean canBack() {
        return false;
    }

    private void login() {
        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        request(RetrofitManager.getApi().logon(phone, password), loginSuccess -> {
            Config.get().loginInfo().set(loginSuccess);
            Config.get().token().set(loginSuccess.token);
            Config.get().lastLoginAccount().set(phone);
            PushManager.init(this);
            if (loginSuccess.role == ROLE_STORE_MANAGER) {
                request(RetrofitManager.getApi().getEnterNews(), enterBean -> goOn(enterBean, phone));
            } else {
                StoreCenterActivity.start(this);
                finish();
            }
        });
    }

    private void goOn(EnterBean enterBean, String phone) {
        if (enterBean.applyInfo != null && enterBean.auditState == AUDIT_PENDING) {
            WaitEnterActivity.start(this, phone);
        } else if (enterBean.applyInfo != null && enterBean.auditState == AUDIT_APPROVED) {
            StoreCenterActivity.start(this);
        } else {
            StoreEnterStepOneActivity.start(this, enterBean);
        }
        finish();
    }
}
