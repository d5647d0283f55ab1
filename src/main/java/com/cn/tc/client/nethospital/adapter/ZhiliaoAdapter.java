/*
 * Lists appointments, each row showing the appointment time, the sub-hospital name and the
 * appointment content. refresh replaces the adapter's list with a non-null input and notifies the
 * widget. getView binds one item into a recycled or newly inflated row whose views are cached in a
 * ViewHolder tag.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.ZhiliaoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ZhiliaoAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<ZhiliaoItem> datalist=new ArrayList<ZhiliaoItem>();

    public ZhiliaoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null input is ignored and the rows already shown stay; an empty list clears them.
     */
    public void refresh(ArrayList<ZhiliaoItem> datalist){
        if (datalist!=null){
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
        // Ids are positions, so they shift whenever refresh changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZhiliaoItem item=datalist.get(position);

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.zhiliao_item_layout, null);
            vh.textview_time= (TextView) convertView.findViewById(R.id.textview_time);
            vh.textview_hospital= (TextView) convertView.findViewById(R.id.textview_hospital);
            vh.textview_des= (TextView) convertView.findViewById(R.id.textview_des);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The stored value is taken as epoch milliseconds, as new Date(long) expects, and is
        // printed in the device's default time zone as a four-digit year, month and day followed
        // by 24-hour hours and minutes.
        long time=item.getAppointmentTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        vh.textview_time.setText(sdf.format(new Date(time)));

        vh.textview_hospital.setText(item.getSubHospitalName());
        vh.textview_des.setText(item.getAppointmentContent());

        return convertView;
    }

    class ViewHolder{
        TextView textview_time;
        TextView textview_hospital;
        TextView textview_des;
    }
}
