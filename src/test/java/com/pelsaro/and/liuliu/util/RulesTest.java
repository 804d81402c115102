/*
 * Checks the Cfg tip lookups, host selection by the saved index, Api's host switching and
 * LoginInfo.getUrl's query string, using a bare Robolectric Activity as the Context.
 */
package com.pelsaro.and.liuliu.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The config, host and login-URL rules that every request rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tipLookupWalksNestedKeysAndMissingKeyGivesTipNone() {
        assertEquals("去验证", Cfg.dy(Cfg.k010));
        // The same key can be empty in one group and absent in another: ks gives an empty string,
        // while mini gives "tip none".
        assertEquals("", Cfg.ks(Cfg.k013));
        assertEquals("tip none", Cfg.mini(Cfg.k013));
        assertEquals("tip none", Cfg.gqqKey("no-such-group"));
    }

    @Test
    public void hostIndexPastTheEndWrapsToFirstAndIsSaved() {
        // Index 5 is past the last host, so host falls back to index 0 and saves 0.
        SPUtil.setHostIndex(activity, 5);
        assertEquals("https://api2.sample-app.example", Cfg.host(SPUtil.getHostIndex(activity), activity));
        assertEquals(0, SPUtil.getHostIndex(activity));
    }

    @Test
    public void changeApiMovesToTheNextHost() {
        SPUtil.setHostIndex(activity, 0);
        // From index 0, changeApi moves to index 1, so after getApi the base is api3, while index
        // 0 gives api2 in the test above.
        Api.changeApi(activity);
        Api.getApi(activity);
        assertEquals("https://api3.sample-app.example/v4/x", Api.url("/v4/x"));
    }

    @Test
    public void getUrlAddsTheLoginParameters() {
        LoginInfo.li = new LoginInfo("7", "u7", "c7", "t 7");
        // uid takes the third constructor argument, the space in the token is form-encoded as +,
        // and the extra query comes last.
        assertEquals("https://h.example/v4/x?uid=c7&login_token=t+7&a=1",
                LoginInfo.getUrl(activity, "https://h.example/v4/x", "a=1"));
        // Reset because li is static and would leak into other tests.
        LoginInfo.li = null;
    }
}
