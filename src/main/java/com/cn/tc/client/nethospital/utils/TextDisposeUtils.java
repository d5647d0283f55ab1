/*
 * Inserts text at the EditText cursor. addImageSpan inserts a face string, then rebuilds the whole
 * text as a SpannableString with the face drawable spanning the inserted chars. addAT inserts a
 * name as plain text. Both then place the cursor just after the insertion.
 */
package com.cn.tc.client.nethospital.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

public class TextDisposeUtils {
	
	public static void addImageSpan (Activity contex,EditText text,int face,String faceStr){
		   //获取光标位置 
	    int index = text.getSelectionStart();
	    Editable edit = text.getEditableText();
	    edit.insert(index, faceStr);
	    // If the edit no longer holds faceStr at index after the insert, the method stops before
	    // setting a span or moving the cursor.
	    if (!edit.toString().startsWith(faceStr, index)) {
	        return;
	    }
	    SpannableString spanString = new SpannableString(edit);
	 // 表情的大小
	    Drawable d = contex.getResources().getDrawable(face);
	    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
	    spanString.setSpan(span, index, index + faceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    text.setText(spanString);
	    text.setSelection(index + faceStr.length());
	}
	
	public static void addAT(Activity contex,EditText text,String name){
	 	int index = text.getSelectionStart();
	    Editable edit = text.getEditableText();
	    edit.insert(index, name);
	    text.setSelection(index + name.length());
	}
}
