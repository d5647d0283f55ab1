/*
 * Collects the constant strings and integers the client shares. The strings are broadcast action
 * names and the key strings under which session, user, page, photo and chat values are stored or
 * looked up. The integers are codes for message send state, message content type and message
 * sender. It holds no state and no methods, so all it does is give every caller the same literal:
 * a value written under one of these keys is found again only by code that uses the identical key
 * text.
 */
package com.cn.tc.client.nethospital.utils;

public class Params
{
    /**
     * Every broadcast action value in this class begins with NETHOSPITAL_. A sender and a receiver
     * match only when both use the full, identical string, so changing a value here keeps both
     * sides in step only if both refer to this constant.
     */
    public static final String ACTION_UPLOAD_BITMAPS 		= "NETHOSPITAL_ACTION_UPLOAD_BITMAPS";

    public static final String ACTION_UPDATE_MAINTAB_NEWPOINT 		= "NETHOSPITAL_ACTION_UPDATE_MAINTAB_NEWPOINT";
    public final static String XMPP_LOGIN_BROADCAST_ACTION = "NETHOSPITAL_XMPP_LOGIN_BROADCAST_ACTION";
    public static final String BAIDU_CHANNEL_ID = "baidu_channel_id";

    /**
     * Key matching is case sensitive. This group mixes lower-case values such as session_key with
     * upper-case ones such as ID and USER_ID, so use each key through its constant rather than
     * retyping it.
     */
    public final static String SESSION_KEY 		= "session_key";
    public final static String ERROR_CODE 		= "error_code";
    public final static String ERROR_MSG 		= "error_msg";
    public final static String GLOBAL_USER_ID 	= "global_user_id";
    public final static String CALLED_PEOPLE 	= "called_people";
    public final static String STATUS 			= "status";
    public final static String TOTAL_PAGES 		= "total_pages";
    public final static String TOTAL_ITEMS 		= "total_items";
    public final static String CUR_PAGE 		= "cur_page";
    public final static String PAGE_SIZE 		= "page_size";
    public final static String PAGE_INFO 		= "page_info";
    public final static String ID 				= "ID";
    public final static String USER_ID 			= "USER_ID";
    public final static String WELCOME_FLAG 	= "WELCOME_FLAG";

    public final static String USER_NAME 		= "user_name";
    public final static String ENT_USER_NAME 	= "ENT_USER_NAME";
    public final static String ENT_USER_ID 		= "ENT_USER_ID";
    public final static String NAME 			= "name";
    public final static String NICKNAME 		= "NICKNAME";
    public final static String SEX 				= "SEX";
    public final static String BIRTHDAY 		= "BIRTHDAY";
    public final static String ADDRESS 			= "ADDRESS";
    public final static String AVATARPATH 		= "AVATARPATH";
    public final static String AREA_CODE 		= "AREA_CODE";
    public final static String AREA_DETAIL 		= "AREA_DETAIL";
    public final static String CITY_CODE 		= "CITY_CODE";


    public final static String ENT_GLOBAL_ID 		= "ENT_GLOBAL__ID";
    public final static String ENT_AVATAR 			= "ENT_AVATAR";

    public final static String RECORD_TIME 			= "record_time";
    public final static String AVATAR_PATH 			= "avatar_path";
    public static final String MOBILE 				= "MOBILE";
    public static final String PASSWORD 			= "PASSWORD";
    public static final String USER_ACCOUNT 		= "user_account";

    public static final String CHAT_SENDMESSAGE_BROADCAST_ACTION 	= "NETHOSPITAL_CHAT_SENDMESSAGE_BROADCAST_ACTION";
    public static final String CHAT_RECEIVEMESSAGE_BROADCAST_ACTION = "NETHOSPITAL_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION";

    public static final String CHAT_SENDRESULT_BROADCAST_ACTION = 	"NETHOSPITAL_CHAT_SENDRESULT_BROADCAST_ACTION";
    public static final String CHAT_SENDRESULT_PKGID = 	"NETHOSPITAL_CHAT_SENDRESULT_PKGID";
    public static final String CHAT_SENDRESULT_SUCCESS_FAIL = 	"NETHOSPITAL_CHAT_SENDRESULT_SUCCESS_FAIL";

    /**
     * Send states are three distinct codes: 0 for success, 1 for failure and 2 while still
     * sending. A stored state compares equal only to these numbers.
     */
    public static final int STATE_SEND_SUCCESS = 	0;
    public static final int STATE_SEND_FAIL = 	1;
    public static final int STATE_SENDING = 	2;

    public static final String CHAT_TYPE = 	"type";
    public static final String CHAT_MESSAGE = 	"CHAT_MESSAGE";


    /**
     * Content types are 0 for text, 1 for photo and 2 for audio, with the system type set apart at
     * 10. A range test over 0 to 2 therefore covers exactly the three non-system types.
     */
    public static final int CHAT_TYPE_SYS = 	10;
    public static final int CHAT_TYPE_TEXT = 	0;
    public static final int CHAT_TYPE_PHOTO = 	1;
    public static final int CHAT_TYPE_AUDIO = 	2;

    /**
     * Sender codes reuse the same small numbers as the content types; for example, CHAT_MESSAGE_ME
     * and CHAT_TYPE_PHOTO are both 1. A sender code and a type code must therefore be kept in
     * separate fields, because they cannot be told apart by value.
     */
    public static final int CHAT_MESSAGE_SYS = 0;
    public static final int CHAT_MESSAGE_ME = 	1;
    public static final int CHAT_MESSAGE_HE = 	2;
    public final static String SELECT_AND_LIST      	= "SELECT_AND_LIST";
    public final static String PHOTOS_TOTAL_NUM_HAS_SELECTED      	= "PHOTOS_NUM_HAS_SELECTED";
    public final static String PHOTOS_NUM_HAS_SELECTED      	= "PHOTOS_NUM_HAS_SELECTED";
    public final static String ALBUM_NAME      	= "ALBUM_NAME";
    public final static String ALBUM_POSITION      	= "ALBUM_POSITION";

    public final static String ENT_ID      	= "ent_id";
    public final static String GROUP_TYPE      	= "grouptype";
    public final static String GROUP_NAME      	= "groupname";
    public final static String ATLIST_GLOBALID      	= "atlist_globalid";
    public final static String UPLOAD_PHOTO_AUDIO      	= "UPLOAD_PHOTO_AUDIO";
    public final static String UPLOAD_PHOTO_AUDIO_URL      	= "UPLOAD_PHOTO_AUDIO_URL";

    public static final String INTENT_WEBVIEW_URL = "INTENT_WEBVIEW_URL";



    public static final String CHAT_UPDATELIST_BROADCAST_ACTION    = "NETHOSPITAL_CHAT_UPDATELIST_BROADCAST_ACTION";
    public static final String CHAT_UPLOADDONE_BROADCAST_ACTION     = "NETHOSPITAL_CHAT_UPLOADDONE_BROADCAST_ACTION";



    public static final String SENDTIME               = "send_time";

    /**
     * PHOTOS_HAS_SELECTED_TOTAL has a value of its own, distinct from PHOTOS_HAS_SELECTED, so the
     * two keys name separate entries.
     */
    public static final String PHOTOS_LIST             		= "PHOTOS_LIST";
    public static final String PHOTOS_HAS_SELECTED             = "PHOTOS_HAS_SELECTED";
    public static final String PHOTOS_HAS_SELECTED_FROM_CAMEAR = "PHOTOS_HAS_SELECTED_FROM_CAMEAR";
    public static final String PHOTOS_HAS_SELECTED_TOTAL 		= "PHOTOS_HAS_SELECTED_TOTAL";

}
