/*
 * Runs the sign-in screens under Robolectric against the test server held by TestEnv: account
 * entry routes to password or code login, codes are sent and checked, a first or forgotten
 * password is set, and an unknown token sends the user back to account entry. Each test signs out
 * first, opens activities straight from their intents, then reads what they start next from the
 * shadow application and what they report from the latest toast or dialog. Before a code is
 * requested, the server's code and the app's record of when it was sent are cleared and the clock
 * is moved a minute on. After every test, both accounts get their passwords back, so no test
 * depends on another's changes.
 */
package com.norrerix.smartbike

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.lsxiao.apollo.core.Apollo
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.activity.AuthCodeLoginActivity
import com.norrerix.smartbike.activity.ForgetPasswordActivity
import com.norrerix.smartbike.activity.InputAccountActivity
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.PasswordLoginActivity
import com.norrerix.smartbike.activity.SetPasswordActivity
import com.norrerix.smartbike.activity.UserInfoActivity
import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.AuthCodeModel
import com.norrerix.smartbike.utils.gson
import kotlinx.android.synthetic.main.fragment_input_account.*
import kotlinx.android.synthetic.main.layout_input_email_account.*
import kotlinx.android.synthetic.main.layout_input_phone_account.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A number the server knows with no password; restorePasswords sets its password back to null,
     * which the first-password test relies on.
     */
    private val codeOnly = "13900139000"
    /**
     * Counts LOGIN events, but only while Apollo.bind(this) is in force, which only the password
     * login test does.
     */
    private var logins = 0

    /**
     * Apollo calls this for events tagged LOGIN while this object is bound.
     */
    @Receive("LOGIN")
    fun onLogin() {
        logins++
    }

    /**
     * Idles 500 ms, then signs out, then resets PHONE to PASSWORD (the forgotten-password test
     * changes it) and codeOnly to no password (the first-password test sets one).
     */
    @After
    fun restorePasswords() {
        TestEnv.idle(500)
        TestEnv.signOut()
        TestEnv.server.user(TestEnv.PHONE)!!.password = TestEnv.PASSWORD
        TestEnv.server.user(codeOnly)!!.password = null
    }

    /**
     * Parses JSON with gson into the flags the login screens take from their intent, so only
     * psdFlag varies here and authCodeFlag is always true.
     */
    private fun flags(psd: Boolean) = gson.fromJson("""{"psdFlag":$psd,"authCodeFlag":true}""", AccountFlags::class.java)

    /**
     * Waits up to 10 s for a start, then pops it; if none came, nextStartedActivity gives null and
     * the caller's component check fails.
     */
    private fun nextStarted(): Intent {
        TestEnv.idle(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Waits up to 10 s for any toast; gives null if none appeared in that time.
     */
    private fun toast(): String? {
        TestEnv.idle(10_000) { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun enteredAccountGoesToPasswordLoginOrGetsACodeForCodeLogin() {
        TestEnv.signOut()
        TestEnv.server.codes.remove(codeOnly)
        AuthCodeModel.cleanPhoneAuthCodeSendTime(codeOnly, "86", 11)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)) // the host clock starts near 0: no code counts as sent < 60 s ago
        val a = Robolectric.buildActivity(InputAccountActivity::class.java).setup().get()
        TestEnv.idle()
        a.edit_phone_account.setText(TestEnv.PHONE)
        assertTrue(a.btn_next.isEnabled)
        a.btn_next.performClick()
        assertEquals(PasswordLoginActivity::class.java.name, nextStarted().component!!.className)
        // codeOnly has no password, so the same button asks the server for a code and opens code
        // entry instead.
        a.edit_phone_account.setText(codeOnly)
        a.btn_next.performClick()
        assertEquals(AuthCodeLoginActivity::class.java.name, nextStarted().component!!.className)
        assertNotNull(TestEnv.server.codes[codeOnly])
        // Within a minute of that code, next opens code entry again without a new code, and the wait dialog is gone.
        TestEnv.server.codes.remove(codeOnly)
        a.btn_next.performClick()
        assertEquals(AuthCodeLoginActivity::class.java.name, nextStarted().component!!.className)
        // The code was removed before this click, so an empty entry here shows that no new code
        // was sent within the minute.
        assertNull(TestEnv.server.codes[codeOnly])
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun numberBreakingTheRuleKeepsNextDisabledAndUnknownMailIsUnsupported() {
        TestEnv.signOut()
        val a = Robolectric.buildActivity(InputAccountActivity::class.java).setup().get()
        TestEnv.idle()
        assertEquals("+86", a.text_phone_code.text.toString())
        // An 11-digit number that breaks the +86 rule leaves next disabled, so no request is made.
        a.edit_phone_account.setText("12345678901")
        assertFalse(a.btn_next.isEnabled)
        // Tab 1 is mail entry; an address the server does not know gets the unsupported toast and
        // starts nothing.
        a.tab.getTabAt(1)!!.select()
        a.edit_email_account.setText("nobody@example.com")
        a.btn_next.performClick()
        assertEquals(app.getString(R.string.unsupport_account), toast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun passwordLoginStoresTokenEmitsLoginAndOpensMain() {
        TestEnv.signOut()
        // Bound before the click so the LOGIN event sent on success reaches onLogin; unbound once
        // Main is seen, and exactly one event must have arrived.
        val binder = Apollo.bind(this)
        val a = Robolectric.buildActivity(PasswordLoginActivity::class.java,
            PasswordLoginActivity.getIntent(app, TestEnv.PHONE, "86", null, flags(true))).setup().get()
        a.text(R.id.edit_password).text = TestEnv.PASSWORD
        a.text(R.id.btn_login).performClick()
        val main = nextStarted()
        binder.unbind()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("extra_from_login", false))
        // The server maps each issued token to a number; 101 belongs to PHONE's account, and
        // codeOnly's account gets 102 further down.
        assertEquals(101, TestEnv.server.tokens[AccountModel.token])
        assertEquals(1, logins)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        TestEnv.signOut()
        val a = Robolectric.buildActivity(PasswordLoginActivity::class.java,
            PasswordLoginActivity.getIntent(app, TestEnv.PHONE, "86", null, flags(true))).setup().get()
        // Five characters keep login disabled; the longer wrong password is sent and the server's
        // own message becomes the toast.
        a.text(R.id.edit_password).text = "12345"
        assertFalse(a.text(R.id.btn_login).isEnabled)
        a.text(R.id.edit_password).text = "wrong-password"
        a.text(R.id.btn_login).performClick()
        assertEquals("Wrong password", toast())
        assertFalse(a.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(AccountModel.token)
    }

    @Test
    fun codeLoginRejectsAWrongCodeAndLogsInWithTheSentOne() {
        TestEnv.signOut()
        TestEnv.server.codes.remove(TestEnv.PHONE)
        AuthCodeModel.cleanPhoneAuthCodeSendTime(TestEnv.PHONE, "86", 11)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        val a = Robolectric.buildActivity(AuthCodeLoginActivity::class.java,
            AuthCodeLoginActivity.getIntent(app, TestEnv.PHONE, "86", null, flags(true))).setup().get()
        // Send again asks for a fresh code; the wait watches the server's code map until it holds
        // one.
        a.text(R.id.text_send_again).performClick()
        assertTrue(TestEnv.idle(10_000) { TestEnv.server.codes[TestEnv.PHONE] != null })
        val code = TestEnv.server.codes[TestEnv.PHONE]!!
        // Picks a code sure to differ from the sent one: 000000, or 111111 when 000000 was sent.
        a.text(R.id.edit_serial_number).text = if (code == "000000") "111111" else "000000"
        a.text(R.id.btn_login).performClick()
        assertEquals("Wrong or expired verification code", toast())
        assertNull(AccountModel.token)
        a.text(R.id.edit_serial_number).text = code
        assertTrue(a.text(R.id.btn_login).isEnabled)
        a.text(R.id.btn_login).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(101, TestEnv.server.tokens[AccountModel.token])
    }

    @Test
    fun codeLoginWithoutPasswordSetsAFirstPasswordThatThenLogsIn() {
        TestEnv.signOut()
        TestEnv.server.codes.remove(codeOnly)
        AuthCodeModel.cleanPhoneAuthCodeSendTime(codeOnly, "86", 11)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        val a = Robolectric.buildActivity(AuthCodeLoginActivity::class.java,
            AuthCodeLoginActivity.getIntent(app, codeOnly, "86", null, flags(false))).setup().get()
        a.text(R.id.text_send_again).performClick()
        assertTrue(TestEnv.idle(10_000) { TestEnv.server.codes[codeOnly] != null })
        a.text(R.id.edit_serial_number).text = TestEnv.server.codes[codeOnly]
        a.text(R.id.btn_login).performClick()
        val intent = nextStarted()
        assertEquals(SetPasswordActivity::class.java.name, intent.component!!.className)
        val set = Robolectric.buildActivity(SetPasswordActivity::class.java, intent).setup().get()
        // 21 characters is rejected, so confirm stays disabled until a shorter password is
        // entered.
        set.text(R.id.edit_password).text = "a".repeat(21)
        assertFalse(set.text(R.id.btn_confirm).isEnabled)
        set.text(R.id.edit_password).text = "first-pass"
        set.text(R.id.btn_confirm).performClick()
        assertEquals(app.getString(R.string.set_password_success), toast())
        assertTrue(set.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        // Signing in with the new password proves the server stored it for codeOnly.
        TestEnv.signIn(codeOnly, "first-pass")
        assertEquals(102, TestEnv.server.tokens[AccountModel.token])
    }

    @Test
    fun forgottenPasswordIsReplacedThroughACode() {
        TestEnv.signOut()
        TestEnv.server.codes.remove(TestEnv.PHONE)
        AuthCodeModel.cleanPhoneAuthCodeSendTime(TestEnv.PHONE, "86", 12)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        val login = Robolectric.buildActivity(PasswordLoginActivity::class.java,
            PasswordLoginActivity.getIntent(app, TestEnv.PHONE, "86", null, flags(true))).setup().get()
        login.text(R.id.text_forget_password).performClick()
        val intent = nextStarted()
        assertEquals(ForgetPasswordActivity::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(ForgetPasswordActivity::class.java, intent).setup().get()
        // No send tap is made: the code is read from the server right after the screen opens and
        // idles.
        TestEnv.idle()
        a.text(R.id.edit_serial_number).text = TestEnv.server.codes[TestEnv.PHONE]
        a.text(R.id.btn_next_step).performClick()
        a.text(R.id.edit_new_password).text = "new-secret"
        a.text(R.id.edit_confirm_password).text = "new-secret"
        a.text(R.id.btn_confirm).performClick()
        assertEquals(app.getString(R.string.modify_password_success), toast())
        assertTrue(a.isFinishing)
        // The old password must now fail; runCatching turns the failing sign-in into a result.
        assertTrue(runCatching { TestEnv.signIn() }.isFailure)
        TestEnv.signIn(TestEnv.PHONE, "new-secret")
        assertEquals(101, TestEnv.server.tokens[AccountModel.token])
    }

    @Test
    fun unknownTokenForcesReLogin() {
        TestEnv.signIn()
        // Dropping the token on the server makes it unknown, so the next request from
        // UserInfoActivity is answered with sign in again, which clears the local token and
        // reopens account entry.
        TestEnv.server.tokens.remove(AccountModel.token)
        Robolectric.buildActivity(UserInfoActivity::class.java, UserInfoActivity.createIntent(app, true, false)).setup()
        assertTrue(TestEnv.idle(10_000) { AccountModel.token == null })
        val intent = nextStarted()
        assertEquals(InputAccountActivity::class.java.name, intent.component!!.className)
        assertTrue(Robolectric.buildActivity(InputAccountActivity::class.java, intent).setup().get().btn_next.isShown)
        assertEquals("Please sign in again", toast())
    }
}
