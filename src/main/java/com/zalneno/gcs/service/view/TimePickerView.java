/*
 * Date picker with wheels for years 1900 to 2100, months and days, where each wheel's index is an
 * offset. The year is the index plus START_YEAR, the month index is Calendar's zero-based month,
 * and the day is the index plus one. When the year or month wheel settles, the day column is
 * rebuilt for that month's length, keeping the day index where it fits. It starts at the current
 * date, and onConfirm builds a Date at local midnight from the three wheels.
 */
package com.zalneno.gcs.service.view;

import android.content.Context;

import com.zalneno.gcs.service.adapter.timeselecterl.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期选择器：年、月、日三列，日数随年月（含闰年）变化
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        ArrayList<String> years = new ArrayList<>();
        for (int i = START_YEAR; i <= END_YEAR; i++) {
            years.add(i + "年");
        }
        ArrayList<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        wheel1.setAdapter(new ArrayWheelAdapter<String>(years));
        wheel2.setAdapter(new ArrayWheelAdapter<String>(months));
        OnItemSelectedListener listener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                showDays(wheel3.getCurrentItem());
            }
        };
        wheel1.setOnItemSelectedListener(listener);
        wheel2.setOnItemSelectedListener(listener);
        setTime(new Date());
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        wheel1.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
        wheel2.setCurrentItem(calendar.get(Calendar.MONTH));
        // Year and month are set before the days, because showDays sizes the day list from those
        // two wheels' current items.
        showDays(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private void showDays(int day) {
        int count = new GregorianCalendar(START_YEAR + wheel1.getCurrentItem(), wheel2.getCurrentItem(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<String> days = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            days.add(i + "日");
        }
        wheel3.setAdapter(new ArrayWheelAdapter<String>(days));
        // The kept day is clamped: moving from 31 March (index 30) to April, which has 30 days,
        // lands on index 29, the 30th.
        wheel3.setCurrentItem(Math.min(day, count - 1));
    }

    public void setCyclic(boolean cyclic) {
        wheel1.setCyclic(cyclic);
        wheel2.setCyclic(cyclic);
        wheel3.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    @Override
    protected void onConfirm() {
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(new GregorianCalendar(START_YEAR + wheel1.getCurrentItem(),
                    wheel2.getCurrentItem(), wheel3.getCurrentItem() + 1).getTime());
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
