/*
 * Wraps an AbsListView in a support fragment and forwards item clicks to the host activity, adding
 * the adapter to the call, when that activity implements the nested OnItemClickListener. The
 * adapter and long-click listener are kept in fields, so they can be set before the view exists.
 * They are applied in onCreateView, or at once if the list already exists. The _transparent flag
 * picks the layout in onCreateView; after that, setTransparent only repaints the background.
 */
package com.prirenix.app.examwinner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

public class ListFragment extends Fragment implements AdapterView.OnItemClickListener {
	public interface OnItemClickListener
	{
		void onItemClick(AdapterView<?> parent, ListAdapter adapter, View view,
				int position, long id);
	}
	private AbsListView _listView;
	private ListAdapter _adapter;
	private OnItemClickListener _listener;
	private boolean _transparent = true;
	private AdapterView.OnItemLongClickListener _itemLongClickListener;
	
	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener itemLongClickListener) {
		_itemLongClickListener = itemLongClickListener;
		if(_listView != null)
			_listView.setOnItemLongClickListener(_itemLongClickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(_transparent ? R.layout.fragment_list : R.layout.fragment_list_white, 
				container, false);
		_listView = (AbsListView)view.findViewById(android.R.id.list);
		_listView.setSelected(true);
		if(_adapter != null)
			_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
		_listView.setLongClickable(true);
		_listView.setOnItemLongClickListener(_itemLongClickListener);
		return view;
	}
	
	public void setTransparent(boolean transparent)
	{
		_transparent = transparent;
		View view = getView();
		if(view != null)
			view.setBackgroundColor(getResources().getColor(_transparent ? android.R.color.transparent : R.color.white_background_color));
	}
	
	public void setAdapter(ListAdapter adapter) {
		if(_listView != null) {
			_listView.setAdapter(adapter);
		}
		
		_adapter = adapter;
	}
	
	public ListAdapter getAdapter()
	{
		return _adapter;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// An activity that does not implement the interface is accepted, and its clicks are simply
		// dropped; NavigationFragment instead throws in that case.
		try {
			_listener = (OnItemClickListener) activity;
		} catch (ClassCastException e) {
			_listener = null;
		}
	}
	
	@Override  
	public void onDetach() {
		super.onDetach();
		_listener = null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The stored adapter is passed rather than parent.getAdapter(), so the listener gets the
		// same ListAdapter that was given to setAdapter.
		if(_listener != null)
			_listener.onItemClick(parent, _adapter, view, position, id);
	}
	
	/**
	 * Needs onCreateView to have run, since _listView is read without a null check. With no empty
	 * view, or one that is not a TextView, nothing changes.
	 */
	public void setEmptyText(CharSequence emptyText) {
		View emptyView = _listView.getEmptyView();

		if (emptyView instanceof TextView) {
			((TextView) emptyView).setText(emptyText);
		}
	}

}
