/*
 * Loads one service order by the id passed in the launch intent, fills the detail views from the
 * reply and switches the screen by order state. State "4" shows a read-only finished order with
 * rating, return text and returned pictures; state "3" lets the user attach up to three pictures
 * and text, request a receipt code and submit. The picture slots live in mlist, and status,
 * selectposition and the request codes 188 to 190 tie a tapped slot to the picker result that
 * fills it. check() must run before each network action because it rebuilds partsList and the cost
 * and text fields that toOrder() then sends.
 */
package com.renvirix.jiangyinbusiness.ui.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.base.BaseActivity;
import com.renvirix.jiangyinbusiness.bean.ImageViewBean;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.ui.store.holder.ImageViewHolder;
import com.renvirix.jiangyinbusiness.widget.RequestPermissionType;
import com.idlestar.ratingstar.RatingStarView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.twiceyuan.commonadapter.library.adapter.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.ByteString;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity {

    /**
     * View references are bound once in initView() and must exist before initData() uses them.
     */
    private TextView tvOrderSn;
    private TextView tvServiceType;
    private TextView tvUsername;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvRemark;
    private TextView tvOrderTime;
    private TextView tvServiceType2;
    private TextView tvCostMaterial;
    private TextView tvCostService;
    private TextView tvServicePeople;
    private TextView tvServicePhonenum;
    private LinearLayout liFinished;
    private TextView tvPayWay;
    private RatingStarView star;
    private TextView tvEvaluate;
    private LinearLayout liUnfinished;
    private TextView tvSendCode;
    private EditText editCode;
    private TextView btnOrder;
    private ImageView imageStatus;
    private LinearLayout li_recycler_image;
    private RecyclerView recyclerImage;
    private EditText editFontNews;
    /**
     * Shows mlist as a three-column grid of picture slots; it is refilled from mlist by
     * refreshList().
     */
    CommonAdapter<ImageViewBean, ImageViewHolder> mAdapter;
    /**
     * Picture slots in display order; a slot with an empty path is the "add picture" placeholder,
     * and refreshList() keeps at least one slot in the list.
     */
    List<ImageViewBean> mlist = new ArrayList<>();
    /**
     * Index of the slot whose placeholder was tapped; it is added to 188 to form the picker
     * request code.
     */
    private int selectposition;
    private static int REQUEST_PERMISSION_CODE = 1;
    /**
     * Rebuilt by every check() call from the non-empty slot paths and then sent by toOrder().
     */
    List<MultipartBody.Part> partsList;
    private CountDownTimer timer;
    /**
     * Empty until the order detail arrives; the bind listener reads it to choose between read-only
     * and editable slots.
     */
    private String status = "";
    /**
     * These three hold the trimmed inputs captured by the last check() so that toOrder() sends
     * exactly what was validated.
     */
    String materialCost;
    String serviceCost;
    String fontNews;
    private static final String ORDER_ID = "order_id";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an Activity.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ORDER_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // initView() must come first, because initData() sets listeners on the adapter and buttons
        // it creates.
        initView();
        initData();
    }

    private void initData() {
        String id = getIntent().getStringExtra(ORDER_ID);
        request(RetrofitManager.getApi().orderdetail(id), orderDetailBean -> {
            status = orderDetailBean.orderState;
            // Only states "4" and "3" change the layout; any other state keeps the layout defaults
            // and only gets the shared text fields below.
            if (status.equals("4")) {
                tvPayWay.setText("线下支付");
                tvEvaluate.setEnabled(false);
                tvEvaluate.setText(orderDetailBean.evaluationContent);
                btnOrder.setVisibility(View.GONE);

                try {
                    if (orderDetailBean.totalEvaluation > 0) {
                        // Rounds the score to the nearest whole number and halves it, so 7.3
                        // becomes 7 and 3.5 stars, while 7.6 becomes 8 and 4.0 stars.
                        int i = (int) (orderDetailBean.totalEvaluation + 0.5);
                        float starNum = (float) i / 2;
                        star.setRating(starNum);
                    } else {
                        star.setRating(0);
                    }
                } catch (Exception e) {
                    star.setRating(0);
                }

                editCode.setEnabled(false);
                editFontNews.setEnabled(false);
                editFontNews.setBackgroundResource(R.drawable.item_background_gray);
                liFinished.setVisibility(View.VISIBLE);
                liUnfinished.setVisibility(View.GONE);

                if (status.equals("4")) {
                    imageStatus.setImageResource(R.drawable.orderstatus_isfinished);
                } else {
                    imageStatus.setImageResource(R.drawable.orderstatus_isservice);
                }
                // With no return text the text box is hidden instead of shown empty.
                if (TextUtils.isEmpty(orderDetailBean.returnDescribe)) {
                    editFontNews.setVisibility(View.GONE);
                }
                imageStatus.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(orderDetailBean.returnPics)) {
                    if (orderDetailBean.returnPics.length() > 0) {
                        // Returned pictures arrive as one comma-separated string, so "a.jpg,b.jpg"
                        // gives two slots.
                        List<String> list = Arrays.asList(orderDetailBean.returnPics.split(","));
                        // Drops the empty placeholder that initView() added, so a finished order
                        // shows no "add picture" slot.
                        mlist.remove(0);
                        for (int i = 0; list.size() > i; i++) {
                            ImageViewBean imageViewBean = new ImageViewBean();
                            imageViewBean.path = list.get(i);
                            mlist.add(imageViewBean);
                        }
                        refreshList();
                    }
                } else {
                    li_recycler_image.setVisibility(View.GONE);
                }
            } else if (status.equals("3")) {

                btnOrder.setVisibility(View.VISIBLE);

                editCode.setEnabled(true);
                editFontNews.setEnabled(true);
                liFinished.setVisibility(View.GONE);
                liUnfinished.setVisibility(View.VISIBLE);
                imageStatus.setImageResource(R.drawable.orderstatus_waitservice);
                imageStatus.setVisibility(View.VISIBLE);


            }
            // The fields from here on are filled for every state, and the address joins region and
            // detail with no separator.
            tvOrderSn.setText(orderDetailBean.orderSn);
            tvServiceType.setText(orderDetailBean.serviceName);
            tvUsername.setText(orderDetailBean.serviceContactName);
            tvPhone.setText(orderDetailBean.serviceContactPhone);
            tvAddress.setText(orderDetailBean.regionAddress + orderDetailBean.detailAddress);
            tvRemark.setText(orderDetailBean.remark);
            tvOrderTime.setText(orderDetailBean.orderTime);
            tvServiceType2.setText(orderDetailBean.serviceName);
            tvCostMaterial.setText(orderDetailBean.materialCost);
            tvCostService.setText(orderDetailBean.serviceCost);
            tvServicePeople.setText(orderDetailBean.servicePersonalName);
            tvServicePhonenum.setText(orderDetailBean.servicePersonalContact);
            editFontNews.setText(orderDetailBean.returnDescribe);

        });
        // Finished orders hide the delete button and load the stored path; in editable mode only
        // an empty slot opens the picker and records its index.
        mAdapter.setOnBindListener((i, bean, holder) -> {
            if (status.equals("4")) {
                holder.btnDelete.setVisibility(View.INVISIBLE);
                holder.imageView.setImageURI(bean.path);
            } else if (TextUtils.isEmpty(bean.path)) {
                holder.imageView.setOnClickListener(view -> {
                    selectposition = i;
                    onPictureClick();
                });
            }
            // The delete listener is attached in both modes; in the finished mode the button is
            // invisible.
            holder.btnDelete.setOnClickListener(v -> {
                mlist.remove(i);
                // After a removal an empty slot is added back only if the last one holds a
                // picture, so [a,b,c] minus b gives [a,c,""], while [a,""] minus a gives [""] with
                // nothing added.
                if (mlist.size() != 0 && !TextUtils.isEmpty(mlist.get(mlist.size() - 1).path)) {
                    ImageViewBean imageViewBean = new ImageViewBean();
                    imageViewBean.path = "";
                    mlist.add(imageViewBean);
                }
                refreshList();
            });


        });
        btnOrder.setOnClickListener(view -> {
            toOrder();
        });
        tvSendCode.setOnClickListener(view -> {
            toSendCode();
        });
    }

    private void toSendCode() {
        // The code is only requested once costs and pictures or text pass validation, the same
        // check the later submit repeats.
        if (!check()) {
            return;
        }
        // The code is requested for the order's contact phone shown on screen, not for a number
        // typed by the user.
        String phone = tvPhone.getText().toString().trim();

        String id = getIntent().getStringExtra(ORDER_ID);
        request(RetrofitManager.getApi().getReceiptCaptcha(id, phone), response -> {
            Toast.makeText(OrderDetailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
            // Starts the 60-second countdown that keeps the send button disabled until onFinish().
            timer.start();
        });
    }

    private boolean check() {
        // Each non-empty slot becomes a "returnPic" file part; placeholders are skipped, so [a,""]
        // yields one part.
        partsList = new ArrayList<>();
        if (mlist.size() > 0) {
            for (int i = 0; mlist.size() > i; i++) {
                if (!TextUtils.isEmpty(mlist.get(i).path)) {
                    MultipartBody.Part part = createPathByFile("returnPic", new File(mlist.get(i).path));
                    partsList.add(part);
                }
            }
        }
        materialCost = tvCostMaterial.getText().toString().trim();
        serviceCost = tvCostService.getText().toString().trim();
        fontNews = editFontNews.getText().toString().trim();
        if (TextUtils.isEmpty(materialCost)) {
            Toast.makeText(OrderDetailActivity.this, "请输入材料费", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(serviceCost)) {
            Toast.makeText(OrderDetailActivity.this, "请输入服务费", Toast.LENGTH_SHORT).show();
            return false;
        }
        // At least one picture or some text is required; either alone is enough.
        if (partsList.size() == 0 && TextUtils.isEmpty(fontNews)) {
            Toast.makeText(OrderDetailActivity.this, "请上传图片或者输入文字信息", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void toOrder() {
        if (!check()) {
            return;
        }
        String code = editCode.getText().toString().trim();
        // The receipt code is only checked for presence here; its value is judged by the server.
        if (code.length() == 0) {
            Toast.makeText(OrderDetailActivity.this, "请获取回执码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sent as the fixed type 2 alongside the validated form fields.
        Byte type = 2;

        String id = getIntent().getStringExtra(ORDER_ID);
        request(RetrofitManager.getApi().orderReceiptCaptcha(
                createFormField(id),
                createFormField(materialCost),
                createFormField(serviceCost),
                partsList,
                createFormField(fontNews),
                type,
                createFormField(code)
        ), response -> {
            // The screen closes only after a successful reply, so a failed submit leaves the
            // inputs in place for another try.
            Toast.makeText(OrderDetailActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    private RequestBody createFormField(String value) {
        // Wraps a string as a form-data text part; with no charset in the media type, OkHttp
        // encodes it as UTF-8.
        return RequestBody.create(MultipartBody.FORM, value);
    }

    private RequestBody createFormField(Byte value) {

        // ByteString.of takes the unboxed value as one raw byte, so 2 becomes the byte 0x02, not
        // the character "2".
        return RequestBody.create(MultipartBody.FORM, ByteString.of(value));
    }

    /**
     * The uploaded file name is the file's own name, that is the compressed copy in the cache
     * folder.
     */
    private MultipartBody.Part createPathByFile(String partName, File file) {
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);

        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    private void onPictureClick() {  // 图片选择
        // Strictly greater than LOLLIPOP, so API 21 itself skips the permission check and opens
        // the picker directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The picker opens later from onRequestPermissionsResult() if the prompt is
                // granted.
                ActivityCompat.requestPermissions(OrderDetailActivity.this, RequestPermissionType.PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            } else {
                toChoosePicture();
            }
        } else {
            toChoosePicture();
        }
    }

    private void toChoosePicture() {
        // Only one image can be picked, and the request code carries the slot index, so slot 1
        // uses 189.
        PictureSelector.create(OrderDetailActivity.this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(188 + selectposition);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the picker only when the first two requested permissions both come back as granted.
        // A cancelled prompt gives empty results and opens nothing.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            toChoosePicture();
    }

    private void initView() {
        tvOrderSn = findViewById(R.id.tv_order_sn);
        tvServiceType = findViewById(R.id.tv_service_type);
        tvUsername = findViewById(R.id.tv_username);
        tvPhone = findViewById(R.id.tv_phone);
        tvAddress = findViewById(R.id.tv_address);
        tvRemark = findViewById(R.id.tv_remark);
        tvOrderTime = findViewById(R.id.tv_order_time);
        tvServiceType2 = findViewById(R.id.tv_service_type_2);
        tvCostMaterial = findViewById(R.id.tv_cost_material);
        tvCostService = findViewById(R.id.tv_cost_service);
        editFontNews = findViewById(R.id.font_news);
        tvServicePeople = findViewById(R.id.tv_service_people);
        tvServicePhonenum = findViewById(R.id.tv_service_phonenum);
        liFinished = findViewById(R.id.li_finished);
        tvPayWay = findViewById(R.id.tv_pay_way);
        star = findViewById(R.id.star);
        tvEvaluate = findViewById(R.id.tv_evaluate);
        liUnfinished = findViewById(R.id.li_unfinished);
        tvSendCode = findViewById(R.id.tv_send_code);
        editCode = findViewById(R.id.edit_code);
        btnOrder = findViewById(R.id.btn_order);
        imageStatus = findViewById(R.id.image_status);

        li_recycler_image = findViewById(R.id.li_recycler_image);
        recyclerImage = findViewById(R.id.recycler_image);
        // A GridLayoutManager is a LinearLayoutManager, so three columns scroll vertically through
        // this reference.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, 3);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);

        recyclerImage.setLayoutManager(linearLayoutManager);
        mAdapter = new CommonAdapter<>(this, ImageViewHolder.class);

        recyclerImage.setAdapter(mAdapter);

        // Seeds the single empty placeholder so the grid starts with an "add picture" slot.
        refreshList();

        // Counts down 60 seconds in one-second ticks, blocking repeated code requests until it
        // ends.
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long l) {
                tvSendCode.setEnabled(false);
                // Shows whole remaining seconds, so 45300 ms left reads "45s".
                tvSendCode.setText(l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText("发送");
            }
        };
    }

    private void refreshList() {
        // An empty list, such as after the last picture is deleted, gets one placeholder back.
        if (mlist.size() == 0) {
            ImageViewBean imageViewBean = new ImageViewBean();
            imageViewBean.path = "";
            mlist.add(imageViewBean);

        }
        // Replaces the adapter contents with the current slots and redraws the whole grid.
        mAdapter.clear();
        mAdapter.addAll(mlist);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would go on updating this closed screen.
        timer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored, so the tapped slot stays a placeholder.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Codes 188 to 190 map back to slots 0 to 2, matching the three-picture limit;
                // other codes are ignored.
                case 188:
                    onImagePicked(data, 0);
                    break;
                case 189:
                    onImagePicked(data, 1);
                    break;
                case 190:
                    onImagePicked(data, 2);
                    break;
            }
        }
    }

    private void onImagePicked(Intent data, int position) {
        // Compressed copies are written under the app's external cache in this folder, created if
        // absent.
        String targetDir = getExternalCacheDir().getAbsolutePath() + "/zaijingyin";
        File file = new File(targetDir);

        if (!file.exists()) {
            file.mkdir();
        }
        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
        // Single-select mode means only the first entry is used.
        String path = selectList.get(0).getPath();
        // ignoreBy(30) leaves files within the 30 KB threshold uncompressed.
        Luban.with(this).load(Uri.fromFile(new File(path)))
                .ignoreBy(30)
                .setTargetDir(targetDir)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // GIFs and empty paths are passed through without compression.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Fills the slot that was tapped, turning that placeholder into a picture.
                        mlist.get(position).path = file.getPath();
                        // A new placeholder is added only while fewer than three slots exist, so
                        // [""] filled becomes [a,""], but filling slot 2 of [a,b,""] gives [a,b,c]
                        // with no add slot.
                        if (mlist.size() < 3) {
                            ImageViewBean imageViewBean = new ImageViewBean();
                            imageViewBean.path = "";
                            mlist.add(imageViewBean);
                        }
                        refreshList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the slot keeps its empty path and stays a placeholder.
                        Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();

    }
}
