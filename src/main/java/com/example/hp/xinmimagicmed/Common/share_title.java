/*
 * Constant strings for the app's SharedPreferences: SYSTEM_SETTING names the preference file that
 * sp_manager opens, and the other strings serve as keys or names used with it. Saved data is found
 * by a constant's value, not by its field name, so changing a value leaves entries saved earlier
 * unreachable.
 */
package com.example.hp.xinmimagicmed.Common;

/**
 *@Description:定义sharepreference的title
 */
public class share_title {
    //sharepreference的名称
    public  final static String SYSTEM_SETTING = "mgicmed_xinmi_app_system";
    public  final static String USER_INFO = "mgicmed_xinmi_user_info";
    public  final static String APP_SESSION = "app_http_session";
    public  final static String APP_USER_CREATE_TIME = "app_create_data";
    public  final static String FIEMWARE_VERSION = "firmware_version";
    public  final static String NEW_FIRMWARE_VERSION = "";
    public  final static String MQTT_TRANSMIT_FLAG = "mqtt_transmit_flag";
    public  final static String RECONNECT_TIME = "reconnect_time";
    public  final static String DOC_INFO = "doc_info";
    public  final static String PURCHASE_LLINK = "purchase_link";
    public  final static String MEASURE_START_TIME = "measureStartTime";
    public  final static String ECG_LEFT_TIMES = "bond_doc";
    public  final static String APP_ACCOUNT_ID = "appaccountId";
    public  final static String COMMUNITY_ID = "communityId";
    public  final static String SUPER_VIP = "super_vip";
    public  final static String DEVICE_NAME = "Magito";
    public  final static String FIRST_START = "app_first_start";
    public  final static String SERIAL_NUM = "serial_num";
    /**
     * sp_manager.getDeviceMAC reads this key.
     */
    public  final static String DEVICE_BIND = "app_bind_device";
    public  final static String USER_SIGNSTARTDATE = "user_signstart_date";
    public  final static String USER_SIGNENDDATE = "user_signend_date";
    public  final static String PSW = "psw";
    public  final static String ACCOUNT = "account";
    /**
     * The login user id, phone and password keys are written and read by sp_manager's login
     * helpers.
     */
    public  final static String USERID_LOGIN = "user_userid_login";
    public  final static String USERPHONE_LOGIN = "user_userphone_login";
    public  final static String USERPSW_LOGIN = "user_userpsw_login";
    /**
     * Holds an int written by saveFriendTag, unlike the string entries beside it.
     */
    public  final static String USER_FRIEND = "user_friend_tag";
}
