/*
 * Shows a subject's chapters in an expandable list for one of four modes taken from the
 * "chapter.mode" extra, and opens the matching screen when a chapter is tapped. A background
 * thread reads the chapter table and, in Wrong mode, keeps only chapters with wrong exam answers
 * plus what addParentTo adds. It sorts the list by CHAPTER_NO and hands it to an adapter on the UI
 * thread. In the other modes it then fills each chapter's exercise count and refreshes that
 * adapter. Every launch goes through the private startActivity helper, and results from the
 * wrong-answer reader update or prune the same adapter list in onActivityResult.
 */
package com.prirenix.app.examwinner.chapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.prirenix.app.examwinner.NavigationFragment;
import com.prirenix.app.examwinner.NavigationSubjectActivity;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.ChapterListAdapter;
import com.prirenix.app.examwinner.adapter.ChapterListAdapter.Chapter;
import com.prirenix.app.examwinner.adapter.QuestionExerciseAdapter;
import com.prirenix.app.examwinner.db.SubjectDataBaseHelper;
import com.prirenix.app.examwinner.exam.ExamActivity;
import com.prirenix.app.examwinner.exam.model.ExamData;
import com.prirenix.app.examwinner.question.EChapterMode;
import com.prirenix.app.examwinner.question.EReaderMode;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import custom.db.ResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 科目章节页面
 */
public class ChapterListActivity extends NavigationSubjectActivity
{
	/**
	 * Request code for the wrong-answer reader; onActivityResult only updates counts for results
	 * that come back with this code.
	 */
	public static int FROM_WRONG_LIST = 30001;
	
	/**
	 * Created on the UI thread once the chapter list is loaded and null until then;
	 * onActivityResult and the later count refresh both work on the list it holds.
	 */
	private ChapterListAdapter _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_list);
		
		// The mode picks the title here and, inside the loader and tap handler, the queries, the
		// toast text and the target screen.
		final EChapterMode mode = (EChapterMode)getIntent().getSerializableExtra("chapter.mode");
		
		NavigationFragment nav = this.getNavigationFragment();
		nav.setBackButtonName(null);
		nav.setOtherButtonName(null);
		switch(mode)
		{
		case Exercise:
			nav.setNavigationTitle(this.getString(R.string.main_button_title1));
			break;
		case Reader:
			nav.setNavigationTitle(this.getString(R.string.main_button_title2));
			break;
		case Exam:
			nav.setNavigationTitle(this.getString(R.string.main_button_title3));
			break;
		case Wrong:
			nav.setNavigationTitle(this.getString(R.string.main_button_title5));
			break;
		}
		
		if (this.getSubject() != null)
		{
			// Database reads run off the UI thread; every view change is posted back with
			// runOnUiThread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					/* 数据库对象 */
					SubjectDataBaseHelper helper = new SubjectDataBaseHelper(ChapterListActivity.this, getSubject());
					SQLiteDatabase db = helper.getWritableDatabase();
					
					/* 构建章节数据 */
					final List<Chapter> chapters = new ArrayList<Chapter>();
					// Every chapter row is read, and this full list is kept even in Wrong mode so
					// addParentTo can look parents up in it.
					Cursor cursor = new ResultSet(db.rawQuery("SELECT * FROM TYKW_CHAPTER", null));
					while (cursor.moveToNext())
					{
						Chapter chapter = new Chapter();
						chapter.CHAPTER_ID = cursor.getLong(cursor.getColumnIndex("CHAPTER_ID"));
						chapter.CHAPTER_PID = cursor.getLong(cursor.getColumnIndex("CHAPTER_PID"));
						chapter.CHAPTER_NO = cursor.getLong(cursor.getColumnIndex("CHAPTER_NO"));
						chapter.CHILD_VALUE = cursor.getLong(cursor.getColumnIndex("CHILD_VALUE"));
						// Stored as a flag: any positive CHAPTER_TAKE value is true.
						chapter.CHAPTER_TAKE = cursor.getLong(cursor.getColumnIndex("CHAPTER_TAKE")) > 0;
						chapter.CHAPTER_NAME = cursor.getString(cursor.getColumnIndex("CHAPTER_NAME"));
						chapters.add(chapter);
					}
					cursor.close();
					
					/* 考试模块统计 */
					List<Chapter> wrongChapterList = null;
					// Wrong mode builds a second list holding only chapters with at least one
					// EXAM_WRONG row whose WRONG_TIMES is above zero, each carrying that row
					// count.
					if (mode == EChapterMode.Wrong)
					{
						wrongChapterList = new ArrayList<Chapter>();
						cursor = new ResultSet(db.rawQuery("SELECT CHAPTER_ID,COUNT(CHAPTER_ID) AS count FROM EXAM_WRONG " +
								" WHERE WRONG_TIMES > 0 GROUP BY CHAPTER_ID", null));
						while (cursor.moveToNext())
						{
							long chapterID = cursor.getLong(cursor.getColumnIndex("CHAPTER_ID"));
							// The scan doesn't stop at the first match, and addParentTo runs
							// before the chapter itself is added to the Wrong list.
							for(Chapter chapter : chapters)
							{
								if (chapter.CHAPTER_ID == chapterID)
								{
									chapter.count = cursor.getInt(cursor.getColumnIndex("count"));
									chapter.addParentTo(wrongChapterList, chapters);
									wrongChapterList.add(chapter);
								}
							}
						}
						cursor.close();
					}
					
					// Wrong mode shows only the filtered list; the other modes show every chapter.
					final List<Chapter> list = mode == EChapterMode.Wrong ? wrongChapterList : chapters; 
					Collections.sort(list, new Comparator<Chapter>()
					{
						@Override
						public int compare(Chapter lhs, Chapter rhs) 
						{
							// Ascending by CHAPTER_NO; numbers 3, 1, 2 end up as 1, 2, 3.
							return (int)(lhs.CHAPTER_NO - rhs.CHAPTER_NO);
						}
					});
					
					// The adapter is built here, before the exercise counts below are filled in.
					// Until that query finishes, every chapter has count 0, so a tap shows the "no
					// questions" toast; the list is refreshed once the counts are in.
					ChapterListActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							/* 适配器 */
							_adapter = new ChapterListAdapter(ChapterListActivity.this, list);
							_adapter.setOnChapterSelectedListener(new ChapterListAdapter.OnChapterSelectedListener() 
							{	
								@Override
								public boolean onChapterSelected(Chapter chapter) 
								{
									// The return value tells the adapter whether the tap went
									// through: false when the chapter has no questions, or in
									// Wrong mode no wrong answers, and only a toast was shown.
									boolean trigger = true;
									if (chapter.count == 0)
									{
										trigger = false;
										
										String msg = mode == EChapterMode.Wrong ? " 暂无在考试中答错的题" : " 下暂无题目数据"; 
										Toast.makeText(ChapterListActivity.this, chapter.CHAPTER_NAME + msg, Toast.LENGTH_SHORT).show();
									}
									else
									{
										/* 跳转至相应页面 */
										switch(mode)
										{
										// Progress is written before the exercise screen opens, so
										// the stored chapter is always the last one entered.
										case Exercise:
											/* 保存学习进度 */
											saveLearningProgress(chapter);
											startActivity(ExerciseActivity.class, chapter, null, 0);
											break;
										case Reader:
											startActivity(ReaderListActivity.class, chapter, new IData()
											{
												@Override
												public void setData(Intent intent) 
												{
													intent.putExtra("reader.mode", EReaderMode.Chapter);
												}
											}, 0);
											break;
										case Exam:
											// Final copy so the anonymous IData below can read the
											// tapped chapter.
											final Chapter _chapter = chapter;
											startActivity(ExamActivity.class, chapter, new IData()
											{
												@Override
												public void setData(Intent intent) 
												{
													// Wraps the chapter in one ExamData entry: chapter
													// ID and parent ID go into the exam and question ID
													// fields, and the chapter name becomes the question
													// content.
													ArrayList<ExamData> datas = new ArrayList<ExamData>(1);
													ExamData data = new ExamData();
													data.EXAM_ID = _chapter.CHAPTER_ID;
													data.EXAM_TYPE_ID = -1l;
													data.EXAM_SCORE = 100;
													data.QUESTION_ID = _chapter.CHAPTER_PID;
													data.QUESTION_TITLE = _chapter.getDescription();
													data.QUESTION_CONTENT = _chapter.CHAPTER_NAME;
													datas.add(data);
													
													intent.putExtra("navigation.title", ChapterListActivity.this.getString(R.string.main_button_title3));
													intent.putParcelableArrayListExtra("exam.datas", datas);
													intent.putExtra("exam.child.value", 0);
													intent.putExtra("exam.type.id", 0);
													intent.putExtra("exam.mode.default", QuestionExerciseAdapter.EMode.Exam);
												}
											}, 0);
											break;
										case Wrong:
											// Only this launch passes FROM_WRONG_LIST, so only the
											// wrong-answer reader's result can change counts in
											// onActivityResult.
											startActivity(ReaderListActivity.class, chapter, new IData()
											{
												@Override
												public void setData(Intent intent) 
												{
													intent.putExtra("reader.mode", EReaderMode.Wrong);
												}
											}, FROM_WRONG_LIST);
											break;
										}
									}
									
									return trigger;
								}
							});
							
							ExpandableListView listView = (ExpandableListView)findViewById( R.id.expandableListView );
							listView.setAdapter(_adapter);
							
							// An empty Wrong list gets a notice whose button ends this screen with
							// result 10004.
							if (list.size() == 0 && mode == EChapterMode.Wrong)
							{
								ChapterListActivity.this.getNotificationFragment().showMessage("当前没有在考试中答错的题", "前往考试", new Runnable()
								{
									@Override
									public void run() 
									{
										ChapterListActivity.this.setResult(10004);
										ChapterListActivity.this.finish();
									}
								});
							}
						}
					});
					
					/* 不处理考试模块统计 */
					if (mode != EChapterMode.Wrong)
					{
						// Runs only outside Wrong mode, where count did not come from EXAM_WRONG;
						// only exercises whose EXERCISES_PID is -1 are counted per chapter.
						cursor = new ResultSet(db.rawQuery("SELECT CHAPTER_ID, COUNT(Chapter_ID) AS count" +
								" FROM TYKW_EXERCISES WHERE EXERCISES_PID = -1 GROUP BY CHAPTER_ID", null));
						while (cursor.moveToNext())
						{
							long chapterID = cursor.getLong(cursor.getColumnIndex("CHAPTER_ID"));
							// Stops at the first match; counts for chapter IDs that are not in the
							// list are dropped.
							for(Chapter chapter : list)
							{
								if (chapterID == chapter.CHAPTER_ID)
								{
									chapter.count = cursor.getInt(cursor.getColumnIndex("count"));
									break;
								}
							}
						}
						cursor.close();
						// Posted from the same thread after the adapter-building runnable, so the
						// UI thread runs it only after _adapter has been assigned.
						ChapterListActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								_adapter.notifyDataSetChanged();
							}
						});
					}
					
					// Closed after the last query, which in Wrong mode is the EXAM_WRONG query.
					db.close();
				}
			}).start();	
		}
		
		this.verifySubject();
	}
	
	
	/**
	 * Callback that lets each tap case add its own extras after the common subject and chapter
	 * extras are set.
	 */
	private static interface IData
	{
		public void setData(Intent intent);
	}
	
	/**
	 * Every screen opened from the list gets the subject's id, content, parent and register infos
	 * plus the chapter's ID, parent ID and name. data may be null, and requestCode is 0 for every
	 * launch except the wrong-answer reader.
	 */
	private void startActivity(Class<?> cls, Chapter chapter, IData data, int requestCode)
	{
		Intent intent = new Intent(this, cls);
		SubjectItem subject = this.getSubject();
		intent.putExtra("subject.id", subject.id);
		intent.putExtra("subject.content", subject.content);
		intent.putExtra("subject.parent", subject.parent);
		intent.putParcelableArrayListExtra("subject.register", subject.infos);
		intent.putExtra("chapter.id", chapter.CHAPTER_ID);
		intent.putExtra("chapter.pid", chapter.CHAPTER_PID);
		intent.putExtra("chapter.name", chapter.CHAPTER_NAME);
		
		if (data != null)
		{
			data.setData(intent);
		}
		
		this.startActivityForResult(intent, requestCode);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		/* 当前答错（章节练习） */
		if (resultCode == ReaderListActivity.CHAPTER_COUNT_CHANGE 
				&& requestCode == ChapterListActivity.FROM_WRONG_LIST)
		{
			// The chapter the reader reports on and its remaining wrong count; both fall back to 0
			// when the extra is missing.
			long chapterID = data.getLongExtra("chapter.id", 0);
			int count = data.getIntExtra("chapter.count", 0);
			
			// A positive count is written into the matching adapter chapter; zero or less removes
			// the chapter and possibly its now-empty parents.
			if (count > 0)
			{
				for(Chapter chapter : _adapter.getChapters())
				{
					if (chapter.CHAPTER_ID == chapterID)
					{
						// Unchanged count: the method returns at once, so neither
						// notifyDataSetChanged nor super.onActivityResult runs.
						if (chapter.count == count)
						{
							return;
						}
						
						/* 更新数据 */
						chapter.count = count;
						break;
					}
				}
			}
			else
			{
				/* recursive to remove */
				removeChapterWithID(_adapter.getChapters(), chapterID);
			}
			
			_adapter.notifyDataSetChanged();
		}
		else if (resultCode == 10003)
		{
			// Result 10003 from any opened screen is passed on to this screen's caller, and this
			// screen closes.
			this.setResult(10003);
			this.finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Removes the first chapter with the given ID, then walks up, removing a parent only when no
	 * remaining chapter shares its PID. Example: parent 5 (PID -1) has children 7 and 8. Removing
	 * 7 leaves 8, so 5 stays. Removing 8 next finds no sibling and also removes 5, whose PID of -1
	 * ends the walk. An ID that is not in the list changes nothing.
	 */
	private static void removeChapterWithID(List<Chapter> chapters, long chapterID)
	{
		Chapter needRemoved = null;
		for(Chapter chapter : chapters)
		{
			if (chapter.CHAPTER_ID == chapterID)
			{
				needRemoved = chapter;
				break;
			}
		}
		
		if (needRemoved != null)
		{
			chapters.remove(needRemoved);
			
			if (needRemoved.CHAPTER_PID != -1)
			{
				//如果存在相同父级的子级，则不需要递归处理父级数据
				boolean existSameLevel = false;
				for(Chapter _chapter : chapters)
				{
					if (_chapter.CHAPTER_PID == needRemoved.CHAPTER_PID)
					{
						existSameLevel = true;
						break;
					}
				}
				if (!existSameLevel)
				{
					removeChapterWithID(chapters, needRemoved.CHAPTER_PID);
				}
			}
		}
	}
	
	
	/**
	 * Keys are suffixed with the subject ID, so each subject keeps its own last chapter in the
	 * shared "tykw_current_subject" file. commit writes synchronously, and a failure only reaches
	 * the log.
	 */
	public void saveLearningProgress(Chapter chapter)
	{
		SharedPreferences pref = this.getSharedPreferences("tykw_current_subject", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("chapter.id" + this.getSubject().id, chapter.CHAPTER_ID);
		editor.putString("chapter.name" + this.getSubject().id, chapter.CHAPTER_NAME);
		editor.putLong("chapter.pid" + this.getSubject().id, chapter.CHAPTER_PID);
		if (!editor.commit())
		{
			Log.e(this.getLocalClassName(), "无法更新配置文件, 请检查手机权限");
		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_chapter_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) 
		{
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
