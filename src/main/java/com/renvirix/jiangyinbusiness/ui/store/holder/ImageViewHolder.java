/*
 * Binds one slot of a photo grid. When the bean's path is empty, it shows an add-picture
 * placeholder and hides the delete button. When a path is set, it loads that local file into the
 * drawee and makes a tap open a one-picture external preview through PictureSelector. bindData
 * switches both the background and the image on every bind, so a recycled holder never shows the
 * previous slot's state.
 */
package com.renvirix.jiangyinbusiness.ui.store.holder;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renvirix.jiangyinbusiness.R;
import com.renvirix.jiangyinbusiness.bean.ImageViewBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;
import com.twiceyuan.commonadapter.library.holder.CommonHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@LayoutId(R.layout.item_photo_view)
public class ImageViewHolder extends CommonHolder<ImageViewBean> {
    @ViewId(R.id.imageview_pic)
    public SimpleDraweeView imageView;

    @ViewId(R.id.image_delete)
    public ImageView btnDelete;



    /**
     * 绑定数据
     *
     * @param imageViewBean Bean
     */
    @Override
    public void bindData(ImageViewBean imageViewBean) {
        // TextUtils.isEmpty is true for both null and "", so either gives the placeholder slot.
        if (TextUtils.isEmpty(imageViewBean.path)) {
            btnDelete.setVisibility(View.INVISIBLE);
            // The image is cleared to transparent so the placeholder, drawn as the background, is
            // not covered by a photo left from an earlier bind.
            imageView.setImageResource(R.color.transparent);
            imageView.setBackgroundResource(R.drawable.addpicture);
        } else {
            // This is the reverse of the empty case: the background is cleared so the placeholder
            // does not show behind the loaded photo.
            imageView.setBackgroundResource(R.color.transparent);
            btnDelete.setVisibility(View.VISIBLE);
            // The path is read as a local filesystem path and wrapped as a file Uri.
            imageView.setImageURI(Uri.fromFile(new File(imageViewBean.path)));

            // A one-item list at position 0 matches the index 0 passed to openExternalPreview, so
            // the preview opens on this picture alone.
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(imageViewBean.path);
            localMedia.setPosition(0);
            List<LocalMedia> mData = new ArrayList<>();
            mData.add(localMedia);

            imageView.setOnClickListener(v -> {
                // The item view's context must be an Activity, or the cast throws
                // ClassCastException when the image is tapped.
                PictureSelector.create((Activity) getItemView().getContext())
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(0, mData);
            });
        }
    }



}
