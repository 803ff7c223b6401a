/*
 * Robolectric tests of the wrong-answer book. Questions are marked wrong through
 * SubjectDataBaseHelper as an exam would mark them. The tests then drive the chapter list in Wrong
 * mode, the reader list and the exercise screen. They check what is shown, that removing rows with
 * a long press empties a chapter until it leaves the book, and that a later right answer clears
 * it. An empty book shows a notice, and tapping it leads to exam settings.
 */
package com.prirenix.app.examwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.prirenix.app.examwinner.adapter.ChapterListAdapter;
import com.prirenix.app.examwinner.chapter.ChapterListActivity;
import com.prirenix.app.examwinner.chapter.ExerciseActivity;
import com.prirenix.app.examwinner.chapter.ReaderListActivity;
import com.prirenix.app.examwinner.db.SubjectDataBaseHelper;
import com.prirenix.app.examwinner.exam.ExamSettingActivity;
import com.prirenix.app.examwinner.exam.model.ExamHistoryData;
import com.prirenix.app.examwinner.main.HomeActivity;
import com.prirenix.app.examwinner.question.ChoiceQuestion;
import com.prirenix.app.examwinner.question.EChapterMode;
import com.prirenix.app.examwinner.question.EReaderMode;
import com.prirenix.app.examwinner.question.Question;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import java.util.List;

import org.junit.Test;

import stubs.SampleBank;

public class WrongBookTest extends AppCase {

	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly with a freshly built row, then confirms the
		// removal dialog with its positive button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
		pressPositive(); // 移出错题本
	}

	@Test
	public void removingTheLastWrongQuestionDropsItsChapter() throws Exception {
		installSampleSubject();
		// two questions of section 111 answered wrongly in an exam
		SubjectDataBaseHelper helper = new SubjectDataBaseHelper(context, new SubjectItem(SampleBank.SUBJECT_ID, SampleBank.SUBJECT_TITLE));
		// The test takes answer 0 of the first question and answer 1 of the second as wrong, so
		// exactly these two questions enter the book.
		List<Question> questions = helper.getQuestionsWithChapterID(111);
		((ChoiceQuestion) questions.get(0)).getAnswer(0).selected = true;
		((ChoiceQuestion) questions.get(1)).getAnswer(1).selected = true;
		// The whole chapter list is passed in; the two removals below leave no adapter, so only
		// the two wrongly answered questions were stored.
		helper.insertWrongQuestions(questions, new ExamHistoryData());

		ChapterListActivity chapters = openChapters(EChapterMode.Wrong);
		tapSection(chapters, 111);
		ReaderListActivity reader = next(chapters, ReaderListActivity.class);
		assertEquals(EReaderMode.Wrong, reader.getIntent().getSerializableExtra(Const.READER_MODE_KEY));
		ListView list = (ListView) reader.findViewById(android.R.id.list);
		String shown = texts(list);
		assertTrue(shown, shown.startsWith("问题 : 1. 细胞的结构如图") && shown.contains("问题 : 2. 细胞膜的主要成分是"));

		// a tap practises the question again, alone and without saving progress
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 1);
		// Clicking row 0 with id 1 opens an exercise holding a single page for question 1. Since
		// no question.id101 preference appears, this practice saved no progress.
		ExerciseActivity again = next(reader, ExerciseActivity.class);
		assertEquals(1, ((ViewPager) again.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(1, again.getQuestion(0, 0).exerciseID);
		assertFalse(context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).contains("question.id101"));

		longPress(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		longPress(list, 0);
		// Removing the last row leaves the list with no adapter at all, not an empty one.
		assertEquals(null, list.getAdapter());

		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		deliver(chapters, reader);
		ExpandableListView tree = (ExpandableListView) chapters.findViewById(R.id.expandableListView);
		// Once the reader's result is handed back, the chapter list must hold no chapters.
		assertEquals(0, ((ChapterListAdapter) tree.getExpandableListAdapter()).getChapters().size());
	}

	@Test
	public void rightAnswerLowersTheWrongCountUntilTheChapterLeavesTheBook() throws Exception {
		installSampleSubject();
		SubjectDataBaseHelper helper = new SubjectDataBaseHelper(context, new SubjectItem(SampleBank.SUBJECT_ID, SampleBank.SUBJECT_TITLE));
		List<Question> questions = helper.getQuestionsWithChapterID(111);
		((ChoiceQuestion) questions.get(0)).getAnswer(0).selected = true;
		helper.insertWrongQuestions(questions, new ExamHistoryData());

		// the same question answered right in a later exam
		questions = helper.getQuestionsWithWrong(111);
		// The first exam stored question 0 with one wrong answer. Selecting answer 2 is expected
		// to count as right, so the chapter leaves the book and the empty notice appears.
		assertEquals(1, questions.get(0).wrongTimes);
		((ChoiceQuestion) questions.get(0)).getAnswer(2).selected = true;
		helper.insertWrongQuestions(questions, new ExamHistoryData());

		final ChapterListActivity chapters = openChapters(EChapterMode.Wrong);
		waitFor("the empty book's notice", () -> "当前没有在考试中答错的题".equals(notice(chapters)));
	}

	@Test
	public void emptyWrongBookOffersTheMockExam() throws Exception {
		HomeActivity home = openHomeWithSample();
		home.findViewById(R.id.wrongButton).performClick();
		final ChapterListActivity chapters = next(home, ChapterListActivity.class);
		// Waits because the chapters load after the activity starts.
		waitFor("the empty book's notice", () -> "当前没有在考试中答错的题".equals(notice(chapters)));
		tapNotice(chapters); // 前往考试
		// Tapping the notice ends the chapter list; once its result reaches home, home must open
		// exam settings next.
		deliver(home, chapters);
		next(home, ExamSettingActivity.class);
	}
}
