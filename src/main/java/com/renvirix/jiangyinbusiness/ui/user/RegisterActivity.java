/*
 * Registration screen that collects a phone number, an SMS captcha and a password. Tapping the
 * send label requests a captcha for the entered phone, and on success starts a 60-second countdown
 * that keeps the label disabled. Tapping register checks the captcha with the server first, and
 * sends the registration only after that check succeeds; it then shows a toast and closes.
 * initView must run before the listeners are attached, because it assigns every view field and the
 * timer they use.
 */
package com.renvirix.jiangyinbusiness.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;

public class RegisterActivity extends BaseActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-Activity context, such as the
     * application context.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, RegisterActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    private AppCompatEditText etPhone;
    private AppCompatEditText etPassword;
    private TextView tvSendSms;
    private AppCompatEditText etCheck;
    private TextView btnRegister;
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Assigns the views and the timer; the listeners below would dereference null fields if
        // this ran later.
        initView();
        btnRegister.setOnClickListener(v -> register());
        tvSendSms.setOnClickListener(v -> {
            // The check trims, so a phone entry of only spaces is rejected here.
            if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else {
                request(RetrofitManager.getApi()
                        .getRegisterCaptcha(etPhone.getText().toString()), s -> {
                    // Runs only in the success callback, so a failed captcha request leaves the
                    // label enabled for another try.
                    timer.start();
                });
            }
        });
    }

    private void register() {
        // Fields are checked in the order phone, captcha, password; the first empty one shows its
        // toast and stops everything.
        if (etPhone.length() == 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etCheck.length() == 0) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etPassword.length() == 0) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String phone = etPhone.getText().toString();
        String pw = etPassword.getText().toString();
        String yzm = etCheck.getText().toString();
        // The register call is nested in the captcha check's success callback, so a wrong captcha
        // never reaches it; its third argument is an empty string.
        request(RetrofitManager.getApi()
                .checkRegidterCaptcha(phone, yzm), s -> request(RetrofitManager.getApi()
                .register(phone, pw, ""), s1 -> {
            Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
            finish();
        }));
    }

    private void initView() {
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        tvSendSms = findViewById(R.id.tv_send_sms);
        etCheck = findViewById(R.id.et_check);
        btnRegister = findViewById(R.id.btn_register);
        // Runs 60000 ms and ticks every 1000 ms; the label shows whole seconds by integer
        // division, e.g. 45300 ms left shows 45s.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Disabling on every tick keeps the label from sending again during the countdown.
                tvSendSms.setEnabled(false);
                tvSendSms.setText("已发送（" + millisUntilFinished / 1000 + "s）");
            }

            @Override
            public void onFinish() {
                // Only when the countdown ends can a new captcha be requested.
                tvSendSms.setEnabled(true);
                tvSendSms.setText("重新获取验证码");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would go on updating this closed screen.
        timer.cancel();
    }
}
