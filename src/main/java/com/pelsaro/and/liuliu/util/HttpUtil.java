/*
 * Makes blocking HTTP calls with HttpURLConnection and returns the response body as a string, or
 * null when the call fails. doGet and doPost both read the body through toStr and disconnect in
 * finally. Neither throws, since every exception is printed and swallowed.
 */
package com.pelsaro.and.liuliu.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http 请求帮助类
 */

public class HttpUtil {

    /**
     * These content-type constants are ready-made values for the contentType argument of doPost.
     */
    @SuppressWarnings("unused")
    public static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    @SuppressWarnings("unused")
    public static final String CONTENT_TYPE_TEXT = "plain/text;charset=UTF-8";
    @SuppressWarnings("unused")
    public static final String CONTENT_TYPE_XML = "text/xml;charset=UTF-8";

    /**
     * Uses a 10000 ms limit for both connecting and reading.
     */
    public static String doGet(String url) {
        return doGet(url, 10000);
    }

    /*
     * Get请求，获得返回数据
     *
     * @param urlStr
     * @return
     */
    public static String doGet( String urlStr, int milliseconds) {

        Log.i("doGet", "\n\n----------\n\n"+urlStr+"\n\n----------\n\n");

        URL url;
        String result = null;
        HttpURLConnection conn = null;

        try {

            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(milliseconds);
            conn.setReadTimeout(milliseconds);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.addRequestProperty("User-agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1");

            conn.connect();

            // Any status other than 200 leaves result null without reading the body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = conn.getInputStream();
                result = toStr(inputStream);
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }

        Log.i("doGet", "\n\n----------\n\n"+result+"\n\n----------\n\n");

        return result;
    }

    /**
     * 将输入流转为str字符串
     *
     * @param in 输入流
     */
    private static String toStr(InputStream in) {

        try {

            ByteArrayOutputStream builder = null;

            // A null stream yields null rather than an empty string.
            if (in != null) {
                builder = new ByteArrayOutputStream();

                byte[] bytes = new byte[1024 * 1024];

                int size;

                // Each read may fill only part of the 1 MiB buffer, so just size bytes are copied;
                // a 300-byte read appends exactly 300 bytes.
                while ((size = in.read(bytes)) != -1) {
                    builder.write(bytes, 0, size);
                }

                in.close();
            }

            // The collected bytes are decoded with the platform default charset.
            return builder != null ? builder.toString() : null;

        } catch (Exception e){

            // Wrapping the failure in RuntimeException lets a read error reach the callers' catch
            // blocks, which turn it into a null result.
            throw new RuntimeException(e);
        }
    }


    public static String doPost(String data, String urlStr, String contentType) {

        HttpURLConnection connection = null;

        try {

            connection = (HttpURLConnection) new URL(urlStr).openConnection();

            // Twenty seconds each for connecting and reading, twice the doGet default.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            connection.setRequestMethod("POST");
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();
            // With null data the request still goes out, with an empty body.
            if (data != null) {
                outputStream.write(data.getBytes("utf-8"));
            }
            outputStream.flush();
            outputStream.close();

            // HttpURLConnection throws here for error statuses, so those responses also end in the
            // catch and a null return.
            return toStr(connection.getInputStream());

        } catch (Exception e) {
            e.printStackTrace();
        }

        finally {

            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

}
