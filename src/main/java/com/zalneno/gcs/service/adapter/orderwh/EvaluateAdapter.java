/*
 * Binds each EngineerEvaluate to an evaluation row through MyBaseAdapter's convert hook. Each row
 * shows the finish date, the service name, the comment, and star images for satisfaction and
 * speciality.
 */
package com.zalneno.gcs.service.adapter.orderwh;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.gcs.service.R;
import com.zalneno.gcs.service.adapter.MyBaseAdapter;
import com.zalneno.gcs.service.bean.orders.EngineerEvaluate;
import com.zalneno.gcs.service.bean.orders.EngineerScore;

import java.util.List;

/**
 * function:工程师评价Listview的适配器
 */
public class EvaluateAdapter extends MyBaseAdapter<EngineerEvaluate>{

    public EvaluateAdapter(Context context, List<EngineerEvaluate> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, EngineerEvaluate bean) {
        TextView finishTimetxt = holder.findViewById(R.id.item_evaluate_finish_time);
        TextView getEvaTxt = holder.findViewById(R.id.item_evaluate_get_evaluate);
        ImageView satisImage = holder.findViewById(R.id.item_evaluate_service_attitude_star);
        TextView serviceNameTxt = holder.findViewById(R.id.item_evaluate_service_name);
        ImageView skillLevelImage = holder.findViewById(R.id.item_evaluate_skill_level_star);

        EngineerScore engineerScore = bean.getEngineerScore();
        // When the score is null, the comment and both star images are not set by this call.
        if (engineerScore != null) {
            getEvaTxt.setText(engineerScore.getComment());
            setImageRes(satisImage,engineerScore.getSatisfaction());
            setImageRes(skillLevelImage,engineerScore.getSpeciality());
        }
       // Only the first eleven characters of the finish date are shown; a shorter or null date
       // throws.
       finishTimetxt.setText(bean.getFinishDate().substring(0,11));
       serviceNameTxt.setText(bean.getServiceName());

    }
    /**
     * 根据等级 设置图片
     */
    private void setImageRes(ImageView image,String level){
        switch (level) {
            case "1":
                image.setImageResource(R.mipmap.xone);
                break;
            case "2":
                image.setImageResource(R.mipmap.xtwo);
                break;
            case "3":
                image.setImageResource(R.mipmap.xthree);
                break;
            case "4":
                image.setImageResource(R.mipmap.xfour);
                break;
            case "5":
                image.setImageResource(R.mipmap.xfive);
                break;
            default:
                image.setImageResource(R.mipmap.xone);
                break;
        }
    }

}
