/*
 * Builds the personal-center tab. On each resume it reads the login state from UserSession and
 * shows either the avatar and a display name or a login button. It also relabels the two
 * authentication entries for company or personal accounts, and shows a red dot when PushMsgDao
 * reports unread messages. All taps go through one onClick, which opens the matching screen or,
 * for logged-out users, a login prompt whose confirm button comes back into the same onClick.
 * Tapping the avatar runs a chain: a storage permission check, the image picker with request code
 * 10, then onActivityResult passes the chosen path to the photo preview screen.
 */
package com.syletro.smarttianyu.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.SmartTYApplication;
import com.syletro.smarttianyu.activity.ugc.CompanyAuthActivity;
import com.syletro.smarttianyu.activity.ugc.CompanyHomeActivity;
import com.syletro.smarttianyu.activity.ugc.EnterpriseRecruimentActivity;
import com.syletro.smarttianyu.activity.ugc.EquipmentRSActivity;
import com.syletro.smarttianyu.activity.ugc.FavouriteActivity;
import com.syletro.smarttianyu.activity.ugc.LoginActivity;
import com.syletro.smarttianyu.activity.ugc.MsgCenterActivity;
import com.syletro.smarttianyu.activity.ugc.PersonalAuthActivity;
import com.syletro.smarttianyu.activity.ugc.PersonalInfoActivity;
import com.syletro.smarttianyu.activity.ugc.PhotoPreViewActivity;
import com.syletro.smarttianyu.activity.ugc.SettingsActivity;
import com.syletro.smarttianyu.database.PushMsgDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.PushMsg;
import com.syletro.smarttianyu.push.PushMessageListener;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.DeviceConstants;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.StatisticsUtils;
import com.syletro.smarttianyu.widget.CommonAlertDialog;
import com.syletro.smarttianyu.widget.RichText;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * description：个人中心
 */
public class MinePage extends BaseFragment implements View.OnClickListener,
        PushMessageListener {

    /**
     * Root of the inflated page_mine layout; every lookup in initViews goes through it, so it must
     * be set before initViews runs.
     */
    private View rootView;
    private ImageView avatarView;
    private TextView nickView;
    private Button loginButton;
    /**
     * Shared by every avatar load: the not-logged-in placeholder appears while an image loads and
     * when the URI is empty.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.photo_default_not_login)
            .showImageForEmptyUri(R.drawable.photo_default_not_login).build();
    /**
     * Builder of the most recently shown dialog, either the login prompt or the
     * permission-settings prompt; each show replaces the reference.
     */
    private CommonAlertDialog.Builder tipDialog;
    /**
     * Paths from the last picker result; openImagePicker passes them back as the default
     * selection, so the previous pick starts preselected.
     */
    private ArrayList<String> selectedImages;
    private RichText firstAuthText;
    private RichText secondAuthText;
    private ImageView msgRedDot;
    /**
     * Shown only for company accounts; updateAuthLabels sets its visibility on every resume.
     */
    private View companyPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root params are not resolved against the
        // container.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_mine, null);
        initViews();
        return rootView;
    }

    /**
     * Looks up each view and makes this fragment the listener of every clickable one, so all taps
     * funnel into onClick. The login button gets its listener later, in onResume's logged-out
     * branch only.
     */
    private void initViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
        avatarView.setOnClickListener(this);
        nickView = (TextView) rootView.findViewById(R.id.user_nick);
        loginButton = (Button) rootView.findViewById(R.id.user_login);
        firstAuthText = (RichText) rootView.findViewById(R.id.authentication_first);
        firstAuthText.setOnClickListener(this);
        secondAuthText = (RichText) rootView.findViewById(R.id.authentication_second);
        secondAuthText.setOnClickListener(this);
        // Both the label and its surrounding panel are wired, and onClick handles the two ids as
        // one case, so either tap area behaves the same.
        rootView.findViewById(R.id.authentication_first_panel).setOnClickListener(this);
        rootView.findViewById(R.id.authentication_second_panel).setOnClickListener(this);
        msgRedDot = (ImageView) rootView.findViewById(R.id.msg_red);
        rootView.findViewById(R.id.favourite_panel).setOnClickListener(this);
        rootView.findViewById(R.id.rs_panel).setOnClickListener(this);
        companyPanel = rootView.findViewById(R.id.company_panel);
        companyPanel.setOnClickListener(this);
        rootView.findViewById(R.id.setting_panel).setOnClickListener(this);
        rootView.findViewById(R.id.msg_panel).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so onMessage runs only while this page is in the
        // foreground.
        SmartTYApplication.getInstance().addPushListener(this);
        // A non-empty username counts as logged in. This branch reads user without a null check,
        // so a username must always come with user set.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
            // An empty avatar URL falls back to the same drawable URI that logged-out users see.
            if (TextUtils.isEmpty(UserSession.getInstance().user.getAvatar())) {
                ImageLoader.getInstance().displayImage("drawable://2130837608", avatarView, displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(UserSession.getInstance().user.getAvatar(), avatarView, displayOptions);
            }
            // Company accounts show the contact name and other accounts show the name; either
            // falls back to the phone number when empty. For example, a company user with no
            // contact name sees their phone number as the nickname.
            if (UserSession.getInstance().user.getType() == DeviceConstants.USER_TYPE_COMPANY) {
                String contactName = UserSession.getInstance().user.getContractName();
                if (TextUtils.isEmpty(contactName)) {
                    contactName = UserSession.getInstance().user.getPhone();
                }
                nickView.setText(contactName);
            } else {
                String showName = UserSession.getInstance().user.getName();
                if (TextUtils.isEmpty(showName)) {
                    showName = UserSession.getInstance().user.getPhone();
                }
                nickView.setText(showName);
            }
            // The nick view and login button swap visibility, so exactly one of them shows in each
            // login state.
            nickView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130837608", avatarView, displayOptions);
            nickView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(this);
        }
        // Runs in both branches, so the labels follow a login or logout that happened while
        // another screen was open.
        updateAuthLabels();
        // Any non-zero unread count shows the dot. It is recomputed on every resume, so once
        // messages are read elsewhere the dot clears when the user comes back.
        if (PushMsgDao.getInstance().getUnreadCount() != 0) {
            msgRedDot.setVisibility(View.VISIBLE);
        } else {
            msgRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SmartTYApplication.getInstance().removePushListener(this);
    }

    /**
     * Sets the company panel's visibility and the texts of the two entries. onClick picks the
     * target screen by account type separately, at tap time.
     */
    private void updateAuthLabels() {
        // This also runs when logged out, so user is null-checked here. Only company accounts
        // get the company panel and the company labels.
        if (UserSession.getInstance().user != null && UserSession.getInstance().user.getType() == DeviceConstants.USER_TYPE_COMPANY) {
            companyPanel.setVisibility(View.VISIBLE);
            firstAuthText.setText("企业认证");
            secondAuthText.setText("企业招聘");
        } else {
            companyPanel.setVisibility(View.GONE);
            firstAuthText.setText("我的认证");
            secondAuthText.setText("我的简历");
        }
    }

    @Override
    public void onClick(View v) {
        // Account-specific entries check the username first and show the login prompt when it is
        // empty. The message center and settings open without that check.
        switch (v.getId()) {
            case R.id.user_avatar:
                requestAvatarPermission();
                break;
            case R.id.user_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.authentication_first:
            case R.id.authentication_first_panel:
                if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    // Any type other than personal opens the company screen.
                    if (UserSession.getInstance().user.getType() == DeviceConstants.USER_TYPE_PERSONAL) {//个人类型
                        Intent i = new Intent(getActivity(), PersonalAuthActivity.class);
                        getActivity().startActivity(i);
                    } else {
                        Intent i = new Intent(getActivity(), CompanyAuthActivity.class);
                        getActivity().startActivity(i);
                    }

                } else {
                    showLoginTips();
                }
                break;
            case R.id.authentication_second:
            case R.id.authentication_second_panel:
                if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    if (UserSession.getInstance().user.getType() == DeviceConstants.USER_TYPE_PERSONAL) {//个人类型
                        Intent i = new Intent(getActivity(), PersonalInfoActivity.class);
                        getActivity().startActivity(i);
                    } else {
                        Intent i = new Intent(getActivity(), EnterpriseRecruimentActivity.class);
                        getActivity().startActivity(i);
                    }
                } else {
                    showLoginTips();
                }
                break;
            case R.id.favourite_panel:
                if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    Intent i = new Intent(getActivity(), FavouriteActivity.class);
                    getActivity().startActivity(i);
                } else {
                    showLoginTips();
                }
                break;
            case R.id.rs_panel:
                if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    Intent i = new Intent(getActivity(), EquipmentRSActivity.class);
                    getActivity().startActivity(i);
                } else {
                    showLoginTips();
                }
                break;
            case R.id.company_panel:
                if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
                    Intent i = new Intent(getActivity(), CompanyHomeActivity.class);
                    getActivity().startActivity(i);
                } else {
                    showLoginTips();
                }
                break;
            // The message center opens whether or not the user is logged in.
            case R.id.msg_panel:
                Intent i = new Intent(getActivity(), MsgCenterActivity.class);
                getActivity().startActivity(i);
                break;
            case R.id.setting_panel:
                Intent setting = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(setting);
                break;
            // showLoginTips registers this fragment as the confirm-button listener, so the
            // prompt's confirm tap arrives here and opens the login screen.
            case R.id.positiveButton:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }
    /**
     * Opens the picker in single mode with the camera option and a limit of one. Request code 10
     * is the value onActivityResult matches.
     */
    private void openImagePicker(){
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 最大图片选择数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        // 设置模式 (支持 多选/MultiImageSelectorActivity.MODE_MULTI 或者 单选/MultiImageSelectorActivity.MODE_SINGLE)
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        // 默认选择
        if(selectedImages != null && selectedImages.size() > 0) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, selectedImages);
        }
        // 打开选择器
        startActivityForResult(intent, 10);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        LogUtils.logMessageWithTag("p","MinePage收到权限通知:"+requestCode);
        // Only code 102, the one requestAvatarPermission uses, is handled; any other code does
        // nothing.
        switch (requestCode) {
            case 102://读取SD卡权限 选择头像
                // An empty permissions or results array is treated like a denial and shows the
                // same toast.
                if (permissions == null || permissions.length == 0
                        || grantResults == null || grantResults.length == 0) {
                    ToastUtil.showToast(getActivity(), "上传头像需要访问SD卡权限");
                } else {
                    for(int i=0;i<permissions.length;i++){
                        LogUtils.logMessage("授权结果:"+permissions[i]+grantResults[i]);
                    }
                    // Only the READ_EXTERNAL_STORAGE entry decides: granted opens the picker,
                    // denied shows the toast and returns.
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.READ_EXTERNAL_STORAGE
                                .equals(permissions[i])) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                openImagePicker();
                            }else{
                                ToastUtil.showToast(getActivity(), "上传头像需要访问SD卡权限");
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds a cancellable prompt under the tag "guesttips". Its confirm button uses this fragment
     * as the listener, so onClick's positiveButton case opens login; cancel only dismisses it.
     */
    private void showLoginTips() {
        tipDialog = new CommonAlertDialog.Builder(getActivity());
        tipDialog.setMessage("亲，该功能需要登录账户").setCancelable(true)
                .setPositiveButton("确定", this).setNegativeButton("取消", null);
        tipDialog.show(getActivity().getSupportFragmentManager(), "guesttips");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 matches the request code openImagePicker uses; a cancelled picker leaves
        // selectedImages as it was.
        if (requestCode == 10) {//头像选择器返回
            if (resultCode == Activity.RESULT_OK) {
                // 获取返回的图片列表
                selectedImages = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                // With a limit of one the loop appends a single path, so image_path is that path;
                // for example ["/sdcard/a.jpg"] gives "/sdcard/a.jpg".
                StringBuilder sb = new StringBuilder();
                for (String p : selectedImages) {
                    sb.append(p);
                }
                LogUtils.logMessageWithTag("image",sb.toString());
                // The preview screen gets the path as the "image_path" string in the extras
                // bundle.
                Intent intent = new Intent();
                intent.setClass(getActivity(), PhotoPreViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("image_path",sb.toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Logged-out users go to login and the tap is recorded as the "mine_login" event. For
     * logged-in users, below API 23 the picker opens at once, since runtime permissions start at
     * that level; from 23 on, storage permission is checked first.
     */
    private void requestAvatarPermission(){
        if (!TextUtils.isEmpty(UserSession.getInstance().getUsername())) {
            if (Build.VERSION.SDK_INT >= 23) {

                //先判断有没有权限
                LogUtils.logMessage("手机系统版大于等于AndroidM 先申请权限");
                // Only READ_EXTERNAL_STORAGE is checked, so the list holds zero or one entry, and
                // an empty list means the permission is granted.
                ArrayList<String> unGrantedPermissions=new ArrayList<String>();
                if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    unGrantedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (unGrantedPermissions.size() == 0) { //有权限，直接获取
                    openImagePicker();
                } else {//没有权限，申请权限。
                    // When no rationale is to be shown and AppUtils reports the permission was
                    // asked for before, the system would not show its dialog again. So a prompt
                    // sends the user to this app's details page in system settings.
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                            && AppUtils.requestedBefore(Manifest.permission.READ_EXTERNAL_STORAGE)){//用户之前拒绝过，且不再询问
                        tipDialog = new CommonAlertDialog.Builder(getActivity());
                        String appName=getResources().getString(R.string.app_name);
                        tipDialog.setMessage("亲，上传头像需要访问SD卡权限，请在设置中允许\""+appName+"\"访问SD卡").setCancelable(true)
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The package: URI makes the settings screen open on this
                                        // app's own details page.
                                        Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("取消", null);
                        tipDialog.show(getActivity().getSupportFragmentManager(), "permissiontips");
                    }else{
                        // Requested through the host activity with code 102, the case
                        // onRequestPermissionsResult handles.
                        this.getActivity().requestPermissions(unGrantedPermissions.toArray(new String[unGrantedPermissions.size()]), 102);
                    }
                }
            } else {
                openImagePicker();
            }
        } else {
            // Avatar taps while logged out open login directly, with no prompt dialog.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            StatisticsUtils.onEvent(getActivity(), "mine_login");
        }
    }

    @Override
    public void onMessage(PushMsg msg) {
        // The null check covers a push that comes before the views exist. This only ever sets the
        // dot visible; it is hidden again in onResume.
        if (msgRedDot != null)
            msgRedDot.setVisibility(View.VISIBLE);
    }
}
