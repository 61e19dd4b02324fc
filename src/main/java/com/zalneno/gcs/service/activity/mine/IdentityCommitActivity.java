/*
 * Last step of real-name verification. It shows the name and ID number from the intent extras,
 * takes an ID card photo from the gallery or the camera, uploads it to Qiniu, and then posts the
 * name, the number and the returned picture key. The photo goes from the popup through
 * onActivityResult to upload, and upload sets mPictureKey only when Qiniu reports success. commit
 * refuses to send until that key exists. On success it stores "2" as the local real-name flag and
 * returns to AccountManageActivity.
 */
package com.zalneno.gcs.service.activity.mine;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.app.DigitalApp;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.global.GlobalURL;
import com.zalneno.gcs.service.utils.DialogUtils;
import com.zalneno.gcs.service.utils.NetUtils;
import com.zalneno.gcs.service.utils.ShareUtils;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证最后一步：InputIdentityActivity 传来姓名和身份证号，这里上传身份证照片（相册或拍照，
 * 如 YourRightsActvity 一样经七牛上传），再提交认证。
 */
public class IdentityCommitActivity extends AbsBaseActivity {
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera shot.
     */
    private final int PICTURE_BY_GALLERY = 101;// 相册
    private final int PICTURE_BY_TAKE = 102;// 相机

    private String mFullName;
    private String mIdNumber;
    /**
     * Fixed file the camera writes to, and the path read back after a camera result.
     */
    private String mFilePath;
    /**
     * Key from the Qiniu upload reply. It stays empty until an upload succeeds, and a later
     * successful upload overwrites it.
     */
    private String mPictureKey;
    private ImageView mPhoto;

    @Override
    protected int setLayout() {
        return R.layout.activity_identity_commit;
    }

    @Override
    protected void initView() {
        super.initView();
        mPhoto = byView(R.id.identity_commit_photo);
        mPhoto.setOnClickListener(this);
        byView(R.id.identity_commit_submit).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        setTabTitleText("实名认证");
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);
        // Both values are read from getExtras() without a null check, so the screen must be
        // started with extras.
        mFullName = getIntent().getExtras().getString(Global.FULLNAME);
        mIdNumber = getIntent().getExtras().getString(Global.IDNUMBER);
        ((TextView) byView(R.id.identity_commit_name)).setText("姓名：" + mFullName);
        ((TextView) byView(R.id.identity_commit_number)).setText("身份证号：" + mIdNumber);
        // Every camera shot writes to the same temp.png at the external storage root, replacing
        // the previous one.
        mFilePath = Environment.getExternalStorageDirectory().getPath() + "/temp.png";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.identity_commit_photo:
                // setPopWindow and popview come from the base class; the popup's three buttons
                // send their clicks back to this onClick.
                setPopWindow(R.layout.popwindow_photo);
                popview.findViewById(R.id.pop_photo_goalbum).setOnClickListener(this);
                popview.findViewById(R.id.pop_photo_takep).setOnClickListener(this);
                popview.findViewById(R.id.pop_photo_cacel).setOnClickListener(this);
                break;
            case R.id.pop_photo_goalbum:
                dispopwindow();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        PICTURE_BY_GALLERY);
                break;
            case R.id.pop_photo_takep:
                dispopwindow();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to mFilePath instead of
                // returning it in the intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
                startActivityForResult(intent, PICTURE_BY_TAKE);
                break;
            case R.id.pop_photo_cacel:
                dispopwindow();
                break;
            case R.id.identity_commit_submit:
                commit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed pick ends here and leaves the current photo and key unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Camera results read mFilePath. A gallery result with an intent replaces it with the DATA
        // column of the picked image, or null if the cursor is empty; a gallery result without an
        // intent keeps mFilePath.
        String path = mFilePath;
        if (requestCode == PICTURE_BY_GALLERY && intent != null) {
            Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
            path = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
            if (cursor != null) {
                cursor.close();
            }
        }
        // A missing path or a file that fails to decode gives no bitmap, so nothing is uploaded.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            upload(bitmap);
        }
    }

    /**
     * 取七牛的上传凭证，上传照片，记下返回的 key
     */
    private void upload(final Bitmap bitmap) {
        // Checked before the progress dialog opens, so an offline tap shows only the network
        // dialog.
        if (!NetUtils.isOpenNetwork(this)) {
            ToastUtils.showDialogToast(this, R.string.net_error);
            return;
        }
        DialogUtils.getProgressDialog(this);
        DialogUtils.showProgressDialog("上传中...");
        // The first request fetches the upload token, which the reply carries in its body field.
        OkHttpUtils.get().url(GlobalURL.DIGITAL_API + GlobalURL.QINIU_TOKEN)
                .addParams("access_token", ShareUtils.getString(this, "access_token", null))
                .addParams("Content-type", "application/json")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DialogUtils.dismissProgressDialog();
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String token = null;
                        try {
                            token = new JSONObject(response).optString("body");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Re-encodes the decoded bitmap as PNG in memory; PNG is lossless, so the
                        // quality value of 100 has no effect.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        // httpAutoZone lets the SDK choose the upload region.
                        Configuration config = new Configuration.Builder().zone(Zone.httpAutoZone).build();
                        // With a null key, the name the file is stored under is returned as "key"
                        // in res.
                        new UploadManager(config).put(stream.toByteArray(), null, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                // The dialog closes on both outcomes. Only a successful upload
                                // updates the key and the preview, so after a failed retry the
                                // previous photo and key still apply.
                                DialogUtils.dismissProgressDialog();
                                if (info.isOK()) {
                                    mPictureKey = res.optString("key");
                                    mPhoto.setImageBitmap(bitmap);
                                    ToastUtils.set(IdentityCommitActivity.this, "图片上传成功！");
                                } else {
                                    ToastUtils.set(IdentityCommitActivity.this, "图片上传失败，请重新尝试！");
                                }
                            }
                        }, null);
                    }
                });
    }

    private void commit() {
        // The picture key is the only check made before sending.
        if (TextUtils.isEmpty(mPictureKey)) {
            ToastUtils.setCenter(this, "请上传身份证照片");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(Global.FULLNAME, mFullName);
        map.put(Global.IDNUMBER, mIdNumber);
        map.put(Global.IDCARDPICTURE, mPictureKey);
        ToastUtils.showLoadingToast(this);
        OkHttpUtils.postString().url(GlobalURL.DIGITAL_API + GlobalURL.SAVEIDENTITY)
                .content(new JSONObject(map).toString())
                .mediaType(MediaType.parse("application/json"))
                .addHeader("access_token", ShareUtils.getString(this, "access_token", null))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DigitalApp.netWorkErrorTips(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ToastUtils.dismissLoadingToast();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optString("result").equals("success")) {
                                // Stores the flag before the screen is left.
                                ShareUtils.setString(IdentityCommitActivity.this, Global.ISREALNAME, "2");
                                ToastUtils.showDialogToast(IdentityCommitActivity.this, "已提交，请等待审核");
                                // If an AccountManageActivity is already in the back stack,
                                // CLEAR_TOP removes the activities above it rather than stacking a
                                // new copy.
                                Intent intent = new Intent(IdentityCommitActivity.this, AccountManageActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                ToastUtils.showDialogToast(IdentityCommitActivity.this, object.optString("message"));
                            }
                        } catch (JSONException e) {
                            DigitalApp.netWorkFailTips();
                        }
                    }
                });
    }
}
