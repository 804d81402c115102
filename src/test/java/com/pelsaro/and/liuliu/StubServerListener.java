package com.pelsaro.and.liuliu;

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
    }
}
