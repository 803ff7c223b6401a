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
		submit(register, "12345");
		assertEquals("请输入有效的注册码", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, register.findViewById(R.id.registerCard).getVisibility());
	}

	@Test
	public void refusedCodeShowsTheMessageAndTheCardComesBack() {
		final RegisterActivity register = openRegistration();
		submit(register, "ABC123456");
		waitFor("the licence server's answer", () -> register.findViewById(R.id.registerCard).getVisibility() == View.VISIBLE);
		assertEquals("注册码 ABC123456 无效", notice(register));
		assertEquals("注册码 ABC123456 无效", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) register.findViewById(R.id.registerCodeText)).getText().toString());
	}

	@Test
	public void buyButtonOpensTheBuyListInABrowser() {
		RegisterActivity register = openRegistration();
		((ViewGroup) register.findViewById(R.id.registerCard)).getChildAt(3).performClick();
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(System.getProperty("server.admin.url") + "zhucemaAction!buyList.action?subject_id=101", intent.getDataString());
		assertTrue(intent.getDataString().startsWith("http://127.0.0.1:"));
	}
}
