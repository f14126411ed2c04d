package com.renvirix.jiangyinbusiness.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;

/**
 * The store entry agreement from the server, under the title it was started with.
 */
public class ProtocolActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity copies the title into the title bar in setContentView, so it is set first.
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setContentView(R.layout.activity_protocol);
        TextView tvProtocol = findViewById(R.id.tv_protocol);
        request(RetrofitManager.getApi().getProtocol(), tvProtocol::setText);
    }
}
