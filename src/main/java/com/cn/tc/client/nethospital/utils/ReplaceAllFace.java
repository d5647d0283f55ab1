/*
 * Prepares chat text for display. getreplaceface scans for bracketed phrases, and wherever a
 * phrase equals an entry of IFace.mFaceImageStr it lays the drawable at the same index of
 * IFace.mFaceImage over those chars as an image span; the text itself is left unchanged.
 * getContentWrap adds \r\n once a running width passes 25, where GetStringLength counts each char
 * in 0x4E00..0x9FA5 as 2 and any other char as 1.
 */
package com.cn.tc.client.nethospital.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

public class ReplaceAllFace {
	
	
	private static ReplaceAllFace mReplaceAllFace;
	
	public static ReplaceAllFace getInstance(){
		return mReplaceAllFace == null?new ReplaceAllFace():mReplaceAllFace;
	}
	
	
	/**
	 * Null content is treated as empty. start and end search for the next '[' and ']'
	 * independently, and when the ']' comes first, end steps past it and the search resumes.
	 * Example: in "a][x]", the first ']' is at 1 and the first '[' at 2, so end moves to 2 and the
	 * next pass pairs 2 with 4, giving "[x]".
	 */
	public static Spannable getreplaceface(Context context,String content) {
		if (content == null) {
			content = "";
		}
		Spannable ss = new SpannableString(content);
		int start = 0, end = 0;
		int pos = 0;
		while (pos < content.length()) {
			if (content.indexOf("[", start) != -1 && content.indexOf("]", end) != -1) {
				start = content.indexOf("[", start);
				end = content.indexOf("]", end);
				if (start >= end) {
					end++;
					pos = end;
					continue;
				}
				// If another '[' lies inside the pair, start moves to the last one. Example: in
				// "[a[b]", errcheck is "a[b", start becomes 0 + 1 + 1 = 2, and the phrase is
				// "[b]".
				String errcheck = content.substring(start + 1, end);
				if (errcheck.contains("["))
					start += errcheck.lastIndexOf("[") + 1;
				String phrase = content.substring(start, end + 1);
				int resId = 0;
				// The phrase must equal a face string exactly, brackets included. resId stays 0
				// when nothing matches, so an unmatched phrase is left as plain text.
				for (int i = 0; i < IFace.mFaceImage.length; i++) {
					if (phrase.equals(IFace.mFaceImageStr[i])) {
						resId = IFace.mFaceImage[i];
						Log.i("TAG", resId + "");
						break;
					} else if(phrase.equals("[time1]")){
					}else if(phrase.equals("[time2]")){   
					}
				}
				if (resId != 0) {
					Drawable drawable = context.getResources().getDrawable(resId);
					if (drawable != null) {
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
						// end + 1 is the exclusive end, so the span covers both brackets.
						ss.setSpan(span, start, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
				// start continues from the closing bracket and end moves one past it, so the next
				// pair is sought after this one.
				start = end;
				pos = end;
				end++;
				continue;
			}
			// With no complete pair ahead, all three indexes advance one step until pos reaches
			// the length.
			start++;
			end++;
			pos = end;
		}
		return ss;
	}
	
	
	/**
	 * 解析表情等换行
	 * 
	 * @param content
	 *            字符串
	 * @return 返回解析过的字符串
	 */
	public static String getContentWrap(String content){
		// Content whose width is at most 25 is returned unchanged. Otherwise chars are copied one
		// at a time, except that a '[' with a later ']' is copied as a whole phrase, so a break
		// never splits it. The test is greater than 25, so 26 ASCII chars get \r\n after the 26th.
		int lineMax = 25;
		String strReturn = "";
		if (GetStringLength(content) > lineMax) {
			int start = 0, end = 0,linelen = 0;
			int pos = 0;
			while (pos < content.length()) {
				String strindex = content.substring(start, end+1);
				if (strindex.equals("[") && content.indexOf("[", start) != -1 && content.indexOf("]", end) != -1) {
					start = content.indexOf("[", start);
					end = content.indexOf("]", end);
					String phrase = content.substring(start, end + 1);
					// A face counts 2 and any other phrase its own width, once.
					int phraselen = GetStringLength(phrase);
					for (int i = 0; i < IFace.mFaceImage.length; i++) {
						if (phrase.equals(IFace.mFaceImageStr[i])) {
							phraselen = 2;
							break;
						}
					}
					linelen += phraselen;
					end++;
					start = end;
					pos = end;
					strReturn+=phrase;
					if (linelen>lineMax) {
						strReturn+="\r\n";
						linelen = 0;
					}
				}else{
					start++;
					end++;
					linelen+= GetStringLength(strindex);
					pos = end;
					strReturn+=strindex;
					if (linelen>lineMax) {
						strReturn+="\r\n";
						linelen = 0;
					}
				}
				

			}
		} else {
			strReturn = content;
		}
		return strReturn;
	}
	
	/**
	 * Example: "ab中" gives 1 + 1 + 2 = 4.
	 */
	public static int GetStringLength(String strHtmlStr){   
		int ilen = 0;   
		char[] chars = strHtmlStr.toCharArray();   
		for(int i = 0; i < chars.length; i++){   
				if(chars[i] >= 0x4e00 && chars[i] <= 0x9Fa5)   
				ilen += 2;   
				else  
				ilen+=1;   
		}   
		return ilen;   
	} 
}
