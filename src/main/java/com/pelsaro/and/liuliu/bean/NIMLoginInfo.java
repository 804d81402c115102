/*
 * Holds the server reply for a NIM login, with the credentials inside data, and builds the form
 * body for the matching request. NIMLoginRequestBody is filled through its chained uid and
 * loginToken methods and then turned into a urlencoded string by toFormUrlencoded.
 */
package com.pelsaro.and.liuliu.bean;

import android.text.TextUtils;

import java.net.URLEncoder;

public class NIMLoginInfo extends BaseData {

    public NIMLoginInfoData data;

    @Override
    public String toString() {
        return "NIMLoginInfo{" +
                "data=" + data +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Fields of the login reply's data object; toString lists every one of them.
     */
    public static class NIMLoginInfoData {
        public String uid;
        public String token;
        public String accid;
        public String name;
        public String sex;
        public String appKey;
        public String icon;

        @Override
        public String toString() {
            return "NIMLoginInfoData{" +
                    "uid='" + uid + '\'' +
                    ", token='" + token + '\'' +
                    ", accid='" + accid + '\'' +
                    ", name='" + name + '\'' +
                    ", sex='" + sex + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", icon='" + icon + '\'' +
                    '}';
        }
    }

    public static class NIMLoginRequestBody {

        private String uid;
        private String login_token;
        private String name;
        private String icon;

        /**
         * Integer.MIN_VALUE marks sex as unset, so toFormUrlencoded leaves it out.
         */
        private int sex = Integer.MIN_VALUE;

        public NIMLoginRequestBody uid(String uid) {
            this.uid = uid;
            return this;
        }

        public NIMLoginRequestBody loginToken(String loginToken) {
            this.login_token = loginToken;
            return this;
        }

        public String toFormUrlencoded() {
            StringBuilder stringBuilder = new StringBuilder();

            //need uid
            if (!TextUtils.isEmpty(uid)) {
                stringBuilder.append("uid=").append(uid);
            } else {
                return stringBuilder.toString();
            }

            if (!TextUtils.isEmpty(login_token)) {
                try {
                    // Only login_token is percent-encoded: uid "7" with token "a b" gives
                    // "uid=7&login_token=a+b". The key is appended before encode runs, so if
                    // encoding throws, the trace is printed and the key stays with an empty value.
                    stringBuilder.append("&login_token=").append(URLEncoder.encode(login_token, "UTF-8"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(name)) {
                stringBuilder.append("&name=").append(name);
            }

            if (!TextUtils.isEmpty(icon)) {
                stringBuilder.append("&icon=").append(icon);
            }

            if (sex != Integer.MIN_VALUE) {
                stringBuilder.append("&sex=").append(sex);
            }

            return stringBuilder.toString();
        }
    }
}
