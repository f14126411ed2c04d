/*
 * Two-level service catalogue: a category with its names and background image holds a list of
 * services, each with a name, image, icon, enabled status and price. Both levels implement
 * Serializable, so the tree can pass through an Intent when the list implementation is
 * Serializable too.
 */
package com.renvirix.jiangyinbusiness.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceTypeBean implements Serializable {

    /**
     * id : 125
     * categoryName : 住宅维护
     * categoryNameEN : null
     * servicesList : [{"id":"1","productName":"疏通下水道","productImageUrl":"null","productIcon":"","status":true,"servicePrice":null}]
     */

    public String id;
    public String bgimageUrl;
    public String categoryName;
    public String categoryNameEN;
    public List<ServiceSecondBean> servicesList;

    public static class ServiceSecondBean implements Serializable {
        /**
         * id : 1
         * productName : 疏通下水道
         * productImageUrl : null
         * productIcon :
         * status : true
         * servicePrice : null
         */

        public String id;
        public String productName;
        /**
         * In the sample this arrives as the text "null", so a null check alone does not detect a
         * missing image.
         */
        public String productImageUrl;
        public String productIcon;
        public boolean status;
        public String servicePrice;
    }
}
