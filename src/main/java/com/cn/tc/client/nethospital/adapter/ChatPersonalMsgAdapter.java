/*
 * Binds a chat conversation to a list, choosing one of three row layouts per message: a system
 * notice, a message sent by the user, or one received from the other party. Each chat row shows
 * the send time, an avatar, the send state (a progress spinner or a tappable failure marker) and a
 * text, photo or voice body. Avatar URLs are recomputed on every notifyDataSetChanged, so data
 * changes must go through it before rows bind. Taps and long presses are forwarded to the
 * ChatActivity.ChatListener given at construction: resend from the failure marker, play from a
 * voice row, head taps, and long presses by position. Photo taps open ImageViewActivity directly.
 */
package com.cn.tc.client.nethospital.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.tc.client.nethospital.R;
import com.cn.tc.client.nethospital.activity.ChatActivity;
import com.cn.tc.client.nethospital.activity.HospitalApplication;
import com.cn.tc.client.nethospital.activity.ImageViewActivity;
import com.cn.tc.client.nethospital.custom.CircularImage;
import com.cn.tc.client.nethospital.entity.ChatHistoryData;
import com.cn.tc.client.nethospital.entity.VoiceEntity;
import com.cn.tc.client.nethospital.utils.Params;
import com.cn.tc.client.nethospital.utils.ReplaceAllFace;
import com.cn.tc.client.nethospital.utils.TimeUtil;
import com.cn.tc.client.nethospital.utils.UniversalImageLoader;
import com.cn.tc.client.nethospital.utils.XmppUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ChatPersonalMsgAdapter extends BaseAdapter implements View.OnLongClickListener {

	private LayoutInflater mInflater;
	private ChatActivity context;
	private List<ChatHistoryData> datalist;
	/**
	 * head_url_he is the other party's avatar URL and head_url_me is the user's own. Both are
	 * empty strings when unknown, and they are set only from notifyDataSetChanged.
	 */
	private String head_url_he, head_url_me;
	private ChatActivity.ChatListener mChatListener;

	public ChatPersonalMsgAdapter(ChatActivity context,
			ChatActivity.ChatListener mChatListener) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mChatListener = mChatListener;
		// Starts with an empty list owned by the adapter, so getCount returns zero before the
		// first refresh.
		datalist = new ArrayList<ChatHistoryData>();
	}

	/**
	 * A null argument is ignored and the current rows stay. Otherwise the contents are copied into
	 * the adapter's own list, so later edits to the caller's list do not reach the view until the
	 * next refresh.
	 */
	public void refresh(ArrayList<ChatHistoryData> datalist) {
		if (datalist != null) {
			this.datalist.clear();
			this.datalist.addAll(datalist);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Recomputes both avatar URLs before the base class redraws. Any caller that changes the data
	 * and notifies therefore also picks up a newer avatar.
	 */
	@Override
	public void notifyDataSetChanged() {
		getHistoryHeadUrlFrom();
		getHistoryHeadUrlTo();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Scans from the end of the list, so the avatar comes from the newest received message. For
	 * example, with received messages at positions 1 and 4, position 4 wins. If none is found the
	 * URL stays empty and no remote avatar loads for received rows.
	 */
	public void getHistoryHeadUrlTo() {
		head_url_he = "";
		if (datalist != null && datalist.size() > 0) {
			for (int i = datalist.size() - 1; i >= 0; i--) {
				if (datalist.get(i).getMsgType() == Params.CHAT_MESSAGE_HE) {
					head_url_he = datalist.get(i).getAvatarPath();
					return;
				}
			}
		}
	}
	
	private String getHisHead(ChatHistoryData msgText) {
		return msgText.getAvatarPath();
	}
	
	private String getHisNickName(ChatHistoryData msgText) {
		return msgText.getNickName();
	}

	/**
	 * Reads the user's own avatar URL from shared preferences under the key AVATARPATH, defaulting
	 * to an empty string.
	 */
	public void getHistoryHeadUrlFrom() {
		head_url_me = HospitalApplication.mSharedPref.getSharePrefString(
				"AVATARPATH", "");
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

	/**
	 * The message type doubles as the view type, so the list only recycles a row into one of the
	 * same type. Android requires each value to lie from 0 to getViewTypeCount() minus 1, which
	 * here means 0 to 2.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatHistoryData entity = datalist.get(position);
		return entity.getMsgType();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ChatHistoryData msgText = datalist.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {

			// System rows put nothing in the holder. Their content is set below on every bind,
			// and the shared binding skips type 0.
			case Params.CHAT_MESSAGE_SYS:
				convertView = mInflater.inflate(R.layout.chat_list_system_item,
						null);
				break;
			case Params.CHAT_MESSAGE_ME:
				convertView = mInflater
						.inflate(R.layout.chat_list_say_me_item, null);
				holder.chatNickname = (TextView) convertView
						.findViewById(R.id.chat_nickname);
				holder.chatTime = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder.chatMsg = (TextView) convertView
						.findViewById(R.id.chat_row_text);
				holder.headImageView = (CircularImage) convertView
						.findViewById(R.id.chat_head_icon);
				holder.chatImage = (ImageView) convertView
						.findViewById(R.id.chat_raw_photo);
				holder.chatAudioTime = (TextView) convertView
						.findViewById(R.id.chat_row_text_time);
				holder.chatAudioIcon = (ImageView) convertView
						.findViewById(R.id.chat_audio_icon);
				holder.layoutText = convertView
						.findViewById(R.id.chat_layout_text);
				holder.layoutImage = convertView
						.findViewById(R.id.chat_layout_image);
				holder.layoutAudio = convertView
						.findViewById(R.id.chat_layout_audio);

				// Sent-message rows keep a separate spinner and failure marker inside each body
				// layout, so the pair bound to the holder depends on the message's chat type. A
				// chat type outside these three leaves both fields unset.
				if (msgText.getChatType() == Params.CHAT_TYPE_AUDIO) {
					holder.chatFail = (TextView) holder.layoutAudio
							.findViewById(R.id.chat_text_fail_audio);
					holder.waitProgress = (ProgressBar) holder.layoutAudio
							.findViewById(R.id.waiting_progress_audio);
				} else if (msgText.getChatType() == Params.CHAT_TYPE_TEXT) {
					holder.chatFail = (TextView) holder.layoutText
							.findViewById(R.id.chat_text_fail_text);
					holder.waitProgress = (ProgressBar) holder.layoutText
							.findViewById(R.id.waiting_progress_text);
				} else if (msgText.getChatType() == Params.CHAT_TYPE_PHOTO) {
					holder.chatFail = (TextView) holder.layoutImage
							.findViewById(R.id.chat_text_fail_image);
					holder.waitProgress = (ProgressBar) holder.layoutImage
							.findViewById(R.id.waiting_progress_image);
				}

				break;
			case Params.CHAT_MESSAGE_HE:
				convertView = mInflater
						.inflate(R.layout.chat_list_say_he_item, null);
				holder.chatNickname = (TextView) convertView
						.findViewById(R.id.chat_nickname);
				holder.chatTime = (TextView) convertView
						.findViewById(R.id.chat_time);
				holder.chatMsg = (TextView) convertView
						.findViewById(R.id.chat_row_text);
				holder.headImageView = (CircularImage) convertView
						.findViewById(R.id.chat_head_icon);
				holder.chatImage = (ImageView) convertView
						.findViewById(R.id.chat_raw_photo);
				holder.waitProgress = (ProgressBar) convertView
						.findViewById(R.id.waiting_progress);
				holder.chatFail = (TextView) convertView
						.findViewById(R.id.chat_text_fail);
				holder.chatAudioTime = (TextView) convertView
						.findViewById(R.id.chat_row_text_time);
				holder.chatAudioIcon = (ImageView) convertView
						.findViewById(R.id.chat_audio_icon);
				holder.layoutText = convertView
						.findViewById(R.id.chat_layout_text);
				holder.layoutImage = convertView
						.findViewById(R.id.chat_layout_image);
				holder.layoutAudio = convertView
						.findViewById(R.id.chat_layout_audio);
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row keeps its view type but may have shown a different chat type, so the
			// holder's spinner and failure marker are looked up again for this message. Received
			// rows have only one pair, but it is refetched the same way.
			switch (type) {
			case Params.CHAT_MESSAGE_ME:
				if (msgText.getChatType() == Params.CHAT_TYPE_AUDIO) {
					holder.chatFail = (TextView) holder.layoutAudio
							.findViewById(R.id.chat_text_fail_audio);
					holder.waitProgress = (ProgressBar) holder.layoutAudio
							.findViewById(R.id.waiting_progress_audio);
				} else if (msgText.getChatType() == Params.CHAT_TYPE_TEXT) {
					holder.chatFail = (TextView) holder.layoutText
							.findViewById(R.id.chat_text_fail_text);
					holder.waitProgress = (ProgressBar) holder.layoutText
							.findViewById(R.id.waiting_progress_text);
				} else if (msgText.getChatType() == Params.CHAT_TYPE_PHOTO) {
					holder.chatFail = (TextView) holder.layoutImage
							.findViewById(R.id.chat_text_fail_image);
					holder.waitProgress = (ProgressBar) holder.layoutImage
							.findViewById(R.id.waiting_progress_image);
				}
				break;
			case Params.CHAT_MESSAGE_HE:
				holder.waitProgress = (ProgressBar) convertView
						.findViewById(R.id.waiting_progress);
				holder.chatFail = (TextView) convertView
						.findViewById(R.id.chat_text_fail);
				break;
			}
		}

		// System rows have no holder fields, so their message and time views are found on every
		// bind. The body passes through ReplaceAllFace, the same as text messages.
		if (type == Params.CHAT_MESSAGE_SYS) {
			TextView v = (TextView) convertView
					.findViewById(R.id.chat_system_message);
			v.setText(ReplaceAllFace.getreplaceface(context,
					msgText.getBody()));
			
			String time = TimeUtil.FormatChatTime(msgText.getSendTime());
			TextView tvtime = (TextView) convertView
					.findViewById(R.id.chat_time);
			
			tvtime.setText(time);
			
			boolean showtime = msgText.isShow_time();
			
			if (showtime) {
				tvtime.setVisibility(View.VISIBLE);
			} else {
				tvtime.setVisibility(View.GONE);
			}
		} else {
			boolean showtime = msgText.isShow_time();
			String time = TimeUtil.FormatChatTime(msgText.getSendTime());
			holder.chatTime.setText(time);
			if (showtime) {
				holder.chatTime.setVisibility(View.VISIBLE);
			} else {
				holder.chatTime.setVisibility(View.GONE);
			}

			// The built-in default face goes in first so a recycled row shows no stale avatar. The
			// remote avatar, if there is one, replaces it further down.
			if (msgText.getMsgType() == Params.CHAT_MESSAGE_ME) {
				holder.headImageView.setImageResource(R.drawable.face_per);
			} else {
				holder.headImageView.setImageResource(R.drawable.face_mer);
			}
			// Clears any picture left from the row's previous message before this one binds.
			holder.chatImage.setImageBitmap(null);
			holder.chatNickname.setVisibility(View.GONE);

			// The failure marker carries the message as its tag so the click handler can hand it
			// to reSend. A send state other than these three leaves both views as the recycled row
			// had them.
			int state = msgText.getSendState();
			if (state == Params.STATE_SEND_FAIL) { // 发送失败
				holder.chatFail.setVisibility(View.VISIBLE);
				holder.chatFail.setTag(msgText);
				holder.chatFail.setOnClickListener(imgFailListener);
				holder.waitProgress.setVisibility(View.GONE);
			} else if (state == Params.STATE_SEND_SUCCESS) { // 正常状态不显示
				holder.chatFail.setVisibility(View.GONE);
				holder.waitProgress.setVisibility(View.GONE);
			} else if (state == Params.STATE_SENDING) { // 等待发送中
				holder.chatFail.setVisibility(View.GONE);
				holder.waitProgress.setVisibility(View.VISIBLE);
			}

			if (msgText.getChatType() == Params.CHAT_TYPE_TEXT) {
				holder.layoutText.setVisibility(View.VISIBLE);
				holder.layoutImage.setVisibility(View.GONE);
				holder.layoutAudio.setVisibility(View.GONE);
				holder.chatMsg.setText(ReplaceAllFace.getreplaceface(context,
						msgText.getBody()));
			} else if (msgText.getChatType() == Params.CHAT_TYPE_PHOTO) {
				holder.layoutText.setVisibility(View.GONE);
				holder.layoutImage.setVisibility(View.VISIBLE);
				holder.layoutAudio.setVisibility(View.GONE);

				// Sent photos have an extra overlay around the spinner, which simply mirrors the
				// spinner's visibility as just set from the send state.
				if (msgText.getMsgType() == Params.CHAT_MESSAGE_ME) {
					View v = holder.layoutImage
							.findViewById(R.id.waiting_progress_layout);
					v.setVisibility(holder.waitProgress.getVisibility());
				}

				String imageurl = msgText.getBody();
				if (!TextUtils.isEmpty(imageurl)) {
					// While the message is still sending, no holder is passed, so image loading
					// does not touch the spinner that the send state controls. After that, the
					// loader's listener shows the spinner during loading and hides it on success
					// or failure.
					loadBitmap(holder.chatImage, imageurl, state == Params.STATE_SENDING ? null
							: holder);
					holder.chatImage.setTag(imageurl);
					holder.chatImage.setOnClickListener(imgChatListener);
				}
			} else if (msgText.getChatType() == Params.CHAT_TYPE_AUDIO) {
				holder.layoutText.setVisibility(View.GONE);
				holder.layoutImage.setVisibility(View.GONE);
				holder.layoutAudio.setVisibility(View.VISIBLE);

				String body = msgText.getBody();
				if (!TextUtils.isEmpty(body)) {
					// The voice icon's background must be an AnimationDrawable. When the message
					// is not playing, a running animation is stopped and reset to its first frame,
					// so the icon rests in its idle look.
					AnimationDrawable anim = (AnimationDrawable) holder.chatAudioIcon
							.getBackground();
					if (msgText.isShow_playing()) {
						if (!anim.isRunning()) {
							anim.start();
						}
					} else {
						if (anim.isRunning()) {
							anim.stop();
							anim.selectDrawable(0);
						}
					}

					VoiceEntity voice = XmppUtils.analyseMsgBody(body, false);
					if (msgText.isShow_playing()) {
						holder.chatAudioTime.setText("播放中...");
					} else {
						// The duration is stored in milliseconds and shown in whole seconds by
						// integer division, so 4500 ms displays as 4".
						holder.chatAudioTime.setText(voice.getVoiceTime() / 1000L
								+ "\"");
					}

					// The clickable voice area carries the message as its tag, which playListener
					// passes to clickToPlay.
					View v = (TextView) holder.layoutAudio
							.findViewById(R.id.chat_tmp_bk);
					v.setTag(msgText);
					v.setOnClickListener(playListener);
				}
			}
			String headurl = "";
			if (msgText.getMsgType() == Params.CHAT_MESSAGE_ME) {
				headurl = head_url_me;
			} else {
				headurl = head_url_he;
			}
			// URLs containing DEFAULT_AVATAR are skipped, so the built-in face set earlier stays
			// in place.
			if (!TextUtils.isEmpty(headurl)
					&& !headurl.contains("DEFAULT_AVATAR")) {
				loadBitmap(holder.headImageView, headurl, null);
			}

			// The head tag is empty for the user's own rows and holds the other party's username,
			// taken from the recipient JID, otherwise. imgHeadListener passes the whole view to
			// the listener, which can read this tag.
			if (msgText.getMsgType() == Params.CHAT_MESSAGE_ME) {
				holder.headImageView.setTag("");
			} else {
				holder.headImageView.setTag(XmppUtils.getUsername(msgText.getToJid()));
			}

			holder.headImageView.setOnClickListener(imgHeadListener);

			// Each bind creates new long-press listeners holding this row's position. They replace
			// the ones set when the recycled view showed an earlier position.
			convertView.setOnLongClickListener(new MyOnLongClickListener(
					position));
			holder.chatMsg.setOnLongClickListener(new MyOnLongClickListener(
					position));
			holder.chatImage.setOnLongClickListener(new MyOnLongClickListener(
					position));
			holder.layoutAudio.findViewById(R.id.chat_tmp_bk)
					.setOnLongClickListener(
							new MyOnLongClickListener(position));
		}
		return convertView;
	}

	/**
	 * Forwards a long press on any part of a row to itemLongClick, using the position captured at
	 * bind time. Returning false leaves the long press unconsumed, so Android may still deliver a
	 * click on release.
	 */
	private class MyOnLongClickListener implements View.OnLongClickListener {
		public int pos;

		public MyOnLongClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public boolean onLongClick(View arg0) {
			if (mChatListener != null) {
				mChatListener.itemLongClick(pos);
			}
			return false;
		}
	}

	public final class ViewHolder {
		public TextView chatNickname;
		public TextView chatTime;
		public TextView chatMsg;
		public CircularImage headImageView;
		public TextView chatFail;
		public ProgressBar waitProgress;
		public TextView chatAudioTime;
		public ImageView chatAudioIcon;
		public ImageView chatImage;

		public View layoutText;
		public View layoutImage;
		public View layoutAudio;
	}

	/**
	 * Loads url into iv through the shared image loader. With a holder, a listener shows the
	 * spinner and its overlay when loading starts and hides both on completion or failure. With
	 * null, the plain load is used and no progress views change.
	 */
	public void loadBitmap(final ImageView iv, String url, final ViewHolder holder) {
		SimpleImageLoadingListener l = new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (holder != null) {
					holder.waitProgress.setVisibility(View.GONE);
					holder.layoutImage.findViewById(
							R.id.waiting_progress_layout).setVisibility(
							View.GONE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				if (holder != null) {
					holder.waitProgress.setVisibility(View.GONE);
					holder.layoutImage.findViewById(
							R.id.waiting_progress_layout).setVisibility(
							View.GONE);
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				if (holder != null) {
					holder.waitProgress.setVisibility(View.VISIBLE);
					holder.layoutImage.findViewById(
							R.id.waiting_progress_layout).setVisibility(
							View.VISIBLE);
				}
			}

		};

		if (holder != null) {
			UniversalImageLoader.getInstance().displayImage(url, iv, l);
		} else {
			UniversalImageLoader.getInstance().displayImage(url, iv);
		}
	}
	
	/**
	 * Consumes every long press it receives; the switch matches no view id.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		}
		return true;
	}

	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			ChatHistoryData msgText = (ChatHistoryData) v.getTag();
			if (mChatListener != null) {
				mChatListener.clickToPlay(msgText);
			}
		}
	};

	private View.OnClickListener imgFailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ChatHistoryData msgText = (ChatHistoryData) v.getTag();
			if (mChatListener != null) {
				mChatListener.reSend(msgText);
			}
		}
	};

	/**
	 * Opens the full-screen image viewer with the photo URL stored in the tag at bind time, passed
	 * under the extra key url.
	 */
	private View.OnClickListener imgChatListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String imageurl = (String) arg0.getTag();
			Intent intent = new Intent(context, ImageViewActivity.class);
			intent.putExtra("url", imageurl);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener imgHeadListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mChatListener != null) {
				mChatListener.clickheadview(arg0);
			}
		}
	};

	/**
	 * Replaces the first faceStr.length() characters of the view's current text with the left
	 * audio icon, aligned to the text baseline. The text must be at least that long or setSpan
	 * throws.
	 */
	private void updateVoiceText(TextView text, String faceStr) {
		SpannableString spanString = new SpannableString(text.getText()
				.toString());
		Drawable d = context.getResources().getDrawable(
				R.drawable.audio_icon_left);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spanString.setSpan(span, 0, faceStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(spanString);
	}
}
