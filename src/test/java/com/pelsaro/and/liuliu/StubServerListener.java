package com.pelsaro.and.liuliu;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the stand-in server before any Robolectric sandbox exists: the JDK's TLS classes must
 * initialise before Robolectric puts Conscrypt first among the security providers.
 */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext.getDefault().createSSLEngine(); // initialises the JDK's TLS tables now
        StubServer.start();
        encodeUrlsAsAndroidDoes();
    }

    /**
     * Android's HttpURLConnection sends characters outside ASCII in a URL percent-encoded (UTF-8); the
     * JDK's sends them raw, and the server's HTTP parser answers 400. Opens http(s) URLs the Android way.
     */
    private static void encodeUrlsAsAndroidDoes() throws IOException {
        URL http = new URL("http://localhost/"), https = new URL("https://localhost/"); // keep the JDK's handlers
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                StringBuilder ascii = new StringBuilder();
                for (byte b : u.toString().getBytes(StandardCharsets.UTF_8)) {
                    if (b > 0x20 && b < 0x7f) ascii.append((char) b);
                    else ascii.append(String.format("%%%02X", b & 0xff));
                }
                return new URL(u.getProtocol().equals("http") ? http : https, ascii.toString()).openConnection();
            }
        });
    }
}
