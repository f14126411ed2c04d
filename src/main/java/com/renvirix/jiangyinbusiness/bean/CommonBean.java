/*
 * Groups three small data holders as static nested classes: a cancel reason with its id, an
 * organisation type with a symbol and display text, and a service address with a status flag. Only
 * ServiceAddress implements Serializable, so it is the only one that can go into an Intent or
 * Bundle that way. Each getter and setter pair works on a field that is already public.
 */
package com.renvirix.jiangyinbusiness.bean;

import java.io.Serializable;

public class CommonBean {
    //取消原因
    public static class CancelReasonBean {

        /**
         * cancelReason : 服务人员未及时上门
         * id : 0
         */

        public String id;
        public String cancelReason;

        /**
         * id is a String even though the sample shows 0.
         */
        public void setCancelReason(String cancelReason) {
            this.cancelReason = cancelReason;
        }

        public String getCancelReason() {
            return cancelReason;
        }
    }

    public static class OrgTypesBean {
        /**
         * symbol : survey
         * text : SURVEY(测量队)
         */
        public String symbol;
        public String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    //可选服务地址
    public static class ServiceAddress implements Serializable {
        /**
         * servicename : 街道测量组
         * status : true
         */

        public String servicename;
        public boolean status;
    }

}
