/*
 * Declares the backend endpoints as a Retrofit interface. RetrofitManager builds its
 * implementation and resolves each path against the base URL it chooses. Every call returns an
 * RxJava Observable that emits once the request completes. ApiInterceptor first strips the
 * server's common JSON envelope and passes on only its content, so each declared element type
 * describes that content, not the whole reply. Query parameters are appended to the URL even on
 * POST, path parameters fill the braced segments, and the multipart calls send form fields and
 * files as separate parts.
 */
package com.renvirix.jiangyinbusiness.common.network;

import com.renvirix.jiangyinbusiness.bean.CommonBean;
import com.renvirix.jiangyinbusiness.bean.EnterBean;
import com.renvirix.jiangyinbusiness.bean.LoginSuccess;
import com.renvirix.jiangyinbusiness.bean.OrderDetailBean;
import com.renvirix.jiangyinbusiness.bean.ReceiptMasterBean;
import com.renvirix.jiangyinbusiness.bean.ServiceTypeBean;
import com.renvirix.jiangyinbusiness.bean.StoreListBean;
import com.renvirix.jiangyinbusiness.bean.UserBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {
    /**
     * 登陆
     */
    @POST("login")
    Observable<LoginSuccess> logon(
            @Query("mobilePhone") String mobilePhone,
            @Query("password") String password);
    /**
     * 退出登陆
     */
    @POST("logout")
    Observable<Object> logout();

    /**
     * 注册
     */
    @POST("register?role=1")
    Observable<Object> register(
            @Query("mobilePhone") String mobilePhone,
            @Query("password") String password,
            @Query("realName") String realName);

    /**
     * 忘记密码-获取验证码
     */
    @POST("getForgetPwdCaptcha")
    Observable<Object> getForgetPwdCaptcha(
            @Query("phoneNumber") String phoneNumber);

    /**
     * 忘记密码-校验验证码
     */
    @POST("getForgetPwdCaptchaCheck")
    Observable<Object> getForgetPwdCaptchaCheck(
        @Query("phoneNumber") String phoneNumber,
        @Query("code") String code);

    /**
     * 注册-获取验证码
     */
    @POST("getRegisterCaptcha")
    Observable<Object> getRegisterCaptcha(
            @Query("phoneNumber") String phoneNumber);


    /**
     * 注册-校验验证码
     */
    @POST("getRegisterCaptchaCheck")
    Observable<Object> checkRegidterCaptcha(
        @Query("phoneNumber") String phoneNumber,
        @Query("code") String code);


    /**
     * 重置密码
     */
    @POST("resetPwd")
    Observable<Object> resetPwd(
        @Query("password") String password,
        @Query("phoneNumber") String phoneNumber);

    /**
     *  我的资料
     */
    @GET("currentUser")
    Observable<UserBean> getUserInFo();

    /**
     * 原密码改密码
     */
    @POST("changePwd")
    Observable<Object> changepwd(
        @Query("oldPwd") String oldPwd,
        @Query("newPwd") String newPwd);

    /**
     *  订单列表
     */
    @GET("order/list")
    Observable<StoreListBean> orderlist(
        @Query("pageNum") String pageNum,
        @Query("pageSize") String pageSize,
        @Query("orderState") String orderState);

    /**
     *  派单获取技师
     */
    @GET("store/members")
    Observable<List<ReceiptMasterBean>> members();

    /**
     * 获取服务类型
     */
    @GET("product/services")
    Observable<List<ServiceTypeBean>> getservice();
    /**
     * 派单
     */
    @POST("order/distribute")
    Observable<Object> distribute(
            @Query("orderId") String orderId,
            @Query("servicePersonalId") String servicePersonalId);

    /**
     *  订单详情
     */
    @GET("order/detail/{orderId}")
    Observable<OrderDetailBean> orderdetail(
        @Path("orderId") String orderId);

    /**
     *  拒绝原因
     */
    @GET("order/cancel-reason")
    Observable<List<CommonBean.CancelReasonBean>> cancelreason();

    /**
     *  拒绝订单
     */
    @POST("order/reject/{orderId}")
    Observable<Object>  reject(
        @Path("orderId") String orderId,
        @Query("cancelReasonId") String cancelReasonId,
        @Query("cancelReason") String cancelReason);

    /**
     *    收货验证
     */
    @POST("order/receipt")
    Observable<Object>  receipt(
        @Query("orderId") String orderId,
        @Query("actualToDoorTime") String actualToDoorTime);

    /***
     *  收货验证码
     */
    @POST("getReceiptCaptcha")
    Observable<Object>  getReceiptCaptcha(
        @Query("orderId") String orderId,
        @Query("phoneNumber") String phoneNumber);

    /**
     *  上传退单结算申请
     */
    @Multipart
    @POST("order/return-submission")
    Observable<Object> orderReceiptCaptcha(
            @Part("orderId") RequestBody OrderId,
            @Part("materialCost") RequestBody MaterialCost,
            @Part("serviceCost") RequestBody ServiceCost,
            @Part List<MultipartBody.Part> File,
            @Part("returnDescribe") RequestBody ReturnDescribe,
            @Part("gatheringType") Byte GatheringType,
            @Part("returnCode") RequestBody returnCode);

    /***
     * 申请入驻第一步
     */
    @POST("store/openApplyStep1")
    Observable<Long> openapplystep1(
        @Query("orgType") String orgType,//机构类型名称
        @Query("storeName") String storeName,//机构名称
        @Query("legalName") String legalName,//法定代表人
        @Query("applyDate") String applyDate,//申请日期
        @Query("streetAddress") String streetAddress,//街道
        @Query("detailAddress") String detailAddress,//详细地址
        @Query("floorSpace") String floorSpace,//营业面积
        @Query("employeesNum") int employeesNum,//雇员
        @Query("chargeName") String chargeName,//负责人
        @Query("mobile") String mobile,//手机号
        @Query("tel") String tel);//联系电话

    /**
     *  机构类型下拉
     */
    @GET("store/orgTypes")
    Observable<List<CommonBean.OrgTypesBean>> orgtype();


    /***
     * 申请入驻第二步
     */
    @Multipart
    @POST("store/openApplyStep2")
    Observable<Object> openapplystep2(
        @Part("applyId") RequestBody applyId,//申请id
        @Part("creditCode") RequestBody creditCode,//信用代码
        @Part("scopeBusiness") RequestBody scopeBusiness,//主要经营范围
        @Part("serviceArea") RequestBody serviceArea,//服务区域
        @Part("remark") RequestBody remark,//备注
        @Part("services") RequestBody services,//服务类型
        @Part MultipartBody.Part file,// 证件类型
        @Part List<MultipartBody.Part> fileList,//证书
        @Part List<MultipartBody.Part> images);//法人及店铺

    /**
     *  申请入驻人信息
     */
    @GET("store/applyInfo")
    Observable<EnterBean> getEnterNews();

    /**
     *  获取入驻协议
     */
    @GET("protocol/merchant_entry_protocol")
    Observable<String> getProtocol();

    /**
     * Like getProtocol, this yields a String. The interceptor re-serializes the envelope's
     * content, so a JSON string content reaches the Gson converter as a quoted literal and comes
     * out as plain text. toggleOnSale below sends its boolean as the query text true or false, and
     * the int employeesNum in openapplystep1 is sent as its decimal text.
     */
    @GET("store/openProtocol")
    Observable<String> openprotocol();

    /**
     *  上下线操作
     */
    @POST("store/toggleOnSale")
    Observable<Object> toggleOnSale(
        @Query("onSale") boolean onSale);
}
