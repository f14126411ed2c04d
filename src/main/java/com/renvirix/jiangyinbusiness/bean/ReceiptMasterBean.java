/*
 * Member, store and receipt ids plus name, avatar and phone for a receipt master, all as strings.
 */
package com.renvirix.jiangyinbusiness.bean;

public class ReceiptMasterBean {


    /**
     * recId : 1818509707
     * storeId : 1000
     * memberId : 1001
     */
    public String memberId;
    public String realName;
    public String storeId;
    public String recId;
    public String avatar;
    public String mobilePhone;
}
