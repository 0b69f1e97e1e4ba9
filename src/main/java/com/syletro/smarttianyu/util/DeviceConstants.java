package com.syletro.smarttianyu.util;

public class DeviceConstants {
    /**
     * Request codes are 101 and 102 in decimal.
     */
    public static int LEASE_REQUEST_CODE = 0x65;
    public static int SALE_REQUEST_CODE = 0x66;

    public static int TYPE_NONE = 0;
    public static int TYPE_YES = 1;

    /**
     * Approval states use steps of 100: pending 100, approved 200, rejected 300.
     */
    public static int STATE_PENDING = 100;
    public static int STATE_APPROVED = 200;
    public static int STATE_REJECTED = 300;

    public static int COUNT_TWO = 2;
    public static int COUNT_THREE = 3;

    public static String LEASE_LABEL = "设备租赁";
    public static String SALE_LABEL = "设备出售";

    public static String MODE_KEY = "mode";
    public static int MODE_DEFAULT = 0;
    public static int MODE_ONE = 1;
    public static int COUNT_SIX = 6;
    public static int COUNT_THREE_ALT = 3;
    public static int COUNT_ELEVEN = 11;
}
