/*
 * Runs the exam screens end to end on subject 101: a chapter test entered from the chapter tree,
 * and a mock exam set up on the settings tabs. Both answer through the pager's cells and submit
 * with a page's bottom button and its confirmation. Each then checks the score dialog's text and
 * the rows that the exam wrote into the subject's bank. The mock exam first narrows its scope and
 * checks the history tab. A second settings screen then removes the stored history row with a left
 * swipe.
 */
package com.prirenix.app.examwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app.examwinner.chapter.ChapterListActivity;
import com.prirenix.app.examwinner.exam.ExamActivity;
import com.prirenix.app.examwinner.exam.ExamSettingActivity;
import com.prirenix.app.examwinner.question.ChoiceQuestion;
import com.prirenix.app.examwinner.question.EChapterMode;

import custom.widgets.FragmentTabHost;

import java.util.Arrays;

import org.junit.Test;

public class ExamTest extends AppCase {

	/** Submits through the paper button and its confirmation; returns the score dialog's text. */
	private static String submit(ExamActivity exam, int page, int unanswered) {
		// Button 1 of the page's bottom group hands the paper in, and its prompt counts the
		// questions still open.
		bottomButton(exam, page, 1).performClick();
		assertTrue(dialogMessage(), dialogMessage().startsWith("有 " + unanswered + " 道题尚未答完，要立即交卷吗？"));
		pressPositive();
		return dialogTexts();
	}

	/** Turns to the first part's question on that page and taps its right, or its wrong, answers. */
	private static void choose(ExamActivity exam, int page, boolean right) {
		// The question is read from group 0, so page is both the pager position and the index
		// within the first part.
		ChoiceQuestion question = (ChoiceQuestion) exam.getQuestion(0, page);
		((ViewPager) exam.findViewById(R.id.viewPager)).setCurrentItem(page);
		idle();
		// Every answer whose right flag matches is tapped, so a multiple choice gets all of its
		// right answers, or all of its wrong ones.
		for (int a = 0; a < question.answerCount(); a++)
			if (question.getAnswer(a).right == right)
				answer(cell(exam, page, 0), a);
	}

	@Test
	public void chapterTestTimesScoresAndRecordsWrongAnswers() throws Exception {
		installSampleSubject();
		ChapterListActivity chapters = openChapters(EChapterMode.Exam);
		tapSection(chapters, 111);
		// rebuilt by the system, as on rotation: the first screen's timer stops with it
		final ExamActivity exam = recreate(next(chapters, ExamActivity.class));
		// The rebuilt exam should leave exactly one live thread running code from ExamActivity's
		// nested classes. A count of two would mean the destroyed instance's timer still runs.
		waitFor("one running timer", () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith(ExamActivity.class.getName() + "$"))).count() == 1);
		final TextView clock = (TextView) exam.getNavigationFragment().getView().findViewById(android.R.id.button1);
		// A clock reading from 00:01 to 00:09 shows that the rebuilt screen's timer has started
		// ticking.
		waitFor("the timer", () -> clock.getText().toString().matches("00:0[1-9]"));

		View cell = cell(exam, 0, 0);
		assertTrue(text(cell, android.R.id.title).contains("控制遗传的是"));
		answer(cell, 0); // A, wrong
		assertEquals(View.GONE, cell.findViewById(android.R.id.text1).getVisibility()); // 考试中

		// back asks before abandoning
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button dismisses the prompt and leaves the exam running.
		assertTrue(dialogMessage().startsWith("要放弃本次考试吗？"));
		press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(exam.isFinishing());

		// questions 2 and 4 right, 3 wrong, 5 left open: 2 of the 5 shown are right
		for (int i = 1; i < 4; i++)
			choose(exam, i, i != 2);

		// Submitting from page 3 with question 5 unanswered counts 1 open question. 2 right out of
		// 5 gives 2 / 5 × 100 = 40, in total and for the section.
		String result = submit(exam, 3, 1);
		assertTrue(result, result.startsWith("考试成绩\n40\n第一节 细胞结构得分\n40\n"));
		((ViewPager) exam.findViewById(R.id.viewPager)).setCurrentItem(0);
		idle();
		// After hand-in, the result line that stayed hidden during the exam shows on the first
		// cell.
		assertEquals("答错了 正确答案 : C : 细胞核", text(cell(exam, 0, 0), android.R.id.text1));
		// The wrong answer to question 1 is stored once against section 111.
		assertEquals(1, count("SELECT COUNT(*) FROM EXAM_WRONG WHERE EXERCISES_ID = 1 AND CHAPTER_ID = 111 AND WRONG_TIMES = 1"));
		// The chapter test's score is stored under exam type 0.
		assertEquals(40, count("SELECT HISTORY_SCORE FROM EXAM_HISTORY WHERE EXAM_TYPE_ID = 0"));
	}

	/**
	 * Each settings tab is a fragment, found by the tag that the tab host gave it.
	 */
	private static View tab(ExamSettingActivity setting, String tag) {
		return setting.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void mockExamWithChangedScopeScoresAndKeepsItsHistory() throws Exception {
		installSampleSubject();
		ExamSettingActivity setting = start(ExamSettingActivity.class, subjectIntent(ExamSettingActivity.class));
		String information = texts(tab(setting, "考试讯息"));
		assertTrue(information, information.contains("正高级职称\n副高级职称\n"));
		assertTrue(information, information.contains("专业实践能力\n相关专业知识\n") && information.contains("A1型题\n3\nX型题\n2\n"));

		// leave 相关专业知识 out of the scope
		ListView list = (ListView) tab(setting, "考试讯息").findViewById(android.R.id.list);
		// The edit control on the first row of the information tab leads to the settings tab.
		list.getAdapter().getView(0, null, list).findViewById(android.R.id.edit).performClick();
		idle();
		ListView scopes = (ListView) tab(setting, "讯息设置").findViewById(android.R.id.list);
		// Row 1 of the scope list is toggled off, and the close button below applies the change.
		scopes.getAdapter().getView(1, null, scopes).performClick();
		tab(setting, "讯息设置").findViewById(android.R.id.closeButton).performClick();
		idle();
		information = texts(tab(setting, "考试讯息"));
		// With one scope left, that scope is now followed directly by the draw conditions.
		assertTrue(information, information.contains("专业实践能力\n考试随机抽题条件"));

		tab(setting, "考试讯息").findViewById(android.R.id.closeButton).performClick();
		// The information tab's close button starts the exam for a result.
		ExamActivity exam = next(setting, ExamActivity.class);
		assertEquals(1L, exam.getIntent().getLongExtra("exam.child.value", 0));
		// Two parts of 3 and 2 questions, matching the counts that the information tab listed for
		// the A1 and X types.
		assertEquals(2, exam.getGroupCount());
		assertEquals(3, exam.getChildCount(0));
		assertEquals(2, exam.getChildCount(1));
		// Pages 0 to 2 are the A1 part, and i % 2 walks the two X questions twice. None of the
		// drawn questions may come from section 122.
		for (int i = 0; i < 3; i++) {
			assertNotEquals(122, exam.getQuestion(0, i).chapterID); // outside the scope
			assertNotEquals(122, exam.getQuestion(1, i % 2).chapterID);
			choose(exam, i, true);
		}
		// Submitting from page 2 leaves the 2 X questions open. Three right out of 5 gives 60,
		// with all of it in the A1 part and 0 for X.
		String result = submit(exam, 2, 2);
		assertTrue(result, result.startsWith("考试成绩\n60\nA1型题得分\n60\nX型题得分\n0\n"));

		// After hand-in, back finishes at once with no abandon prompt.
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(exam.isFinishing());
		// The exam's result goes back to the settings screen before tab 2, the history, is opened.
		deliver(setting, exam);
		((FragmentTabHost) setting.findViewById(R.id.tabHost)).setCurrentTab(2);
		idle();
		String history = texts(tab(setting, "历史成绩"));
		// The history text starts with the level and the score and ends with the one scope that
		// was kept.
		assertTrue(history, history.startsWith("正高级职称\n60\n") && history.endsWith("专业实践能力\n"));

		// opened again, the stored row is deleted by a left swipe and its button
		setting = start(ExamSettingActivity.class, subjectIntent(ExamSettingActivity.class));
		((FragmentTabHost) setting.findViewById(R.id.tabHost)).setCurrentTab(2);
		idle();
		// A freshly opened settings screen reads the one history row from storage.
		ListView rows = (ListView) tab(setting, "历史成绩").findViewById(android.R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getChildAt(0);
		// The swipe runs along the row's middle, from 10 pixels inside the right edge to 10 pixels
		// from the left edge, within 100 ms.
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rows.getWidth() - 10, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, rows.getWidth() / 2f, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
		View delete = null;
		// Among the row's touchables, the delete button is the one that the swipe made visible.
		for (View v : row.getTouchables())
			if (v instanceof TextView && "删除".equals(((TextView) v).getText().toString()) && v.isShown())
				delete = v;
		delete.performClick();
		idle();
		assertEquals(0, rows.getAdapter().getCount());
		// Deleting the row removes it from the bank's history table as well as from the list.
		assertEquals(0, count("SELECT COUNT(*) FROM EXAM_HISTORY"));
	}
}
