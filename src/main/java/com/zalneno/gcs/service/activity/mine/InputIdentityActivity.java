/*
 * Collects a full name and an ID card number, then forwards them to IdentityCommitActivity.
 * initView adds a watcher that makes the ID field focusable once the name gets text. It also
 * attaches an EditChangedListener to the ID field, together with the tips view and the next-step
 * button. onClick checks the name, packs both values into a Bundle under Global keys and starts
 * the next screen, or shows a centered toast.
 */
package com.zalneno.gcs.service.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.global.Global;
import com.zalneno.gcs.service.utils.EditChangedListener;
import com.zalneno.gcs.service.utils.ToastUtils;
import com.zalneno.gcs.service.view.LoginAutoCompleteEdit;

public class InputIdentityActivity extends AbsBaseActivity {

    private LoginAutoCompleteEdit editName;
    private LoginAutoCompleteEdit IdentityIdnum;
    private Button commitBtn;

    /**
     * Hold the name and ID number read on a successful next-step click; they are used only to fill
     * the bundle.
     */
    private String NameStr;
    private String IdStr;

    @Override
    protected int setLayout() {
        return R.layout.activity_inputidentity;
    }

    @Override
    protected void initView() {
        super.initView();
        setTabTitleText("身份认证");
        setTabBackVisible(true);
        editName=byView(R.id.editName);
        IdentityIdnum=byView(R.id.pleaseInputIdentifyCardNum);
        commitBtn=byView(R.id.nextStep);
        commitBtn.setOnClickListener(this);
        final TextView tipsView=byView(R.id.textView47);

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 用户名输入之后，身份证输入框获得焦点
                if (count > 0) {
                    IdentityIdnum.setFocusable(true);
                    IdentityIdnum.setFocusableInTouchMode(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        IdentityIdnum.addTextChangedListener(new EditChangedListener(tipsView,
                IdentityIdnum,this,commitBtn));
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.nextStep:
                //下一步
                if(editName.getText()!=null&& IdentityIdnum.getText()!=null
                        &&!editName.getText().toString().equals("")){
                    NameStr=editName.getText().toString();
                    IdStr=IdentityIdnum.getText().toString();
                    // Both values travel to IdentityCommitActivity under the Global.FULLNAME and
                    // Global.IDNUMBER keys.
                    Bundle bundle=new Bundle();
                    bundle.putString(Global.FULLNAME,NameStr);
                    bundle.putString(Global.IDNUMBER,IdStr);
                    goTo(InputIdentityActivity.this,IdentityCommitActivity.class,bundle);
                }else {
                    ToastUtils.setCenter(InputIdentityActivity.this,"请将信息填写完整");
                }

                break;
            default:
                break;
        }
    }
}
