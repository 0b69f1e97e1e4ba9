package com.syletro.smarttianyu.util;

/**
 * App-wide holder that AppUtils keeps a reference to.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }
}
