/*
 * Serializable login result: user details, the token, the onSale state and an integer role.
 */
package com.renvirix.jiangyinbusiness.bean;

import java.io.Serializable;

public class LoginSuccess implements Serializable {
    public String realName;
    public String token;
    public String memberId;
    public String storeName;
    public String mobilePhone;
    public boolean onSale;
    public int role;

}
