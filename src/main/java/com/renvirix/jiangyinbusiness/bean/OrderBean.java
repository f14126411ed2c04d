package com.renvirix.jiangyinbusiness.bean;

/**
 * Only storeId and orderState have accessors. The other private fields can be set or read only
 * through reflection.
 */
public class OrderBean {

    /**
     * "orderId":1000, 订单ID
     * "orderSn":"1000",订单编号
     * "serviceId":1001,服务ID
     * "serviceName":"鸟巢",服务名称
     * "storeId":1001, 店铺ID
     * "storeName":"中国银联",店铺名称
     * "storeLogo": 图标
     * "orderState":"CREATED", 订单状态 CREATED(待接单)/ CONFIRMED(已接单)/ RECEIVED(已到达)/ PIKED(已到达,待付款)/ COMPLETED(已完成)/ CANCELED(已取消)/ TIMEOUT(已超时)
     */

    private String orderId;
    private String orderSn;
    private String serviceId;
    private String serviceName;
    private String storeId;
    private String storeName;
    private String storeLogo;
    /**
     * This is a plain String, so any state the server sends is accepted, including ones outside
     * the list above.
     */
    private String orderState;


    /**
     * @param storeId the storeId to set
     */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * @return the storeId
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * @param orderState the orderState to set
     */
    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    /**
     * @return the orderState
     */
    public String getOrderState() {
        return orderState;
    }

}
