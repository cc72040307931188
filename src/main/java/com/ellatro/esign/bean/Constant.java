/*
 * Holds string constants used as keys for login, meeting, room and sign-in values; every field is
 * static final, so callers use them without creating an instance.
 */
package com.ellatro.esign.bean;

public class Constant {
	public static final String LOGIN_TYPE = "login_type";

    public static final String LOGIN_USERNAME = "login_username";
    public static final String LOGIN_PASSWORD = "login_password";
    public static final String LOGIN_EUSERID = "login_euserid"; // E会用户id
    public static final String LOGIN_MEETID = "login_meetid";
    public static final String LOGIN_USERID = "login_userid"; // 用户id
    public static final String LOGIN_ROOMID = "login_roomid";
    /**
     * Unlike most keys in this group, this one and the next have no login_ prefix, so a constant's
     * name does not predict its key string.
     */
    public static final String LOGIN_HEADIMAGE = "headimage"; // 用户头像
    public static final String LOGIN_PROVINCE = "province"; // 用户登录地
    /**
     * The key string is login_emial, and code that matches the literal must use that exact
     * spelling.
     */
    public static final String LOGIN_EMAIL = "login_emial"; // 用户邮箱
    public static final String LOGIN_EMOBILE_NUMBER = "login_emobile_number";
    public static final String LOGIN_COMPANY = "login_company"; // 用户登录公司
    public static final String LOGIN_DEVICE_NAME = "login_device_name"; // 用户设备名称

    public static final String IS_LOGIN = "islogin";
    /**
     * MEET_ID and ROOM_ID hold different strings from LOGIN_MEETID and LOGIN_ROOMID, so they name
     * separate entries.
     */
    public static final String MEET_ID = "meetid";
    public static final String ROOM_ID = "roomid";
    public static final String USER_SIZE = "user_size";
    public static final String REG_LIST = "reg_list";

    public static final String MAX_ID = "max_id";
    public static final String GROUP_ID = "groupid";
    /**
     * These differ from MEET_ID and ROOM_ID only by a trailing s, so the pairs never collide.
     */
    public static final String MEET_IDS = "meetids";
    public static final String ROOM_IDS = "roomids";

    public static final String LOGIN_MEET_TIME = "login_meet_time"; //会议时间
    public static final String LOGIN_MEET_NAME = "login_meet_name";
    public static final String LOGIN_MEET_ADDRESS = "login_meet_address";
    public static final String LOGIN_ROOM_NAME = "login_room_name";
    public static final String EVENT_ID = "event_id"; // 当前用户所要签到的活动id
    public static final String EVENT_TITLE = "event_title"; // 当前用户所要签到的活动名称
    public static final String SIGN_SEAT = "sign_seat"; // 座位
    public static final String SIGN_COMPANY = "sign_company"; // 所在公司
    public static final String SIGN_TWOCODE = "sign_twocode"; // 二维码
    public static final String SIGN_MOBILENUM = "sign_mobilenum"; // 手机号
    /**
     * Java string comparison is case-sensitive, so sign_ischeckin would be a different key.
     */
    public static final String SIGN_ISCHECKIN = "sign_isCheckin"; // 是否签到
    public static final String SIGN_EMAIL = "sign_email"; // email地址
    public static final String SIGN_POSITION = "sign_position";
    public static final String SIGN_UMTYPE = "sign_umtype"; // 类型
    public static final String SIGN_NAME = "sign_name"; // 用户名
    public static final String SIGN_BY = "sign_by"; // 方式

}
