/*
 * Holds one chat message as an ORMLite-mapped row keyed by pkg_id, with sender and receiver JIDs,
 * body, message type, send state and timestamps. Annotated fields are persisted; grouptype,
 * show_playing and show_time carry no annotation, so they live only in memory and return to their
 * initial values whenever a row is loaded. The String fields, except pkgId, start as empty strings
 * rather than null. clone gives a field-by-field copy, so one message can be altered without
 * touching the original instance.
 */
package com.cn.tc.client.nethospital.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ChatHistoryData implements Cloneable, Serializable
{
    private static final long serialVersionUID = -607439315358884569L;

    /**
     * Primary key that ORMLite does not generate, so the caller supplies it; two messages sharing
     * a pkgId map to the same row.
     */
    @DatabaseField(id = true, columnName = "pkg_id")
    String pkgId;
    @DatabaseField
    String entId = "";
    @DatabaseField(columnName = "from_jid")
    String fromJid = "";
    @DatabaseField(columnName = "to_jid")
    String toJid = "";
    @DatabaseField
    String body = "";
    @DatabaseField
    String avatarPath = "";
    @DatabaseField
    String nickName = "";
    @DatabaseField
    int msgType;//消息类型，
    @DatabaseField(columnName = "send_state")
    int sendState;//发送状态
    @DatabaseField(columnName = "send_time")
    long sendTime;//消息发送时间
    @DatabaseField(columnName = "save_time")
    long saveTime;
    @DatabaseField
    int chatType;
    @DatabaseField
    String atlist_globalid = "";
    /**
     * Not persisted; it stays -1 until a caller sets it.
     */
    int grouptype = -1;

    /**
     * Display flags kept only in memory and never written with the row.
     */
    boolean show_playing = false;
    boolean show_time = false;

    @Override
    public ChatHistoryData clone() {
        ChatHistoryData chat = null;
        try {
            // Object.clone copies each field by value, so the copy shares the same String
            // references; since every field is a String or a primitive, setting a field on the
            // copy leaves the original unchanged.
            chat = (ChatHistoryData) super.clone();

        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; if it did, the
            // method would return null.
            e.printStackTrace();
        }
        return chat;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public boolean isShow_playing() {
        return show_playing;
    }

    public void setShow_playing(boolean show_playing) {
        this.show_playing = show_playing;
    }

    public boolean isShow_time() {
        return show_time;
    }

    public void setShow_time(boolean show_time) {
        this.show_time = show_time;
    }

    public int getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(int grouptype) {
        this.grouptype = grouptype;
    }

    public String getAtlist_globalid() {
        return atlist_globalid;
    }

    public void setAtlist_globalid(String atlist_globalid) {
        this.atlist_globalid = atlist_globalid;
    }


}
