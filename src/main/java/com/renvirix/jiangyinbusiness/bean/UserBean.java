/*
 * Profile fields: avatar, phone, real name and a float score.
 */
package com.renvirix.jiangyinbusiness.bean;

public class UserBean {

    /**
     * avatar : 211222
     * score : 5
     */


    public String avatar;
    public String mobilePhone;
    public String realName;
    public float score;

}
