/*
 * Shows past exam results as a swipeable list and lets each entry be deleted. onCreateView builds
 * an ArrayAdapter over getHistoryDatas(), and each row shows the record's exam type name, its
 * score, its timestamp and the child-subject labels whose bits are set in its CHILD_VALUE. The
 * exam type names come from the hosting ExamSettingActivity. A swipe menu gives every row one
 * delete button, and clicking it removes the record from the adapter and then from the subject
 * database through SubjectDataBaseHelper.
 */
package com.prirenix.app.examwinner.exam;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.db.SubjectDataBaseHelper;
import com.prirenix.app.examwinner.exam.model.ExamHistoryData;

import custom.widgets.FlowLayout;
import custom.widgets.swipelist.SwipeMenu;
import custom.widgets.swipelist.SwipeMenuCreator;
import custom.widgets.swipelist.SwipeMenuItem;
import custom.widgets.swipelist.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ExamHistoryFragment extends ExamFragment
{	
	/**
	 * Set in onCreateView and read by the menu click listener to find and remove the swiped
	 * record.
	 */
	private ArrayAdapter<ExamHistoryData> _adapter = null;
	
	/**
	 * Both values go into the argument bundle under EXAM_TYPE_ID and CHILD_VALUE, so they are kept
	 * when the system recreates the fragment.
	 */
	public static ExamHistoryFragment newInstance(long examTypeID, long childValue) 
	{
		ExamHistoryFragment fragment = new ExamHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("EXAM_TYPE_ID", examTypeID);
		bundle.putLong("CHILD_VALUE", childValue);
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_exam_history, container, false);
		// The cast means this fragment must be hosted by ExamSettingActivity; the map is keyed by
		// int, so the long type IDs of history records are cast down before lookup.
		final Map<Integer, String> examTypes = ((ExamSettingActivity) getActivity()).getExamTypes();
				
		_adapter = new ArrayAdapter<ExamHistoryData>(getActivity(), 0, getHistoryDatas()) {
			@Override
			public boolean isEnabled(int position)
			{
				// Rows never become selectable; deletion goes through the swipe menu instead of a
				// row click.
				return false;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				LayoutInflater inflater = LayoutInflater.from(this.getContext());
				if (convertView == null)
					convertView = inflater.inflate(R.layout.exam_history_cell, null);
				ExamHistoryData historyData = this.getItem(position);
				
				String name = "";
				// Type ID 0 gets a fixed label instead of a lookup in the exam type map.
				if (historyData.EXAM_TYPE_ID == 0)
					name = "单元测验";
				else
					name = examTypes.get((int) historyData.EXAM_TYPE_ID);
				
				TextView titleView = (TextView) convertView.findViewById(android.R.id.title);
				titleView.setText(name);
				
				TextView scoreView = (TextView) convertView.findViewById(android.R.id.text1);
				scoreView.setText(String.valueOf(historyData.HISTORY_SCORE));
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				TextView timeView = (TextView) convertView.findViewById(android.R.id.text2);
				// HISTORY_TIME is taken as epoch milliseconds and formatted in the device's
				// default time zone.
				timeView.setText(format.format(new Date(historyData.HISTORY_TIME)));
				
				FlowLayout childsGroup = (FlowLayout) convertView.findViewById(R.id.cardGroup);
				// Clearing first keeps the chips of a recycled row from piling up under the next
				// record.
				childsGroup.removeAllViews();
				
				for (Map.Entry<Long, String> entry : getChildSubjects())
				{
					// CHILD_VALUE is a bit set: with keys 1, 2 and 4 and a CHILD_VALUE of 5, only
					// the chips for keys 1 and 4 are added.
					if ((historyData.CHILD_VALUE & entry.getKey()) > 0)
					{
						TextView childView = (TextView) inflater.inflate(R.layout.child_subject_view, null);
						childView.setText(entry.getValue());
						childsGroup.addView(childView);
					}
				}
				
				// When no bit matched, one placeholder chip is added so the card area is not left
				// empty.
				if (childsGroup.getChildCount() == 0) {
					TextView childView = (TextView) inflater.inflate(R.layout.child_subject_view, null);
					childView.setText("未包涵额外范围");
					childsGroup.addView(childView); 
				}

				return convertView;
			}
		};
		
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Converts 90 dp to pixels for the delete button width, e.g. 180 px on a screen whose
		// density is 2.0.
		final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, metrics);
		
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu)
			{
		        System.out.println("创建菜单");
		        // create "delete" item
		        SwipeMenuItem openItem = new SwipeMenuItem(
		                ExamHistoryFragment.this.getActivity().getApplicationContext());
		        // set item background
		        openItem.setWidth(width); 
		        openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
		        // set item title
		        openItem.setTitle("删除");
		        // set item title fontsize
		        openItem.setTitleSize(18);
		        // set item title font color
		        openItem.setTitleColor(Color.WHITE);
		        // add to menu
		        menu.addMenuItem(openItem);
			}
		};
		
		SwipeMenuListView listView = (SwipeMenuListView) view.findViewById(android.R.id.list);
		listView.setAdapter(_adapter);
		listView.setMenuCreator(swipeMenuCreator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Removing the item from the adapter updates the list on screen; the database row
				// is then deleted with a helper opened for this fragment's subject.
				ExamHistoryData historyData = _adapter.getItem(position);
				_adapter.remove(historyData);
				_adapter.notifyDataSetChanged();
				SubjectDataBaseHelper helper = new SubjectDataBaseHelper(ExamHistoryFragment.this.getActivity(), 
						ExamHistoryFragment.this.getSubject());
				helper.removeExamHistoryData(historyData);
				return false;
			}
		});
		
		return view;
	}
}
