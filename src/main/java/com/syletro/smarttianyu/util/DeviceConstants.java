/*
 * Shared constants for registration, user types, review states, listing types and screen modes.
 */
package com.syletro.smarttianyu.util;

public class DeviceConstants {
    /**
     * The phone registration type and SALE_REQUEST_CODE are 101 and 102 in decimal.
     */
    public static int REG_TYPE_PHONE = 0x65;
    public static int SALE_REQUEST_CODE = 0x66;

    public static int USER_TYPE_PERSONAL = 0;
    public static int USER_TYPE_COMPANY = 1;

    /**
     * Review states step by 100, from pending through approved to rejected.
     */
    public static int STATE_PENDING = 100;
    public static int STATE_APPROVED = 200;
    public static int STATE_REJECTED = 300;

    /**
     * The lease and sale listing types pair with the two labels below.
     */
    public static int LEASE_TYPE = 2;
    public static int SALE_TYPE = 3;

    public static String LEASE_LABEL = "设备租赁";
    public static String SALE_LABEL = "设备出售";

    public static String MODE_KEY = "mode";
    public static int MODE_DEFAULT = 0;
    public static int MODE_RESET_PWD = 1;
    public static int MAX_COMPARE_COUNT = 6;
    public static int COUNT_THREE_ALT = 3;
    public static int TYPE_LOGIN_FINISH = 11;
}
