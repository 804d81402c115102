package com.pelsaro.and.liuliu.util;

import android.app.Activity;

import com.pelsaro.and.liuliu.thread.HttpGet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdAppDataUtil {
    /**
     * Keeps one baseline per calendar day for the second douyin link, so consecutive tasks on the
     * same day can chain their snapshots instead of refetching the page each time.
     */
    private static void douyinStart2(final Activity activity, final JSONObject task, final String url) {

        JSONObject json = SPUtil.getThirdAppDataDouyin2(activity);
        // The day key is eight digits, year then month then day, in the device's default time
        // zone; a record from any other day counts as missing.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (json != null) {
            if (!date.equals(json.optString("day"))) {
                json = null;
            }
        }
        if (json == null) {
            // A fresh day has no baseline, so the page is fetched; 3000 is passed to HttpGet as
            // its second argument.
            new HttpGet(url, 3000) {
                @Override
                protected void after(String html) {
                    if (AppUtil.isNotBlank(html)) {
                        // [\W\w] matches any character, newlines included, and * is greedy, so the
                        // match runs from the first "<div " to the last "</div>" in the page.
                        Pattern pattern = Pattern.compile("<div [\\W\\w]*</div>"); //松散匹配
                        Matcher matcher = pattern.matcher(html);
                        if (matcher.find()) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("day", date);
                                json.put("tid", task.optString("tid"));
                                json.put("url", url);
                                json.put("start", matcher.group());
                                // Nothing is stored when the page is blank or has no div, so the
                                // next start call tries again.
                                SPUtil.setThirdAppDataDouyin2(activity, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.go();
        } else {
            // Same-day record for another task: if that task finished, its "end" snapshot becomes
            // this task's "start" and "end" is cleared; if it never finished, the record is left
            // untouched, still carrying the old tid.
            if (!task.optString("tid").equals(json.optString("tid"))) {
                if (AppUtil.isNotBlank(json.optString("end"))) {
                    try {
                        json.put("start", json.optString("end"));
                        json.put("tid", task.optString("tid"));
                        json.remove("end");
                        SPUtil.setThirdAppDataDouyin2(activity, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Adds the "end" snapshot to today's record and then runs r; with no record for today it only
     * runs r.
     */
    private static void douyinEnd2(final Activity activity, final Runnable r) {

        final JSONObject json = SPUtil.getThirdAppDataDouyin2(activity);
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (json == null || !date.equals(json.optString("day"))) {
            r.run();
        } else {
            // Html already stored for douyin takes priority over a network fetch.
            final String html = SPUtil.getThirdAppHtmlDouyin(activity);
            Pattern pattern = Pattern.compile("<div [\\W\\w]*</div>"); //松散匹配
            if (AppUtil.isNotBlank(html)) {
                Matcher matcher = pattern.matcher(html);
                // The stored html is cleared before matching, so one capture is used for at most
                // one end call.
                SPUtil.setThirdAppHtmlDouyin(activity, "");
                if (matcher.find()) {
                    try {
                        json.put("end", matcher.group());
                        // The updated record is saved on the UI thread, and r runs just after the
                        // save.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SPUtil.setThirdAppDataDouyin2(activity, json);
                                r.run();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.runOnUiThread(r);
                }
            } else {
                // No stored html, so the record's saved url is fetched again to get the end
                // snapshot.
                new HttpGet(json.optString("url"), 3000) {
                    @Override
                    protected void after(String html) {
                        if (AppUtil.isNotBlank(html)) {
                            Pattern pattern = Pattern.compile("<div [\\W\\w]*</div>"); //松散匹配
                            Matcher matcher = pattern.matcher(html);
                            if (matcher.find()) {
                                try {
                                    json.put("end", matcher.group());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SPUtil.setThirdAppDataDouyin2(activity, json);
                                            r.run();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                r.run();
                            }
                        } else {
                            r.run();
                        }
                    }
                }.go();
            }
        }
    }
    /**
     * Entry point at task start; it does nothing unless "praise" or "attention" equals "2" and at
     * least one douyin link is present.
     */
    public static void douyinStart(final Activity activity, JSONObject task) {
        String praise = task.optString("praise");
        String attention = task.optString("attention");
        if ("2".equals(praise) || "2".equals(attention)) {
        } else {
            return;
        }
        String url1 = task.optString("user_douyin_link");
        String url2 = task.optString("user_douyin_link2");
        if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
            return;
        }
        // A non-blank second link wins even when the first link is also set, so the day-keyed path
        // is taken.
        if (AppUtil.isNotBlank(url2)) {
            douyinStart2(activity, task, url2);
            return;
        }

        final String tid = task.optString("tid");

        JSONObject json = SPUtil.getThirdAppDataDouyin(activity);
        if (json != null) {
            // A record left by another tid is dropped; a record for this same tid is kept, so a
            // repeated start call does not overwrite the first baseline.
            if (!tid.equals(json.optString("tid"))) {
                json = null;
            }
        }

        // The stored record has no "day" field; it is matched by tid alone.
        if (json == null) {
            new HttpGet(url1, 3000) {
                @Override
                protected void after(String html) {
                    if (AppUtil.isNotBlank(html)) {
                        Pattern pattern = Pattern.compile("<div [\\W\\w]*</div>"); //松散匹配
                        Matcher matcher = pattern.matcher(html);
                        if (matcher.find()) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("tid", tid);
                                json.put("url", url1);
                                json.put("start", matcher.group());
                                SPUtil.setThirdAppDataDouyin(activity, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.go();
        }
    }
    /**
     * Entry point at task end; every branch that does not fetch runs r at once, so the caller is
     * never left waiting on a task that does not apply.
     */
    public static void douyinEnd(final Activity activity, JSONObject task, final Runnable r) {
        String praise = task.optString("praise");
        String attention = task.optString("attention");
        if ("2".equals(praise) || "2".equals(attention)) {
        } else {
            r.run();
            return;
        }
        String url1 = task.optString("user_douyin_link");
        String url2 = task.optString("user_douyin_link2");
        if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
            r.run();
            return;
        }
        if (AppUtil.isNotBlank(url2)) {
            douyinEnd2(activity, r);
            return;
        }
        final String tid = task.optString("tid");

        final JSONObject json = SPUtil.getThirdAppDataDouyin(activity);
        // Without a start record for this tid there is nothing to compare, so r runs with nothing
        // saved.
        if (json == null || !tid.equals(json.optString("tid"))) {
            r.run();
        } else {
            // The url is read from the saved record, not from the task, so end fetches the same
            // page that start captured.
            new HttpGet(json.optString("url"), 3000) {
                @Override
                protected void after(String html) {
                    if (AppUtil.isNotBlank(html)) {
                        Pattern pattern = Pattern.compile("<div [\\W\\w]*</div>"); //松散匹配
                        Matcher matcher = pattern.matcher(html);
                        if (matcher.find()) {
                            try {
                                json.put("end", matcher.group());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SPUtil.setThirdAppDataDouyin(activity, json);
                                        r.run();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            r.run();
                        }
                    } else {
                        r.run();
                    }
                }
            }.go();
        }
    }




    /**
     * Same day-keyed chaining as douyinStart2, but kept in the separate fast2 record.
     */
    private static void fastStart2(final Activity activity, final JSONObject task, final String url) {

        JSONObject json = SPUtil.getThirdAppDataFast2(activity);
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (json != null) {
            if (!date.equals(json.optString("day"))) {
                json = null;
            }
        }
        if (json == null) {
            new HttpGet(url, 3000) {
                @Override
                protected void after(String html) {
                    if (AppUtil.isNotBlank(html)) {
                        Pattern pattern = Pattern.compile("<div [\\W\\w]*</div>"); //松散匹配
                        Matcher matcher = pattern.matcher(html);
                        if (matcher.find()) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("day", date);
                                json.put("tid", task.optString("tid"));
                                json.put("url", url);
                                json.put("start", matcher.group());
                                SPUtil.setThirdAppDataFast2(activity, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.go();
        } else {
            if (!task.optString("tid").equals(json.optString("tid"))) {
                if (AppUtil.isNotBlank(json.optString("end"))) {
                    try {
                        json.put("start", json.optString("end"));
                        json.put("tid", task.optString("tid"));
                        json.remove("end");
                        SPUtil.setThirdAppDataFast2(activity, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Unlike douyinEnd2, this always refetches the saved url; it never reads stored html.
     */
    private static void fastEnd2(final Activity activity, final Runnable r) {

        final JSONObject json = SPUtil.getThirdAppDataFast2(activity);
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (json == null || !date.equals(json.optString("day"))) {
            r.run();
        } else {
            new HttpGet(json.optString("url"), 3000) {
                @Override
                protected void after(String html) {
                    if (AppUtil.isNotBlank(html)) {
                        Pattern pattern = Pattern.compile("<div [\\W\\w]*</div>"); //松散匹配
                        Matcher matcher = pattern.matcher(html);
                        if (matcher.find()) {
                            try {
                                json.put("end", matcher.group());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SPUtil.setThirdAppDataFast2(activity, json);
                                        r.run();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            r.run();
                        }
                    } else {
                        r.run();
                    }
                }
            }.go();
        }
    }
    /**
     * Only "attention" gates the fast tasks; "praise" is not checked here.
     */
    public static void fastStart(final Activity activity, JSONObject task) {
        String attention = task.optString("attention");
        if ("2".equals(attention)) {
        } else {
            return;
        }
        String url1 = task.optString("user_fast_link");
        String url2 = task.optString("user_fast_link2");
        if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
            // "-1" marks that the task had neither fast link.
            SPUtil.setThirdAppHtmlFast(activity, "-1");
            return;
        }
        if (AppUtil.isNotBlank(url2)) {
            fastStart2(activity, task, url2);
            return;
        }

        final String tid = task.optString("tid");

        JSONObject json = SPUtil.getThirdAppDataFast(activity);
        if (json != null) {
            if (!tid.equals(json.optString("tid"))) {
                json = null;
            }
        }
        if (json == null) {
            new HttpGet(url1, 3000) {
                @Override
                protected void after(String html) {
                    if (AppUtil.isNotBlank(html)) {
                        // The first check looks for a verification prompt ("-2"); the second
                        // requires the expected page name text, and a page without it gets "-3".
                        if (html.contains("请进行安全验证")) {
                            SPUtil.setThirdAppHtmlFast(activity, "-2");
                        } else if (!html.contains("快手")) {
                            SPUtil.setThirdAppHtmlFast(activity, "-3");
                        } else {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("tid", tid);
                                json.put("url", url1);
                                // The whole page is stored as "start", with no div extraction,
                                // unlike the douyin methods.
                                json.put("start", html);
                                SPUtil.setThirdAppDataFast(activity, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        SPUtil.setThirdAppHtmlFast(activity, "-4");
                    }
                }
            }.go();
        }
    }
    /**
     * The end counterpart of fastStart; on each early return the status is written first where it
     * applies, and then r runs.
     */
    public static void fastEnd(final Activity activity, JSONObject task, final Runnable r) {
        String attention = task.optString("attention");
        if ("2".equals(attention)) {
        } else {
            r.run();
            return;
        }
        String url1 = task.optString("user_fast_link");
        String url2 = task.optString("user_fast_link2");
        if (AppUtil.isBlank(url1) && AppUtil.isBlank(url2)) {
            // Writes the same "-1" status as fastStart, so the result holds even if start was
            // never called.
            SPUtil.setThirdAppHtmlFast(activity, "-1");
            r.run();
            return;
        }
        if (AppUtil.isNotBlank(url2)) {
            fastEnd2(activity, r);
            return;
        }
        final String tid = task.optString("tid");

        final JSONObject json = SPUtil.getThirdAppDataFast(activity);
        if (json == null || !tid.equals(json.optString("tid"))) {
            r.run();
        } else {
            new HttpGet(json.optString("url"), 3000) {
                @Override
                protected void after(String ignore) {
                    // the page content comes from the stored html, not from this response
                    String html = SPUtil.getThirdAppFastHtml(activity);
                    // getThirdAppFastHtml holds captured page text and is a different key from the
                    // status written by setThirdAppHtmlFast.
                    if (AppUtil.isNotBlank(html)) {
                        // The capture is cleared right after reading, so the next end call needs a
                        // new capture.
                        SPUtil.setThirdAppFastHtml(activity, "");
                        if (html.contains("请进行安全验证")) {
                            SPUtil.setThirdAppHtmlFast(activity, "-2");
                            r.run();
                        } else if (!html.contains("快手")) {
                            SPUtil.setThirdAppHtmlFast(activity, "-3");
                            r.run();
                        } else {
                            try {
                                json.put("end", html);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // "1" is written only on this success path, together with
                                        // the record that now holds both snapshots.
                                        SPUtil.setThirdAppHtmlFast(activity, "1");
                                        SPUtil.setThirdAppDataFast(activity, json);
                                        r.run();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        SPUtil.setThirdAppHtmlFast(activity, "-4");
                        r.run();
                    }
                }
            }.go();
        }
    }
}
