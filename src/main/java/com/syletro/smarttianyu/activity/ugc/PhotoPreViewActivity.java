/*
 * Shows a picked image file as an avatar preview and uploads it when the top bar's submit text is
 * tapped. The path arrives in the "image_path" extra; onCreate reads it, then initViews decodes it
 * into the ImageView. On submit, onClick chooses whether to compress by file size, and
 * uploadAvatar sends a multipart "userPhotoSetting" request with the session user's username and
 * the file. On status 0 the handler stores the returned link as the session user's avatar, saves
 * that user through UserDao and closes the screen.
 */
package com.syletro.smarttianyu.activity.ugc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.activity.BaseActivity;
import com.syletro.smarttianyu.database.UserDao;
import com.syletro.smarttianyu.database.UserSession;
import com.syletro.smarttianyu.model.User;
import com.syletro.smarttianyu.network.ApiClient;
import com.syletro.smarttianyu.network.ProgressObserver;
import com.syletro.smarttianyu.util.AppUtils;
import com.syletro.smarttianyu.util.LogUtils;
import com.syletro.smarttianyu.util.ResponseParser;
import com.syletro.smarttianyu.widget.CommonProgressDialog;
import com.syletro.smarttianyu.widget.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/***

 头像预览界面

 ***/
public class PhotoPreViewActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView mImage;

    private TextView edit;

    /**
     * Path of the image to preview and upload; uploadAvatar may replace it with the compressed
     * copy's path, which the success handler then deletes.
     */
    private String imagePath;

    private Bitmap bitmap;

    /**
     * User taken from UserSession in onCreate; its username identifies whose avatar the upload
     * sets.
     */
    private User user;

    /**
     * Non-cancelable dialog shown while the upload runs; it is also handed to ProgressObserver and
     * dismissed by the response handler.
     */
    private CommonProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_perview);

        Intent intent = getIntent();
        // Must run before initViews, because initViews decodes imagePath.
        loadArguments(intent.getExtras());

        user = UserSession.getInstance().user;
        initViews();
    }


    /**
     * Reads "image_path" from the extras and calls finish when the bundle or path is missing;
     * finish only asks the activity to close.
     */
    private void loadArguments(Bundle bundle)
    {
        if (bundle == null)
            finish();
        imagePath = bundle.getString("image_path");
        LogUtils.logMessage(imagePath);
        if (TextUtils.isEmpty(imagePath))
            finish();
    }


    private void initViews()
    {
        ((TextView) findViewById(R.id.topbar_title)).setText("头像预览");
        View back = findViewById(R.id.topbar_left_back);
        back.setOnClickListener(this);
        View panel = findViewById(R.id.topbar_left_back_panel);
        panel.setOnClickListener(this);
        mImage = (ImageView) findViewById(R.id.photo_preview);
        bitmap = loadBitmap(imagePath);
        mImage.setImageBitmap(bitmap);

        edit = (TextView) findViewById(R.id.topbar_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setText("提交");
        edit.setOnClickListener(this);
    }


    /**
     * Decodes the file, shrinking large ones; a missing file shows a toast and closes the screen.
     * The size test uses whole KB: a 1,049,600-byte file (1025 KB) takes the shrinking branch,
     * while 1,048,576 bytes (exactly 1024 KB) decodes at full size.
     */
    private Bitmap loadBitmap(String path)
    {
        File file = new File(path);
        if (!file.exists())
        {
            ToastUtil.showToast(this, "图片已被损坏，请重新选择");
            finish();
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if ((file.length() / 1024) > 1024)
        {
            /**图片超过1M，则进行裁剪**/
            options.inSampleSize = 2;
            // inSampleSize 2 halves each dimension while decoding, e.g. 3000x4000 becomes
            // 1500x2000, then extractThumbnail scales and center-crops it to 800x800.
            options.inJustDecodeBounds = false;
            bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path, options), 800, 800);
        } else
        {
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }



    /**
     * needCompress decides whether a smaller copy is uploaded instead of the picked file; an empty
     * path only shows a toast and sends nothing.
     */
    public void uploadAvatar(final boolean needCompress)
    {
        if (TextUtils.isEmpty(imagePath))
        {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
        } else
        {
            progressDialog = new CommonProgressDialog();
            progressDialog.setCancelable(false);
            progressDialog.show(getFragmentManager(), null);
            if (needCompress)
            {
                LogUtils.logMessage("图片大于100K,需要压缩");
                // From here imagePath names the compressed copy, so the success handler's delete
                // removes that copy and leaves the picked file in place.
                imagePath = AppUtils.compressImageToDcim(imagePath);
            }

            // The map holds Object values so the text fields and the File can travel in one
            // multipart request.
            Map<String, Object> params = new HashMap<>();
            params.put("method", "userPhotoSetting");
            params.put("username", user.getUsername());
            params.put("file", new File(imagePath));

            ApiClient.getInstance().uploadMultipart(params).subscribe(new ProgressObserver(progressDialog) {
                @Override
                public void onNext(Object o) {
                    handleUploadResponse((String)o);
                }

                // Status 0 means success: the returned link becomes the session user's avatar and
                // is saved; any other status shows the server's message; a JSON parse failure
                // shows a generic error.
                public void handleUploadResponse(String response)
                {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    LogUtils.logMessage(response);

                    try {
                        int status = ResponseParser.getMsgCode(response);
                        if (status == 0) {
                            String url = ResponseParser.parseLink(response);
                            UserSession.getInstance().user.setAvatar(url);
                            UserDao.getInstance().updateUser(UserSession.getInstance().user);
                            File image = new File(imagePath);
                            if (needCompress)
                                image.delete();
                            finish();
                        } else
                            ToastUtil.showToast(ResponseParser.getMsg(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("数据解析异常");
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.topbar_left_back:
            case R.id.topbar_left_back_panel:
                finish();
                break;
            case R.id.topbar_edit:
                // Compress when the file is over 70 whole KB: 71,680 bytes (70 KB) uploads
                // unchanged, 72,704 bytes (71 KB) is compressed first.
                long size = new File(imagePath).length();
                if((size/1024) > 70)
                    uploadAvatar(true); //压缩
                else
                    uploadAvatar(false);
                break;

        }
    }
}
