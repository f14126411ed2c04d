/*
 * Image entry with a path, an id and a selected flag.
 */
package com.renvirix.jiangyinbusiness.bean;

public class ImageViewBean {

    public String path;
    public String id;
    /**
     * 是否选中
     */
    public boolean status;
}
