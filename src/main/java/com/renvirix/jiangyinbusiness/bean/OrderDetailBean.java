package com.renvirix.jiangyinbusiness.bean;

public class OrderDetailBean {

    /**
     * actualToDoorTime : 2018-07-22 23:26:07.0
     * customerCancelFlag : false
     * customerCancelReason : 0
     * orderDesc : 风光信息
     * orderId : 2536378520482181
     * orderSn : KS25363785204821811
     * orderState : CREATED
     * orderTime : 1532353038000
     * receiptTime : 1532354634000
     * rspTime : 100000
     * scoreFlag : false
     * serviceId : 7398519757879828
     * serviceName : 新概念美甲
     * servicePersonalName : 个人名字
     * storeId : 5526781717513231
     * timeoutFlag : false
     * toDoorTime : 1532353222000
     * totalEvaluation : 0
     */

    public String customerCancelReasonDetail;
    public String responseTime;
    public String remark;

    public String actualToDoorTime;
    public boolean customerCancelFlag;
    public String customerCancelReason;
    public String customerCancelReasonId;
    public String detailAddress;
    public String orderDesc;
    public String orderId;
    public String orderSn;
    public String orderState;
    /**
     * Per the sample this holds a long number such as 1532353038000, not formatted text.
     */
    public String orderTime;
    public String receiptTime;
    public String regionAddress;
    public String returnDescribe;
    public String materialCost;
    public String returnPics;
    public boolean scoreFlag;
    public String serviceContactName;
    public String serviceContactPhone;
    public String serviceId;
    public String serviceName;
    public String servicePersonalContact;
    public String servicePersonalName;
    public String storeId;
    public String storeLogo;
    public String storeName;
    /**
     * 是否已经超时
     */
    public boolean timeoutFlag;
    public String toDoorTime;
    /**
     * A float here, where StoreListBean.OBJBean uses int, so fractional scores survive in this
     * bean.
     */
    public float totalEvaluation;
    public String serviceCost;
    /**
     * 商家取消订单标志
     */
    public boolean storeCancelFlag;
    public String evaluationContent;


}
