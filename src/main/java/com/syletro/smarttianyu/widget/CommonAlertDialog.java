/*
 * Builds and shows an alert dialog from a fluent Builder. The Builder collects texts, listeners
 * and flags. build calls create, which inflates the layout and looks up its views at once, then
 * turns each panel and button on or off from what was set. show hands the dialog to the
 * FragmentManager only while the Builder's Activity is not finishing, and onCreateView later
 * returns the already-filled root view. Button clicks come back to the dialog itself, which runs
 * the Builder's listener and then dismisses.
 */
package com.syletro.smarttianyu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.util.AppUtils;

public class CommonAlertDialog extends DialogFragment implements View.OnClickListener{

    private View rootView;
    private LinearLayout topPanel,contentPanel;
    private RelativeLayout customPanel,buttonPanel;

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton,negativeButton;

    /**
     * Source of the listeners read by onClick; it is null when the fragment is instantiated
     * without create, such as on system recreation, which onCreateView checks.
     */
    private Builder builder;
    /**
     * These two are copied from the Builder in build only when the Builder's own listener is
     * non-null.
     */
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Holds every setting until build; setters return this so calls can be chained, and each build
     * makes a fresh dialog from the same values.
     */
    public static class Builder{
        private Context context;
        private int iconResId;
        private String title;
        private String message;
        private int messageGravity;

        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        private View customView;
        /**
         * Defaults to true, so the dialog can be cancelled, for example with Back, unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;

        public Context getContext() {
            return context;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonAlertDialog build() {
            // create has already inflated and looked up every view, so the steps below can change
            // the dialog's views before it is ever shown.
            CommonAlertDialog dialog = CommonAlertDialog.create(this);
            //设置标题栏图标
            if (iconResId > 0) {
                dialog.iconView.setImageResource(iconResId);
                dialog.iconView.setVisibility(View.VISIBLE);
            } else
                dialog.iconView.setVisibility(View.GONE);
            //设置标题，没有则移除标题栏
            if (title != null) {
                dialog.titleView.setText(title);
                dialog.titleView.setVisibility(View.VISIBLE);
                dialog.topPanel.setVisibility(View.VISIBLE);
            } else {
                dialog.titleView.setVisibility(View.GONE);
                dialog.topPanel.setVisibility(View.GONE);
            }

            //设置内容，优先显示文本信息，没有则使用定制布局
            if (message != null) {
                dialog.messageView.setText(message);
                // Only positive values are applied: Gravity.CENTER (17) is set, while the default
                // 0 keeps the gravity from the layout.
                if (messageGravity > 0)
                    dialog.messageView.setGravity(messageGravity);
                dialog.contentPanel.setVisibility(View.VISIBLE);
                dialog.customPanel.setVisibility(View.GONE);
            } else if (customView != null) {
                // Clears anything left in the panel so it holds only this custom view, which fills
                // the width and wraps its height.
                dialog.customPanel.removeAllViews();

                ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                dialog.customPanel.addView(customView, lParams);
                dialog.customPanel.setVisibility(View.VISIBLE);
                dialog.contentPanel.setVisibility(View.GONE);
            } else {
                dialog.contentPanel.setVisibility(View.GONE);
                dialog.customPanel.setVisibility(View.GONE);
            }

            //设置取消与关闭事件
            if (cancelListener != null)
                dialog.cancelListener = cancelListener;

            if (dismissListener != null)
                dialog.dismissListener = dismissListener;

            //设置按钮，若无则隐藏按钮
            if (positiveText != null) {
                dialog.positiveButton.setText(positiveText);
                dialog.positiveButton.setVisibility(View.VISIBLE);
                // The dialog itself is the listener, so clicks reach onClick, which calls the
                // Builder's listener and then dismisses.
                dialog.positiveButton.setOnClickListener(dialog);
            } else
                dialog.positiveButton.setVisibility(View.GONE);

            if (negativeText != null) {
                dialog.negativeButton.setText(negativeText);
                dialog.negativeButton.setVisibility(View.VISIBLE);
                dialog.negativeButton.setOnClickListener(dialog);
            } else
                dialog.negativeButton.setVisibility(View.GONE);

            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Builds every time; when the Activity is finishing, the dialog is returned but not shown,
         * so callers should not assume it is visible.
         */
        public CommonAlertDialog show(FragmentManager fragmentManager, String tag) {
            CommonAlertDialog dialog = build();
            if (dialog.isContextAlive(context))
                dialog.show(fragmentManager, tag);
            return dialog;
        }
    }

    /**
     * Must run before anything touches the dialog's views, because bindViews is the only place
     * they are assigned.
     */
    public static CommonAlertDialog create(Builder builder) {
        CommonAlertDialog dialog = new CommonAlertDialog();
        dialog.builder = builder;
        dialog.bindViews(builder.getContext());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (rotation, process restore) without its Builder and views: the
        // caller's listeners are gone, so the dialog goes away.
        if (builder == null) {
            dismiss();
            return null;
        }
        // Drops the platform title bar and window background so only the inflated layout's own
        // background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width is 80% of the screen width, truncated to int: a 1080 px wide screen gives 864 px.
        getDialog().getWindow().setLayout((int) (AppUtils.getScreenWidth() * 0.8), rootView.getHeight());
        return rootView;
    }

    public void bindViews(Context context) {
        // Inflated with no parent; the dialog window attaches it when onCreateView returns it.
        rootView = LayoutInflater.from(context).inflate(R.layout.common_alert_dialog, null);

        iconView = (ImageView) rootView.findViewById(R.id.alertIcon);
        titleView = (TextView) rootView.findViewById(R.id.alertTitle);
        contentPanel = (LinearLayout) rootView.findViewById(R.id.contentPanel);
        messageView = (TextView) rootView.findViewById(R.id.message);
        customPanel = (RelativeLayout) rootView.findViewById(R.id.customPanel);
        buttonPanel = (RelativeLayout) rootView.findViewById(R.id.buttonPanel);
        positiveButton = (Button) rootView.findViewById(R.id.positiveButton);
        negativeButton = (Button) rootView.findViewById(R.id.negativeButton);
        topPanel = (LinearLayout) rootView.findViewById(R.id.topPanel);

    }

    /**
     * Requires an Activity context: the cast fails for any other Context, and null counts as not
     * alive.
     */
    private boolean isContextAlive(Context context) {
        return context != null && !((Activity) context).isFinishing();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Only the two buttons are routed here; any other view id falls through without dismissing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                if (builder.positiveListener != null)
                    builder.positiveListener.onClick(v);
                // Dismisses after the listener returns, so the callback runs while the dialog is
                // still attached.
                dismiss();
                break;
            case R.id.negativeButton:
                if (builder.negativeListener != null)
                    builder.negativeListener.onClick(v);
                dismiss();
                break;
            default:
                break;
        }
    }
}
