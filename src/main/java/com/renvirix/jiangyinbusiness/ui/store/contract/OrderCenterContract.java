/*
 * Defines the order-filter statuses, each paired with a numeric server code, and converts between
 * statuses, codes and display labels. mapString turns a code into its tab label, and some codes
 * share a label. getState turns a status into its code as a string.
 */
package com.renvirix.jiangyinbusiness.ui.store.contract;

public class OrderCenterContract {
    public enum Status {
        ALL(1),
        RECEIPT(2),
        WAITSERVICE(3),
        RECEIVABLE(4),
        FINISH(5),
        CANCEL(6),
        WAITSERVICE2(7),
        RECEIVABLE2(8),
        ALL2(9),
        ;
        public int serverCode;

        Status(int code) {
            this.serverCode = code;
        }

        /**
         * Any code outside 1 to 9 yields a label that includes the code itself, for example 10
         * gives "未知(10)".
         */
        public static String mapString(int serverCode) {
            switch (serverCode) {
                case 1:
                    return "全部";
                case 2:
                    return "待接单";
                case 3:
                    return "待服务";
                case 4:
                    return "待收款";
                case 5:
                    return "已完成";
                case 6:
                    return "已取消";
                case 7:
                    return "待服务";
                case 8:
                    return "已接单";
                case 9:
                    return "全部";
                default:
                    return "未知(" + serverCode + ")";
            }
        }
    }

    /**
     * ALL falls through to the default "1", and every other constant yields its serverCode as
     * text, for example CANCEL gives "6". A null state throws because equals is called on it.
     */
    public static String getState(Status state){
        String _state="1";
        if (state.equals(Status.RECEIPT)) {//待接单
            _state="2";
        }else if(state.equals(Status.WAITSERVICE)){//待服务
            _state="3";
        }else if(state.equals(Status.RECEIVABLE)){//待收款
            _state="4";
        }else if(state.equals(Status.FINISH)){//已完成
            _state="5";
        }else if(state.equals(Status.CANCEL)){//已取消
            _state="6";
        }else if(state.equals(Status.WAITSERVICE2)){//待服务
            _state="7";
        }else if(state.equals(Status.RECEIVABLE2)){//已接单
            _state="8";
        }else if(state.equals(Status.ALL2)){//全部
            _state="9";
        }
        return _state;
    }
}
