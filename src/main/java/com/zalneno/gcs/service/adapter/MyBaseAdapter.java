/*
 * Generic ListView adapter that inflates one row layout, attaches a ViewHolder to each new row,
 * and passes the holder and the row's item to the subclass's convert. Recycled rows get their
 * holder back from the view tag, and the holder caches each child it looks up by id.
 */
package com.zalneno.gcs.service.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用ListView适配器：子类只需在 convert 中给一行的控件赋值
 * @param <T> 每行的数据类型
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;
    private int layoutId;

    /**
     * @param datas 数据（不复制，外部修改后 notifyDataSetChanged 即可）
     * @param layoutId 每行的布局
     */
    public MyBaseAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the row's layout params
            // without adding the row to the list.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return convertView;
    }

    /**
     * 给一行的控件赋值
     */
    public abstract void convert(ViewHolder holder, T t);

    public static class ViewHolder {
        private View convertView;
        private SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        /**
         * 查找控件，找过的缓存起来
         */
        public <V extends View> V findViewById(int id) {
            // An id missing from the row is cached as null, and get returns null for it too, so it
            // is looked up again on every call.
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: the type the caller expects must match the view, or a
            // ClassCastException is thrown where the result is assigned.
            return (V) view;
        }
    }
}
