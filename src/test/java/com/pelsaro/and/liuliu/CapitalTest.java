/*
 * Drives the withdrawal screen (Capital) and the phone-binding screen (Phone) under Robolectric
 * against a stub server, then checks both what the screens show and what the server recorded. Each
 * test builds a server user, seeds fields such as its balance, name or Alipay account, and logs it
 * in through LoginInfo so the screen starts as that user. It then clicks views by id and waits for
 * the confirmation dialog or started activity that the click leads to. Balances and the bound
 * mobile are read back from the same user map the test seeded, so each amount check is the seeded
 * balance minus what the withdrawal took.
 */
package com.pelsaro.and.liuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsaro.and.liuliu.activity.index.Capital;
import com.pelsaro.and.liuliu.activity.index.Phone;
import com.pelsaro.and.liuliu.util.HttpUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Withdrawals (the 提现 row's Capital: Alipay, WeChat, phone top-up) and phone binding (the phone row's Phone). */
public class CapitalTest extends AppTestBase {

    /** Logs this server user in, as the start screen leaves a saved login. */
    private static void logIn(Map<String, Object> u) {
        // A bare activity only supplies the context that LoginInfo.login and isLogin take.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the second argument is a fixed value; uid, uid_code and login_token come from the
        // server record, so the stored login matches the server's record of this user.
        LoginInfo.login(a, new LoginInfo((String) u.get("uid"), "123", (String) u.get("uid_code"), (String) u.get("login_token")));
        LoginInfo.li = null;
        // isLogin runs with the same activity and with li set to null, as the start screen does
        // before the real screens open.
        LoginInfo.isLogin(a);
    }

    /** The withdrawal page for this user, with all three pages built. */
    private static Capital capital(Map<String, Object> u) {
        logIn(u);
        // setup() runs the activity through create, start and resume, but the three pages are
        // filled in later, so the next line waits for the third page's button before any lookup by
        // id.
        Capital page = Robolectric.buildActivity(Capital.class).setup().get();
        waitFor("pages", () -> page.findViewById(R.id.i_capital_tab3_btn) != null);
        return page;
    }

    /**
     * Casts a nested map of the record, such as account or ext; the cast returns that same object,
     * so a put on it changes the record the server reads.
     */
    private static Map<String, Object> map(Map<String, Object> u, String key) {
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) u.get(key);
        return m;
    }

    /**
     * Sets account.money before the page is built, so the page and the withdrawal start from this
     * balance; it returns u so that it can wrap StubServer.user(...).
     */
    private static Map<String, Object> withBalance(Map<String, Object> u, double money) {
        map(u, "account").put("money", money);
        return u;
    }

    /**
     * True when dialog(msg) finds a dialog showing this message.
     */
    private static boolean shown(String msg) {
        return dialog(msg) != null;
    }

    /**
     * The test goes on only once the submitted-for-review dialog is found, so a refused withdrawal
     * stops the test at this wait rather than at a later balance check.
     */
    private static void submitted(Activity page, int button) {
        page.findViewById(button).performClick();
        waitFor("submitted", () -> shown("申请已提交，将在1个工作日内审核打款！"));
    }

    /**
     * Flattens a view tree into its texts in depth-first child order, each TextView's text
     * followed by "|"; a ViewGroup adds only its children's texts and any other view adds nothing.
     * For example, an EditText showing 张三 gives "张三|", because EditText is a TextView.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is not a group ends the
        // loop before the cast is reached.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void alipayWithdrawalLeavesTheBalanceLowerAndShowsInTheHistory() {
        Map<String, Object> u = withBalance(StubServer.user("mobile", "13800015101"), 40.0);
        u.put("realname", "张三");
        u.put("alipay", "zhangsan@mail.example");
        Capital page = capital(u);
        assertEquals("张三|zhangsan@mail.example|", text(page.findViewById(R.id.i_capital_tab2_et1)) + text(page.findViewById(R.id.i_capital_tab2_et2)));
        page.findViewById(R.id.i_capital_tab2_c2).performClick(); // 30元
        submitted(page, R.id.i_capital_tab2_btn);
        // The 40 seeded minus the 30 chosen leaves 10; the 0.001 delta allows for double
        // arithmetic.
        assertEquals(10.0, (Double) map(u, "account").get("money"), 0.001);

        // A second page is built so the history comes from a fresh load after the submit.
        View history = capital(u).findViewById(R.id.i_capital_tab2_list);
        waitFor("history", () -> text(history).startsWith("提现记录|"));
        // The pattern fixes the row layout: the heading, an empty cell, a yyyy/MM/dd HH:mm time
        // joined by a newline to the pending status, then 30元. The message argument prints the
        // flattened text when it fails.
        assertTrue(text(history), text(history).matches("提现记录\\|\\|\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d\n状态：审核中\\|30元\\|.*"));
    }

    @Test
    public void wechatWithdrawalNeedsTheSharedLinkOpenedInWechatFirst() {
        // A user known only by its WeChat unionid gets a mobile added, so the withdrawal is not
        // sent to phone binding as in the no-mobile test.
        Map<String, Object> u = withBalance(StubServer.user("unionid", "wx_c15wechat"), 10.0);
        u.put("mobile", "13800015201");
        Capital unbound = capital(u);
        // Before binding, the first tab has no submit button.
        assertNull(unbound.findViewById(R.id.i_capital_tab1_btn));
        // A one-element array lets the lambda hand the shared text out.
        String[] share = {null};
        // Clicking inside the wait repeats the share on each poll, and each poll takes the newest
        // started intent, so a late link is picked up on a later try.
        waitFor("share with the link", () -> {
            unbound.findViewById(R.id.i_capital_tab1_wx_btn_share).performClick(); // shares "null" until the link has come
            share[0] = shadowOf(unbound).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
            return !share[0].endsWith("null");
        });
        // Strips the fixed prefix that the share text puts before the link, leaving only the URL.
        String link = share[0].replace("点开链接提现 ", "");
        // The server's links table holds this URL under the value wx_wd_first.
        assertEquals("wx_wd_first", StubServer.table("links").get(link));
        HttpUtil.doGet(link + "&code=c15wechat&state="); // opened in WeChat, which signs its user in and comes back with a code

        // A new page is built after the link was opened, and it now shows the name and ID fields
        // and the submit button.
        Capital bound = capital(u);
        ((EditText) bound.findViewById(R.id.i_capital_tab1_et1)).setText("李四");
        ((EditText) bound.findViewById(R.id.i_capital_tab1_et2)).setText("110101199001011234");
        submitted(bound, R.id.i_capital_tab1_btn);
        assertEquals(9.0, (Double) map(u, "account").get("money"), 0.001); // 1元, the first withdrawal's amount
        // The name typed on the page is stored in the record's ext map.
        assertEquals("李四", map(u, "ext").get("real_person_name"));
    }

    @Test
    public void phoneFeeGoesToAValidPhoneOnly() {
        Map<String, Object> u = withBalance(StubServer.user("mobile", "13800015301"), 20.0);
        Capital page = capital(u);
        EditText phone = page.findViewById(R.id.i_capital_tab3_phone);
        // The phone field comes prefilled with the account's own mobile.
        assertEquals("13800015301", phone.getText().toString());
        // Ten digits, one short; the prompt is checked right after the click with no wait, so this
        // check happens on the page before any request.
        phone.setText("1380001530");
        page.findViewById(R.id.i_capital_tab3_btn).performClick();
        assertTrue(shown("请填写手机号"));
        // A valid number other than the account's is accepted, and the record shows the top-up
        // went to it.
        phone.setText("13900015301");
        submitted(page, R.id.i_capital_tab3_btn);
        assertEquals(15.0, (Double) map(u, "account").get("money"), 0.001); // 5元, the first top-up's amount
        // The withdrawals table maps each uid to its list of records; index 0 is this user's only
        // one.
        List<Map<String, Object>> records = StubServer.<List<Map<String, Object>>>table("withdrawals").get((String) u.get("uid"));
        assertEquals("13900015301", records.get(0).get("to"));
    }

    @Test
    public void withdrawalWithoutAMobileOpensPhoneBinding() {
        Map<String, Object> u = withBalance(StubServer.user("unionid", "wx_c15nomobile"), 5.0); // its mobile comes as a JSON null
        u.put("realname", "王五");
        u.put("alipay", "wangwu@mail.example");
        Capital page = capital(u);
        // Submitting with the prefilled Alipay details but no mobile starts Phone instead of a
        // withdrawal.
        page.findViewById(R.id.i_capital_tab2_btn).performClick();
        waitFor("phone binding", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(Phone.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The balance is unchanged, so nothing was withdrawn before the screen moved on.
        assertEquals(5.0, (Double) map(u, "account").get("money"), 0.001);
    }

    @Test
    public void phoneIsBoundWithTheTextedCodeButNotToTheSameNumber() {
        Map<String, Object> u = StubServer.user("mobile", "13800015501");
        logIn(u);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Phone.class).putExtra("phone", "13800015501"); // as the 我的 tab opens it
        Phone screen = Robolectric.buildActivity(Phone.class, intent).setup().get();
        EditText phone = screen.findViewById(R.id.i_phone_phone);
        // The same number as the "phone" extra is refused at the code button.
        phone.setText("13800015501");
        screen.findViewById(R.id.i_phone_btn_code).performClick();
        assertTrue(shown("手机号与原手机号相同，无需重复绑定"));

        // Spaces are allowed in the input; the code is then fetched for the number without spaces,
        // and that is also the mobile stored at the end.
        phone.setText("139 0001 5502");
        screen.findViewById(R.id.i_phone_btn_code).performClick();
        waitFor("code sent", () -> shown("验证码已发送"));
        ((EditText) screen.findViewById(R.id.i_phone_code)).setText(StubServer.sms("13900015502"));
        screen.findViewById(R.id.i_phone_btn_bind).performClick();
        // A successful bind finishes the screen, so the wait ends on isFinishing before the toast
        // and record are checked.
        waitFor("bound", screen::isFinishing);
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900015502", u.get("mobile"));
    }
}
