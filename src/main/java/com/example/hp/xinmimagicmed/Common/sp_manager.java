/*
 * Static shortcuts that read and write single entries of the preference file named by
 * share_title.SYSTEM_SETTING, which is opened in private mode on every call. Getters return "" for
 * a missing string key and 0 for the friend tag, so an unset entry looks the same as a stored
 * empty string or 0. Each setter writes one key with commit, which saves before returning, and its
 * success flag is not checked.
 */
package com.example.hp.xinmimagicmed.Common;

import android.content.Context;
import android.content.SharedPreferences;

public class sp_manager {
	/**
	 * Reads any key as a String; for a key stored as an int, such as the friend tag,
	 * SharedPreferences throws ClassCastException, so getFriendTag must be used for it.
	 */
	public static String getSpString(String str,Context context) {

		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
        return pref.getString(str, "");
	}
	public static void saveLoginPhone(Context context,String phone){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(share_title.USERPHONE_LOGIN, phone);
		// commit writes synchronously on the calling thread, so a getLoginPhone that runs
		// afterwards sees the new value.
		editor.commit();
	}
	public static String getLoginPhone(Context context){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		return pref.getString(share_title.USERPHONE_LOGIN, "");
	}
	public static String getLoginUserID(Context context){
		SharedPreferences sp = context.getSharedPreferences(share_title.SYSTEM_SETTING,Context.MODE_PRIVATE);
		return sp.getString(share_title.USERID_LOGIN, "");
	}
	public static String getLoginUserPsw(Context context){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		return pref.getString(share_title.USERPSW_LOGIN, "");
	}
	public static void saveLoginUserPsw(Context context,String psw){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(share_title.USERPSW_LOGIN,psw);
		editor.commit();
	}
	/**
	 * Returns the text stored under DEVICE_BIND, or "" when that key is unset.
	 */
	public static String getDeviceMAC(Context ct){
		SharedPreferences pref = ct.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		String mac =  pref.getString(share_title.DEVICE_BIND, "");
		return mac;
	}
	/**
	 * A new session replaces any earlier one; passing null removes the key, after which getSession
	 * returns "".
	 */
	public static void storeSession(Context ct, String session) {

		SharedPreferences pref = ct.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(share_title.APP_SESSION,session);
		editor.commit();
	}
	public static String getSession(Context ct){
		SharedPreferences pref = ct.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		String session =  pref.getString(share_title.APP_SESSION, "");
		return session;
		
	}
	/**
	 * The tag is stored with putInt under USER_FRIEND, while every other setter here stores a
	 * String.
	 */
	public static void saveFriendTag(Context context,int tag){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(share_title.USER_FRIEND, tag);
		editor.commit();
	}
	public static int getFriendTag(Context context){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING,Context.MODE_PRIVATE);
		return pref.getInt(share_title.USER_FRIEND, 0);
	}
	public static void saveLoginUserId(Context context,String userid){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(share_title.USERID_LOGIN,userid);
		editor.commit();
	}
	/**
	 * The date is stored as the caller's text with no format check, so code that compares the
	 * start and end dates must agree on a format.
	 */
	public static void saveUserSignEndDate(Context context,String date){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(share_title.USER_SIGNENDDATE, date);
		editor.commit();
	}
	public static String getUserSignEndDate(Context context){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		return pref.getString(share_title.USER_SIGNENDDATE, "");
	}
	public static void saveUserSignStartDate(Context context,String date){
		SharedPreferences pref = context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(share_title.USER_SIGNSTARTDATE, date);
		editor.commit();
	}
	public static String getUserSignStartDate(Context context){
		SharedPreferences pref =  context.getSharedPreferences(share_title.SYSTEM_SETTING,Context.MODE_PRIVATE);
		return pref.getString(share_title.USER_SIGNSTARTDATE, "");
	}
}
