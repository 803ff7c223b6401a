package com.prirenix.app.examwinner.subject;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.prirenix.app.examwinner.ListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The download rows of RegisterActivity: one row per file with its "title" and its "state" or
 * percentage. data is filled from the download thread; the rows show what it holds at the last
 * notifyDataSetChanged, which runs on the UI thread.
 */
public class RegisterFragment extends ListFragment {
	public final List<Map<String, String>> data = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> _rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_adapter = new SimpleAdapter(getActivity(), _rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "state" }, new int[] { android.R.id.text1, android.R.id.text2 });
		setAdapter(_adapter);
	}

	public void notifyDataSetChanged() {
		_rows.clear();
		_rows.addAll(data); // toArray of a synchronized list holds its lock
		if (_adapter != null)
			_adapter.notifyDataSetChanged();
	}
}
