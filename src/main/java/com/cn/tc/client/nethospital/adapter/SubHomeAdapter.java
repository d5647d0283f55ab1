/*
 * Feeds a list widget with service items, each row showing a logo, a title, a description and a
 * mark text. refresh copies the given items into the adapter's own list and notifies the widget.
 * getView then binds the item at each position into a recycled or newly inflated row, whose child
 * views are cached in a ViewHolder tag.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.SubHomeItem;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;

import java.util.ArrayList;

/**
 * @title        网络医院服务功能点适配器
 * @packageName  com.cn.tc.client.nethospital.adapter
 */
public class SubHomeAdapter extends BaseAdapter {

    private Context context;

    /**
     * Owned list that starts empty, so getCount is 0 before any refresh; refresh replaces its
     * contents rather than keeping the caller's list.
     */
    private ArrayList<SubHomeItem> datalist = new ArrayList<SubHomeItem>();

    public SubHomeAdapter(Context context) {
        this.context = context;
    }

    public void refresh(ArrayList<SubHomeItem> datalist) {
        // A null list is ignored, which keeps the current rows and sends no notification; an empty
        // list clears all rows.
        if (datalist != null) {
            this.datalist.clear();
            this.datalist.addAll(datalist);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when refresh reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubHomeItem item = datalist.get(position);

        ViewHolder vh;
        // Child views are looked up once per inflated row and stored as its tag, so a recycled
        // convertView reuses them; every field is set again below, so no reused row keeps old
        // content.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sub_homepage_item_layout, null);
            vh.head_image = (ImageView) convertView.findViewById(R.id.head_image);
            vh.textview_title = (TextView) convertView.findViewById(R.id.textview_title);
            vh.textview_descr = (TextView) convertView.findViewById(R.id.textview_descr);
            vh.btn_stepname = (TextView) convertView.findViewById(R.id.textview_stepname);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.textview_title.setText(item.getTitle());
        vh.textview_descr.setText(item.getDescr());
        vh.btn_stepname.setText(item.getMark());
        //head_image
        UniversalImageLoader.getInstance().displayImage(item.getLogo(), vh.head_image);

        return convertView;
    }

    class ViewHolder {
        ImageView head_image;
        TextView textview_title;
        TextView textview_descr;
        TextView btn_stepname;
    }
}
