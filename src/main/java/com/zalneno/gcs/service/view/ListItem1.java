/*
 * Builds a settings-style row by inflating list_item_1 into this FrameLayout and applying its XML
 * attributes once, in the constructor. The attributes set the title text and color, the icon, an
 * optional bottom divider and an optional centered mode. setText can replace the title later.
 */
package com.zalneno.gcs.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.gcs.service.R;

public class ListItem1 extends FrameLayout{
    private View mIcon;
    private TextView mText;
    private View badge;
    
    public ListItem1(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.list_item_1, this);
        mIcon = findViewById(R.id.icon);
        mText = (TextView) findViewById(R.id.title);
        
        // 获取自定义的属性
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.ListItem1);
        
        String title = array.getString(R.styleable.ListItem1_li1_b_title);
        // If the attribute is absent, the icon falls back to the user_home_project mipmap.
        int icon = array.getResourceId(R.styleable.ListItem1_li1_a_icon,R.mipmap.user_home_project);
        boolean showBottomLine = array.getBoolean(R.styleable.ListItem1_li1_e_bottom_line,false);
        boolean center = array.getBoolean(R.styleable.ListItem1_li1_c_center, false);
        int textcolor = array.getColor(R.styleable.ListItem1_li1_d_title_color,getResources().getColor(R.color.black));
        // A TypedArray must not be read after recycle, so every attribute is read into a local
        // before this call.
        array.recycle();

        // An unset title attribute comes back as null and is shown as empty text.
        mText.setText(title == null ? "" : title);
        mIcon.setBackgroundResource(icon);
        mText.setTextColor(textcolor);

        if(showBottomLine){
            View line = findViewById(R.id.bottomLine);
            line.setVisibility(VISIBLE);
        }

        if(center){
            findViewById(R.id.arrow).setVisibility(GONE);
            // The cast expects the title's parent in list_item_1 to be a LinearLayout.
            // Wrap-content width with weight 0 stops the title from stretching, so the gravity
            // below can center it.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mText.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.weight = 0;
            View projectListItem = findViewById(R.id.clickProject);
            // Gravity is set only when clickProject is a RelativeLayout. Otherwise the title keeps
            // its width change but is not centered.
            if(projectListItem instanceof RelativeLayout){
                ((RelativeLayout) projectListItem).setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * A null argument is ignored, and the current title stays.
     */
    public void setText(String text){
        if(text != null) {
            mText.setText(text);
        }
    }

}
