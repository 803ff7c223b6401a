/*
 * Hosts the three exam tabs and loads the data they share. onCreate opens the subject database
 * once and reads the exam types, the child subjects, the exam configuration joined with its
 * questions, and the past results into in-memory collections. It then closes the database and
 * builds the tabs, and the fragments read these collections through the public getters. As the
 * OnExamListener, the activity switches tabs on request and launches activities for a result, and
 * onActivityResult appends a history record when an exam reports one. The static
 * ExamFragment.childValue is reset here to the union of all child subject bits.
 */
package com.prirenix.app.examwinner.exam;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prirenix.app.examwinner.NavigationFragment;
import com.prirenix.app.examwinner.NavigationSubjectActivity;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.db.SubjectDataBaseHelper;
import com.prirenix.app.examwinner.exam.model.ExamData;
import com.prirenix.app.examwinner.exam.model.ExamHistoryData;

import custom.db.ResultSet;
import custom.widgets.FragmentTabHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamSettingActivity 
	extends NavigationSubjectActivity 
	implements OnExamListener
{
	
	/**
	 * Maps exam type ID to display name; ExamHistoryFragment reads it to name history rows, and
	 * each ExamData copies its name into EXAM_TYPE_NAME.
	 */
	private Map<Integer, String> _examTypes;
	private List<ExamData> _examDatas;
	/**
	 * Maps a child subject's bit value to its name; each key is tested against a CHILD_VALUE mask
	 * with a bitwise AND.
	 */
	private Map<Long, String> _childSubjects;
	
	/**
	 * Past results; onActivityResult appends to this same list, so it grows while the activity
	 * lives.
	 */
	private List<ExamHistoryData> _historyDatas;

	@SuppressWarnings("rawtypes")
	private Class[] _fragmentArray = {
		ExamInformationFragment.class, 
		ExamSettingFragment.class, 
		ExamHistoryFragment.class
	};
	private int[] _imageViewArray = {
		R.drawable.tab_study_image, 
		R.drawable.tab_more_btn,
		R.drawable.tab_square_btn,
	};
	private String[] _textViewArray = {"考试讯息", "讯息设置", "历史成绩"};
	private FragmentTabHost _tabHost;
	
	public Map<Integer, String> getExamTypes() {
		return _examTypes;
	}
	
	public Map<Long, String> getChildSubjects() {
		return _childSubjects;
	}
	
	public List<ExamData> getExamDatas() {
		return _examDatas;
	}
	
	public List<ExamHistoryData> getHistoryDatas() {
		return _historyDatas;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_setting);
		
		NavigationFragment navigationBar = this.getNavigationFragment();
        navigationBar.setBackButtonName(null);
        navigationBar.setOtherButtonName(null);
        navigationBar.setNavigationTitle(this.getString(R.string.main_button_title4) + " - " + _textViewArray[0]);
        this.getNotificationFragment().showMessage(null);
		
		SubjectDataBaseHelper helper = new SubjectDataBaseHelper(this, getSubject());
		SQLiteDatabase db = helper.getReadableDatabase();
		
		// Called on the same open database, before the EXAM_HISTORY select further down.
		helper.createExamHistory(db);
		
		_examTypes = new HashMap<Integer, String>();
		Cursor cursor = new ResultSet(db.rawQuery("SELECT * FROM TYKW_EXAM_TYPE", null));
		while (cursor.moveToNext())
		{
			_examTypes.put(cursor.getInt(cursor.getColumnIndex("EXAM_TYPE_ID")), 
						   cursor.getString(cursor.getColumnIndex("EXAM_TYPE_NAME")));
		}
		cursor.close();
		
		_childSubjects = new HashMap<Long, String>();
		// Reset before the loop so the OR below starts from zero: child values 1, 2 and 4 give a
		// default mask of 7, which selects every child subject.
		ExamFragment.childValue = 0;
		cursor = new ResultSet(db.rawQuery("SELECT * FROM TYKW_CHILD_SUBJECT", null));
		while (cursor.moveToNext())
		{
			long childValue = cursor.getLong(cursor.getColumnIndex("CHILD_VALUE"));
			_childSubjects.put(childValue, cursor.getString(cursor.getColumnIndex("CHILD_NAME")));
			ExamFragment.childValue |= childValue;
		}
		cursor.close();
		
		_examDatas = new ArrayList<ExamData>();
		// Only configurations with a positive EXAM_NUMBER are loaded, and each is joined to its
		// question for the title and content.
		cursor = new ResultSet(db.rawQuery(
				"SELECT * FROM TYKW_EXAM_CONFIG c, TYKW_QUESTION q " +
				"WHERE c.QUESTION_ID = q.QUESTION_ID AND c.EXAM_NUMBER > 0", 
				null));
		while (cursor.moveToNext())
		{
			int EXAM_TYPE_ID = cursor.getInt(cursor.getColumnIndex("EXAM_TYPE_ID"));
			
			ExamData data = new ExamData();
			data.EXAM_ID = cursor.getLong(cursor.getColumnIndex("EXAM_ID"));
			data.EXAM_TYPE_ID = EXAM_TYPE_ID;
			data.CHILD_VALUE = cursor.getLong(cursor.getColumnIndex("CHILD_VALUE"));
			data.QUESTION_ID = cursor.getLong(cursor.getColumnIndex("QUESTION_ID"));
			data.EXAM_NUMBER = cursor.getLong(cursor.getColumnIndex("EXAM_NUMBER"));
			data.EXAM_SCORE = cursor.getLong(cursor.getColumnIndex("EXAM_SCORE"));
			data.EXAM_NO = cursor.getLong(cursor.getColumnIndex("EXAM_NO"));
			data.QUESTION_TYPE = cursor.getInt(cursor.getColumnIndex("QUESTION_TYPE"));
			// Filled from the types loaded above, so a config whose type ID is missing from
			// TYKW_EXAM_TYPE gets a null name.
			data.EXAM_TYPE_NAME = _examTypes.get(EXAM_TYPE_ID);
			data.QUESTION_TITLE = cursor.getString(cursor.getColumnIndex("QUESTION_TITLE"));
			data.QUESTION_CONTENT = cursor.getString(cursor.getColumnIndex("QUESTION_CONTENT"));
			_examDatas.add(data);
		}
		cursor.close();
		
		// Sorts ascending by EXAM_NO, e.g. numbers 3, 1, 2 end up in the order 1, 2, 3.
		Collections.sort(_examDatas, new Comparator<ExamData>() {

			@Override
			public int compare(ExamData lhs, ExamData rhs)
			{
				return (int) (lhs.EXAM_NO - rhs.EXAM_NO);
			}
		});
		
		_historyDatas = new ArrayList<ExamHistoryData>();
		cursor = new ResultSet(db.rawQuery("SELECT * FROM EXAM_HISTORY", null));
		while (cursor.moveToNext())
		{
			ExamHistoryData history = new ExamHistoryData();
			history.HISTORY_ID = cursor.getLong(cursor.getColumnIndex("HISTORY_ID"));
			history.EXAM_TYPE_ID = cursor.getLong(cursor.getColumnIndex("EXAM_TYPE_ID"));
			history.CHILD_VALUE = cursor.getLong(cursor.getColumnIndex("CHILD_VALUE"));
			history.HISTORY_SCORE = cursor.getLong(cursor.getColumnIndex("HISTORY_SCORE"));
			history.HISTORY_TIME = cursor.getLong(cursor.getColumnIndex("HISTORY_TIME"));
			_historyDatas.add(history);
		}
		cursor.close();
		
		// Everything the tabs need is now in memory, so the database is closed before the views
		// are built.
		db.close();
		
		this.initView();
		this.verifySubject();
	}
	
	private void initView()
	{
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		_tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
		_tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
		{
			@Override
			public void onTabChanged(String tabId)
			{
				ExamSettingActivity.this.getNavigationFragment()
					.setNavigationTitle(ExamSettingActivity.this.getString(
							R.string.main_button_title4) + " - " + tabId);
			}
		});
		
		int count = _fragmentArray.length;
		for (int i = 0; i < count; i++)
		{
			// The tab ID is the label text, and onTabChanged appends it to the navigation title,
			// so selecting tab 2 shows the history label after the title.
			final TabHost.TabSpec tabSpec = _tabHost.newTabSpec(_textViewArray[i]).setIndicator(getTabItemView(i, layoutInflater));
			_tabHost.addTab(tabSpec, _fragmentArray[i], null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println(resultCode);
		// The new record is built from the result extras, and any missing extra defaults to 0;
		// HISTORY_ID is left unassigned here.
		if (resultCode == ExamActivity.RESULT_UPDATE_HISTORY) {
			ExamHistoryData history = new ExamHistoryData();
			history.EXAM_TYPE_ID = data.getLongExtra("history.exam.type.id", 0);
			history.CHILD_VALUE = data.getLongExtra("history.child.value", 0);
			history.HISTORY_SCORE = data.getLongExtra("history.score", 0);
			history.HISTORY_TIME = data.getLongExtra("history.time", 0);
			_historyDatas.add(history);
		}
		
		// Result code 10003 is passed on to this activity's own caller, and the activity then
		// closes.
		if (resultCode == 10003) {
			this.setResult(10003);
			finish();
		}
		
		// Called last, so any fragment that started a request still receives its result after the
		// handling above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private View getTabItemView(int index, LayoutInflater layoutInflater)
	{
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setImageResource(_imageViewArray[index]);
		
		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText(_textViewArray[index]);
		
		view.setBackgroundColor(getResources().getColor(R.color.toolbar_background_color));
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_exam_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onGotoSetting()
	{
		// Tab 1 holds ExamSettingFragment in _fragmentArray.
		_tabHost.setCurrentTab(1);
	}

	@Override
	public void onBackToInformation(View view)
	{
		// Tab 0 holds ExamInformationFragment.
		_tabHost.setCurrentTab(0);
	}

	@Override
	public void onStartExam(View view) {}
	
	@Override
	public void onStartActivity(Intent intent)
	{
		// Request code 0 is never checked; onActivityResult acts on the result code alone.
		this.startActivityForResult(intent, 0);
	}
}
