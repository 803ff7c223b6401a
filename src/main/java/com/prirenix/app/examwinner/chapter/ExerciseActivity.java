/*
 * Runs a chapter's exercise session. Questions are loaded synchronously from the subject database,
 * either by chapter ID or, when the chapter ID is -1, by a SQL string passed in. They are then
 * sorted, renumbered from 1 and shown one per page in a ViewPager. Each page change saves reading
 * progress to shared preferences, and the question fragments call back here to move between pages,
 * bookmark or annotate a question, and open or close the right-hand card drawer. The card fragment
 * in that drawer reads the same list through the group and child methods as a single group, and it
 * is refreshed when a question is picked from it or the drawer settles while not fully open.
 */
package com.prirenix.app.examwinner.chapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.prirenix.app.examwinner.NavigationFragment;
import com.prirenix.app.examwinner.NavigationSubjectActivity;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.ChapterListAdapter.Chapter;
import com.prirenix.app.examwinner.adapter.QuestionExerciseAdapter;
import com.prirenix.app.examwinner.adapter.QuestionFragmentAdapter;
import com.prirenix.app.examwinner.db.SubjectDataBaseHelper;
import com.prirenix.app.examwinner.question.Question;
import com.prirenix.app.examwinner.question.fragments.QuestionCardFragment;
import com.prirenix.app.examwinner.question.fragments.QuestionFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExerciseActivity extends NavigationSubjectActivity
	implements QuestionFragment.OnStateBarListener, QuestionCardFragment.OnQuestionChangedListener
{
	public static final int FROM_CHAPTER_LIST = 10001;
	
	/**
	 * Null when no subject is loaded; the pager, the page listener and the card callbacks all
	 * index this same list, so list positions equal page indices.
	 */
	private List<Question> _questions;
	/**
	 * Rebuilt from intent extras with only ID, PID and name; a CHAPTER_ID of -1 marks a SQL-driven
	 * list whose progress is not saved.
	 */
	private Chapter _chapter;
	private ViewPager _viewPager;
	
	//drawer
	private DrawerLayout _drawerLayout;
	private QuestionCardFragment _cardFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		
		Intent intent = this.getIntent();
		
		/* 章节数据 */
		_chapter = new Chapter();
		_chapter.CHAPTER_ID = intent.getLongExtra("chapter.id", 0);
		_chapter.CHAPTER_PID = intent.getLongExtra("chapter.pid", -1);
		_chapter.CHAPTER_NAME = intent.getStringExtra("chapter.name");
		
		// CHAPTER_ID defaults to 0 when the extra is absent, so the SQL extra is used only when
		// the caller passed -1 explicitly.
		String sql = _chapter.CHAPTER_ID == -1 ? intent.getStringExtra("question.sql") : null;
		// Exercise ID to open at; 0 means the session starts at the first question.
		long start = intent.getLongExtra("question.start", 0);
		int startIndex = -1;
		
		/* 导航栏 */
		NavigationFragment nav = this.getNavigationFragment();
		nav.setBackButtonName(null);
		nav.setOtherButtonName(null);
		nav.setNavigationTitle(_chapter.CHAPTER_NAME);
		
		/* 绑定抽屉侦听器 */
		_cardFragment = (QuestionCardFragment)this.getSupportFragmentManager().findFragmentById(R.id.questionCardFragment); 
		_drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
		_drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() 
		{
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				
			}

			@Override
			public void onDrawerStateChanged(int newState) 
			{
				// Refreshes the card while the drawer is settling and not fully open, so its
				// colors reflect answers given since it was last shown.
				if (!_drawerLayout.isDrawerOpen(Gravity.RIGHT) && newState == DrawerLayout.STATE_SETTLING)
				{
					_cardFragment.notifyDataSetChanged();
				}
			}
		});
		
		/* 加载习题数据 */
		if (this.getSubject() != null)
		{
			/* 设置为练习模式 */
			QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;
			
			/* 数据库对象 */
			SubjectDataBaseHelper helper = new SubjectDataBaseHelper(this, this.getSubject());
			
			// The static QuestionExerciseAdapter mode has just been set to Exercise, before the
			// pager creates any page; questions come from the passed SQL when present, otherwise
			// from the chapter ID.
			if (sql != null)
			{
				_questions = helper.getQuestionsWithSQL(sql);
			}
			else
			{
				_questions = helper.getQuestionsWithChapterID(_chapter.CHAPTER_ID);
			}
			
			/* 重新排序 */
			Collections.sort(_questions, new Comparator<Question>()
			{
				@Override
				public int compare(Question lhs, Question rhs) 
				{
					// Ascending by the stored questionCode; codes 12, 3, 7 become 3, 7, 12.
					return (int)(lhs.questionCode - rhs.questionCode);
				}
			});
			
			/* 重新编号并查找起始题目 */
			for(int i = 0; i < _questions.size(); i++)
			{
				Question question = _questions.get(i);
				// Codes are replaced by 1-based positions, giving 1, 2, 3 for that example.
				// startIndex takes the last question whose exerciseID equals start.
				question.questionCode = i + 1;
				
				if (question.exerciseID == start)
				{
					startIndex = i;
				}
			}
			
			/* bind question data */
			QuestionFragmentAdapter adapter = new QuestionFragmentAdapter(this.getSupportFragmentManager(), _questions);
			_viewPager = (ViewPager)findViewById(R.id.viewPager);
			_viewPager.setAdapter(adapter);
			_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
				{
					
				}

				@Override
				public void onPageScrollStateChanged(int state) 
				{
					
				}

				@Override
				public void onPageSelected(int position) 
				{
					// Every page change saves the newly shown question as progress.
					Question question = _questions.get(position);
					System.out.println("保存学习进度:" + question.html);
					saveLearningProgress(question);
				}
			});
			
			/* 切换到刚一开始答的那题 */
			if (start != 0 && startIndex != -1)
			{
				// Reached only when a start ID was given and found; otherwise the pager stays on
				// the first question.
				_viewPager.setCurrentItem(startIndex, true);
			}
			
			System.out.println("index:" + startIndex);
		}
		
		this.verifySubject();
	}
	
	
	/**
	 * Stores exercise ID, renumbered code and HTML under keys suffixed with the subject ID, in the
	 * same file ChapterListActivity uses for the last chapter. SQL-driven lists with CHAPTER_ID -1
	 * save nothing.
	 */
	public void saveLearningProgress(Question question)
	{
		if (_chapter.CHAPTER_ID != -1)
		{
			SharedPreferences pref = this.getSharedPreferences("tykw_current_subject", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("question.id" + this.getSubject().id, question.exerciseID);
			editor.putLong("question.code" + this.getSubject().id, question.questionCode);
			editor.putString("question.name" + this.getSubject().id, question.html);
			if (!editor.commit())
			{
				Log.e(this.getLocalClassName(), "无法更新配置文件, 请检查手机权限");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_exercise, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPrev() 
	{
		int index = _viewPager.getCurrentItem();
		// On the first page it only shows a toast and doesn't move.
		if(index == 0)
		{
			Toast.makeText(this, "已经是第一题了", Toast.LENGTH_LONG).show();
			return;
		}
		_viewPager.setCurrentItem(index - 1);
	}

	@Override
	public void onNext() 
	{
		int index = _viewPager.getCurrentItem();
		// Also true for an empty list, where size minus one is -1 and index 0 already passes it.
		if(index >= _questions.size() - 1)
		{
			Toast.makeText(this, "已经是最后一题了", Toast.LENGTH_LONG).show();
			return;
		}
		_viewPager.setCurrentItem(index + 1);
	}

	@Override
	public void collectQuestion(Question question, boolean collected) 
	{
		// Each call opens a new helper; collected true bookmarks the question and false removes
		// the bookmark.
		SubjectDataBaseHelper helper = new SubjectDataBaseHelper(this, this.getSubject());
		if (collected)
		{
			helper.collectQuestion(question);
		}
		else 
		{
			helper.disCollectQuestion(question);
		}
	}

	@Override
	public void noteQuestion(Question question, String note) 
	{
		SubjectDataBaseHelper helper = new SubjectDataBaseHelper(this, this.getSubject());
		// A null, empty or whitespace-only note deletes the stored note; otherwise the text is set
		// on the question before it is saved.
		if (note != null && note.trim().length() > 0)
		{
			question.note = note;
			helper.noteQuestion(question);
		}
		else
		{
			helper.disNoteQuestion(question);
		}
	}

	@Override
	public void changeCardState(boolean opened) 
	{
		 // The question card sits in the right-edge drawer.
		 if (opened)
		 {
			 _drawerLayout.openDrawer(Gravity.RIGHT);
		 }
		 else
		 {
			 _drawerLayout.closeDrawer(Gravity.RIGHT);
		 }
	}

	@Override
	public void onQuestionChanged(int groupPosition, int childPosition) 
	{
		// With a single group the child position is the page index; the card is refreshed so its
		// current-question highlight moves.
		_viewPager.setCurrentItem(childPosition, true);
		_cardFragment.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// The card sees one group holding every question, titled with the chapter name.
		return 1;
	}

	@Override
	public int getChildCount(int groupPosition) {
		return _questions == null ? 0 : _questions.size();
	}

	@Override
	public Question getQuestion(int groupPosition, int childPosition) {
		return _questions == null ? null : _questions.get(childPosition);
	}

	@Override
	public Question getQuestionItem(int position) {
		return getQuestion(0, position);
	}

	@Override
	public String getGroupTitle(int groupPosition) {
		return _chapter == null ? null : _chapter.CHAPTER_NAME;
	}

	@Override
	public int getBackgroundResource(int groupPosition, int childPosition) 
	{
		// Picks one of six backgrounds: unanswered questions get highlight or default, answered
		// ones right or wrong, each with a separate current-page look. A wrongly answered question
		// on the shown page gets the wrong_current background.
		Question question = getQuestion(groupPosition, childPosition);
		boolean isCurrent = _viewPager.getCurrentItem() == childPosition;
		return !question.hasSelected() ?
				(isCurrent ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_default) :
				(question.isChoosingRight() ? 
						(isCurrent ? R.drawable.rectangle_button_background_right_current : R.drawable.rectangle_button_background_right) :
						(isCurrent ? R.drawable.rectangle_button_background_wrong_current : R.drawable.rectangle_button_background_wrong));
	
	}

}
