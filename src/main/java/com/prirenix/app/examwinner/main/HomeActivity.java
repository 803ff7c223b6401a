/*
 * Home screen that holds the current subject, loaded by the id saved in shared preferences, and
 * starts each module's screen with that subject in the intent. setSubject stores the subject in
 * the field and in HTML.currentSubject, saves its id and redraws through showSubject, which hides
 * the modules when there is no subject. A new subject comes from the drawer through changeSubject,
 * or back from SubjectActivity or RegisterActivity through onActivityResult. onActivityResult also
 * acts on the trial and empty-wrong-book results that child screens pass up.
 */
package com.prirenix.app.examwinner.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prirenix.app.examwinner.Const;
import com.prirenix.app.examwinner.HTML;
import com.prirenix.app.examwinner.NotificationActivity;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.chapter.ChapterListActivity;
import com.prirenix.app.examwinner.chapter.ExerciseActivity;
import com.prirenix.app.examwinner.chapter.ReaderListActivity;
import com.prirenix.app.examwinner.db.UserDataBaseHelper;
import com.prirenix.app.examwinner.exam.ExamSettingActivity;
import com.prirenix.app.examwinner.question.EChapterMode;
import com.prirenix.app.examwinner.question.EReaderMode;
import com.prirenix.app.examwinner.subject.RegisterActivity;
import com.prirenix.app.examwinner.subject.SubjectActivity;
import com.prirenix.app.examwinner.subject.model.ESubjectUpdateState;
import com.prirenix.app.examwinner.subject.model.RegisterInfo;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import java.util.ArrayList;

/**
 * 首页: the current subject and its modules, with the downloaded subjects in the drawer.
 */
public class HomeActivity extends NotificationActivity implements View.OnClickListener
{
	/**
	 * Null until a subject is chosen; subjectIntent reads it without a check.
	 */
	private SubjectItem _subject;
	private DrawerLayout _drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		_drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		int[] buttons = { R.id.practiceButton, R.id.readerButton, R.id.examButton, R.id.mockExamButton,
				R.id.wrongButton, R.id.noteButton, R.id.continueButton, R.id.changeSubjectButton };
		// Every module button sends its click to onClick, which picks the target by view id.
		for (int id : buttons)
		{
			findViewById(id).setOnClickListener(this);
		}

		// A saved id of 0, or one no longer among the downloaded subjects, gives null, and the
		// subject list opens.
		setSubject(loadSubject(getPrefs().getLong(Const.SUBJECT_ID_KEY, 0)));
		if (_subject == null)
		{
			startActivityForResult(new Intent(this, SubjectActivity.class), SubjectActivity.FROM_SUBJECT_SELECT);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The saved progress may have moved while another screen was open.
		showSubject();
	}

	/**
	 * A downloaded subject with its registrations, or null when the id names none.
	 */
	private SubjectItem loadSubject(long id)
	{
		UserDataBaseHelper helper = new UserDataBaseHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		// The list is read in full before the database is closed, so the loop below works on
		// memory only.
		ArrayList<SubjectItem> subjects = UserDataBaseHelper.getHasSubjects(this, db);
		db.close();
		for (SubjectItem subject : subjects)
		{
			if (subject.id == id)
			{
				return subject;
			}
		}
		return null;
	}

	private void setSubject(SubjectItem subject)
	{
		_subject = subject;
		// Static, so other screens see the current subject too; it becomes null here as well when
		// subject is null.
		HTML.currentSubject = subject;
		// Only a real subject is saved, so setting null keeps the last saved id.
		if (subject != null)
		{
			getPrefs().edit().putLong(Const.SUBJECT_ID_KEY, subject.id).apply();
		}
		showSubject();
	}

	private void showSubject()
	{
		TextView title = (TextView) findViewById(R.id.subjectTitleText);
		title.setText(_subject == null ? "请选择科目" : _subject.content);
		findViewById(R.id.moduleGroup).setVisibility(_subject == null ? View.GONE : View.VISIBLE);
		// Progress keys carry the subject id as a suffix, so each subject keeps its own progress:
		// subject 12 shows the button only when the chapter-id key followed by "12" exists.
		findViewById(R.id.continueButton).setVisibility(
				_subject != null && getPrefs().contains(Const.CHAPTER_ID_KEY + _subject.id) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The current subject's id, and the learning progress that ChapterListActivity and
	 * ExerciseActivity save.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences(Const.CURRENT_SUBJECT, Context.MODE_PRIVATE);
	}

	/**
	 * 抽屉中选中的科目成为当前科目
	 */
	public void changeSubject(SubjectItem subject)
	{
		setSubject(subject);
		// Closes the drawer that opens from the left edge.
		_drawerLayout.closeDrawer(Gravity.LEFT);
	}

	/**
	 * Every module screen gets the subject's id, content, parent and registrations; _subject must
	 * be set before this is called.
	 */
	private Intent subjectIntent(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		intent.putExtra(Const.SUBJECT_ID_KEY, _subject.id);
		intent.putExtra(Const.SUBJECT_CONTENT_KEY, _subject.content);
		intent.putExtra(Const.SUBJECT_PARENT_KEY, _subject.parent);
		intent.putParcelableArrayListExtra(Const.SUBJECT_REGISTER_KEY, _subject.infos);
		return intent;
	}

	private void openChapters(EChapterMode mode)
	{
		Intent intent = subjectIntent(ChapterListActivity.class);
		intent.putExtra(Const.CHAPTER_MODE_KEY, mode);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.practiceButton:
			openChapters(EChapterMode.Exercise);
			break;
		case R.id.readerButton:
			openChapters(EChapterMode.Reader);
			break;
		case R.id.examButton:
			openChapters(EChapterMode.Exam);
			break;
		case R.id.wrongButton:
			openChapters(EChapterMode.Wrong);
			break;
		case R.id.mockExamButton:
			startActivityForResult(subjectIntent(ExamSettingActivity.class), 0);
			break;
		case R.id.noteButton: {
			Intent intent = subjectIntent(ReaderListActivity.class);
			intent.putExtra(Const.READER_MODE_KEY, EReaderMode.Note);
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.continueButton: {
			// 继续上次的章节练习, at the question ExerciseActivity saved
			SharedPreferences progress = getPrefs();
			Intent intent = subjectIntent(ExerciseActivity.class);
			// A missing key falls back to chapter 0, no name, parent -1 and question 0.
			intent.putExtra(Const.CHAPTER_ID_KEY, progress.getLong(Const.CHAPTER_ID_KEY + _subject.id, 0));
			intent.putExtra(Const.CHAPTER_NAME_KEY, progress.getString(Const.CHAPTER_NAME_KEY + _subject.id, null));
			intent.putExtra(Const.CHAPTER_PID_KEY, progress.getLong(Const.CHAPTER_PID_KEY + _subject.id, -1));
			intent.putExtra(Const.QUESTION_START_KEY, progress.getLong(Const.QUESTION_ID_KEY + _subject.id, 0));
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.changeSubjectButton:
			startActivityForResult(new Intent(this, SubjectActivity.class), SubjectActivity.FROM_SUBJECT_SELECT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The switch looks at the result code only, whatever request started the child, so codes
		// passed up from nested screens are handled here too.
		switch (resultCode)
		{
		case SubjectActivity.FROM_SUBJECT_SELECT: {
			// A chosen, downloaded or registered subject, also passed on from RegisterActivity
			long id = data.getLongExtra(Const.SUBJECT_ID_KEY, 0);
			// A subject not found among the downloaded ones is built from the extras, with parent
			// -1 when that extra is absent.
			SubjectItem subject = loadSubject(id);
			if (subject == null)
			{
				subject = new SubjectItem(id, data.getStringExtra(Const.SUBJECT_CONTENT_KEY));
				subject.parent = data.getLongExtra(Const.SUBJECT_PARENT_KEY, -1);
				subject.infos = data.<RegisterInfo>getParcelableArrayListExtra(Const.SUBJECT_REGISTER_KEY);
			}
			setSubject(subject);
			break;
		}
		case 10003: {
			// 试用提示的"立即注册"
			Intent intent = subjectIntent(RegisterActivity.class);
			intent.putExtra(Const.SUBJECT_STATE_KEY, ESubjectUpdateState.REGISTER_STATE);
			startActivityForResult(intent, RegisterActivity.FROM_SUBJECT_REGISTER_NOTIFI);
			break;
		}
		case 10004:
			// 错题本为空时的"前往考试"
			startActivityForResult(subjectIntent(ExamSettingActivity.class), 0);
			break;
		}
	}
}
