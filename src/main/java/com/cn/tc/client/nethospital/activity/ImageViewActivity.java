/*
 * Shows one picture, given by the "url" intent extra, in a touch image view and lets the user save
 * it to the local picture folder. onCreate binds the views first and then hands the URL to the
 * image view. The save button reaches saveBitmap through onClick. saveBitmap either reports an
 * existing copy, writes the loader's cached bitmap with copyFile, or falls back to a download.
 * Only the left title button is shown, and it closes the screen.
 */
package com.cn.tc.client.nethospital.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.custom.UrlTouchImageView;
import com.cn.tc.client.nethospital.utils.Configuration;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewActivity extends TitleBarActivity {

	/**
	 * Set once in initData from the intent; saveBitmap reads it without a null check.
	 */
	private String mUrl;
	private UrlTouchImageView image;
	private ImageView saveView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_activity);
		initView();
		initData();
	}
	
	private void initData(){
		mUrl = getIntent().getStringExtra("url");
		image.setUrl(mUrl);
	}
	
	private void initView(){
		image = (UrlTouchImageView) findViewById(R.id.image_view_touch);
		saveView = (ImageView) findViewById(R.id.save_view);
		saveView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.save_view:
			saveBitmap();
			break;

		default:
			break;
		}
	}
	
	private void saveBitmap(){
		// A URL with neither an http nor an https scheme is taken as a path already on the device,
		// so only a message naming it is shown and nothing is written.
		if (!mUrl.contains("http:") && !mUrl.contains("https:")) {
			Toast.makeText(this, "图片已保存(" + mUrl + ")", Toast.LENGTH_SHORT).show();
		}else {
			// The leading slash is kept: ".../img/a.png" gives "/a.png", which is joined straight
			// onto SAVE_PIC_PATH.
			String fileName = mUrl.substring(mUrl.lastIndexOf("/"),mUrl.length());
			String filePath = Configuration.SAVE_PIC_PATH + fileName;
			File file = new File(filePath);
			if (file.exists()) {
				Toast.makeText(this, "图片已保存(" + filePath + ")", Toast.LENGTH_SHORT).show();
			}else {
				
				// Tries the bitmap held by the loader's disk cache first. When that is null the
				// file is fetched again into the same path by Utils.downloadFile, and this method
				// shows no message on that branch.
				Bitmap bmp = UniversalImageLoader.getInstance().getBitmapFromSd(mUrl);
				
				 if (bmp!=null) {
					 if (copyFile(bmp, filePath)) {
						 Toast.makeText(this, "保存图片成功(" + filePath + ")", Toast.LENGTH_SHORT).show();
					 } else {
						 Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
					 }
				 }else {
					 Utils.downloadFile(mUrl, filePath);
				}
			}
		}
	}
	
    /**
     * Returns whether the picture was written; a failed write leaves no file behind, so a later
     * tap does not find it as saved.
     */
    public boolean copyFile(Bitmap bmp, String newPath) {  
    	FileOutputStream fs = null;  
    	boolean saved = false;
    	File file = new File(newPath);
    	try {  
    		if (!file.exists()) {
				File parent  = file.getParentFile();
				// Missing parent directories are made before createNewFile, which would otherwise
				// throw and leave saved false.
				if (!parent.exists()) {
					parent.mkdirs();
				}
			}
    		if(bmp != null){
    			file.createNewFile();
    			fs = new FileOutputStream(newPath);
    			// PNG at quality 100; compress returns false when it cannot write, which counts as
    			// a failed save.
    			saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, fs);
    		}
    	}catch (IOException e) {  
    	}finally{  
    		try {  
    			if(fs != null) {
    				// Flushing and closing happen even after a compress failure; an error here
    				// turns a successful compress into a failed save.
    				fs.flush();
    				fs.close();  
    			}
    		} catch (IOException e) {  
    			e.printStackTrace();  
    			saved = false;
    		}  
    	}  
    	if (!saved) {
    		file.delete();
    	}
    	return saved;
    } 
	
	@Override
	protected void initTitleBtn(ImageView iv_titlebar_left,
			ImageView iv_titlebar_right, TextView txt_titlebar_right) {
		iv_titlebar_left.setVisibility(View.VISIBLE);
		iv_titlebar_right.setVisibility(View.INVISIBLE);
		txt_titlebar_right.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onClickTitleLeft() {
		finish();
	}

	@Override
	protected void onClickTitleRight() {
	}

	@Override
	protected void onClickTitleTextRight() {
	}

	@Override
	protected String getTitleText() {
		return null;
	}
	

}
