/*
 * Edits a list of equipment rows, each with brand, version and number fields, and returns them to
 * the caller as three parallel string lists. The first row is part of the layout and sits at index
 * 0 of BrandETList, VersionETList and NumberETList. Each row added later is inflated into
 * equipmentContainer and kept in addViewList, and its fields are appended to those lists, so the
 * added row at position k has its fields at k+1. initView registers the fixed row and then replays
 * rows passed in through the BRAND, VERSION and NUMBER extras. onClick adds and removes rows, and
 * on save checkAllEdittextData validates every row and finishes with result code 888.
 */
package com.zalneno.gcs.service.activity.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.activity.AbsBaseActivity;
import com.zalneno.gcs.service.utils.LogUtils;
import com.zalneno.gcs.service.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipmentListActivity extends AbsBaseActivity {
    private TextView deleteEquipmentItem;
    /**
     * Counts the displayed rows, including the fixed first row, so it starts at 1. Each new row's
     * "(n)" label is taken from it.
     */
    private int equipmentNum = 1;
    /**
     * Holds only the most recently inflated row; the full set of added rows is kept in
     * addViewList.
     */
    private View addView;
    private LinearLayout equipmentContainer;

    private EditText equipmentBrandET, equipmentVersionET, equipmentNumberET;
    /**
     * Holds only the added rows, not the fixed first row, so it is always one shorter than each of
     * the three EditText lists.
     */
    private List<View> addViewList = new ArrayList<View>();
    List<EditText> BrandETList = new ArrayList<EditText>();
    List<EditText> VersionETList = new ArrayList<EditText>();
    List<EditText> NumberETList = new ArrayList<EditText>();
    /**
     * These lists are filled only on save and are sent back as the result extras.
     */
    ArrayList<String> BrandStringList = new ArrayList<String>();
    ArrayList<String> VersionStringList = new ArrayList<String>();
    ArrayList<String> NumberStringList = new ArrayList<String>();

    /**
     * The same keys are used to read the incoming lists and to write the result lists.
     */
    public static String BRAND = "Brand";
    public static String VERSION = "Version";
    public static String NUMBER = "Number";

    @Override
    protected int setLayout() {
        return R.layout.activity_equipment_list;
    }

    @Override
    protected void initView() {
        super.initView();
        setTabTitleText(R.string.your_service_need);
        setTabBackVisible(true);
        setTabRightImageIsVisible(false);

        TextView textView = byView(R.id.alltitle_allTitleName);
        textView.setText("设备（软件）清单");

        TextView previewTV = byView(R.id.preview);
        previewTV.setVisibility(View.VISIBLE);
        previewTV.setText("保存");
        previewTV.setOnClickListener(this);

        TextView increaseEquipment = (TextView) findViewById(R.id.increaseEquipmentItem);
        increaseEquipment.setOnClickListener(this);

        equipmentContainer = (LinearLayout) findViewById(R.id.equipmentContainer);

        equipmentBrandET = (EditText) findViewById(R.id.equipmentBrandET);
        equipmentVersionET = (EditText) findViewById(R.id.equipmentVersionET);
        equipmentNumberET = (EditText) findViewById(R.id.equipmentNumberET);

        // The fixed row is registered first so that its fields occupy index 0 of each list.
        BrandETList.add(equipmentBrandET);
        VersionETList.add(equipmentVersionET);
        NumberETList.add(equipmentNumberET);

        // Must run after the fixed row is bound and registered, because it writes into that row's
        // fields and appends new rows after it.
        initListItemData();
    }


    /**
     * 初始化listItem里面的数据，用来显示上次填写的服务需求
     */
    private void initListItemData() {
        Intent intent = getIntent();
        ArrayList<String> BrandStringListNew = intent.getStringArrayListExtra(BRAND);
        ArrayList<String> VersionStringListNew = intent.getStringArrayListExtra(VERSION);
        ArrayList<String> NumberStringListNew = intent.getStringArrayListExtra(NUMBER);
        // Rows are restored only when all three lists are present and non-empty; otherwise the
        // screen starts with the single blank fixed row.
        if (BrandStringListNew != null && VersionStringListNew != null && NumberStringListNew != null) {
            if ((BrandStringListNew.size() > 0) && (VersionStringListNew.size() > 0) && (NumberStringListNew.size() > 0)) {
                if (BrandStringListNew.size() == 1) {
                    equipmentBrandET.setText(BrandStringListNew.get(0));
                    equipmentVersionET.setText(VersionStringListNew.get(0));
                    equipmentNumberET.setText(NumberStringListNew.get(0));
                } else {
                    equipmentBrandET.setText(BrandStringListNew.get(0));
                    equipmentVersionET.setText(VersionStringListNew.get(0));
                    equipmentNumberET.setText(NumberStringListNew.get(0));
                    // Entry 0 has already filled the fixed row, and each entry from 1 to size-1
                    // gets a new inflated row. For a brand list of 3, the loop runs twice and
                    // creates rows labelled (2) and (3). The version and number lists are read at
                    // the same positions, so each needs at least as many entries as the brand
                    // list.
                    for (int i = 0; i < BrandStringListNew.size() - 1; i++) {
                        addView = View.inflate(this, R.layout.equipment_list_item, null);
                        TextView equipmentNumberTV = (TextView) addView.findViewById(R.id.equipmentNumber);
                        EditText equipmentBrandET1 = (EditText) addView.findViewById(R.id.equipmentBrandET);
                        EditText equipmentVersionET1 = (EditText) addView.findViewById(R.id.equipmentVersionET);
                        EditText equipmentNumberET1 = (EditText) addView.findViewById(R.id.equipmentNumberET);
                        equipmentBrandET1.setText(BrandStringListNew.get(i + 1));
                        equipmentVersionET1.setText(VersionStringListNew.get(i + 1));
                        equipmentNumberET1.setText(NumberStringListNew.get(i + 1));
                        BrandETList.add(equipmentBrandET1);
                        VersionETList.add(equipmentVersionET1);
                        NumberETList.add(equipmentNumberET1);
                        equipmentNum += 1;
                        equipmentNumberTV.setText("(" + equipmentNum + ")");
                        deleteEquipmentItem = (TextView) addView.findViewById(R.id.deleteEquipmentItem);
                        // Every delete label shares this activity's onClick, which finds its row
                        // from the clicked view rather than from this field.
                        deleteEquipmentItem.setOnClickListener(this);
                        equipmentContainer.addView(addView);
                        addViewList.add(addView);
                    }
                }
            }
        }
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.preview:
                checkAllEdittextData();
                break;
            case R.id.increaseEquipmentItem:
                // Builds one blank row in the same way initListItemData builds restored rows,
                // keeping the three EditText lists, equipmentNum and addViewList in step.
                addView = View.inflate(this, R.layout.equipment_list_item, null);
                TextView equipmentNumberTV = (TextView) addView.findViewById(R.id.equipmentNumber);
                EditText equipmentBrandET = (EditText) addView.findViewById(R.id.equipmentBrandET);
                EditText equipmentVersionET = (EditText) addView.findViewById(R.id.equipmentVersionET);
                EditText equipmentNumberET = (EditText) addView.findViewById(R.id.equipmentNumberET);
                BrandETList.add(equipmentBrandET);
                VersionETList.add(equipmentVersionET);
                NumberETList.add(equipmentNumberET);
                equipmentNum += 1;
                equipmentNumberTV.setText("(" + equipmentNum + ")");
                deleteEquipmentItem = (TextView) addView.findViewById(R.id.deleteEquipmentItem);
                deleteEquipmentItem.setOnClickListener(this);
                equipmentContainer.addView(addView);
                addViewList.add(addView);

                break;
            case R.id.deleteEquipmentItem:
                //每次保证数据都从1开始，最起码也得保留一条数据，所以从1开始
                //每次操作完都得保证数据和当前view的index同步
                if (equipmentNum > 1) {
                    // The delete label's grandparent is taken as the inflated row root. Its
                    // position in addViewList is index, and the same row's fields sit at index+1
                    // in the EditText lists because the fixed row holds position 0.
                    int index = addViewList.indexOf(v.getParent().getParent());
                    equipmentContainer.removeView(addViewList.get(index));
                    equipmentNum -= 1;
                    addViewList.remove(index);
                    BrandETList.remove(index + 1);
                    VersionETList.remove(index + 1);
                    NumberETList.remove(index + 1);
                    // Relabels the rows after the removed one, where the row at addViewList
                    // position i shows (i+2). For example, with rows (1) to (4), deleting (3)
                    // gives index 1; after removal the former (4) is at position 1 and becomes
                    // (3).
                    for (int i = index; i < addViewList.size(); i++) {
                        ((TextView) addViewList.get(i).findViewById(R.id.equipmentNumber)).setText("(" + (i + 2) + ")");
                    }
                }
                break;
        }
    }


    /**
     * 检查所有EdittextList中的内容是否填写完整
     */
    private void checkAllEdittextData() {
        LogUtils.MyLogE("===addViewList.size()===" + addViewList.size());
        // The bound of addViewList.size()+1 covers the fixed row plus every added row, which
        // matches the length of each EditText list.
        for (int i = 0; i < addViewList.size() + 1; i++) {
            // An empty field in any row shows a toast and returns before anything is collected, so
            // no result is set and the screen stays open.
            if (TextUtils.isEmpty(BrandETList.get(i).getText()) || TextUtils.isEmpty(VersionETList.get(i).getText()) || TextUtils.isEmpty(NumberETList.get(i).getText())) {
                ToastUtils.set(EquipmentListActivity.this, "信息填写不完整");
                return;
            }
        }
        //把编辑完成的数据保存起来
        for (int i = 0; i < addViewList.size() + 1; i++) {
            // Values are appended in display order, so the three result lists stay index-aligned
            // row by row.
            BrandStringList.add(BrandETList.get(i).getText().toString());
            VersionStringList.add(VersionETList.get(i).getText().toString());
            NumberStringList.add(NumberETList.get(i).getText().toString());
        }

        Intent intent = new Intent();
        LogUtils.MyLogE("===BrandStringList.size()===" + BrandStringList.size());
        intent.putStringArrayListExtra(BRAND, BrandStringList);
        intent.putStringArrayListExtra(VERSION, VersionStringList);
        intent.putStringArrayListExtra(NUMBER, NumberStringList);
        // The caller receives result code 888 together with the three lists; the screen then
        // closes.
        setResult(888, intent);
        finish();
    }
}
