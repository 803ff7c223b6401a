/*
 * Checks how the home screen picks, restores and switches the current subject. With nothing saved
 * it opens subject selection and hides the modules. A selection result becomes current, is saved,
 * and is passed on in the modules' intents, and a saved subject is restored while the drawer
 * switches to another one. Two tests follow the practice path from home. In the first, the trial
 * notice leads back through the chapter list to registration. In the second, a question left open
 * is reopened with the continue button. Results travel back screen by screen through deliver().
 */
package com.prirenix.app.examwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.prirenix.app.examwinner.adapter.ChapterListAdapter;
import com.prirenix.app.examwinner.chapter.ChapterListActivity;
import com.prirenix.app.examwinner.chapter.ExerciseActivity;
import com.prirenix.app.examwinner.db.UserDataBaseHelper;
import com.prirenix.app.examwinner.main.HomeActivity;
import com.prirenix.app.examwinner.question.EChapterMode;
import com.prirenix.app.examwinner.subject.RegisterActivity;
import com.prirenix.app.examwinner.subject.SubjectActivity;
import com.prirenix.app.examwinner.subject.model.ESubjectUpdateState;
import com.prirenix.app.examwinner.subject.model.SubjectCategory;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import stubs.SampleBank;

public class HomeTest extends AppCase {

	private HomeActivity openHome() {
		return start(HomeActivity.class, new Intent(context, HomeActivity.class));
	}

	@Test
	public void firstLaunchOpensSubjectSelection() {
		HomeActivity home = openHome();
		// next() fails unless home started subject selection on its own.
		next(home, SubjectActivity.class);
		assertEquals(View.GONE, home.findViewById(R.id.moduleGroup).getVisibility());
	}

	@Test
	public void chosenSubjectBecomesCurrentAndModulesGetItsExtras() {
		HomeActivity home = openHome();
		shadowOf(home).getNextStartedActivityForResult();
		Intent chosen = new Intent();
		chosen.putExtra(Const.SUBJECT_ID_KEY, 7L);
		chosen.putExtra(Const.SUBJECT_CONTENT_KEY, "药理学");
		// Home receives the result under SubjectActivity's FROM_SUBJECT_SELECT code, the same code
		// the subject list finishes with after a download.
		shadowOf(home).receiveResult(new Intent(context, SubjectActivity.class), SubjectActivity.FROM_SUBJECT_SELECT, chosen);
		idle();

		assertTrue(texts(home.getWindow().getDecorView()).contains("药理学"));
		// The chosen id is written to preferences, which is where a later launch restores it from.
		assertEquals(7L, context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getLong(Const.SUBJECT_ID_KEY, 0));
		home.findViewById(R.id.examButton).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(EChapterMode.Exam, started.getSerializableExtra(Const.CHAPTER_MODE_KEY));
		// The module intent carries the subject's id and title, so each module screen knows which
		// subject to load.
		assertEquals(7L, started.getLongExtra(Const.SUBJECT_ID_KEY, 0));
		assertEquals("药理学", started.getStringExtra(Const.SUBJECT_CONTENT_KEY));
		// Continue stays hidden right after a subject is chosen.
		assertEquals(View.GONE, home.findViewById(R.id.continueButton).getVisibility());
	}

	@Test
	public void savedSubjectIsRestoredAndTheDrawerSwitchesSubjects() throws Exception {
		// a second downloaded subject
		File second = context.getDatabasePath("102.sqlite");
		// Subject 102 gets an empty bank file and a row among the user's subjects, as
		// installSampleSubject leaves for 101.
		second.getParentFile().mkdirs();
		Files.write(second.toPath(), new byte[0]);
		ArrayList<SubjectCategory> subjects = new ArrayList<SubjectCategory>();
		subjects.add(new SubjectItem(102, "外科护理学"));
		subjects.get(0).parent = -1;
		new UserDataBaseHelper(context).updateSubjects(subjects, new ArrayList<SubjectCategory>());

		HomeActivity home = openHomeWithSample();
		// With subject 101 saved as current, home starts nothing, unlike on a first launch.
		assertNull(shadowOf(home).peekNextStartedActivity());
		// HTML.currentSubject holds the subject that was restored.
		assertEquals(SampleBank.SUBJECT_TITLE, HTML.currentSubject.content);

		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayout);
		drawer.openDrawer(Gravity.LEFT);
		idle();
		ListView list = (ListView) home.findViewById(R.id.drawerListView);
		// Both subjects with a row appear in the drawer.
		assertEquals(2, list.getAdapter().getCount());
		// The drawer's order is not fixed here, so the row holding 102 is looked up.
		int position = ((SubjectItem) list.getAdapter().getItem(0)).id == 102 ? 0 : 1;
		list.performItemClick(list.getChildAt(position), position, 102);
		idle();

		assertTrue(texts(home.findViewById(R.id.subjectTitleText)).contains("外科护理学"));
		assertEquals(102L, context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getLong(Const.SUBJECT_ID_KEY, 0));
		// Picking a subject also closes the drawer.
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void trialShowsFiveQuestionsAndItsNoticeRegistersThroughHome() throws Exception {
		HomeActivity home = openHomeWithSample();
		home.findViewById(R.id.practiceButton).performClick();
		ChapterListActivity chapters = next(home, ChapterListActivity.class);
		assertEquals("您正处于试用模式", notice(chapters));
		// Section 111 holds 8 questions in the tree, while the trial exercise below pages only 5
		// of them.
		tapSection(chapters, 111);
		ExpandableListView tree = (ExpandableListView) chapters.findViewById(R.id.expandableListView);
		for (ChapterListAdapter.Chapter chapter : ((ChapterListAdapter) tree.getExpandableListAdapter()).getChapters())
			if (chapter.CHAPTER_ID == 111)
				assertEquals(8, chapter.count);
		ExerciseActivity exercise = next(chapters, ExerciseActivity.class);
		assertEquals(5, ((ViewPager) exercise.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("您正处于试用模式", notice(exercise));

		tapNotice(exercise); // 立即注册
		// The exercise's result finishes the chapter list, and its result then reaches home, which
		// starts registration.
		deliver(chapters, exercise);
		assertTrue(chapters.isFinishing());
		deliver(home, chapters);

		RegisterActivity register = next(home, RegisterActivity.class);
		assertEquals(ESubjectUpdateState.REGISTER_STATE, register.getIntent().getSerializableExtra(Const.SUBJECT_STATE_KEY));
		// Registration is opened for the current subject, 101.
		assertEquals(SampleBank.SUBJECT_ID, register.getSubject().id);
	}

	@Test
	public void continueOpensTheSavedQuestion() throws Exception {
		HomeActivity home = openHomeWithSample();
		home.findViewById(R.id.practiceButton).performClick();
		ChapterListActivity chapters = next(home, ChapterListActivity.class);
		tapSection(chapters, 111);
		ExerciseActivity exercise = next(chapters, ExerciseActivity.class);
		((ViewPager) exercise.findViewById(R.id.viewPager)).setCurrentItem(2);
		idle();
		exercise.finish();
		chapters.finish();
		shadowOf(home).getNextStartedActivity();

		// back on home: resumed, it offers to continue
		resume(home);
		home.findViewById(R.id.continueButton).performClick();
		Intent intent = shadowOf(home).peekNextStartedActivity();
		assertEquals(111L, intent.getLongExtra(Const.CHAPTER_ID_KEY, 0));
		// The saved start is 3 for pager position 2, as the restored pager below confirms.
		assertEquals(3L, intent.getLongExtra(Const.QUESTION_START_KEY, 0));
		ExerciseActivity resumed = next(home, ExerciseActivity.class);
		assertEquals(2, ((ViewPager) resumed.findViewById(R.id.viewPager)).getCurrentItem());
	}
}
