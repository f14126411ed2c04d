/*
 * Response envelope with a numeric code, a message and content kept as an unparsed Gson
 * JsonElement.
 */
package com.renvirix.jiangyinbusiness.bean;

import com.google.gson.JsonElement;

public class BaseResult {

    public int code;

    public String message;

    public JsonElement content;
}
