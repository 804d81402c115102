/*
 * Holds a JSON tree of per-channel tip messages, video URLs and API hosts, built from defaults
 * when the class loads and read through small lookup helpers. init swaps in a server copy of the
 * tree at most once every ten minutes. The tree `cfg` and its timestamp are static state shared by
 * the fetch callback and every getter. All text getters go through `get`, which walks a key path
 * and returns a fallback string instead of throwing. `host` picks an entry from the hosts array by
 * position.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.Context;

import com.pelsaro.and.liuliu.thread.HttpGet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cfg {

    /**
     * Second-level keys under the tips object, except `channelGqqs`, which `gqqKey` reads as a
     * top-level key and which the defaults never add.
     */
    private static final String channelGqqs = "gqqs";
    private static final String channelMini = "mini";
    private static final String channelDy = "dy";
    private static final String channelPdd = "pdd";
    private static final String channelKs = "ks";
    private static final String channelXhs = "xhs";

    /**
     * Top-level keys of `cfg`.
     */
    private static final String tipsKey = "tips";
    private static final String videosKey = "videos";
    private static final String hostsKey = "hosts";

    /**
     * Tip codes passed to the channel getters. Not every channel has every code: mini and pdd lack
     * k004 and k009–k015, ks and xhs stop at k013, and no default table holds k000. A missing code
     * yields "tip none".
     */
    public static final String k000 = "000";
    public static final String k001 = "001";
    public static final String k002 = "002";
    public static final String k003 = "003";
    public static final String k004 = "004";
    public static final String k005 = "005";
    public static final String k006 = "006";
    public static final String k007 = "007";
    public static final String k008 = "008";
    public static final String k009 = "009";
    public static final String k010 = "010";
    public static final String k011 = "011";
    public static final String k012 = "012";
    public static final String k013 = "013";
    public static final String k014 = "014";
    public static final String k015 = "015";
    /**
     * Messages shared by several channel tables, so changing one here changes every channel that
     * puts it.
     */
    private static final String tipMessage001 = "暂时没有了，去看看其他的";
    private static final String tipMessage002 = "您本次考试没有通过，请学习教学视频，明天再来考试";
    private static final String tipMessage003 = "正在审核您的资质，请稍后再来";
    private static final String tipMessage006 = "下一波内容到达时间：";
    private static final String tipMessage007 = "提交错误两次，一小时内不分配内容，请观看教学视频。限制解除时间：";
    private static final String tipMessage008 = "审核时间为72小时内，仅展示最近三天！";

    /**
     * The whole configuration tree; `init` replaces it wholesale, so a server payload must carry
     * every key the getters read or those lookups fall back.
     */
    private static JSONObject cfg;
    /**
     * Starts at zero, so the first `init` after class load always fetches.
     */
    private static long cfgTimestamp;

    static {
        try {

            // If any put throws, the catch leaves `cfg` holding only the entries added before the
            // failure.
            cfg = new JSONObject();

            // tips
            JSONObject tips = new JSONObject();
            // mini
            JSONObject mini = new JSONObject();
            mini.put(k001, tipMessage001);
            mini.put(k002, tipMessage002);
            mini.put(k003, tipMessage003);
            mini.put(k005, "今日次数已用完，明天再来吧！");
            mini.put(k006, tipMessage006);
            mini.put(k007, tipMessage007);
            mini.put(k008, tipMessage008);
            tips.put(channelMini, mini);
            // pdd
            JSONObject pdd = new JSONObject();
            pdd.put(k001, tipMessage001);
            pdd.put(k002, tipMessage002);
            pdd.put(k003, tipMessage003);
            pdd.put(k005, "今日次数已用完，明天再来吧！");
            pdd.put(k006, tipMessage006);
            pdd.put(k007, tipMessage007);
            pdd.put(k008, tipMessage008);
            tips.put(channelPdd, pdd);
            // dy
            JSONObject dy = new JSONObject();
            dy.put(k001, tipMessage001);
            dy.put(k002, tipMessage002);
            dy.put(k003, tipMessage003);
            dy.put(k004, "正在审核您的爆音资质，请稍后再来");
            dy.put(k005, "为保护您的爆音账号权重，当前时间段的次数已用完，请晚点再来看看~");
            dy.put(k006, tipMessage006);
            dy.put(k007, tipMessage007);
            dy.put(k008, "审核时间为72小时内，请耐心等待！");
            dy.put(k009, "你还没完成爆音资质验证。验证完成后，才能看视频");
            dy.put(k010, "去验证");
            dy.put(k011, "需上传爆音个人中心截图后，才能看视频");
            dy.put(k012, "去上传");
            dy.put(k013,
                    "打开爆音后，点右下角【我】，截取个人中心图片来上传！乱传其它图片可能会被封号！");
            dy.put(k014, "检测到您的爆音设置了隐私限制，请前往设置可见");
            dy.put(k015, "去设置");
            tips.put(channelDy, dy);
            // ks
            JSONObject ks = new JSONObject();
            ks.put(k001, tipMessage001);
            ks.put(k002, tipMessage002);
            ks.put(k003, tipMessage003);
            ks.put(k004, "正在审核您的KS资质，请稍后再来");
            ks.put(k005, "今日次数已用完，明天再来吧！");
            ks.put(k006, tipMessage006);
            ks.put(k007, tipMessage007);
            ks.put(k008, tipMessage008);
            ks.put(k009, "你还没完成KS资质验证。验证完成后，才能看视频");
            ks.put(k010, "去验证");
            ks.put(k011, "需上传KS个人中心截图后，才能看视频");
            ks.put(k012, "去上传");
            ks.put(k013, "");
            tips.put(channelKs, ks);
            // xhs
            JSONObject xhs = new JSONObject();
            xhs.put(k001, tipMessage001);
            xhs.put(k002, tipMessage002);
            xhs.put(k003, tipMessage003);
            xhs.put(k004, "正在审核您的小红薯资质，请稍后再来");
            xhs.put(k005, "今日次数已用完，明天再来吧！");
            xhs.put(k006, tipMessage006);
            xhs.put(k007, tipMessage007);
            xhs.put(k008, tipMessage008);
            xhs.put(k009, "你还没完成小红薯资质验证。验证完成后，才能去看");
            xhs.put(k010, "去验证");
            xhs.put(k011, "需上传小红薯个人中心截图后，才能去看看");
            xhs.put(k012, "去上传");
            xhs.put(k013, "");
            tips.put(channelXhs, xhs);

            cfg.put(tipsKey, tips);

            // videos
            JSONObject videos = new JSONObject();
            videos.put("like",
                    "http://cdnimg2.sample-app.example/apk66/like.2019.03.18.mp4");
            videos.put("comment",
                    "http://cdnimg2.sample-app.example/apk66/comment.2019.03.18.mp4");
            videos.put("douyin",
                    "http://cdnimg2.sample-app.example/apk66/dy.20200106.mp4");
            videos.put("kuaishou_1",
                    "http://cdnimg2.sample-app.example/apk66/ks.20191210.mp4");
            videos.put("kuaishou_2",
                    "http://cdnimg2.sample-app.example/apk66/kuaishou.02.2019.10.28.mp4");
            videos.put("xiaohongshu_1",
                    "http://cdnimg2.sample-app.example/apk66/xiaohongshu.01.2019.10.28.mp4");
            videos.put("xiaohongshu_2",
                    "http://cdnimg2.sample-app.example/apk66/xiaohongshu.02.2019.10.28.mp4");
            videos.put("pdd",
                    "http://cdnimg2.sample-app.example/apk66/pdd.20191218.mp4");
            cfg.put(videosKey, videos);

            // hosts
            JSONArray hosts = new JSONArray();
            hosts.put("https://api2.sample-app.example");
            hosts.put("https://api3.sample-app.example");
            hosts.put("https://api4.sample-app.example");
            hosts.put("https://api5.sample-app.example");
            hosts.put("https://api6.sample-app.example");
            cfg.put(hostsKey, hosts);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void init(Activity activity) {

        // 10 * 60 * 1000 = 600000 ms. The timestamp is set only after a successful fetch, so a
        // failed or rejected fetch is retried on the next call.
        if (System.currentTimeMillis() - cfgTimestamp > 10 * 60 * 1000) {

            Api.getApi(activity);

            String url = Api.url("/v4/version/getCfg");

            // The request completes asynchronously; getters called before `after` runs still see
            // the defaults or the previous tree.
            new HttpGet(url) {

                @Override
                protected void after(String result) {

                    if (AppUtil.isNotBlank(result)) {

                        try {

                            JSONObject jsonObject = new JSONObject(result);

                            // Only a response passing the success-code check replaces the tree.
                            // Blank results, other codes and parse errors keep the old tree and
                            // leave the timestamp unchanged.
                            if (ResultCodeUtil.is100000(jsonObject)) {

                                cfg = jsonObject.getJSONObject("data");

                                cfgTimestamp = System.currentTimeMillis();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }

            }.go();
        }
    }

    /**
     * Walks `cfg` along the key path and reads the last key as a string. For example,
     * ("tips","dy","005") reads cfg.tips, enters dy in the loop, then reads "005". A missing or
     * non-object level throws, which is caught and returned as "tip none". An empty or null path
     * returns "keys is blank", so no branch returns null.
     */
    private static String get(String... keys) {

        try {

            if (keys == null || keys.length == 0) {

                return "keys is blank";

            } else {

                if (keys.length > 1) {

                    JSONObject jsonObject = cfg.getJSONObject(keys[0]);

                    // The loop visits only the middle keys, so a two-key path skips it and reads
                    // the second key directly from the first object.
                    for (int i = 1; i < keys.length - 1; i++) {

                        jsonObject = jsonObject.getJSONObject(keys[i]);
                    }

                    return jsonObject.getString(keys[keys.length - 1]);

                } else {

                    return cfg.getString(keys[0]);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

            return "tip none";
        }
    }

    // tips
    public static String dy(String tipCode) {

        // Each channel getter reads tips → channel → code; the codes a channel defines are set in
        // the static block.
        return Cfg.get(tipsKey, channelDy, tipCode);
    }

    public static String ks(String tipCode) {

        return Cfg.get(tipsKey, channelKs, tipCode);
    }

    public static String xhs(String tipCode) {

        return Cfg.get(tipsKey, channelXhs, tipCode);
    }

    public static String pdd(String tipCode) {

        return Cfg.get(tipsKey, channelPdd, tipCode);
    }

    public static String mini(String tipCode) {

        return Cfg.get(tipsKey, channelMini, tipCode);
    }

    // videos
    public static String video(String video) {

        // Two-level lookup under videos, keyed by names such as "like" or "pdd".
        return Cfg.get(videosKey, video);
    }

    // gqqs
    public static String gqqKey(String key) {

        // Reads a top-level gqqs object, which exists only once a server tree supplies it; until
        // then every call returns "tip none".
        return Cfg.get(channelGqqs, key);
    }

    // host
    public static String host(int index, Context context) {

        // Returns the host at `index`. An index past the end wraps to 0 and is saved through
        // SPUtil, so later callers start from the first host. For example, with five hosts, index
        // 5 becomes 0. A negative index is not reset; getString then throws, and "host none" is
        // returned.
        try {

            JSONArray hosts = cfg.getJSONArray(hostsKey);

            if (index >= hosts.length()) {

                index = 0;

                SPUtil.setHostIndex(context, index);
            }

            return hosts.getString(index);

        } catch (JSONException e) {

            e.printStackTrace();

            return "host none";
        }
    }
}
