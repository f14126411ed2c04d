/*
 * One page of an order list: the paging counters plus objs, the orders on that page. With the
 * sample numbers, 41 orders at 10 per page give totalPages 5, with a single order on the last
 * page. A loader can stop once pageNo reaches totalPages.
 */
package com.renvirix.jiangyinbusiness.bean;

import java.util.List;

public class StoreListBean {

    /**
     * pageNo : 1
     * pageSize : 10
     * totalPages : 5
     * totalCount : 41
     */

    public int pageNo;
    public int pageSize;
    public int totalPages;
    public int totalCount;
    /**
     * actualToDoorTime : 2018-07-20 01:19:07.0
     * customerCancelFlag : false
     * orderDesc : 色图
     * orderId : 2274853829965983
     * orderSn : KS22748538299659831
     * orderState : TIMEOUT
     * orderTime : 1531898650000
     * receiptTime : 1531898804000
     * rspTime : 100000
     * scoreFlag : false
     * serviceId : 7398519757879830
     * serviceName : 新概念美甲N4
     * servicePersonalName : 个人名字
     * storeId : 5526781717513238
     * storeName : 建设街道服务
     * timeoutFlag : true
     * toDoorTime : 1531899362000
     * totalEvaluation : 0
     */
    public List<OBJBean> objs;

    /**
     * Carries many of OrderDetailBean's fields, leaving out the cancel, cost and evaluation text.
     * It also keeps rspTime and stores totalEvaluation as an int.
     */
    public static class OBJBean {
        public String actualToDoorTime;
        public boolean customerCancelFlag;
        public String detailAddress;
        public String orderDesc;
        public String orderId;
        public String orderSn;
        public String orderState;
        public String orderTime;
        public String receiptTime;
        public String regionAddress;
        public String rspTime;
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
        public boolean timeoutFlag;
        public String toDoorTime;
        public int totalEvaluation;
    }
}
