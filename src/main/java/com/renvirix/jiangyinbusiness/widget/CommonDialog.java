/*
 * Groups three dialog types that share one pattern. Each constructor drops the title bar, inflates
 * its own layout, finds its buttons and wires their clicks. One listener set through
 * setOnDialogClickListener receives confirm events, and cancel only dismisses. SuccesDialog has a
 * single confirm button. CustomDialog has a field filled from a date-time picker and reports empty
 * or filled input. ConfirmDialog shows a prompt with confirm and cancel. No confirm path dismisses
 * its dialog; that is left to the listener.
 */
package com.renvirix.jiangyinbusiness.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renvirix.jiangyinbusiness.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A：一个确认按钮，一个取消按钮，上方有String类型空间
 * B：输入框（可选输入框与否）验证合法性
 */
public class CommonDialog {

    /**
     * 成功提示框，一个确认按钮
     */
    public static class SuccesDialog extends Dialog {
        private OnDialogClickListener mListener;

        public SuccesDialog(Context context) {
            super(context, R.style.Dialog_Fullscreen);
            // requestWindowFeature must come before setContentView, because Android rejects window
            // features requested after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_success);
            // TEXT
            TextView commitTv = findViewById(R.id.btn_commit);
            // 确认监听
            commitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check here, so setOnDialogClickListener must be called
                    // before the user can tap confirm, or the click throws a NullPointerException.
                    mListener.onSure();
                }
            });
        }

        public void setOnDialogClickListener(OnDialogClickListener mListener) {
            this.mListener = mListener;
        }

        public interface OnDialogClickListener {
            void onSure();
        }
    }

    /**
     * 一个两个按钮,一个输入框的选择弹出框
     */
    public static class CustomDialog extends Dialog {
        private OnDialogClickListener mListener;

        public CustomDialog(Context context) {
            super(context, R.style.Dialog_Fullscreen);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_custom);
            // btn
            TextView okTv = findViewById(R.id.btn_ok);
            TextView cancelTv = findViewById(R.id.btn_cancel);
            // input
            final TextView input = findViewById(R.id.tv_input);

            // 时间选择器
            input.setOnClickListener(view -> {
                // A new picker is built on each tap of the field. The chosen date is written back
                // in yyyy-MM-dd HH:mm:ss, which is the text the confirm button later reads.
                TimePickerView pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        input.setText(format.format(date));
                    }
                })
                        .setRangDate(Calendar.getInstance(), null)
                        .isDialog(true)
                        .setType(new boolean[]{true, true, true, true, true,false})
                        .build();

                pvTime.show();
            });

            // 确认事件
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming makes input of only spaces count as empty, so "  " becomes "" and
                    // goes to onInputIllegal. With no listener set, a tap does nothing and the
                    // dialog stays open.
                    String contentString = input.getText().toString().trim();
                    if (mListener != null) {
                        if (TextUtils.isEmpty(contentString)) {
                            mListener.onInputIllegal();
                        } else {
                            mListener.onInputLegitimacy(contentString);
                        }
                    }
                }
            });

            // 取消事件
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without telling the listener.
                    dismiss();
                }
            });
        }

        public void setOnDialogClickListener(OnDialogClickListener mListener) {
            this.mListener = mListener;
        }

        public interface OnDialogClickListener {
            void onInputLegitimacy(String input);

            void onInputIllegal();
        }
    }

    /**
     * 一个两个按钮，空间有文字提示
     */
    public static class ConfirmDialog extends Dialog {

        private OnDialogClickListener mListener;
        private TextView titleBar;

        public ConfirmDialog(Context context) {
            super(context, R.style.Dialog_Transcreen);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_confirm);
            // 布局
            TextView tvInsureButton = findViewById(R.id.btn_ok);
            TextView tvCancelButton = findViewById(R.id.btn_cancel);
            titleBar = findViewById(R.id.tv_title_dialog);

            // 事件点击回调
            tvInsureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, confirm does nothing and the dialog stays open.
                    if (mListener != null) {
                        mListener.isOk();
                    }
                }
            });

            //取消按钮点击监听
            tvCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * This constructor does the same wiring as the one above and also sets the prompt text.
         */
        public ConfirmDialog(Context context, String title) {
            super(context, R.style.Dialog_Transcreen);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_confirm);
            // 布局
            TextView tvInsureButton = findViewById(R.id.btn_ok);
            TextView tvCancelButton = findViewById(R.id.btn_cancel);
            titleBar = findViewById(R.id.tv_title_dialog);

            //设置标题文字
            if (!TextUtils.isEmpty(title)) {
                titleBar.setText(title);
            }

            // 事件点击回调
            tvInsureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.isOk();
                    }
                }
            });

            //取消按钮点击监听
            tvCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        public void setTitle(Context context, String title) {
            // Unlike the two-argument constructor, this sets the text even when it is empty or
            // null, which clears the prompt.
            titleBar.setText(title);
        }

        public void setOnDialogClickListener(OnDialogClickListener mListener) {
            this.mListener = mListener;
        }

        public interface OnDialogClickListener {
            void isOk();
        }
    }
}
