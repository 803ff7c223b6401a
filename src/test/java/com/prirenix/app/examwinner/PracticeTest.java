/*
 * Exercises practice mode on subject 101, reaching sections through the chapter tree and building
 * each next screen from the intent the list sent. The tests answer and page through a section, use
 * its answer card, and check the saved position. They also show a cell for each question style and
 * collect and note a question, then find it in My notes. Read mode lists a section together with
 * its answers. One test builds questions directly to check how an empty choice and a written
 * answer are judged.
 */
package com.prirenix.app.examwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirenix.app.examwinner.chapter.ChapterListActivity;
import com.prirenix.app.examwinner.chapter.ExerciseActivity;
import com.prirenix.app.examwinner.chapter.ReaderListActivity;
import com.prirenix.app.examwinner.main.HomeActivity;
import com.prirenix.app.examwinner.question.ChoiceQuestion;
import com.prirenix.app.examwinner.question.EAnswerHighlightType;
import com.prirenix.app.examwinner.question.EChapterMode;
import com.prirenix.app.examwinner.question.EReaderMode;
import com.prirenix.app.examwinner.question.SubjectiveQuestion;
import com.prirenix.app.examwinner.question.fragments.QuestionCardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class PracticeTest extends AppCase {

	/**
	 * Opens a section in exercise mode and returns the exercise screen that the chapter list
	 * starts for it.
	 */
	private ExerciseActivity openSection(long chapterId) {
		ChapterListActivity chapters = openChapters(EChapterMode.Exercise);
		tapSection(chapters, chapterId);
		return next(chapters, ExerciseActivity.class);
	}

	@Test
	public void practiceShowsAnswersMovesAndSavesProgress() throws Exception {
		HomeActivity home = openHomeWithSample();
		home.findViewById(R.id.practiceButton).performClick();
		ChapterListActivity chapters = next(home, ChapterListActivity.class);
		tapSection(chapters, 111);
		// Tapping a section saves it under chapter.id followed by the subject id, giving
		// chapter.id101.
		assertEquals(111L, context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getLong("chapter.id101", 0));
		ExerciseActivity exercise = next(chapters, ExerciseActivity.class);
		ViewPager pager = (ViewPager) exercise.findViewById(R.id.viewPager);

		// question 1, a single choice showing the bank's image
		View cell = cell(exercise, 0, 0);
		Spanned title = (Spanned) ((TextView) cell.findViewById(android.R.id.title)).getText();
		// The title's first image span has a drawable, so the image from the files folder was
		// loaded.
		assertNotNull(title.getSpans(0, title.length(), ImageSpan.class)[0].getDrawable());
		assertEquals(View.GONE, cell.findViewById(android.R.id.text1).getVisibility()); // 尚未作答
		answer(cell, 2); // C, right
		// In practice the result line and the analysis appear as soon as an answer is tapped.
		assertEquals("答对了 正确答案 : C : 细胞核", text(cell, android.R.id.text1));
		assertEquals("解析 : 细胞核内含遗传物质DNA", text(cell, android.R.id.text2));

		bottomButton(exercise, 0, 0).performClick(); // prev
		// On the first page, the previous button only shows a toast.
		assertEquals("已经是第一题了", ShadowToast.getTextOfLatestToast());

		// the answer card jumps to question 3, a multiple choice, and marks question 1 right
		exercise.changeCardState(true);
		idle();
		QuestionCardFragment card = (QuestionCardFragment) exercise.getSupportFragmentManager().findFragmentById(R.id.questionCardFragment);
		ListView cardList = (ListView) card.getView().findViewById(android.R.id.list);
		ViewGroup buttons = (ViewGroup) cardList.getAdapter().getView(0, null, cardList).findViewById(R.id.cardGroup);
		// The card row has one button per page, 5 here.
		assertEquals(5, buttons.getChildCount());
		// Button 2 moves the pager to position 2 and saves question 3 as the current position.
		buttons.getChildAt(2).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(3L, context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getLong("question.id101", 0));

		cell = cell(exercise, 2, 0);
		answer(cell, 0); // A, right so far: grey until the answer is complete
		LinearLayout answers = (LinearLayout) cell.findViewById(R.id.answerGroup);
		// A right pick in an unfinished multiple choice is painted grey, and the result line stays
		// hidden.
		assertEquals(context.getResources().getColor(R.color.question_choosing_gray_color), ((ColorDrawable) answers.getChildAt(0).getBackground()).getColor());
		assertEquals(View.GONE, cell.findViewById(android.R.id.text1).getVisibility());
		answer(cell, 2); // C, wrong
		assertEquals("答错了 正确答案 : A : 线粒体 B : 核糖体", text(cell, android.R.id.text1));
		// A wrong pick ends the question. The wrong row takes the wrong colour, and the missed
		// right answer B takes the right colour.
		assertEquals(context.getResources().getColor(R.color.question_choosing_wrong_color), ((ColorDrawable) answers.getChildAt(2).getBackground()).getColor());
		assertEquals(context.getResources().getColor(R.color.question_choosing_right_color), ((ColorDrawable) answers.getChildAt(1).getBackground()).getColor());

		pager.setCurrentItem(4);
		idle();
		// Button 4 is next. On the last page it only shows a toast, and question 5 stays saved.
		bottomButton(exercise, 4, 4).performClick(); // next
		assertEquals("已经是最后一题了", ShadowToast.getTextOfLatestToast());
		assertEquals(5L, context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).getLong("question.id101", 0));

		// rebuilt by the system, as on rotation, the page still shows its question
		exercise = recreate(exercise);
		// Recreation keeps the pager position and rebuilds page 4's fragment with its question.
		assertEquals(4, ((ViewPager) exercise.findViewById(R.id.viewPager)).getCurrentItem());
		assertTrue(text(cell(exercise, 4, 0), android.R.id.title).contains("细胞的能量工厂是"));
	}

	@Test
	public void aQuestionWithoutOptionsAndAWrittenAnswerAreJudged() {
		// A choice question built with null answers.
		ChoiceQuestion empty = new ChoiceQuestion(1, "尚无选项的题", null);
		// With no options it counts as right although nothing is chosen.
		assertEquals(EAnswerHighlightType.NotChoosingButRight, empty.getHighlightType());
		assertFalse(empty.hasSelected());

		SubjectiveQuestion written = new SubjectiveQuestion("简述上皮组织的特点", null);
		written.answer = "细胞多，间质少";
		// A written answer that is marked over is judged as chosen and right.
		written.setOver(true);
		assertEquals(EAnswerHighlightType.ChoosingRight, written.getHighlightType());
	}

	@Test
	public void everyQuestionStyleHasItsCell() throws Exception {
		installSampleSubject();
		ExerciseActivity exercise = openSection(112);
		ViewPager pager = (ViewPager) exercise.findViewById(R.id.viewPager);

		// a shared stem typed subjective, with a single and a multiple choice under it
		assertEquals("患者，男，45岁，乏力三月，血常规示红细胞减少。", text(cell(exercise, 0, 0), android.R.id.title).substring(0, 24));
		// Row 1 is the first sub-question below the stem row, and row 2 is the multiple choice.
		View sub = cell(exercise, 0, 1);
		answer(sub, 0);
		assertEquals("答对了 正确答案 : A : 贫血", text(sub, android.R.id.text1));
		assertNotNull(cell(exercise, 0, 2).findViewById(R.id.answerGroup));

		// shared options: five letters for each sub-question
		pager.setCurrentItem(1);
		idle();
		View alternative = cell(exercise, 1, 1);
		// Shared options are shown as a segmented radio group instead of answer rows.
		ViewGroup letters = (ViewGroup) alternative.findViewById(R.id.segmentedRadioGroup);
		assertEquals(5, letters.getChildCount());
		assertEquals("E", ((RadioButton) letters.getChildAt(4)).getText().toString());
		((RadioButton) letters.getChildAt(0)).setChecked(true);
		// Checking a letter judges the sub-question at once, with no answer row tapped.
		assertTrue(text(alternative, android.R.id.text1).startsWith("答对了"));

		// a numbered alternative and a judgement
		pager.setCurrentItem(4);
		idle();
		letters = (ViewGroup) cell(exercise, 4, 0).findViewById(R.id.segmentedRadioGroup);
		// The alternative on page 4 is numbered from 1 rather than lettered.
		assertEquals("1", ((RadioButton) letters.getChildAt(0)).getText().toString());
		pager.setCurrentItem(3);
		idle();
		// The judgement on page 3 offers exactly two answer rows.
		assertEquals(2, ((ViewGroup) cell(exercise, 3, 0).findViewById(R.id.answerGroup)).getChildCount());

		// a subjective question is answered by text
		exercise = openSection(121);
		((ViewPager) exercise.findViewById(R.id.viewPager)).setCurrentItem(2);
		idle();
		View subjective = cell(exercise, 2, 0);
		((EditText) subjective.findViewById(android.R.id.edit)).setText("细胞多，间质少");
		// Typing a written answer shows the analysis line.
		assertEquals("解析 : 细胞多、间质少、有极性", text(subjective, android.R.id.text2));
	}

	@Test
	public void collectedAndNotedQuestionStaysAndShowsInMyNotes() throws Exception {
		installSampleSubject();
		ExerciseActivity exercise = openSection(111);
		bottomButton(exercise, 0, 1).performClick(); // collect
		assertEquals("已收藏", text(bottomButton(exercise, 0, 1), android.R.id.title));
		bottomButton(exercise, 0, 2).performClick(); // note
		// The note dialog's EditText is found by walking the dialog window's views.
		EditText input = find(latestDialog().getWindow().getDecorView(), EditText.class);
		input.setText("记住细胞核");
		pressPositive();

		exercise = openSection(111); // opened again
		// When the section opens again, the collect and note states are read back from storage.
		assertTrue(bottomButton(exercise, 0, 1).isSelected());
		assertEquals("已笔记", text(bottomButton(exercise, 0, 2), android.R.id.title));

		Intent intent = subjectIntent(ReaderListActivity.class);
		intent.putExtra(Const.READER_MODE_KEY, EReaderMode.Note);
		ReaderListActivity notes = start(ReaderListActivity.class, intent);
		String shown = texts(notes.findViewById(android.R.id.list));
		// My notes lists the note's text together with the question it belongs to.
		assertTrue(shown, shown.contains("笔记 : 记住细胞核") && shown.contains("问题 : 1. 细胞的结构如图"));

		// opened from My notes it keeps its state; uncollecting it there deletes its note, once confirmed
		ListView list = (ListView) notes.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 1);
		// My notes starts the exercise screen for a result.
		ExerciseActivity again = next(notes, ExerciseActivity.class);
		assertEquals("已收藏", text(bottomButton(again, 0, 1), android.R.id.title));
		assertEquals("已笔记", text(bottomButton(again, 0, 2), android.R.id.title));
		bottomButton(again, 0, 1).performClick();
		// Uncollecting a noted question asks first and quotes the note that would be deleted.
		assertTrue(dialogMessage().startsWith("取消收藏的同时会删除以下笔记:\n记住细胞核"));
		pressPositive();
		assertFalse(bottomButton(again, 0, 1).isSelected());
		// After confirming, both the collect button and the note button are cleared.
		assertFalse(bottomButton(again, 0, 2).isSelected());
		deliver(notes, again); // back on My notes, the list follows
		// Once no note remains, the list on My notes is left without an adapter.
		assertEquals(null, list.getAdapter());
	}

	@Test
	public void readModeShowsAChaptersQuestionsWithAnswers() throws Exception {
		installSampleSubject();
		ChapterListActivity chapters = openChapters(EChapterMode.Reader);
		tapSection(chapters, 111);
		ReaderListActivity reader = next(chapters, ReaderListActivity.class);
		// Read mode opened from the chapter tree starts the reader in chapter mode.
		assertEquals(EReaderMode.Chapter, reader.getIntent().getSerializableExtra(Const.READER_MODE_KEY));
		String shown = texts(reader.findViewById(android.R.id.list));
		assertTrue(shown, shown.startsWith("问题 : 1. 细胞的结构如图"));
		assertTrue(shown, shown.contains("答案 : C : 细胞核\n解析 : 细胞核内含遗传物质DNA"));
		// Question 3, the multiple choice, is listed with both of its right answers.
		assertTrue(shown, shown.contains("问题 : 3. 属于细胞器的有\n答案 : A : 线粒体 B : 核糖体"));
		assertTrue(shown, shown.contains("问题 : 5. 细胞的能量工厂是"));
	}
}
