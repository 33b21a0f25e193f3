/*
 * Builds backend request URLs by joining a host string with a relative path. Each ApiPath constant
 * holds a ServerHost and a path, and getUrl asks the host for its string at call time.
 * ServerHost.SERVER reads the static baseUrl only at that moment, so setBaseUrl must run before
 * any URL is built, and a later change affects every URL built after it. No separator is inserted
 * between host and path, so baseUrl must end with its own slash.
 */
package com.misaza.global.config;

// Catalogue of the backend endpoints. The host part of every URL is
// taken from {@link #setBaseUrl} when the URL is built.
public class Endpoints {

    /**
     * Shared by every constant. It stays null until setBaseUrl is called, and in that state getUrl
     * returns the text "null" followed by the path.
     */
    private static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        Endpoints.baseUrl = baseUrl;
    }

    private enum ServerHost {
        /**
         * The anonymous object defers the lookup: its toString reads baseUrl on every call instead
         * of copying it when the enum is initialised.
         */
        SERVER(new Object() {
            @Override
            public String toString() {
                return Endpoints.getBaseUrl();
            }
        });
        private Object hostProvider;

        ServerHost(Object object) {
            this.hostProvider = object;
        }

        public String getHost() {
            return hostProvider.toString();
        }
    }

    public enum ApiPath {

        COUNT(ServerHost.SERVER, "v1/sys/count.lg"),
        INIT(ServerHost.SERVER, "v1/sys/init.lg"),

        //提交登录
        TOURIST_LOGIN(ServerHost.SERVER, "v1/login/qklgn.lg"),
        THIRD_LOGIN(ServerHost.SERVER, "v1/login/lgn.lg"),
        UN_NAME_LOGIN(ServerHost.SERVER, "v1/login/unameLgn.lg"),

        TOURIST_BIND(ServerHost.SERVER, "v1/user/bindGuest.lg"),
        THIRD_BIND(ServerHost.SERVER, "v1/user/bind.lg"),
        QUERY_BIND(ServerHost.SERVER, "v1/user/bindstatus.lg"),

        SET_PWD(ServerHost.SERVER, "v1/user/setPwd.lg"),

        //设备注册
        DEVICE_REGISTER(ServerHost.SERVER, "v1/sys/device.lg"),

        //下单
        PAY_ORDER(ServerHost.SERVER, "v1/pay/gp/placeOrder.lg"),

        NOTIFY_ORDER(ServerHost.SERVER, "v1/pay/gp/notifyOrder.lg"),
        USER_INFO(ServerHost.SERVER, "v1/pay/gp/userInfo.lg"),

        CHECK_REG(ServerHost.SERVER, "v1/login/checkreg.lg"),

        UPDATE_AGREEMENT(ServerHost.SERVER, "v1/sys/confirmAgreement.lg"),

        PAY_TYPE_LIST(ServerHost.SERVER, "v1/paytype/payTypeList.lg"),

        PAY_ORDER_MYCARD(ServerHost.SERVER, "v1/pay/mycard/placeOrder.lg"),
        PAY_ORDER_HMS(ServerHost.SERVER, "v1/pay/hw/placeOrder.lg"),//华为支付
        NOTIFY_HMS_ORDER(ServerHost.SERVER, "v1/pay/hw/notifyOrder.lg"),//华为支付

        /**
         * Both host and path are null, so getUrl skips the host branch and returns null.
         */
        __NULL(null, null)
        ;
        private ServerHost host;
        private String path;

        ApiPath(ServerHost host, String path) {
            this.host = host;
            this.path = path;
        }

        /**
         * For example, a base of "B/" with COUNT gives "B/v1/sys/count.lg"; without a host only
         * the path is returned.
         */
        public String getUrl() {
            if (host != null) {
                return host.getHost() + path;
            }
            return path;
        }
    }
}
