/*
 * Robolectric tests of the subject picker. They browse the category tree shown in list fragments
 * tagged by level, and retry a registration query that failed. They also check that a subject
 * moved by the server changes parent in the stored tree, that the category adapter does not
 * recycle a category row for a subject, and that a downloaded subject is returned to the caller.
 * The helpers find a fragment's list by its tag and wait until a row with the wanted content
 * exists. They then click that row through the adapter's own view and id, as a real tap would.
 */
package com.prirenix.app.examwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prirenix.app.examwinner.adapter.SubjectCategoryAdapter;
import com.prirenix.app.examwinner.db.UserDataBaseHelper;
import com.prirenix.app.examwinner.subject.RegisterActivity;
import com.prirenix.app.examwinner.subject.SubjectActivity;
import com.prirenix.app.examwinner.subject.model.ESubjectUpdateState;
import com.prirenix.app.examwinner.subject.model.SubjectCategory;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import stubs.SampleBank;

public class SubjectTest extends AppCase {

	private static ListView list(SubjectActivity activity, String tag) {
		// Throws if the fragment or its view is not there yet, which is why tap waits before
		// calling it.
		return (ListView) ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(android.R.id.list);
	}

	/** Waits for the list tagged tag to show content, then taps that row. */
	private static void tap(final SubjectActivity activity, final String tag, final String content) {
		waitFor(content + " in " + tag, () -> {
			ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			// Each step is null-guarded because the fragment is added asynchronously and has a
			// view only once created; position stays -1 until the adapter holds the row.
			return fragment != null && fragment.getView() != null && position(list(activity, tag).getAdapter(), content) >= 0;
		});
		ListView list = list(activity, tag);
		int position = position(list.getAdapter(), content);
		// The row view is built from the adapter, so the click listener receives the same
		// arguments as for a user's tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static int position(ListAdapter adapter, String content) {
		// Linear search on each item's content, where a null adapter counts as empty. For example,
		// rows 医学类 and 财会类 with content 财会类 give 1, and an absent content gives -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (content.equals(((SubjectCategory) adapter.getItem(i)).content))
				return i;
		return -1;
	}

	@Test
	public void firstRunAsksForRegistrationsThenBrowsesThreeLevels() {
		SubjectActivity subjects = start(SubjectActivity.class, new Intent(context, SubjectActivity.class));
		tap(subjects, "subject.all", "医学类");
		// The first tap must set NOT_FIRST; myDownloadedSubjectGoesBackToHome sets it by hand to
		// skip this first-run path.
		assertTrue(context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getBoolean(Const.NOT_FIRST, false));
		tap(subjects, "subject.1", "护理");
		tap(subjects, "subject.11", SampleBank.SUBJECT_TITLE);
		assertEquals(2, list(subjects, "subject.11").getAdapter().getCount());

		// The registration query answers with no registrations, so tapping the subject opens
		// RegisterActivity in register mode for that subject.
		RegisterActivity register = next(subjects, RegisterActivity.class);
		assertEquals(ESubjectUpdateState.REGISTER_STATE, register.getIntent().getSerializableExtra(Const.SUBJECT_STATE_KEY));
		assertEquals(SampleBank.SUBJECT_ID, register.getSubject().id);

		// back steps up one level
		subjects.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// After three levels, back pops one: two fragment entries remain and the notice returns to
		// the 医学类 level's text.
		assertEquals(2, subjects.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("医学类相关内容如下", notice(subjects));
	}

	@Test
	public void failedRegistrationQueryOffersARetry() {
		String url = System.getProperty("server.api.url");
		// Rewriting /AppAdmin/ to /Missing/ sends requests to a path the JDK server has no context
		// for, so they are answered with 404.
		System.setProperty("server.api.url", url.replace("/AppAdmin/", "/Missing/"));
		final SubjectActivity subjects;
		try {
			subjects = start(SubjectActivity.class, new Intent(context, SubjectActivity.class));
			waitFor("the failed query", () -> notice(subjects).startsWith("获取所有已注册科目错误"));
			assertEquals("获取所有已注册科目错误:404，网络异常", notice(subjects));
		} finally {
			// Restored in finally so that a failing assert cannot leave later tests on the missing
			// path; the retry below then reaches the working path.
			System.setProperty("server.api.url", url);
		}
		tapNotice(subjects); // 重试
		tap(subjects, "subject.all", "医学类");
		assertTrue(context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getBoolean(Const.NOT_FIRST, false));
	}

	@Test
	public void aSubjectMovedByTheServerShowsUnderItsNewParent() {
		SubjectCategory medicine = new SubjectCategory(1, "医学类");
		SubjectCategory finance = new SubjectCategory(2, "财会类");
		ArrayList<SubjectCategory> tree = new ArrayList<SubjectCategory>();
		for (SubjectCategory top : Arrays.asList(medicine, finance)) {
			// Top-level categories carry parent -1, the value the catalog's first-level query
			// selects on.
			top.parent = -1;
			UserDataBaseHelper.resetSubjectParent(top, tree);
		}
		SubjectCategory nursing = new SubjectCategory(11, "护理");
		nursing.parent = 1;
		UserDataBaseHelper.resetSubjectParent(nursing, tree);
		SubjectItem subject = new SubjectItem(SampleBank.SUBJECT_ID, SampleBank.SUBJECT_TITLE);
		subject.parent = 11;
		UserDataBaseHelper.resetSubjectParent(subject, tree);

		// the server files the subject under 财会类
		SubjectItem moved = new SubjectItem(SampleBank.SUBJECT_ID, SampleBank.SUBJECT_TITLE);
		moved.parent = 2;
		// The incoming subject has the same id but parent 2. updateSubjects must detach it from
		// nursing and file it under finance, leaving finance with one child equal to subject.
		new UserDataBaseHelper(context).updateSubjects(new ArrayList<SubjectCategory>(Arrays.asList(moved)), tree);
		assertTrue(nursing.childs.isEmpty());
		assertEquals(Arrays.asList(subject), finance.childs);
	}

	@Test
	public void aRecycledCategoryRowIsNotReusedForASubject() {
		SubjectCategory nursing = new SubjectCategory(11, "护理");
		SubjectItem subject = new SubjectItem(SampleBank.SUBJECT_ID, SampleBank.SUBJECT_TITLE);
		SubjectCategoryAdapter<SubjectCategory> adapter = new SubjectCategoryAdapter<SubjectCategory>(context, 2, new ArrayList<SubjectCategory>(Arrays.asList(nursing, subject)));
		ListView list = new ListView(context);
		// The category row from position 0 is passed as convertView for the subject at position 1.
		// The subject row must still show its not-registered text and an icon.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("尚未注册", text(row, android.R.id.text2));
		assertNotNull(row.findViewById(android.R.id.icon));
	}

	@Test
	public void myDownloadedSubjectGoesBackToHome() throws Exception {
		installSampleSubject();
		// Setting NOT_FIRST skips the first-run path, so the picker opens on the downloaded
		// subjects with the prompt for new ones.
		context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).edit().putBoolean(Const.NOT_FIRST, true).commit();
		SubjectActivity subjects = start(SubjectActivity.class, new Intent(context, SubjectActivity.class));
		assertEquals("您要获取新的科目吗？", notice(subjects));
		tap(subjects, "subject.has", SampleBank.SUBJECT_TITLE);

		// unregistered: 我要试用
		assertEquals("该科目尚未注册授权，要前往注册吗？", dialogMessage());
		// The negative button is the trial choice: it finishes the picker with FROM_SUBJECT_SELECT
		// and the subject id as its result.
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(subjects.isFinishing());
		assertEquals(SubjectActivity.FROM_SUBJECT_SELECT, shadowOf(subjects).getResultCode());
		assertEquals(SampleBank.SUBJECT_ID, shadowOf(subjects).getResultIntent().getLongExtra(Const.SUBJECT_ID_KEY, 0));
	}
}
