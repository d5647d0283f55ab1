/*
 * Converts between Smack chat Messages and ChatHistoryData records, and handles the
 * comma-separated voice body. packageMessage builds an outgoing Message that carries the record's
 * metadata as Jive properties, skipping null values. packageChatMessage reads those properties
 * back into a new record. All the audio helpers parse through splitAudio, which always yields
 * three fields, so a null or malformed body gives empty strings rather than exceptions.
 */
package com.cn.tc.client.nethospital.utils;

import android.text.TextUtils;

import com.cn.tc.client.nethospital.entity.ChatHistoryData;
import com.cn.tc.client.nethospital.entity.VoiceEntity;

import java.io.File;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * 聊天消息与本地记录的转换。语音消息体为 "url,本地路径,时长毫秒"。
 */
public class XmppUtils {

	/** jid 中 "@" 之前的部分 */
	public static String getUsername(String jid) {
		if (jid == null) {
			return "";
		}
		int index = jid.indexOf("@");
		// A jid without "@" is returned whole; "abc@host/res" gives "abc".
		return index >= 0 ? jid.substring(0, index) : jid;
	}

	public static Message packageMessage(String fromJid, String toJid, String packetId, int chatType, String body,
			String nickName, String avatarPath, long sendTime, String entId, int groupType, String atList) {
		Message msg = new Message(toJid, Message.Type.chat);
		// With a null packetId the Message keeps the ID Smack gave it when it was built.
		if (packetId != null) {
			msg.setPacketID(packetId);
		}
		msg.setFrom(fromJid);
		msg.setBody(body);
		// Primitive values are boxed, so type, send_time and grouptype are always present. name,
		// avatar_path, ent_id and atlist_globalid are left out when they are null.
		addProperty(msg, "type", Integer.valueOf(chatType));
		addProperty(msg, "send_time", Long.valueOf(sendTime));
		addProperty(msg, "name", nickName);
		addProperty(msg, "avatar_path", avatarPath);
		addProperty(msg, "ent_id", entId);
		addProperty(msg, "grouptype", Integer.valueOf(groupType));
		addProperty(msg, "atlist_globalid", atList);
		return msg;
	}

	/** 用记录的 pkgId 作为消息 id，发送结果据此对应到记录 */
	public static Message packageMessage(ChatHistoryData data) {
		return packageMessage(data.getFromJid(), data.getToJid(), data.getPkgId(), data.getChatType(), data.getBody(),
				data.getNickName(), data.getAvatarPath(), data.getSendTime(), data.getEntId(), data.getGrouptype(),
				data.getAtlist_globalid());
	}

	/** 发送消息对应的本地记录：我发的(msgType 1)、发送中(sendState 2) */
	public static ChatHistoryData packageChatMessage(Message msg) {
		Map<String, Object> props = JivePropertiesManager.getProperties(msg);
		ChatHistoryData data = new ChatHistoryData();
		data.setPkgId(msg.getPacketID());
		data.setFromJid(msg.getFrom());
		data.setToJid(msg.getTo());
		data.setBody(msg.getBody());
		// The casts expect the types packageMessage writes: Integer for type and Long for
		// send_time. The three optional properties are copied only when present, otherwise the
		// record keeps its own values.
		data.setChatType((Integer) props.get("type"));
		data.setSendTime((Long) props.get("send_time"));
		// Save time is when the record was built; it is kept apart from the send_time carried in
		// the message.
		data.setSaveTime(System.currentTimeMillis());
		data.setNickName((String) props.get("name"));
		data.setAvatarPath((String) props.get("avatar_path"));
		if (props.get("ent_id") != null) {
			data.setEntId((String) props.get("ent_id"));
		}
		if (props.get("grouptype") != null) {
			data.setGrouptype((Integer) props.get("grouptype"));
		}
		if (props.get("atlist_globalid") != null) {
			data.setAtlist_globalid((String) props.get("atlist_globalid"));
		}
		data.setMsgType(1);
		data.setSendState(2);
		return data;
	}

	public static String packageLocalAudioBody(String url, String localPath, long voiceTimeMs) {
		return joinAudio(new String[] { url, localPath, String.valueOf(voiceTimeMs) });
	}

	/** 发出去的语音消息体不带本机路径 */
	public static String packageSendAudioBody(String body) {
		// Blanks field 1, so "u,/sd/a.amr,3000" becomes "u,,3000".
		return replaceAudioBody("", body, 1);
	}

	/** index 0 为 url，1 为本地路径 */
	public static String replaceAudioBody(String value, String body, int index) {
		String[] fields = splitAudio(body);
		// index must be 0 to 2, since fields always has three entries. A null value is stored as
		// empty so the join never writes "null".
		fields[index] = value == null ? "" : value;
		return joinAudio(fields);
	}

	/** 第二个参数未使用 */
	public static VoiceEntity analyseMsgBody(String body, boolean unused) {
		String[] fields = splitAudio(body);
		VoiceEntity voice = new VoiceEntity();
		voice.setUrl(fields[0]);
		voice.setFileName(fields[1]);
		try {
			// A missing or non-numeric duration becomes 0 instead of failing; trim tolerates
			// spaces around the number.
			voice.setVoiceTime(Long.parseLong(fields[2].trim()));
		} catch (NumberFormatException e) {
			voice.setVoiceTime(0);
		}
		return voice;
	}

	/** 本地文件不存在时在后台重新下载，返回新的本地路径；本地文件可用或无 url 时返回 null */
	public static String checkAudioLocalFile(String body) {
		String[] fields = splitAudio(body);
		// An empty path and a path whose file is gone both lead to the download call.
		if (!TextUtils.isEmpty(fields[1]) && new File(fields[1]).exists()) {
			return null;
		}
		return Utils.Url2AMR(fields[0], null, true);
	}

	/** 可播放的本地文件，没有时返回 "" */
	public static String getAudioPlayPath(String body) {
		String path = splitAudio(body)[1];
		return !TextUtils.isEmpty(path) && new File(path).exists() ? path : "";
	}

	private static void addProperty(Message msg, String name, Object value) {
		if (value != null) {
			JivePropertiesManager.addProperty(msg, name, value);
		}
	}

	private static String[] splitAudio(String body) {
		String[] fields = { "", "", "" };
		if (body != null) {
			// The -1 limit keeps trailing empty fields, so "u,," still splits into three. Fields
			// past the third are ignored, and absent fields stay empty.
			String[] parts = body.split(",", -1);
			for (int i = 0; i < parts.length && i < 3; i++) {
				fields[i] = parts[i];
			}
		}
		return fields;
	}

	private static String joinAudio(String[] fields) {
		// Always writes exactly two commas, matching the three fields that splitAudio returns.
		return fields[0] + "," + fields[1] + "," + fields[2];
	}
}
