/*
 * Robolectric tests of the registration screen, run against the local HTTP server. A code of five
 * characters is refused before anything is sent. A code the licence server refuses shows its
 * message in both the notice and a toast, clears the field and brings the card back. The app's
 * encoder and decoder give back the text they were given. The buy button opens the buy list in a
 * browser.
 */
package com.prirenix.app.examwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prirenix.app.examwinner.subject.RegisterActivity;
import com.prirenix.app.examwinner.subject.model.ESubjectUpdateState;

import custom.encrypt.Encrypt;
import custom.net.URLDecoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppCase {

	private RegisterActivity openRegistration() {
		Intent intent = subjectIntent(RegisterActivity.class);
		intent.putExtra(Const.SUBJECT_STATE_KEY, ESubjectUpdateState.REGISTER_STATE);
		return start(RegisterActivity.class, intent);
	}

	private static void submit(RegisterActivity register, String code) {
		((EditText) register.findViewById(R.id.registerCodeText)).setText(code);
		register.findViewById(R.id.registerButton).performClick();
		idle();
	}

	@Test
	public void codeOfFiveCharactersOrFewerIsNotSent() {
		RegisterActivity register = openRegistration();
		// Five characters is the longest code refused locally: the validation toast shows and the
		// card stays visible, so no request hid it.
		submit(register, "12345");
		assertEquals("请输入有效的注册码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, register.findViewById(R.id.registerCard).getVisibility());
	}

	@Test
	public void refusedCodeShowsTheMessageAndTheCardComesBack() {
		final RegisterActivity register = openRegistration();
		submit(register, "ABC123456");
		// The card becomes visible again only once the answer arrives, so waiting on it makes the
		// asserts below run after the reply.
		waitFor("the licence server's answer", () -> register.findViewById(R.id.registerCard).getVisibility() == View.VISIBLE);
		assertEquals("注册码 ABC123456 无效", notice(register));
		assertEquals("注册码 ABC123456 无效", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) register.findViewById(R.id.registerCodeText)).getText().toString());

		// a character outside the basic plane comes back whole
		submit(register, "ABC123\uD83D\uDE00");
		// The card is already visible from the first round, so this waits for the emoji in the
		// notice instead.
		waitFor("the second answer", () -> notice(register).contains("\uD83D\uDE00"));
		assertEquals("注册码 ABC123\uD83D\uDE00 无效", notice(register));
	}

	@Test
	public void encodedTextComesBackWhole() {
		Encrypt encrypt = new Encrypt("ENCRYPT_KEY_PLACEHOLDER", 16);
		String json = "{\n\t\"success\": false\n}";
		String key = Encrypt.getRandomKey(10);
		// A round trip with a fresh random key must give back the same text, tabs and newlines
		// included.
		assertEquals(json, encrypt.decodeJSON(encrypt.encodeJSON(json, key), key));
		// Escapes and raw characters may be mixed: %41 decodes to A, the UTF-8 escapes to 注册, and
		// 码 passes through unchanged.
		assertEquals("注册码A 无效", URLDecoder.decode("%E6%B3%A8%E5%86%8C码%41 无效"));
	}

	@Test
	public void buyButtonOpensTheBuyListInABrowser() {
		RegisterActivity register = openRegistration();
		((ViewGroup) register.findViewById(R.id.registerCard)).getChildAt(3).performClick();
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(System.getProperty("server.admin.url") + "zhucemaAction!buyList.action?subject_id=101", intent.getDataString());
		// The admin URL comes from the local HTTP server, so the link must point at loopback.
		assertTrue(intent.getDataString().startsWith("http://127.0.0.1:"));
	}
}
