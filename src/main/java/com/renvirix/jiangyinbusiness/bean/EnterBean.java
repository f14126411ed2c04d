package com.renvirix.jiangyinbusiness.bean;

import java.io.File;

/**
 * Application progress. The outer progress (1 in the sample) and applyInfo.progress (0) are
 * separate values.
 */
public class EnterBean {


    /**
     * progress : 1
     * progressText : 新申请待商家处理
     * auditOpinion : null
     * auditState : 1
     * applyInfo : {"id":"5","memberId":"20170936","state":false,"storeName":"2","chargeName":"3","tel":"4","mobile":"5","detailAddress":"6","streetAddress":"街道4组","areaAddress":null,"applyTime":"6","employeesNum":0,"floorSpace":"3","orgName":null,"orgType":"STREET","legalName":"3","creditCode":"4","serviceAres":"5","scopeBusiness":"6","remark":"7","approveId":null,"approveStatus":null,"approveOpinion":null,"approveTime":null,"createTime":1532917950000,"progress":0}
     */

    public int progress;
    public String progressText;
    public String auditOpinion;
    public int auditState;
    public ApplyInfoBean applyInfo;


    /**
     * The JSON also carries state, which has no field here and is skipped when parsed. pic1 to
     * pic3 stay null when their keys are absent.
     */
    public static class ApplyInfoBean {
        /**
         * id : 5
         * memberId : 20170936
         * state : false
         * storeName : 2
         * chargeName : 3
         * tel : 4
         * mobile : 5
         * detailAddress : 6
         * streetAddress : 街道4组
         * areaAddress : null
         * applyTime : 6
         * employeesNum : 0
         * floorSpace : 3
         * orgName : null
         * orgType : STREET
         * legalName : 3
         * creditCode : 4
         * serviceAres : 5
         * scopeBusiness : 6
         * remark : 7
         * approveId : null
         * approveStatus : null
         * approveOpinion : null
         * approveTime : null
         * createTime : 1532917950000
         * progress : 0
         */

        public String id;
        public String memberId;
        public String storeName;
        public String chargeName;
        public String tel;
        public String mobile;
        public String detailAddress;
        public String streetAddress;
        public String areaAddress;
        public String applyTime;
        public int employeesNum;
        public String floorSpace;
        public String orgName;
        public String orgType;
        public String legalName;
        public String creditCode;
        public String serviceAres;
        public String scopeBusiness;
        public String remark;
        public String pic1;
        public String pic2;
        public String pic3;
        public String approveId;
        public String approveStatus;
        public String approveOpinion;
        public String approveTime;
        /**
         * A JSON number parses into this String field as text, so 1532917950000 arrives as
         * "1532917950000", epoch milliseconds.
         */
        public String createTime;
        public int progress;
    }

    /**
     * 第二步
     */
    public static class EnterStepSecondBean {
        /**
         * Boxed Long, so an unset id stays null instead of becoming 0.
         */
        public Long applyId;
        /**
         * Local image files to upload, not URLs like ApplyInfoBean's pic fields.
         */
        public File pic1, pic2, pic3;
        public String creditCode;//    String    y    统一社会信用编码
        public String remark;//    String    y    备注
        public String scopeBusiness;//    String    y    经营范围
        /**
         * Service ids joined with commas, for example "1,2,5".
         */
        public String services;//    String    y    服务类型,以逗号拼接
        public String serviceAres; // 所有可服务街道
    }

    /**
     * 第一步请求
     * chargeName  String y 负责人姓名
     * storeName   String y 店铺名称
     * orgType     String y 机构类型
     * tel         String y 固定电话
     * mobile      String y 手机号
     * floorSpace  String y 场所面积
     * employeesNum int y 员工人数
     * legalName   String y 法人名称
     */
    public static class EnterStepOneBean {
        /**
         * applyDate, detailAddress and streetAddress are sent besides the fields listed above.
         */
        public String chargeName, storeName, orgType, tel, mobile, floorSpace, legalName,
                applyDate, detailAddress, streetAddress;
        /**
         * Defaults to 0 when never set.
         */
        public int employeesNum;
    }

}
