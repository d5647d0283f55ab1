/*
 * Lists a sequence of steps, each row showing a state icon, a step label and a step name styled by
 * that step's state. refresh copies items into the adapter's list and notifies the widget. getView
 * reuses or inflates a row, resets its colours, applies the icon, background and name colour for
 * the state, and rewrites the step label.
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
import com.cn.tc.client.nethospital.activity.YinxiuActivity;
import com.cn.tc.client.nethospital.entity.YinXiuHomeItem;

import java.util.ArrayList;

public class YinxiuHomeAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<YinXiuHomeItem> datalist = new ArrayList<YinXiuHomeItem>();

    public YinxiuHomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list is ignored and the shown rows stay; an empty list clears them.
     */
    public void refresh(ArrayList<YinXiuHomeItem> datalist) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YinXiuHomeItem item = datalist.get(position);

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yinxiu_home_item, null);
            vh.iv_state = (ImageView) convertView.findViewById(R.id.yinxiu_state_iv);
            vh.txt_step_descr = (TextView) convertView.findViewById(R.id.yinxiu_step_descr_txt);
            vh.txt_step_name = (TextView) convertView.findViewById(R.id.yinxiu_step_name_txt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Defaults are applied on every bind because rows are recycled; without them a reused row
        // would keep the background or name colour of the step it showed before.
        vh.txt_step_name.setTextColor(getColor(R.color.grey));

        convertView.setBackgroundColor(getColor(R.color.white));


        // Unavailable gives the not-done icon and main background, done gives the done icon and
        // red name, and any other state value counts as the current step with the state_now icon
        // and button colour.
        if (item.getState() == YinxiuActivity.STATE_UNAVAILABLE) {
            vh.iv_state.setImageResource(R.drawable.state_notdo);
            convertView.setBackgroundColor(getColor(R.color.color_main_bg));
        } else if (item.getState() == YinxiuActivity.STATE_DONE) {
            vh.iv_state.setImageResource(R.drawable.state_done);
            vh.txt_step_name.setTextColor(getColor(R.color.red));
        } else {
            vh.iv_state.setImageResource(R.drawable.state_now);
            vh.txt_step_name.setTextColor(getColor(R.color.color_btn_bg));
        }

        // Labels for the second to the sixth step are each shown as the preceding step's label, so
        // an item labelled 步骤三 displays 步骤二; any other label is shown unchanged. getStep_descr
        // must not be null, since equals is called on it.
        if(item.getStep_descr().equals("步骤二")){
            vh.txt_step_descr.setText("步骤一");
        }else if(item.getStep_descr().equals("步骤三")){
            vh.txt_step_descr.setText("步骤二");
        }else if(item.getStep_descr().equals("步骤四")){
            vh.txt_step_descr.setText("步骤三");
        }else if(item.getStep_descr().equals("步骤五")){
            vh.txt_step_descr.setText("步骤四");
        }else if(item.getStep_descr().equals("步骤六")){
            vh.txt_step_descr.setText("步骤五");
        }else{
            vh.txt_step_descr.setText(item.getStep_descr());
        }

        vh.txt_step_name.setText(item.getStep_name());

        return convertView;
    }

    /**
     * Resolves a colour resource through the context given to the constructor.
     */
    private int getColor(int res) {
        return context.getResources().getColor(res);
    }

    class ViewHolder {
        ImageView iv_state;
        TextView txt_step_name;
        TextView txt_step_descr;

    }
}
