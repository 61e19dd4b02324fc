/*
 * Files a rights-protection complaint for one service ticket. Ticket details come from the
 * launching intent. The user adds photos from the gallery or camera, and each photo is uploaded to
 * Qiniu cloud storage. The reason and the comma-joined list of returned storage keys are then
 * posted to the server. Control runs from onClick to addImage (a chooser popup), then
 * startActivityForResult, then onActivityResult, which decodes the picture into the shared bitmap
 * field. qiniuService then fetches an upload token and uploads, recording the key in qiniuKeys and
 * showing the bitmap in the adapter; commit later reads qiniuKeys through getBitmapData.
 */
package com.zalneno.gcs.service.activity.order;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.activity.MainActivity;
import com.zalneno.gcs.service.adapter.needadpterl.AddPhotoAdapter;
import com.zalneno.gcs.service.adapter.needadpterl.OnPositionInterface;
import com.zalneno.gcs.service.app.DigitalApp;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPositionInterface so the photo adapter can report a position through
 * setPositionClick, which drops the stored key at that index.
 */
public class YourRightsActvity extends AbsBaseActivity implements OnPositionInterface {

    private TextView mTicketNo;
    private TextView mStatus;
    private TextView mOrderDetail;
    private EditText mEtReason;
    private RecyclerView mRecyclerView;
    private Button mBtnCommit;
    private AddPhotoAdapter addPhotoAdapter;
    private ArrayList<Bitmap> datas;
    private ImageView mAddImage;
    private String mTicketId, mUserId;
    private String mToken;
    private String mFilePath;
    /**
     * Request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private final int PICTURE_BY_GALLERY = 101;// 相册
    private final int PICTURE_BY_TAKE = 102;// 相机
    /**
     * Holds the last decoded picture; the asynchronous upload callback reads it again after the
     * upload finishes to add it to the adapter, so it must not be replaced before then.
     */
    private Bitmap bitmap;
    private PopupWindow needPhotopop;
    /**
     * Set in addImage to Location.BOTTOM.ordinal(), which is 0, and compared there to choose popup
     * size, animation and position.
     */
    private int from = 0;
    private String qiniuToken;
    private String qiniuKey;

    /**
     * Storage keys of successfully uploaded photos in upload order, stored as strings in a raw
     * list; only these keys, not the bitmaps, are sent on commit.
     */
    private ArrayList qiniuKeys = new ArrayList();
    /**
     * Rebuilt from scratch on each getBitmapData call.
     */
    private StringBuffer qiniuAllToService;

    @Override
    public void setPositionClick(int position) {
        // The position must be in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException.
        if (qiniuKeys != null) {
            qiniuKeys.remove(position);
        }
    }

    /**
     * BOTTOM is the only constant, so its ordinal is 0.
     */
    public enum Location {
        BOTTOM
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_your_rights;
    }

    /**
     * Binds the views and registers this activity as their click listener; onClick tells the three
     * clickable views apart by id.
     */
    @Override
    protected void initView() {
        super.initView();
        mTicketNo = byView(R.id.activity_your_right_tv_no);
        mStatus = byView(R.id.activity_your_right_tv_status);
        mOrderDetail = byView(R.id.activity_your_right_tv_order_detail);
        mOrderDetail.setOnClickListener(this);
        mEtReason = byView(R.id.activity_your_right_et_reason);
        mRecyclerView = byView(R.id.activity_your_rights_recyclerview);
        mAddImage = byView(R.id.activity_your_rights_iv_add_image);
        mAddImage.setOnClickListener(this);
        mBtnCommit = byView(R.id.activity_your_right_btn_commit);
        mBtnCommit.setOnClickListener(this);
    }

    /**
     * Sets the header, reads the token and ticket extras, and sets up the photo strip; it writes
     * into the TextViews bound in initView, so initView must have run first.
     */
    @Override
    protected void initDatas() {
        // 头部设置
        setTabTitleText(R.string.your_rights);
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);

        //获取token
        mToken = ShareUtils.getString(this, "access_token", null);

        Intent it = getIntent();
        if (it != null) {
            Bundle bundle = it.getExtras();
            if (bundle != null) {
                // ticketId and userId are kept for the commit body and the detail screen, while
                // ticketNo, serviceName and status are only displayed.
                mTicketId = bundle.getString("ticketId");
                mUserId = bundle.getString("userId");

                String ticketNo = bundle.getString("ticketNo");
                String serviceName = bundle.getString("serviceName");
                String status = bundle.getString("status");
                mTicketNo.setText("订单号：" + ticketNo);
                mOrderDetail.setText(serviceName);
                mStatus.setText(status);
            }
        }

        //获取新文件路径
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        // Fixed camera output file; every capture writes the same temp.png, so each new photo
        // overwrites the previous one.
        mFilePath = mFilePath + "/temp.png";

        // 设置布局方向
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(llm);
        addPhotoAdapter = new AddPhotoAdapter(this);
        mRecyclerView.setAdapter(addPhotoAdapter);
        // The empty list is handed to the adapter; photos are added later through addImg after
        // each successful upload.
        datas = new ArrayList<>();
        addPhotoAdapter.setDatas(datas);
    }

    /**
     * 提交申请
     */
    private void commit() {
        if (NetUtils.isOpenNetwork(this)) {
            String reason = mEtReason.getText().toString();
            // trim() makes a whitespace-only reason such as "   " count as empty.
            if (reason.trim().equals("") || !(reason.length() > 0)) {
                ToastUtils.showDialogToast(this, R.string.input_right_reason);
                return;
            }
            // With keys ["k1","k2"] this yields "k1,k2", and with no keys it yields "", which
            // stops the commit here.
            String images = getBitmapData();
            if (images.equals("") || !(images.length() > 0)) {
                ToastUtils.showDialogToast(this, R.string.upload_image);
                return;
            }

            Map<String, String> map = new HashMap<>();
            map.put("ticketId", mTicketId);
            map.put("userId", mUserId);
            map.put("reason", reason);
            map.put("rightPhoto", images);
            // The body has four string fields: ticketId, userId, reason and rightPhoto (the joined
            // keys).
            JSONObject object = new JSONObject(map);

            // The loading toast is dismissed at the start of onResponse.
            ToastUtils.showLoadingToast(this);
            OkHttpUtils.postString().url("http://203.0.113.1:8080/server/protectRights")
                    .content(object.toString())
                    .mediaType(MediaType.parse("application/json"))
                    .addHeader("access_token", mToken)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    DigitalApp.netWorkErrorTips(e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    ToastUtils.dismissLoadingToast();
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optString returns "" for a missing field, so a reply without
                            // "result" falls into the failure branch.
                            if (jsonObject.optString("result").equals("success")) {
                                ToastUtils.showDialogToast(YourRightsActvity.this, R.string.commit_success);
                                // On success the user is sent to MainActivity.
                                goTo(YourRightsActvity.this, MainActivity.class);
                            } else {
                                ToastUtils.showDialogToast(YourRightsActvity.this, R.string.commit_fail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DigitalApp.netWorkFailTips();
                    }
                }
            });
        } else {
            ToastUtils.showDialogToast(this, R.string.net_error);
        }
    }

    /**
     * 把已上传图片的七牛key用逗号连接
     */
    private String getBitmapData() {
        String returnBitmapData = null;
        qiniuAllToService = new StringBuffer();

        if (qiniuKeys != null) {
            for (int i = 0; i < qiniuKeys.size(); i++) {
                String qiniuk = qiniuKeys.get(i).toString();
                qiniuAllToService.append(qiniuk + ",");
            }
            // 去掉最后的逗号
            if (qiniuAllToService.length() > 0) {
                // Removes the trailing comma; the length check skips this for an empty list, where
                // deleting from index -1 would throw.
                qiniuAllToService.delete(qiniuAllToService.length() - 1, qiniuAllToService.length());
            }
            returnBitmapData = qiniuAllToService.toString();
        }
        return returnBitmapData;

    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, then this switch handles the screen's own views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_your_right_tv_order_detail:
                Bundle bundle = new Bundle();
                bundle.putString("ticketId", mTicketId);
                // The detail screen receives only the ticketId.
                goTo(this, OrderRightsingActivity.class, bundle);
                break;

            case R.id.activity_your_rights_iv_add_image:
                addImage();
                break;
            case R.id.activity_your_right_btn_commit:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * 添加图片
     */
    private void addImage() {
        from = Location.BOTTOM.ordinal();
        //设置PopupWindow布局
        View popupWindowView = getLayoutInflater()
                .inflate(R.layout.popwindow_photo, null);
        // With from set to BOTTOM, the popup spans the full width, wraps its height, uses the
        // bottom fade animation and is shown at the bottom centre.
        if (Location.BOTTOM.ordinal() == from) {
            needPhotopop = new PopupWindow(popupWindowView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            needPhotopop = new PopupWindow(popupWindowView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        if (Location.BOTTOM.ordinal() == from) {
            needPhotopop.setAnimationStyle(R.style.AnimationBottomFade);
        }
        // 设置背景
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        needPhotopop.setBackgroundDrawable(dw);
        if (Location.BOTTOM.ordinal() == from) {
            // 设置PopupWindow的显示位置
            needPhotopop.showAtLocation(
                    getLayoutInflater().inflate(R.layout.activity_main, null),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Dims the activity window to half opacity; popupDismissListener restores it to 1 when the
        // popup closes by any path.
        backgroundAlpha(0.5f);
        // 设置PopupWindow的消失监听
        needPhotopop
                .setOnDismissListener(new YourRightsActvity.popupDismissListener());
        // Returning false leaves touch events unconsumed, so they still reach the popup's child
        // views.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 相册
        TextView goalbum = (TextView) popupWindowView
                .findViewById(R.id.pop_photo_goalbum);
        // 拍照
        TextView takePhoto = (TextView) popupWindowView
                .findViewById(R.id.pop_photo_takep);
        // 取消
        TextView cacel = (TextView) popupWindowView
                .findViewById(R.id.pop_photo_cacel);

        goalbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images content URI returns the chosen image's
                // content Uri in the result intent's data.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICTURE_BY_GALLERY);
                // Dismissing after launching also fires the dismiss listener, which undims the
                // window.
                needPhotopop.dismiss();
            }
        });
        // 拍照
        takePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With EXTRA_OUTPUT set, the camera writes the full image to mFilePath, and
                // onActivityResult reads it from that file.
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri photoUri = Uri.fromFile(new File(mFilePath));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, PICTURE_BY_TAKE);
                needPhotopop.dismiss();
            }
        });
        // 取消
        cacel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; the dismiss listener restores the window alpha.
                needPhotopop.dismiss();
            }
        });
    }

    /**
     * Restores full window opacity whenever the chooser popup closes.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * activity 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The gallery branch needs the result intent because the picked image's Uri comes in its
        // data.
        if (intent != null && requestCode == PICTURE_BY_GALLERY
                && resultCode == RESULT_OK) {
            // 选择图片
            Uri uri = intent.getData();
            ContentResolver cr = this.getContentResolver();
            // Reads the file path from the MediaStore DATA column of the picked row and decodes
            // it; each row that decodes to a bitmap starts its own upload.
            Cursor cursor = cr.query(uri, null, null, null, null);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));// 获取照片路径
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    qiniuService();
                }
            }
            cursor.close();
        }

        // 拍照
        if (requestCode == PICTURE_BY_TAKE && resultCode == RESULT_OK) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(mFilePath);
                bitmap = BitmapFactory.decodeStream(fis);
                if (bitmap != null) {
                    qiniuService();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so the file handle is released whether decoding
                // succeeds or throws.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * 设置窗口背景透明度
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Uploads in two asynchronous steps: first it fetches an upload token from the server, then it
     * sends the PNG bytes of the bitmap field to Qiniu. The progress dialog shown here is
     * dismissed in the Qiniu completion handler.
     */
    private void qiniuService() {
        if (NetUtils.isOpenNetwork(this)) {
            DialogUtils.getProgressDialog(this);
            DialogUtils.showProgressDialog("上传中...");
            String access_token = ShareUtils.getString(DigitalApp.context, "access_token", null);
            OkHttpUtils.get().url("http://203.0.113.1:8080/server/picture/token")
                    .addParams("access_token", access_token)
                    .addParams("Content-type", "application/json")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DigitalApp.netWorkErrorTips(e.getMessage());

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // The upload token is taken from the reply's "body" field.
                                qiniuToken = object.optString("body");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 实例化一个ByteArrayOutputStream对象
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // 把位图写入指定的流中
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            // 把ByteArrayOutputStream对象生成的数组作为上传的数据
                            byte[] byteArray = stream.toByteArray();
                            //根据获取的七牛上传空间所属地域设置相应的域名
                            Configuration config = new Configuration.Builder()
                                    .chunkSize(256 * 1024)  //分片上传时，每片的大小
                                    .putThreshhold(512 * 1024)  // 启用分片上传阀值
                                    .connectTimeout(10) // 链接超时，秒
                                    .responseTimeout(60) // 服务器响应超时，秒
                                    .zone(Zone.httpAutoZone) // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                                    .build();
                            UploadManager uploadManager = new UploadManager(config);
                            // Passing a null key lets the storage side name the file; the name
                            // actually used is read back from res.
                            uploadManager.put(byteArray, null, qiniuToken,
                                    new UpCompletionHandler() {
                                        @Override
                                        public void complete(String key, ResponseInfo info, JSONObject res) {
                                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                                            if (info.isOK()) {
                                                DialogUtils.dismissProgressDialog();
                                                ToastUtils.set(YourRightsActvity.this, "图片上传成功！");
                                                // The key is recorded only when info.isOK() is true,
                                                // so failed uploads never reach the commit list.
                                                qiniuKey = res.optString("key");
                                                qiniuKeys.add(qiniuKey);
                                                addPhotoAdapter.addImg(bitmap);
                                                // Once the adapter reports 10 or more items, the add
                                                // button is hidden. For example, the tenth
                                                // successful upload brings the count to 10 and hides
                                                // it.
                                                if (addPhotoAdapter.getItemCount() >= 10) {
                                                    mAddImage.setVisibility(View.GONE);
                                                } else {
                                                    mAddImage.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                // On failure the dialog is closed and no key or
                                                // bitmap is recorded, so the user can simply try
                                                // again.
                                                DialogUtils.dismissProgressDialog();
                                                Toast.makeText(YourRightsActvity.this, "图片上传失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, null);
                        }
                    });
        } else {
            ToastUtils.showDialogToast(this, R.string.net_error);
        }

    }
}
