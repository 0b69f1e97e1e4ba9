package com.syletro.smarttianyu.network;

import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.widget.CommonProgressDialog;

/**
 * Receives the result of an ApiClient call. The optional dialog is dismissed when the call
 * ends, on success or error.
 */
public abstract class ProgressObserver<T> {

    private CommonProgressDialog progressDialog;

    public ProgressObserver() {
    }

    public ProgressObserver(CommonProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public abstract void onNext(T t);

    public void onError(Throwable e) {
        dismissDialog();
        LogUtils.logMessage("请求失败：" + e);
    }

    /** Called by ApiClient after onNext. */
    public void onComplete() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
