/*
 * Shows the exam configuration for the selected exam type and starts an exam from it. A segmented
 * group offers one radio button per exam type, and choosing one sets examTypeID and reloads the
 * adapter from getCurrentExamDatas(). The list puts three fixed rows ahead of the exam data rows:
 * a group header, a chip card for the bits set in childValue, and a second group header. Both
 * headers' edit buttons and the chip card call onGotoSetting on the listener. The close button
 * packs the subject, the current exam data, childValue and examTypeID into an Intent for
 * ExamActivity and hands it to the listener, and onResume reloads the data whenever the fragment
 * resumes.
 */
package com.prirenix.app.examwinner.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.QuestionExerciseAdapter;
import com.prirenix.app.examwinner.exam.model.ExamData;

import custom.widgets.FlowLayout;
import custom.widgets.SegmentedGroup;

import java.util.ArrayList;
import java.util.Map;

public class ExamInformationFragment extends ExamFragment 
{
	/**
	 * Created in onCreateView and reloaded by the radio group and onResume; onResume depends on
	 * onCreateView having run first, which the fragment lifecycle provides.
	 */
	private ArrayAdapter<ExamData> _adapter;
	
	public static ExamInformationFragment newInstance(long examTypeID, long childValue) 
	{
		ExamInformationFragment fragment = new ExamInformationFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("EXAM_TYPE_ID", examTypeID);
		bundle.putLong("CHILD_VALUE", childValue);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Rebuilds the arguments from examTypeID and the shared static childValue field.
	 */
	@SuppressWarnings("unused")
	private Bundle initArguments() 
	{
        Bundle args = new Bundle();
        args.putLong("EXAM_TYPE_ID", examTypeID);
        args.putLong("CHILD_VALUE", childValue);
        setArguments(args);
        
        return args;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_exam_information, container, false);
		
		SegmentedGroup group = (SegmentedGroup) view.findViewById(R.id.segmentedRadioGroup);
		group.removeAllViews();
		
		Map.Entry<Integer, String>[] examTypes = getExamTypes();
		// An examTypeID of 0 means no type chosen yet, so the first entry from getExamTypes()
		// becomes the default and its button is checked in the loop below.
		if (examTypeID == 0)
			examTypeID = examTypes[0].getKey();
		for (Map.Entry<Integer, String> entry : examTypes) 
		{
			RadioButton button = (RadioButton) inflater.inflate(R.layout.segmented_button, null);
			button.setText(entry.getValue());
			button.setChecked(examTypeID == entry.getKey());
			// Using the exam type key as the view ID lets onCheckedChanged take checkedId directly
			// as the new examTypeID.
			button.setId(entry.getKey());
			group.addView(button);
		}
		group.setTintColor(getResources().getColor(R.color.main_tint_color), 
				getResources().getColor(android.R.color.white));
		
		// Create our list adapter
		_adapter = new ArrayAdapter<ExamData>(getActivity(), 0, getCurrentExamDatas()) {
			@Override
			public boolean isEnabled(int position)
			{
				return false;
			}
			
			@Override
			public int getCount()
			{
				// Three fixed rows precede the data: with two exam data items, getCount returns 5
				// and positions 3 and 4 show those items.
				return super.getCount() + 3;
			}
			
	        @Override
	        public ExamData getItem(int position) 
	        {
	        	// The fixed rows have no backing item, and the data is shifted by three, so
	        	// position 4 maps to super.getItem(1).
	        	return position < 3 ? null : super.getItem(position - 3);
	        }
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				LayoutInflater inflater = LayoutInflater.from(this.getContext());
				View view = null;
				// Each call inflates a fresh row, and the position alone decides which of the four
				// layouts is used.
				switch (position) {
				case 0:
					view = inflater.inflate(R.layout.exam_information_group, null);
					setTextViewString((TextView) view.findViewById(android.R.id.title), 
							"考试额外抽题范围");
					view.findViewById(android.R.id.edit).setOnClickListener(_clickListener);
					break;
				case 1: {
					view = inflater.inflate(R.layout.exam_child_subjects_cell, null);
					
					TextView titleView = (TextView) view.findViewById(android.R.id.title);
					titleView.setVisibility(View.GONE);
					
					FlowLayout childsGroup = (FlowLayout) view.findViewById(R.id.cardGroup);
					childsGroup.removeAllViews();
					
					for (Map.Entry<Long, String> entry : getChildSubjects())
					{
						// Same bit test as in the history rows: with a childValue of 3 and keys 1,
						// 2 and 4, the chips for keys 1 and 2 appear.
						if ((childValue & entry.getKey()) > 0)
						{
							TextView childView = (TextView) inflater.inflate(R.layout.child_subject_view, null);
							childView.setText(entry.getValue());
							childsGroup.addView(childView);
						}
					}
					
					if (childsGroup.getChildCount() == 0) {
						TextView childView = (TextView) inflater.inflate(R.layout.child_subject_view, null);
						childView.setText("尚未包涵额外范围");
						childsGroup.addView(childView); 
					}
					
					// Making the whole chip card clickable lets a tap on it call onGotoSetting,
					// just like the edit buttons.
					childsGroup.setClickable(true);
					childsGroup.setOnClickListener(_clickListener);
					break;
				}
				case 2:
					view = inflater.inflate(R.layout.exam_information_group, null);
					setTextViewString((TextView) view.findViewById(android.R.id.title), 
							"考试随机抽题条件");
					view.findViewById(android.R.id.edit).setOnClickListener(_clickListener);
					break;
				default: 
					view = inflater.inflate(R.layout.exam_information_cell, null);
					
					// Only reached for positions 3 and above, so getItem returns a real ExamData
					// here.
					ExamData args = this.getItem(position);
					setTextViewString((TextView) view.findViewById(android.R.id.title), args.QUESTION_TITLE);
					setTextViewString((TextView) view.findViewById(android.R.id.text1), 
							String.valueOf(args.EXAM_NUMBER));
					break;
				}
				
				return view;
			}
			
			private void setTextViewString(TextView textView, String value) 
			{
				textView.setText(value);
			}
		};
		
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(_adapter);
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				examTypeID = checkedId;
				// The same adapter is refilled rather than replaced, so the three fixed rows stay
				// in place while only the data rows change.
				_adapter.clear();
				_adapter.addAll(getCurrentExamDatas());
				_adapter.notifyDataSetChanged();
			}
		});

		
		view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The data is fetched at click time so it matches the exam type that is checked at
				// that moment.
				ArrayList<ExamData> datas = getCurrentExamDatas();
				Intent intent = new Intent(getActivity(), ExamActivity.class);
				intent.putExtra("subject.id", getSubject().id);
				intent.putExtra("subject.content", getSubject().content);
				intent.putExtra("subject.parent", getSubject().parent);
				intent.putParcelableArrayListExtra("subject.register", getSubject().infos);
				intent.putExtra("navigation.title", getString(R.string.main_button_title4));
				intent.putParcelableArrayListExtra("exam.datas", datas);
				intent.putExtra("exam.child.value", childValue);
				intent.putExtra("exam.type.id", examTypeID);
				// When the listener is ExamSettingActivity, this intent is started with
				// startActivityForResult, and the exam's result comes back to that activity.
				intent.putExtra("exam.mode.default", QuestionExerciseAdapter.EMode.Exam);
				_listener.onStartActivity(intent);
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Refilling here makes the list reflect the current examTypeID and stored configuration
		// each time the fragment comes back into view.
		_adapter.clear();
		_adapter.addAll(getCurrentExamDatas());
		_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shared by both headers' edit buttons and the chip card; each of them only calls
	 * onGotoSetting on the listener.
	 */
	private View.OnClickListener _clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_listener.onGotoSetting();
		}
	};
}
