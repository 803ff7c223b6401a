/*
 * Status bar that shows a text message with an optional spinner, percent bar and one action
 * button, and hides itself when given a null message. All four showMessage overloads end in the
 * four-argument form. Hiding and showing play an animation on the bar's view and hand the opposite
 * animation to an OnVisibilityListener. The views are found in onCreateView, cleared in
 * onDestroyView and hidden in onViewCreated, so showing a message needs the view to exist.
 */
package com.prirenix.app.examwinner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NotificationFragment extends Fragment implements INotificationFragment {
	private TextView _stateText;
	private ProgressBar _stateProgress;
	private ProgressBar _percentProgress;
	private Button _button;
	private Runnable _callback;
	private String _osType = "aPhone";
	
	/**
	 * The percent is a field on the shared enum constant, so setPercent changes it for every
	 * caller, and the value stays until set again. toString gives it as text; for example, 40
	 * becomes "40%".
	 */
	public enum EProgressState
	{
		NONE,
		ACTIVITY,
		PROGRESS;
		
		private int _percent = 0;
		
		public EProgressState setPercent(int percent)
		{
			_percent = percent;
			return this;
		}
		
		public int getPercent()
		{
			return _percent;
		}
		
		public String toString()
		{
			return _percent + "%";
		}
	}
	
	public interface OnVisibilityListener
	{
		void onVisibility(boolean visible, Animation animation);
	}
	private OnVisibilityListener _listener;
	
	@Override
	public void setOnVisibilityListener(OnVisibilityListener listener) {
		_listener = listener;
	}
	
	@Override
	public void showMessage(String message)
	{
		showMessage(message, EProgressState.NONE, null, null);
	}
	
	@Override
	public void showMessage(String message, String buttonName, Runnable callback)
	{
		showMessage(message, EProgressState.NONE, buttonName, callback);
	}
	
	@Override
	public void showMessage(String message, EProgressState state)
	{
		showMessage(message, state, null, null);
	}
	
	@Override
	public void showMessage(String message, EProgressState state, String buttonName, Runnable callback)
	{
		// A null message means hide. When the bar is showing, its view plays notification_fade and
		// the listener gets a freshly loaded notification_show animation. The view is then set to
		// GONE in either case.
		if(message == null)
		{
			if(isVisible())
			{
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_fade);
				getView().startAnimation(animation);
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_show);
				if(_listener != null)
					_listener.onVisibility(false, animation);
			}
			setVisibility(View.GONE);
		} else
		{
		Log.i("Notification", "" + message);
		// The callback is kept in a field so the button handler runs whatever callback is stored
		// at click time and then clears it, so each stored callback runs at most once.
		_callback = callback;
		if(buttonName != null)
		{
			_button.setOnClickListener(new View.OnClickListener() {  
	            public void onClick(View v) {
	            	// Hiding comes before the callback, so a callback that shows a new message is
	            	// not hidden right after.
	            	showMessage(null);
					if (_callback != null){
						_callback.run();
						_callback = null;
					}
	            }  
	        });
			_button.setText(buttonName);
			_button.setVisibility(View.VISIBLE);
		} else
			_button.setVisibility(View.GONE);
			// PROGRESS shows the spinner and leaves the percent bar to setProgress; for example,
			// PROGRESS.setPercent(40) shows both, with the bar at 40. NONE and ACTIVITY hide the
			// percent bar.
			switch(state)
			{
			case NONE:
				_percentProgress.setVisibility(View.GONE);
				_stateProgress.setVisibility(View.GONE);
			  break;
			case ACTIVITY:
				_percentProgress.setVisibility(View.GONE);
				_stateProgress.setVisibility(View.VISIBLE);
			  break;
			case PROGRESS:
				_stateProgress.setVisibility(View.VISIBLE);
				setProgress(state.getPercent());
			  break;
			}
			_stateText.setText(message);
			// Mirrors hiding: only when the bar was not already visible does notification_show run
			// on the view and the listener receive notification_fade. A second message while the
			// bar is showing just swaps the text.
			if(!isVisible())
			{
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_show);
				getView().startAnimation(animation);
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.notification_fade);
				if(_listener != null)
					_listener.onVisibility(true, animation);
			}
			setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void setProgress(int progress)
	{
		// Calling setProgress alone also reveals the percent bar. It reads the bar found in
		// onCreateView, so the view must exist.
		if(_percentProgress.getVisibility() != View.VISIBLE)
			_percentProgress.setVisibility(View.VISIBLE);
		_percentProgress.setProgress(progress);
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		View view = getView();
		if(view != null)
			view.setVisibility(visibility);
	}
	public static NotificationFragment newInstance(String param1, String param2) {
		NotificationFragment fragment = new NotificationFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public NotificationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public String getOSType() {
		return _osType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_notification, container, false);
		_button = (Button)view.findViewById(android.R.id.closeButton);  
		_stateText = (TextView)view.findViewById(android.R.id.title);
		_stateProgress = (ProgressBar)view.findViewById(android.R.id.progress);
		_percentProgress = (ProgressBar)view.findViewById(android.R.id.secondaryProgress);
		// The OS type comes from the title view's tag, so it depends on the layout; a missing tag
		// gives null.
		if(_stateText != null)
			_osType = (String)_stateText.getTag();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Only now is getView() the view that the later calls show and hide: the bar starts hidden.
		setVisibility(View.GONE);
	}
	
    @Override
    public void onDestroyView() {
    	// References set in onCreateView are dropped with the view. showMessage with a non-null
    	// message, and setProgress, need onCreateView to have run again.
    	_stateText = null;
    	_stateProgress = null;
    	_percentProgress = null;
    	_button = null;
    	_callback = null;
    	super.onDestroyView();
    }
}
