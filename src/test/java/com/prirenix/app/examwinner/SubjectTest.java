package com.prirenix.app.examwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prirenix.app.examwinner.subject.RegisterActivity;
import com.prirenix.app.examwinner.subject.SubjectActivity;
import com.prirenix.app.examwinner.subject.model.ESubjectUpdateState;
import com.prirenix.app.examwinner.subject.model.SubjectCategory;

import org.junit.Test;

import stubs.SampleBank;

public class SubjectTest extends AppCase {

	private static ListView list(SubjectActivity activity, String tag) {
		return (ListView) ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(android.R.id.list);
	}

	/** Waits for the list tagged tag to show content, then taps that row. */
	private static void tap(final SubjectActivity activity, final String tag, final String content) {
		waitFor(content + " in " + tag, () -> {
			ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return fragment != null && fragment.getView() != null && position(list(activity, tag).getAdapter(), content) >= 0;
		});
		ListView list = list(activity, tag);
		int position = position(list.getAdapter(), content);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static int position(ListAdapter adapter, String content) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (content.equals(((SubjectCategory) adapter.getItem(i)).content))
				return i;
		return -1;
	}

	@Test
	public void firstRunAsksForRegistrationsThenBrowsesThreeLevels() {
		SubjectActivity subjects = start(SubjectActivity.class, new Intent(context, SubjectActivity.class));
		tap(subjects, "subject.all", "医学类");
		assertTrue(context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getBoolean(Const.NOT_FIRST, false));
		tap(subjects, "subject.1", "护理");
		tap(subjects, "subject.11", SampleBank.SUBJECT_TITLE);
		assertEquals(2, list(subjects, "subject.11").getAdapter().getCount());

		RegisterActivity register = next(subjects, RegisterActivity.class);
		assertEquals(ESubjectUpdateState.REGISTER_STATE, register.getIntent().getSerializableExtra(Const.SUBJECT_STATE_KEY));
		assertEquals(SampleBank.SUBJECT_ID, register.getSubject().id);

		// back steps up one level
		subjects.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(2, subjects.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("医学类相关内容如下", notice(subjects));
	}

	@Test
	public void failedRegistrationQueryOffersARetry() {
		String url = System.getProperty("server.api.url");
		System.setProperty("server.api.url", url.replace("/AppAdmin/", "/Missing/"));
		final SubjectActivity subjects;
		try {
			subjects = start(SubjectActivity.class, new Intent(context, SubjectActivity.class));
			waitFor("the failed query", () -> notice(subjects).startsWith("获取所有已注册科目错误"));
			assertEquals("获取所有已注册科目错误:404，网络异常", notice(subjects));
		} finally {
			System.setProperty("server.api.url", url);
		}
		tapNotice(subjects); // 重试
		tap(subjects, "subject.all", "医学类");
		assertTrue(context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getBoolean(Const.NOT_FIRST, false));
	}

	@Test
	public void myDownloadedSubjectGoesBackToHome() throws Exception {
		installSampleSubject();
		context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).edit().putBoolean(Const.NOT_FIRST, true).commit();
		SubjectActivity subjects = start(SubjectActivity.class, new Intent(context, SubjectActivity.class));
		assertEquals("您要获取新的科目吗？", notice(subjects));
		tap(subjects, "subject.has", SampleBank.SUBJECT_TITLE);

		// unregistered: 我要试用
		assertEquals("该科目尚未注册授权，要前往注册吗？", dialogMessage());
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(subjects.isFinishing());
		assertEquals(SubjectActivity.FROM_SUBJECT_SELECT, shadowOf(subjects).getResultCode());
		assertEquals(SampleBank.SUBJECT_ID, shadowOf(subjects).getResultIntent().getLongExtra(Const.SUBJECT_ID_KEY, 0));
	}
}
