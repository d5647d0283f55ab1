package com.cn.tc.client.nethospital.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ChatListData implements Serializable {
    private static final long serialVersionUID = -1354059937506075193L;
    @DatabaseField(columnName = "from_jid")
    String fromJid;
    /**
     * ORMLite fills this in on insert, so a new object holds 0 until it has been saved.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String global_user_id;
    @DatabaseField(columnName = "to_jid")
    String toJid;
    @DatabaseField(columnName = "avatar_path")
    String avatarPath;
    @DatabaseField(columnName = "nick_name")
    String nickName;
    /**
     * The field name differs from its column: msgContent is stored in body.
     */
    @DatabaseField(columnName = "body")
    String msgContent;
    @DatabaseField(columnName = "shop_vip_state")
    int shop_vip_state = -1;
    @DatabaseField(columnName = "send_time")
    long sendTime;
    @DatabaseField(columnName = "save_time")
    long saveTime;
    @DatabaseField
    boolean atflag = false;

    @DatabaseField(columnName = "grouptype")
    int grouptype = -1;
    /**
     * Stored under column ent_id, while the field and its accessors are named endId.
     */
    @DatabaseField(columnName = "ent_id")
    String endId;

    int newCount = 0;

    /**
     * Only endId changes here, going from null to an empty string; grouptype, shop_vip_state and
     * atflag already hold these values from their initializers.
     */
    public ChatListData() {
        grouptype = -1;
        shop_vip_state = -1;
        endId = "";
        atflag = false;
    }

    public String getGlobal_user_id() {
        return global_user_id;
    }

    public void setGlobal_user_id(String global_user_id) {
        this.global_user_id = global_user_id;
    }

    public String getEndId() {
        return endId;
    }

    public void setEndId(String endId) {
        this.endId = endId;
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

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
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

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    public int getGrouptype() {
        return grouptype;
    }

    public void setGrouptype(int grouptype) {
        this.grouptype = grouptype;
    }

    public int getShop_vip_state() {
        return shop_vip_state;
    }

    public void setShop_vip_state(int shop_vip_state) {
        this.shop_vip_state = shop_vip_state;
    }

    public boolean isAtflag() {
        return atflag;
    }

    public void setAtflag(boolean atflag) {
        this.atflag = atflag;
    }


}
