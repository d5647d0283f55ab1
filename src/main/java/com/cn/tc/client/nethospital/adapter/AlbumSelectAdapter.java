/*
 * Feeds a list of image albums (buckets) into a list widget, one row per bucket. Each row shows a
 * cover thumbnail, the bucket name with its image count, and a badge with how many of its images
 * are selected. The owning screen supplies the list through the constructor and can swap it later
 * with refresh, which redraws every row.
 */
package com.cn.tc.client.nethospital.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.entity.ImageBucket;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;

import java.util.ArrayList;

public class AlbumSelectAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<ImageBucket> bucketList;

    public AlbumSelectAdapter() {

    }

    public AlbumSelectAdapter(Activity context,
            ArrayList<ImageBucket> bucketList) {
        this.context = context;
        this.bucketList = bucketList;
    }

    /**
     * Keeps the given list reference rather than copying it, so later changes the caller makes to
     * that list show up on the next redraw.
     */
    public void refresh(ArrayList<ImageBucket> bucketList) {
        this.bucketList = bucketList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bucketList.size();
    }

    @Override
    public Object getItem(int position) {
        return bucketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageBucket imageBuckt = bucketList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.album_item_layout, null);
            viewHolder.image = (ImageView) convertView
                    .findViewById(R.id.album_item_image);
            viewHolder.text = (TextView) convertView
                    .findViewById(R.id.album_item_text);
            viewHolder.num = (TextView) convertView
                    .findViewById(R.id.album_item_text_selected_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The placeholder is set first so a recycled row never shows the previous bucket's cover
        // while the new one loads. The cover is the bucket's first image, so each bucket must hold
        // at least one image or get(0) throws.
        viewHolder.image.setImageResource(R.drawable.img_no_found);
        UniversalImageLoader.getInstance().displayImage(
                imageBuckt.imageList.get(0).getFileName(), viewHolder.image);
        // For a bucket named Camera with a count of 12, this produces the label "Camera (12)".
        viewHolder.text.setText(imageBuckt.bucketName + " ("
                + imageBuckt.count + ")");

        int selectedNum = imageBuckt.selectedNum;
        // The badge only appears for a positive count. Zero or a negative value hides it with
        // GONE, which also frees its space in the row.
        if (selectedNum > 0) {
            viewHolder.num.setVisibility(View.VISIBLE);
            viewHolder.num.setText(selectedNum + "");
        } else {
            viewHolder.num.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the three child views found once at inflate time, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        private ImageView image;
        private TextView text;
        private TextView num;
    }

}
