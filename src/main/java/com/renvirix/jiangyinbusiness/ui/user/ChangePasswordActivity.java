/*
 * Reads the old and new passwords from two fields and refuses either one, with a toast, when it is
 * empty. Otherwise it sends both to the changepwd API through BaseActivity.request, then shows a
 * toast and finishes in that request's callback. Nothing is trimmed, so input made only of spaces
 * passes the checks.
 */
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
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;

/**
 * Changes the password with the old one; the screen closes after a success.
 */
public class ChangePasswordActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private EditText etOldPassword;
    private EditText etNewPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        findViewById(R.id.btn_commit).setOnClickListener(v -> changePassword());
    }

    /**
     * The old password is checked first, so with both fields empty only the 请输入原密码 toast appears.
     */
    private void changePassword() {
        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // finish() sits inside the result callback, so the screen closes only after a result comes
        // back, not when the request is sent.
        request(RetrofitManager.getApi().changepwd(oldPassword, newPassword), result -> {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
