/*
 * Collects the second step of a store-entry application (a credit code, a business scope, a
 * remark, chosen service areas and service contents, and three groups of photos) and uploads it
 * all as one multipart request. Each photo grid is backed by a list of ImageViewBean, where an
 * entry with an empty path acts as an "add" slot. Tapping an add slot records an encoded slot
 * number, checks storage permission and opens a single-image picker whose request code carries
 * that number. onActivityResult decodes the code back to a list and index, and onImagePicked
 * compresses the image and writes its path into that slot. On submit, check() fills the shared
 * enterSecondBean from the form before the image lists are turned into upload parts.
 */
package com.renvirix.jiangyinbusiness.ui.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.renvirix.jiangyinbusiness.bean.CommonBean;
import com.renvirix.jiangyinbusiness.bean.EnterBean;
import com.renvirix.jiangyinbusiness.bean.ImageViewBean;
import com.renvirix.jiangyinbusiness.bean.ServiceTypeBean;
import com.renvirix.jiangyinbusiness.common.network.RetrofitManager;
import com.renvirix.jiangyinbusiness.ui.store.holder.ImageViewHolder;
import com.renvirix.jiangyinbusiness.ui.user.holder.SecondHolder;
import com.renvirix.jiangyinbusiness.widget.RequestPermissionType;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;
import com.twiceyuan.commonadapter.library.adapter.CommonAdapter;
import com.twiceyuan.commonadapter.library.holder.CommonHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class StoreEnterStepSecondActivity extends BaseActivity {

    /**
     * Intent extra keys; BEANLIST, ISSELECT and ADDRESS are also read back from the chooser
     * results in onActivityResult.
     */
    private static final String APPLYID = "applyId";
    private static final String BEANLIST = "beanList";
    private static final String ISSELECT = "selectList";
    private static final String ADDRESS = "addressList";

    private TextView tvSee;
    private EditText editCompanyCode, editBusinessScope, editRemark;
    private RecyclerView recyclerImageView1, recyclerImageView2, recyclerImageView3, recyclerView, recyclerAddressView;
    /**
     * Each adapter mirrors one list: the lists are edited first, then refreshList(type) copies the
     * whole list into its adapter. The toasts in toPlaceOrder name the groups: group 1 is the
     * business licence, group 2 the qualification certificates and group 3 the business premises.
     */
    CommonAdapter<ImageViewBean, ImageViewHolder> mAdapter1, mAdapter2, mAdapter3;
    List<ImageViewBean> mlist1 = new ArrayList<>();
    List<ImageViewBean> mlist2 = new ArrayList<>();
    List<ImageViewBean> mlist3 = new ArrayList<>();
    /**
     * Filled in stages: applyId in initData, the text fields and joined lists in check(), and pic1
     * in toPlaceOrder; its fields become the form parts sent on submit.
     */
    private EnterBean.EnterStepSecondBean enterSecondBean = new EnterBean.EnterStepSecondBean();
    private static int REQUEST_PERMISSION_CODE = 1;
    /**
     * Encodes the tapped slot: 0 for group 1, 1 to 3 for group 2 indexes 0 to 2, and 4 to 6 for
     * group 3 indexes 0 to 2; adding 188 gives the picker request code.
     */
    private int selectposition;//图片位置
    private TextView btnOrder, tvServiceAddress, tvService;
    /**
     * Service catalogue loaded from the server; it is replaced by the list the service chooser
     * returns.
     */
    private List<ServiceTypeBean> mServiceList;
    private CommonAdapter<ServiceTypeBean.ServiceSecondBean, SecondHolder> mServiceAdapter;
    /**
     * Chosen services, joined by id into enterSecondBean.services at submit.
     */
    private List<ServiceTypeBean.ServiceSecondBean> mServiceBeans = new ArrayList<>();
    private CommonAdapter<CommonBean.ServiceAddress, ServcieAddressActivity.ServiceAddressHolder> mAddressAdapter;
    /**
     * Chosen service areas; sent to the address chooser each time it opens and replaced by its
     * result.
     */
    private List<CommonBean.ServiceAddress> mAddressList = new ArrayList<>();
    private LinearLayout liServiceContent,liServiceAddress;

    /**
     * initData reads the Long extra with getLongExtra and falls back to -999 when it is absent.
     * FLAG_ACTIVITY_NEW_TASK allows the start from a Context that is not an Activity.
     */
    public static void start(Context context, Long applyId) {
        Intent intent = new Intent(context, StoreEnterStepSecondActivity.class);
        intent.putExtra(APPLYID, applyId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_step2);
        initView();
        initData();
    }

    private void initData() {
        enterSecondBean.applyId = getIntent().getLongExtra(APPLYID, -999);
        // Asynchronous load; the catalogue is only stored here and is passed to the chooser when
        // tvService is tapped.
        request(RetrofitManager.getApi().getservice(), mServiceList -> {
            this.mServiceList = mServiceList;
        });
    }


    private void initView() {
        tvSee = findViewById(R.id.tv_see);
        editCompanyCode = findViewById(R.id.tv_code);
        editBusinessScope = findViewById(R.id.edit_business_scope);
        editRemark = findViewById(R.id.edit_remark);
        tvServiceAddress = findViewById(R.id.tv_service_address);
        tvService = findViewById(R.id.tv_service);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerAddressView = findViewById(R.id.recycler_address_view);
        liServiceAddress = findViewById(R.id.li_service_address);
        liServiceContent = findViewById(R.id.li_service_content);

        // Three-column vertical grid of the chosen services; the status icon is hidden because
        // this grid only displays what was picked.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mServiceAdapter = new CommonAdapter<>(this, SecondHolder.class);
        recyclerView.setAdapter(mServiceAdapter);
        mServiceAdapter.setOnBindListener((bindPosition, data, holder) -> {
            holder.image_status.setVisibility(View.INVISIBLE);
        });
        // Same three-column, display-only grid for the chosen service areas.
        LinearLayoutManager layoutManager2 = new GridLayoutManager(this, 3);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerAddressView.setLayoutManager(layoutManager2);
        mAddressAdapter = new CommonAdapter<>(this, ServcieAddressActivity.ServiceAddressHolder.class);
        recyclerAddressView.setAdapter(mAddressAdapter);
        mAddressAdapter.setOnBindListener((i, address, holder) -> {
            holder.image_status.setVisibility(View.INVISIBLE);
        });

        btnOrder = findViewById(R.id.btn_order);
        tvSee.setOnClickListener(v -> ProtocolActivity.start(StoreEnterStepSecondActivity.this, "注意事项"));
        // Request code 2 routes the address chooser's result to case 2 of onActivityResult.
        tvServiceAddress.setOnClickListener(v -> {
            Intent intent = new Intent(StoreEnterStepSecondActivity.this, ServcieAddressActivity.class);
            intent.putExtra(ADDRESS, (Serializable) mAddressList);
            StoreEnterStepSecondActivity.this.startActivityForResult(intent, 2);
        });
        // Request code 1 routes the service chooser's result to case 1 of onActivityResult.
        tvService.setOnClickListener(v -> {
            Intent intent = new Intent(StoreEnterStepSecondActivity.this, ServcieChooseActivity.class);
            intent.putExtra(BEANLIST, (Serializable) mServiceList);
            StoreEnterStepSecondActivity.this.startActivityForResult(intent, 1);
        });
        btnOrder.setOnClickListener(v -> toPlaceOrder());
        recyclerImageView1 = findViewById(R.id.recycler_image1);
        LinearLayoutManager manager1 = new GridLayoutManager(this, 3);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerImageView1.setLayoutManager(manager1);
        mAdapter1 = new CommonAdapter<>(this, ImageViewHolder.class);
        recyclerImageView1.setAdapter(mAdapter1);
        // Seeding the empty list with its placeholder makes the grid start with one add slot.
        refreshList(1);
        mAdapter1.setOnBindListener((position, bean, holder) -> {
            // Only placeholder cells open the picker; filled cells react only to their delete
            // button.
            if (TextUtils.isEmpty(bean.path)) {
                holder.imageView.setOnClickListener(v -> {
                    // Group 1 slot 0 becomes selectposition 0, which gives request code 188.
                    selectposition = position;
                    onPictureClick();
                });
            }
            holder.btnDelete.setOnClickListener(v -> {
                // Group 1 holds a single image, so this empties the list and refreshList puts the
                // placeholder back.
                mlist1.remove(position);
                refreshList(1);
            });
        });
        recyclerImageView2 = findViewById(R.id.recycler_image2);
        LinearLayoutManager manager2 = new GridLayoutManager(this, 3);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerImageView2.setLayoutManager(manager2);
        mAdapter2 = new CommonAdapter<>(this, ImageViewHolder.class);
        recyclerImageView2.setAdapter(mAdapter2);
        refreshList(2);
        mAdapter2.setOnBindListener((position, bean, holder) -> {
            if (TextUtils.isEmpty(bean.path)) {
                holder.imageView.setOnClickListener(v -> {
                    // Offset +1 maps indexes 0 to 2 onto 1 to 3, which gives request codes 189 to
                    // 191.
                    selectposition = position + 1;
                    onPictureClick();
                });
            }
            holder.btnDelete.setOnClickListener(v -> {
                mlist2.remove(position);
                // Puts an add slot back when the list ends with a filled image. For example,
                // deleting one of three photos leaves two filled entries, so a placeholder is
                // appended. If the list already ends with a placeholder, nothing is added; an
                // emptied list gets its placeholder from refreshList.
                if (mlist2.size() != 0 && !TextUtils.isEmpty(mlist2.get(mlist2.size() - 1).path)) {
                    ImageViewBean placeholder = new ImageViewBean();
                    placeholder.path = "";
                    mlist2.add(placeholder);
                }
                refreshList(2);
            });
        });
        recyclerImageView3 = findViewById(R.id.recycler_image3);
        LinearLayoutManager manager3 = new GridLayoutManager(this, 3);
        manager3.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerImageView3.setLayoutManager(manager3);
        mAdapter3 = new CommonAdapter<>(this, ImageViewHolder.class);
        recyclerImageView3.setAdapter(mAdapter3);
        refreshList(3);
        mAdapter3.setOnBindListener((position, bean, holder) -> {
            if (TextUtils.isEmpty(bean.path)) {
                holder.imageView.setOnClickListener(v -> {
                    // Offset +4 maps indexes 0 to 2 onto 4 to 6, which gives request codes 192 to
                    // 194.
                    selectposition = position + 4;
                    onPictureClick();
                });
            }
            holder.btnDelete.setOnClickListener(v -> {
                mlist3.remove(position);
                // Same add-slot restoration as group 2.
                if (mlist3.size() != 0 && !TextUtils.isEmpty(mlist3.get(mlist3.size() - 1).path)) {
                    ImageViewBean placeholder = new ImageViewBean();
                    placeholder.path = "";
                    mlist3.add(placeholder);
                }
                refreshList(3);
            });
        });
    }
    /**
     * Rebuilds the adapter for group 1, 2 or 3 from its list and adds a placeholder first if the
     * list is empty, so index 0 exists after every refresh. Any other type does nothing.
     */
    private void refreshList(int type) {
        switch (type) {
            case 1:
                if (mlist1.size() == 0) {
                    ImageViewBean bean = new ImageViewBean();
                    bean.path = "";
                    mlist1.add(bean);
                }
                mAdapter1.clear();
                mAdapter1.addAll(mlist1);
                mAdapter1.notifyDataSetChanged();
                break;
            case 2:
                if (mlist2.size() == 0) {
                    ImageViewBean bean = new ImageViewBean();
                    bean.path = "";
                    mlist2.add(bean);
                }
                mAdapter2.clear();
                mAdapter2.addAll(mlist2);
                mAdapter2.notifyDataSetChanged();
                break;
            case 3:
                if (mlist3.size() == 0) {
                    ImageViewBean bean = new ImageViewBean();
                    bean.path = "";
                    mlist3.add(bean);
                }
                mAdapter3.clear();
                mAdapter3.addAll(mlist3);
                mAdapter3.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 照片选择
     */
    private void onPictureClick() {

        // Storage permission is checked only above Lollipop. When it is missing, the picker opens
        // later from onRequestPermissionsResult instead of here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int checkWritePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, RequestPermissionType.PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE );
            } else {
                toChoosePicture();
            }
        } else {
            toChoosePicture();
        }
    }

    /**
     * 选择图片，请求码为 188 加图片位置
     */
    private void toChoosePicture() {
        // Single-selection gallery that also offers the camera. The request code 188 +
        // selectposition ranges from 188 to 194 and is decoded in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .isCamera(true)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(selectposition + 188);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only when the first two results are both granted; a cancelled prompt
        // gives empty results. selectposition still holds the slot tapped before the prompt, so
        // the picked image lands where intended.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            toChoosePicture();
        }
    }

    /**
     * 提交入驻资料
     */
    private void toPlaceOrder() {
        // check() must run first: besides validating, it copies the text and selection fields into
        // enterSecondBean, which the request below reads.
        if (!check()) return;
        // Index 0 exists because refreshList never leaves group 1 empty; an empty path there means
        // no licence was picked.
        if (!TextUtils.isEmpty(mlist1.get(0).path)) {
            enterSecondBean.pic1 = new File(mlist1.get(0).path);
        } else {
            Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
            return;
        }
        // Placeholders are skipped and each filled slot becomes a part named "pic2"; for example
        // [img, img, ""] yields two parts.
        List<MultipartBody.Part> picpath2 = new ArrayList<>();

        if (mlist2.size() > 0) {
            for (int i = 0; mlist2.size() > i; i++) {
                if (!TextUtils.isEmpty(mlist2.get(i).path))
                    picpath2.add(createPathByFile("pic2", new File(mlist2.get(i).path)));

            }
        }
        if (!(picpath2.size() > 0)) {
            Toast.makeText(this, "请上传资格证书", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same collection for group 3, with parts named "pic3".
        List<MultipartBody.Part> picpath3 = new ArrayList<>();

        if (mlist3.size() > 0) {
            for (int i = 0; mlist3.size() > i; i++) {
                if (!TextUtils.isEmpty(mlist3.get(i).path))
                    picpath3.add(createPathByFile("pic3", new File(mlist3.get(i).path)));
            }
        }
        if (!(picpath3.size() > 0)) {
            Toast.makeText(this, "请上传经营场所", Toast.LENGTH_SHORT).show();
            return;
        }
        // Text fields become plain form bodies, the licence is a single part, and groups 2 and 3
        // are sent as part lists. The remark may be an empty string.
        request(RetrofitManager.getApi().openapplystep2
                        (createFormField(String.valueOf(enterSecondBean.applyId)), createFormField(enterSecondBean.creditCode), createFormField(enterSecondBean.scopeBusiness)
                                , createFormField(enterSecondBean.serviceAres), createFormField(enterSecondBean.remark), createFormField(enterSecondBean.services)
                                , createPathByFile("pic1", enterSecondBean.pic1), picpath2, picpath3)
                , response -> {
                    // On success it opens the waiting screen, finishes step one through its static
                    // instance if that is still set, then closes this screen.
                    Toast.makeText(StoreEnterStepSecondActivity.this, "提交成功,24小时审核", Toast.LENGTH_SHORT).show();
                    WaitEnterActivity.start(StoreEnterStepSecondActivity.this, "");
                    if (StoreEnterStepOneActivity.instance != null)
                        StoreEnterStepOneActivity.instance.finish();
                    finish();
                });
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. Each field is
     * written to enterSecondBean before it is tested, so the fields that passed remain stored
     * after a failure.
     */
    private boolean check() {
        enterSecondBean.creditCode = editCompanyCode.getText().toString().trim();
        if ("".equals(enterSecondBean.creditCode)) {
            Toast.makeText(this, "请输入信用代码", Toast.LENGTH_SHORT).show();
            return false;
        }
        enterSecondBean.scopeBusiness = editBusinessScope.getText().toString().trim();
        if ("".equals(enterSecondBean.scopeBusiness)) {
            Toast.makeText(this, "请输入营业范围", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Comma-joins the area names: "A", "B", "C" become "A,B,C".
        String servicemessage = "";
        if (mAddressList.size() > 0) {
            for (int i = 0; i < mAddressList.size(); i++) {
                if ("".equals(servicemessage)) {
                    servicemessage = mAddressList.get(i).servicename;
                } else {
                    servicemessage = servicemessage + "," + mAddressList.get(i).servicename;
                }

            }
            enterSecondBean.serviceAres = servicemessage;
        } else {
            Toast.makeText(this, "请选择服务范围", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The buffer is reset so the service ids are joined the same way without the area names.
        servicemessage = "";

        if (mServiceBeans.size() > 0) {
            for (int i = 0; i < mServiceBeans.size(); i++) {
                if ("".equals(servicemessage)) {
                    servicemessage = mServiceBeans.get(i).id;
                } else {
                    servicemessage = servicemessage + "," + mServiceBeans.get(i).id;
                }

            }
            enterSecondBean.services = servicemessage;
        } else {
            Toast.makeText(this, "请选择服务内容", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The remark is optional and is stored without a check.
        enterSecondBean.remark = editRemark.getText().toString().trim();
        return true;
    }

    /**
     * Wraps a text value as a form-typed request body for the multipart call.
     */
    private RequestBody createFormField(String field) {
        return RequestBody.create(MultipartBody.FORM, field);
    }

    /**
     * 通过File类获取上传图片
     */
    private MultipartBody.Part createPathByFile(String filePartName, File fileLocalPath) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), fileLocalPath);
        return MultipartBody.Part.createFormData(filePartName, fileLocalPath.getName(), requestBody);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and choosers leave the lists unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1:
                // ISSELECT carries the chosen services and BEANLIST the catalogue returned by the
                // chooser.
                mServiceBeans = (List<ServiceTypeBean.ServiceSecondBean>) data.getSerializableExtra(ISSELECT);
                mServiceList = (List<ServiceTypeBean>) data.getSerializableExtra(BEANLIST);
                // The section is shown only when at least one service was chosen.
                if (mServiceBeans.size()>0){
                    liServiceContent.setVisibility(View.VISIBLE);
                }else {
                    liServiceContent.setVisibility(View.GONE);
                }
                mServiceAdapter.clear();
                mServiceAdapter.addAll(mServiceBeans);
                mServiceAdapter.notifyDataSetChanged();
                break;
            case 2:
                mAddressList = (List<CommonBean.ServiceAddress>) data.getSerializableExtra(ADDRESS);
                // The area section is shown only when at least one area was chosen.
                if (mAddressList.size()>0){
                    liServiceAddress.setVisibility(View.VISIBLE);
                }else {
                    liServiceAddress.setVisibility(View.GONE);
                }
                mAddressAdapter.clear();
                mAddressAdapter.addAll(mAddressList);
                mAddressAdapter.notifyDataSetChanged();
                break;
            // Codes 188 to 194 are 188 + selectposition: 188 is group 1 slot 0, 189 to 191 are
            // group 2 slots 0 to 2, and 192 to 194 are group 3 slots 0 to 2.
            case 188:
                onImagePicked(data, 0, mlist1, 1);
                break;
            case 189:
                onImagePicked(data, 0, mlist2, 2);
                break;
            case 190:
                onImagePicked(data, 1, mlist2, 2);
                break;
            case 191:
                onImagePicked(data, 2, mlist2, 2);
                break;
            case 192:
                onImagePicked(data, 0, mlist3, 3);
                break;
            case 193:
                onImagePicked(data, 1, mlist3, 3);
                break;
            case 194:
                onImagePicked(data, 2, mlist3, 3);
                break;
        }
    }

    /**
     * Compresses the first picked image and, on success, writes the compressed path into
     * list[position], then refreshes grid type. The position always names an existing entry,
     * because only displayed placeholder cells start a pick.
     */
    private void onImagePicked(Intent data, int position, List<ImageViewBean> list, int type) {
        // Compressed files go to a "zaijingyin" folder in the app's external cache directory,
        // which is created if it is missing.
        String cacheDir = this.getExternalCacheDir().getAbsolutePath() + "/zaijingyin";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdir();
        }
        // maxSelectNum(1) limits the result to one entry, so only index 0 is read.
        List<LocalMedia> imgList = PictureSelector.obtainMultipleResult(data);
        String path = imgList.get(0).getPath();
        Luban.with(this)
                .load(Uri.fromFile(new File(path)))         //传入要压缩的图片
                .ignoreBy(30)                                //小于30KB的图片不压缩
                .setTargetDir(cacheDir)     // 设置压缩后文件存储位置
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returns false for empty paths and .gif files, so Luban does not compress
                        // them.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Turns the placeholder into a filled slot holding the compressed file's
                        // path.
                        list.get(position).path = file.getPath();
                        // Groups 2 and 3 gain a new add slot until they hold three entries.
                        // Picking into [""] gives [img, ""], while filling the third slot of [img,
                        // img, ""] leaves three images and no add slot. Group 1 never grows.
                        if (type != 1 && list.size() < 3) {
                            ImageViewBean bean = new ImageViewBean();
                            bean.path = "";
                            list.add(bean);
                        }
                        refreshList(type);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the slot keeps its empty path and stays an add slot.
                        Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

    /**
     * Holder for item_service_choose that shows the product name and hides the status image.
     */
    @LayoutId(R.layout.item_service_choose)
    public static class IsSelectHolder extends CommonHolder<ServiceTypeBean.ServiceSecondBean> {
        @ViewId(R.id.tv_type_name)
        TextView tvName;
        @ViewId(R.id.image)
        ImageView image_status;

        @Override
        public void bindData(ServiceTypeBean.ServiceSecondBean data) {
            tvName.setText(data.productName);
            image_status.setVisibility(View.INVISIBLE);
        }
    }

}
