/*
 * Makes a view act as a toggle: a click asks the listener, and only a true answer flips the state.
 * setChecked copies the state to the view's selected flag and, when texts were given, to its
 * android.R.id.title text. The view is held through a WeakReference, so this wrapper does not keep
 * it alive and getView can return null.
 */
package com.prirenix.app.examwinner;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CheckButton {
	public interface OnClickedListener {
		boolean onClicked(CheckButton button);
	}
	private WeakReference<View> _weakView;
	private OnClickedListener _listener;
	private String _selectText = null;
	private String _defaultText = null;
	private EBottomButton _type;
	private boolean _checked;
	public void setView(View view)
	{
		if(_weakView != null)
			_weakView.clear();
		if(view == null)
			_weakView = null;
		else
		{
			_weakView = new WeakReference<View>(view);
			// The starting state is read from the view, so a view already selected in its layout
			// starts checked.
			_checked = view.isSelected();
		}
	}
	public View getView()
	{
		return _weakView == null ? null : _weakView.get();
	}
	
	public EBottomButton getType() {
		return _type;
	}
	
	public void setOnClickedListener(OnClickedListener listener)
	{
		_listener = listener;
	}
	
	public CheckButton(View view, EBottomButton type, final String selectText, final String defaultText)
	{
		_type = type;
		setView(view); 
		if(view != null)
		{
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(_listener != null && _listener.onClicked(CheckButton.this))
						setChecked(!isChecked());
				}
			});
		}
		_selectText = selectText;
		_defaultText = defaultText;
	}
	public CheckButton(View view, EBottomButton type)
	{
		this(view, type, null, null);
	}
	
	public boolean isChecked()
	{
		return _checked;
	}
	public void setChecked(boolean checked)
	{
		_checked = checked;
		View view = getView();
		if(view != null)
		{
			view.setSelected(checked);
			// If only one of the two texts was given, the other state sets a null text on the
			// title.
			if(_selectText != null || _defaultText != null)
			{
				TextView textView = (TextView)view.findViewById(android.R.id.title);
				textView.setText(checked ? _selectText : _defaultText);
			}
		}
	}
}
