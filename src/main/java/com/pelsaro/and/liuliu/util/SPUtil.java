/*
 * Keeps the app's small persistent settings and cached payloads in one private SharedPreferences
 * file and exposes typed getters and setters over it. Every value is stored as a string: the
 * setters pass ints, strings or JSONObjects through write or writeSync, which call toString, and
 * the getters turn the string back into an int, a JSONObject or a string with a fixed default.
 * Getters never throw for missing or unparsable data; they fall back to their default instead.
 * Most setters save asynchronously with apply, while HTML, JSON, path and refresh values use
 * writeSync, which blocks on commit.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Stateless holder of key constants and static accessors; the preferences file is the only shared
 * state, so two accessors that use the same key string read and overwrite each other's value.
 */
public class SPUtil {

    /**
     * Key constants are the stored names inside the file, so renaming a string value orphans data
     * already saved under the old name, while renaming the Java field is harmless.
     */
    private static final  String key_last_douyin_auth_day = "last_douyin_auth_day";

    /**
     * Passed as the preferences name; Android stores the file under shared_prefs with its own .xml
     * suffix added to this name.
     */
    private static final String sp_name = "liuliu.xml";
    private static final String key_last_task_day = "last_task_day";
    private static final String key_last_task_day2 = "last_task_day2";
    private static final String key_host_index = "host_index";
    private static final String key_auto_open_dy = "auto_open_dy";
    private static final String key_auto_open_xhs = "auto_open_xhs";
    private static final String key_is_read_att_teach_dy = "is_read_att_teach_dy";
    private static final String key_is_read_att_teach_dy2 = "is_read_att_teach_dy2";
    private static final String key_wxzb_douyin_att_model = "wxzb_douyin_att_model";
    private static final String key_up_limit = "up_limit";
    private static final String key_is_read_att_hs = "is_read_att_hs1";
    private static final String key_is_read_att_hs2 = "is_read_att_hs2";
    private static final String is_bind_push = "is_bind_push";
    private static final String key_is_read_att_teach_xhs = "is_read_att_teach_xhs";
    private static final String key_third_app_html_douyin = "third_app_html_douyin";
    private static final String key_third_app_data_douyin = "third_app_data_douyin";
    private static final String key_third_app_data_douyin2 ="third_app_data_douyin2";
    private static final String key_third_app_data_fast = "third_app_data_fast";
    private static final String key_third_app_data_fast2 = "third_app_data_fast2";
    private static final String key_third_app_fast_html = "third_app_data_fast_html";
    private static final String key_third_app_html_fast = "third_app_html_fast";
    private static final String is_read_nums = "is_read_nums";
    private static final String is_read_progress = "is_read_progress";
    private static final String need_nums = "need_nums";
    private static final String key_statistics_access = "statistics_access";
    private static final String key_wx_code = "wx_code";
    private static final String key_sm_id = "sm_id";
    private static final String key_share_type = "share_type";
    private static final String key_shot_refresh = "shot_refresh";
    private static final String is_share_news = "is_share_news";
    private static final String key_advert_show = "key_advert_show";
    private static final String is_show_news_tip = "is_show_news_tip";
    private static final String is_share_news_alert = "is_share_news_alert";
    private static final String key_is_delete_photo = "is_delete_photo";
    private static final String key_is_auto_gettask = "is_auto_gettask";
    private static final String key_submit_imgpath = "submit_imgpath";
    private static final String is_auto_submit = "is_auto_submit";
    private static final String key_auto_upload_tip = "auto_upload_tip";

    /**
     * Saves the value asynchronously: apply updates the in-memory copy at once, so a following
     * read in this process sees it, while the disk write finishes later. An int 5 is stored as
     * "5"; a JSONObject is stored as its compact JSON text.
     */
    static void write(Context context, String key, Object content) {
        try {
            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // A null value goes through putString(key, null), which SharedPreferences treats as
            // removing the key, so later reads report the key as absent.
            if (content == null) editor.putString(key, null);
            else editor.putString(key, content.toString());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same string conversion as write, but commit writes to disk before returning. It takes an
     * Activity, so only screen code can call it; its boolean result is not checked.
     */
    static void writeSync(Activity context, String key, Object content) {
        try {
            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (content == null) editor.putString(key, null);
            else editor.putString(key, content.toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the key is absent and when reading fails, for example when getString
     * meets a non-string value stored under the key by other code. Callers here map that null to
     * their own defaults.
     */
    public static String read(Context context, String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            return sp.getString(key, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Drops the key asynchronously, like write with a null value.
     */
    static void remove(Context context, String key) {
        try {
            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw stored text or null; no date parsing happens here, so the format is whatever
     * the caller passed to setLastTaskDay.
     */
    public static String getLastTaskDay(Activity activity) {
        return SPUtil.read(activity, key_last_task_day);
    }

    /**
     * Stores content.toString(); passing null clears the day.
     */
    public static void setLastTaskDay(Activity activity, Object content) {
        SPUtil.write(activity, key_last_task_day, content);
    }

    public static String getLastTaskDay2(Activity activity) {
        return SPUtil.read(activity, key_last_task_day2);
    }

    public static void setLastTaskDay2(Activity activity, Object content) {
        SPUtil.write(activity, key_last_task_day2, content);
    }

    public static String getLastDouyinAuthDay(Activity activity) {
        return SPUtil.read(activity, key_last_douyin_auth_day);
    }

    public static void setLastDouyinAuthDay(Activity activity, Object content) {
        SPUtil.write(activity, key_last_douyin_auth_day, content);
    }

    /**
     * A null code removes the key, so getWxCode then returns null.
     */
    public static void setWxCode(Activity activity, String content) {
        SPUtil.write(activity, key_wx_code, content);
    }

    public static String getWxCode(Activity activity) {
        return SPUtil.read(activity, key_wx_code);
    }

    public static void setShareType(Activity activity, Object content) {
        SPUtil.write(activity, key_share_type, content);
    }

    /**
     * Only presence is tested, not the value: a missing or blank entry gives 1 and any other
     * stored text gives 2. Storing "1" through setShareType therefore reads back as 2.
     */
    public static int getShareType(Activity activity) {
        String share_type = SPUtil.read(activity, key_share_type);
        return AppUtil.isBlank(share_type) ? 1 : 2;
    }

    /**
     * Parses the stored index and returns 0 when it is missing, blank or not a valid int. With "3"
     * stored it returns 3; with "x" Integer.valueOf throws, the catch prints it, and 0 is
     * returned.
     */
    public static int getHostIndex(Context context) {
        try {
            String host_index = SPUtil.read(context, key_host_index);
            if (AppUtil.isNotBlank(host_index)) {
                // Integer.valueOf also fails for values outside the int range, such as
                // "3000000000", which likewise falls back to 0.
                return Integer.valueOf(host_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setHostIndex(Context context, int content) {
        SPUtil.write(context, key_host_index, content);
    }

    public static void setAutoOpenDy(Activity activity, int content) {
        SPUtil.write(activity, key_auto_open_dy, content);
    }

    /**
     * Unlike most int getters here, the fallback is -1, which lets callers tell an unset entry
     * from a stored 0.
     */
    public static int getAutoOpenDy(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_auto_open_dy);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void setAutoOpenXHS(Activity activity, int content) {
        SPUtil.write(activity, key_auto_open_xhs, content);
    }

    public static int getAutoOpenXHS(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_auto_open_xhs);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void setIsReadAttTeachDY(Activity activity, int content) {
        SPUtil.write(activity, key_is_read_att_teach_dy, content);
    }

    /**
     * Falls back to 2 when nothing valid is stored, so a value has to be saved through the setter
     * before any other number is returned.
     */
    public static int getIsReadAttTeachDY(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_is_read_att_teach_dy);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static void setIsReadAttTeachDY2(Activity activity, int content) {
        SPUtil.write(activity, key_is_read_att_teach_dy2, content);
    }

    /**
     * Same parsing and default 2 as getIsReadAttTeachDY, but under its own key, so the two values
     * change independently.
     */
    public static int getIsReadAttTeachDY2(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_is_read_att_teach_dy2);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }


    public static void setAutoUploadTip(Activity activity, int content) {
        SPUtil.write(activity, key_auto_upload_tip, content);
    }

    /**
     * Same pattern as the other int getters, with a default of 2 for missing or unparsable text.
     */
    public static int getAutoUploadTip(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_auto_upload_tip);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }


    public static void setWxzbDouyinAttModel(Activity activity, int content) {
        SPUtil.write(activity, key_wxzb_douyin_att_model, content);
    }

    /**
     * Falls back to 0 for a missing, blank or non-numeric value.
     */
    public static int getWxzbDouyinAttModel(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_wxzb_douyin_att_model);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setIsReadAttTeachXHS(Activity activity, int content) {
        SPUtil.write(activity, key_is_read_att_teach_xhs, content);
    }

    public static int getIsReadAttTeachXHS(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_is_read_att_teach_xhs);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Falls back to 0, so callers receive 0 both when the limit was saved as 0 and when it was
     * never saved.
     */
    public static int getUpLimit(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_up_limit);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    public static void setUpLimit(Activity activity, int content) {
        SPUtil.write(activity, key_up_limit, content);
    }

    /**
     * Reads the key whose stored name is "is_read_att_hs1", not "is_read_att_hs"; the default is
     * 2.
     */
    public static int getIsReadAttTeachHS(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_is_read_att_hs);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static void setIsReadAttTeachHS(Activity activity, int content) {
        SPUtil.write(activity, key_is_read_att_hs, content);
    }

    public static int getIsReadAttTeachHS2(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_is_read_att_hs2);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static void setIsReadAttTeachHS2(Activity activity, int content) {
        SPUtil.write(activity, key_is_read_att_hs2, content);
    }

    /**
     * Default is 2. The matching setter takes a plain Context, so non-Activity code can write it,
     * but reading requires an Activity.
     */
    public static int getIsBindPush(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, is_bind_push);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    public static void setIsBindPush(Context activity, int content) {
        SPUtil.write(activity, is_bind_push, content);
    }

    /**
     * Written with commit, so the text is on disk when this returns; a null value removes the key.
     */
    public static void setThirdAppHtmlDouyin(Activity activity, String content) {
        SPUtil.writeSync(activity, key_third_app_html_douyin, content);
    }

    /**
     * Returns "" rather than null when nothing usable is stored, so callers can use the result
     * without a null check.
     */
    public static String getThirdAppHtmlDouyin(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_third_app_html_douyin);
            if (AppUtil.isNotBlank(cotent)) {
                return cotent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores the object's JSON text with a blocking commit. The object is turned into text at call
     * time, so later changes to it are not saved.
     */
    public static void setThirdAppDataDouyin(Activity activity, JSONObject content) {
        SPUtil.writeSync(activity, key_third_app_data_douyin, content);
    }

    /**
     * Parses the stored text into a new JSONObject on every call. A missing entry or malformed
     * JSON, where the JSONObject constructor throws, both give null, so callers must check for
     * null.
     */
    public static JSONObject getThirdAppDataDouyin(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_third_app_data_douyin);
            if (AppUtil.isNotBlank(cotent)) {
                return new JSONObject(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Separate key from setThirdAppDataDouyin; the two stored objects are kept apart.
     */
    public static void setThirdAppDataDouyin2(Activity activity, JSONObject content) {
        SPUtil.writeSync(activity, key_third_app_data_douyin2, content);
    }

    public static JSONObject getThirdAppDataDouyin2(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_third_app_data_douyin2);
            if (AppUtil.isNotBlank(cotent)) {
                return new JSONObject(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saved with commit, like the other JSON payloads.
     */
    public static void setThirdAppDataFast(Activity activity, JSONObject content) {
        SPUtil.writeSync(activity, key_third_app_data_fast, content);
    }

    /**
     * Returns null for missing or malformed data, like the other JSON getters apart from
     * getStatisticsAccess.
     */
    public static JSONObject getThirdAppDataFast(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_third_app_data_fast);
            if (AppUtil.isNotBlank(cotent)) {
                return new JSONObject(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the key whose stored name is "third_app_data_fast_html", which is a different key
     * from the one setThirdAppHtmlFast uses.
     */
    public static void setThirdAppFastHtml(Activity activity, String content) {
        SPUtil.writeSync(activity, key_third_app_fast_html, content);
    }

    /**
     * Returns "" when the entry is missing or blank.
     */
    public static String getThirdAppFastHtml(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_third_app_fast_html);
            if (AppUtil.isNotBlank(cotent)) {
                return cotent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Uses the key "third_app_html_fast"; values written here are not visible through
     * getThirdAppFastHtml.
     */
    public static void setThirdAppHtmlFast(Activity activity, String content) {
        SPUtil.writeSync(activity, key_third_app_html_fast, content);
    }

    public static String getThirdAppHtmlFast(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_third_app_html_fast);
            if (AppUtil.isNotBlank(cotent)) {
                return cotent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Separate key from setThirdAppDataFast; both are written with commit.
     */
    public static void setThirdAppDataFast2(Activity activity, JSONObject content) {
        SPUtil.writeSync(activity, key_third_app_data_fast2, content);
    }

    public static JSONObject getThirdAppDataFast2(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_third_app_data_fast2);
            if (AppUtil.isNotBlank(cotent)) {

                return new JSONObject(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saved asynchronously with apply.
     */
    public static void setReadNums(Activity activity, int content) {
        SPUtil.write(activity, is_read_nums, content);
    }

    /**
     * Falls back to 0 for a missing or non-numeric value.
     */
    public static int getReadNums(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, is_read_nums);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setReadProgress(Activity activity, int content) {
        SPUtil.write(activity, is_read_progress, content);
    }

    /**
     * Falls back to 0; no range check is made, so any int that was saved comes back unchanged.
     */
    public static int getReadProgress(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, is_read_progress);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setNeedNums(Activity activity, int content) {
        SPUtil.write(activity, need_nums, content);
    }

    /**
     * Falls back to 6, not 0, when nothing valid is stored.
     */
    public static int getNeedNums(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, need_nums);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 6;
    }

    /**
     * Takes a Context and uses the asynchronous write, unlike the other JSON setters, which block
     * on commit.
     */
    public static void setStatisticsAccess(Context activity, JSONObject content) {
        SPUtil.write(activity, key_statistics_access, content);
    }

    /**
     * Falls back to a new empty JSONObject instead of null, so callers can add fields to the
     * result straight away. That object is not stored until it is passed back to
     * setStatisticsAccess.
     */
    public static JSONObject getStatisticsAccess(Context activity) {
        try {
            String cotent = SPUtil.read(activity, key_statistics_access);
            if (AppUtil.isNotBlank(cotent)) {
                return new JSONObject(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Writes directly with commit and without a try block, so failures reach the caller; a null id
     * removes the key.
     */
    public static void setSmId(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key_sm_id, content);
        editor.commit();
    }

    /**
     * Returns "" when the id is missing or blank.
     */
    public static String getSmId(Context context) {
        try {
            String cotent = SPUtil.read(context, key_sm_id);
            if (AppUtil.isNotBlank(cotent)) {
                return cotent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Saved with commit.
     */
    public static void setShotRefresh(Activity activity, String content) {
        SPUtil.writeSync(activity, key_shot_refresh, content);
    }

    /**
     * Returns "" when the entry is missing or blank.
     */
    public static String getShotRefresh(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_shot_refresh);
            if (AppUtil.isNotBlank(cotent)) {
                return cotent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stored with apply; the getter falls back to 0.
     */
    public static void setIs_share_news(Activity activity, int content) {
        SPUtil.write(activity, is_share_news, content);
    }

    public static int getIs_share_news(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, is_share_news);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes directly with commit and no exception handling.
     */
    public static void setAdvertShow(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key_advert_show, content);
        editor.commit();
    }

    /**
     * Reads with "" as the default instead of going through read; a missing or blank entry then
     * turns into "0".
     */
    public static String getAdvertShow(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            String cotent = sp.getString(key_advert_show, "");

            if (AppUtil.isNotBlank(cotent)) {
                return cotent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback is the string "0", so callers compare text, not an int.
        return "0";
    }

    public static void setIs_show_news_tip(Activity activity, int content) {
        SPUtil.write(activity, is_show_news_tip, content);
    }

    /**
     * Falls back to 0 for a missing or non-numeric value.
     */
    public static int getIs_show_news_tip(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, is_show_news_tip);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setIs_share_news_alert(Activity activity, int content) {
        SPUtil.write(activity, is_share_news_alert, content);
    }

    /**
     * Falls back to 0 for a missing or non-numeric value.
     */
    public static int getIs_share_news_alert(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, is_share_news_alert);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static void setIsDeletePhoto(Activity activity, int content) {
        SPUtil.write(activity, key_is_delete_photo, content);
    }

    /**
     * Falls back to 2 for a missing or non-numeric value.
     */
    public static int getIsDeletePhoto(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_is_delete_photo);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }


    public static void setIsAutoGetTask(Activity activity, int content) {
        SPUtil.write(activity, key_is_auto_gettask, content);
    }

    /**
     * Falls back to 2 for a missing or non-numeric value.
     */
    public static int getIsAutoGetTask(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_is_auto_gettask);
            if (AppUtil.isNotBlank(cotent)) {
                return Integer.valueOf(cotent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }


    /**
     * Written with commit, so the path is on disk when this returns; null removes it.
     */
    public static void setSubmitImagPath(Activity activity, String content) {
        SPUtil.writeSync(activity, key_submit_imgpath, content);
    }

    /**
     * Returns "" when no path is stored.
     */
    public static String getSubmitImagPath(Activity activity) {
        try {
            String cotent = SPUtil.read(activity, key_submit_imgpath);
            if (AppUtil.isNotBlank(cotent)) {
                return cotent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Direct commit with no try block; the value is kept as the caller's string with no
     * conversion.
     */
    public static void setIsAutoSubmit(Context context, String content) {
        SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(is_auto_submit, content);
        editor.commit();
    }

    /**
     * Like getAdvertShow, a missing or blank entry returns the string "0"; any other stored text
     * is returned as is.
     */
    public static String getIsAutoSubmit(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
            String cotent = sp.getString(is_auto_submit, "");
            if (AppUtil.isNotBlank(cotent)) {
                return cotent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

}
