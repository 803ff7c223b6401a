/*
 * Lists one chapter's questions, the noted questions, or one chapter's wrongly answered questions,
 * chosen by the EReaderMode extra. The questions are numbered in questionCode order and shown in a
 * QuestionReaderAdapter. onCreate sets the title and the listeners by mode, then loadQuestions
 * fills _questions and the adapter. loadQuestions runs again when a question opened alone in
 * ExerciseActivity returns, and after a question is removed from the wrong book. In Wrong mode
 * onNavigationBack reports how many questions are left, so the caller can update that chapter's
 * count.
 */
package com.prirenix.app.examwinner.chapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirenix.app.examwinner.Const;
import com.prirenix.app.examwinner.NavigationFragment;
import com.prirenix.app.examwinner.NavigationSubjectActivity;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.QuestionReaderAdapter;
import com.prirenix.app.examwinner.db.SubjectDataBaseHelper;
import com.prirenix.app.examwinner.question.EReaderMode;
import com.prirenix.app.examwinner.question.Question;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 阅读模式、我的笔记与错题本: a chapter's, the noted or the wrongly answered questions, read-only with
 * their answers, analysis and notes.
 */
public class ReaderListActivity extends NavigationSubjectActivity
{
	/**
	 * Result code of the wrong book: "chapter.id" and "chapter.count", the questions left in it.
	 */
	public static final int CHAPTER_COUNT_CHANGE = 20001;

	/**
	 * Read once from the intent; it picks the title, the listeners and the query that
	 * loadQuestions runs.
	 */
	private EReaderMode _mode;
	/**
	 * 0 when the extra is absent; Note mode never reads it.
	 */
	private long _chapterID;
	/**
	 * Replaced on each loadQuestions; its size is what Wrong mode reports on the way back.
	 */
	private List<Question> _questions;
	private ListView _listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader_list);

		Intent intent = getIntent();
		_mode = (EReaderMode) intent.getSerializableExtra(Const.READER_MODE_KEY);
		_chapterID = intent.getLongExtra(Const.CHAPTER_ID_KEY, 0);

		NavigationFragment nav = getNavigationFragment();
		nav.setBackButtonName(null);
		nav.setOtherButtonName(null);
		switch (_mode)
		{
		case Chapter:
			nav.setNavigationTitle(intent.getStringExtra(Const.CHAPTER_NAME_KEY));
			break;
		case Note:
			nav.setNavigationTitle(getString(R.string.main_button_notes));
			break;
		case Wrong:
			nav.setNavigationTitle(getString(R.string.main_button_title5) + " - " + intent.getStringExtra(Const.CHAPTER_NAME_KEY));
			break;
		}

		_listView = (ListView) findViewById(android.R.id.list);
		// Only Note and Wrong rows respond to a tap; Chapter mode stays read-only.
		if (_mode != EReaderMode.Chapter)
		{
			// 重新练习: the tapped question opens alone in ExerciseActivity
			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Question question = ((Question) parent.getItemAtPosition(position)).getTopQuestion();
					Intent exercise = new Intent(ReaderListActivity.this, ExerciseActivity.class);
					// Carries this screen's extras, subject ones included, on to the exercise; the
					// next two lines override the chapter id with -1 and the name with this
					// screen's title.
					exercise.putExtras(getIntent());
					exercise.putExtra(Const.CHAPTER_ID_KEY, -1L);
					exercise.putExtra(Const.CHAPTER_NAME_KEY, getNavigationFragment().getNavigationTitle());
					// the question's collect and note columns come along, as in getQuestionsWithNote;
					// e.* stands first, so EXERCISES_ID is the exercise's own
					exercise.putExtra(Const.QUESTION_SQL_KEY, "SELECT e.*, n.NOTE_CONTENT, n.COLLECT_TYPE, n.CREATE_TIME FROM "
							+ SubjectDataBaseHelper.TYKW_EXERCISES + " e LEFT JOIN " + SubjectDataBaseHelper.COLLECT_NOTE_TABLE
							+ " n ON n.EXERCISES_ID = e.TOP_ID WHERE e.TOP_ID = " + question.exerciseID);
					// The result comes back to onActivityResult, which reloads the list.
					startActivityForResult(exercise, 0);
				}
			});
		}
		if (_mode == EReaderMode.Wrong)
		{
			_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					final Question question = ((Question) parent.getItemAtPosition(position)).getTopQuestion();
					new AlertDialog.Builder(ReaderListActivity.this)
						.setTitle(getString(R.string.main_button_title5))
						.setMessage("要把这道题移出错题本吗？")
						.setPositiveButton("移出错题本", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Deletes the question from the wrong book, then reloads, so the
								// row disappears and _questions.size() drops for onNavigationBack.
								new SubjectDataBaseHelper(ReaderListActivity.this, getSubject()).removeQuestionFromWrong(question);
								loadQuestions();
							}
						})
						.setNegativeButton("取消", null)
						.create().show();
					// Returning true consumes the long press, so the tap listener does not also
					// open the question.
					return true;
				}
			});
		}

		// Without a subject there is no database to open, so loading is skipped here.
		if (getSubject() != null)
		{
			loadQuestions();
		}
		verifySubject();
	}

	private void loadQuestions()
	{
		SubjectDataBaseHelper helper = new SubjectDataBaseHelper(this, getSubject());
		switch (_mode)
		{
		case Chapter:
			_questions = helper.getQuestionsWithChapterID(_chapterID);
			break;
		case Note:
			_questions = helper.getQuestionsWithNote();
			break;
		case Wrong:
			_questions = helper.getQuestionsWithWrong(_chapterID);
			break;
		}

		// Orders by questionCode ascending, before the loop below overwrites the codes.
		Collections.sort(_questions, new Comparator<Question>()
		{
			@Override
			public int compare(Question lhs, Question rhs)
			{
				return (int) (lhs.questionCode - rhs.questionCode);
			}
		});

		QuestionReaderAdapter adapter = null;
		// Renumbers 1..n in sorted order and prefixes the html with that number: codes 7, 3, 12
		// become 1, 2, 3, with "1. " before the code-3 question. The adapter is built from the
		// first question and the rest are added to it, so an empty list leaves it null and
		// setAdapter clears the list.
		for (int i = 0; i < _questions.size(); i++)
		{
			Question question = _questions.get(i);
			question.questionCode = i + 1;
			question.html = question.questionCode + ". " + question.html;
			if (adapter == null)
				adapter = new QuestionReaderAdapter(this, question);
			else
				adapter.addToBases(question);
		}
		_listView.setAdapter(adapter);
	}

	@Override
	public void onNavigationBack()
	{
		// Reports only in Wrong mode and only after a load: 5 questions with 2 removed reports a
		// count of 3 for _chapterID.
		if (_mode == EReaderMode.Wrong && _questions != null)
		{
			Intent data = new Intent();
			data.putExtra(Const.CHAPTER_ID_KEY, _chapterID);
			data.putExtra(Const.CHAPTER_COUNT_KEY, _questions.size());
			setResult(CHAPTER_COUNT_CHANGE, data);
		}
		super.onNavigationBack();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The trial notice's result is passed on to the caller, as the chapter list does.
		if (resultCode == 10003)
		{
			setResult(10003);
			finish();
		}
		else
		{
			// back from the question opened alone: its collect, note or wrong state may have changed
			loadQuestions();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
