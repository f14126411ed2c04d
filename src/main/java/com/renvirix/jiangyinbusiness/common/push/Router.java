/*
 * Opens the order screen named by a push link. Only URIs with the mhjy scheme are handled. The
 * path picks the store or service order detail screen, which receives the id query parameter; any
 * other path does nothing.
 */
package com.renvirix.jiangyinbusiness.common.push;

import android.content.Context;
import android.net.Uri;

import com.renvirix.jiangyinbusiness.ui.store.OrderDetailActivity;
import com.renvirix.jiangyinbusiness.ui.store.StoreOrderDetailActivity;

/**
 * Push 通知的路由
 */
public class Router {
    public static void route(Context context, String url){
        Uri uri = Uri.parse(url);
        if (!"mhjy".equals(uri.getScheme())){
            return;
        }

        switch (uri.getPath()) {
            case "/biz/orderDetail":
                //订单
                StoreOrderDetailActivity.start(context, uri.getQueryParameter("id"));
                break;
            case "/server/orderDetail":
                //订单
                OrderDetailActivity.start(context, uri.getQueryParameter("id"));
                break;
            default:
                break;
        }
    }
}
