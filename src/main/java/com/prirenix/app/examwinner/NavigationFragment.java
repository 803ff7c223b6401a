/*
 * Shows a bar with a back button, a title and one extra button, and reports clicks on the two
 * buttons to the host activity, which must implement OnNavigationBarListener. The three texts live
 * in fields that are mirrored into the argument bundle, and onCreate reads them back from it. Each
 * setter updates the field and the bundle, and also the matching TextView if the view exists. A
 * null text hides its TextView.
 */
package com.prirenix.app.examwinner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class NavigationFragment extends Fragment {
	
    /**
     * Bundle keys for the three texts. The setters pass them to setText so the bundle stays in
     * step with the fields.
     */
    private static final String BACK_BUTTON_NAME= "Key.BackButtonName"; 
    private static final String NAVIGATION_TITLE = "Key.NavigationTitle"; 
    private static final String OTHER_BUTTON_NAME = "Key.OtherButtonName"; 
	private String _backButtonName;
	private String _navigationTitle;
	private String _otherButtonName;
	
	public interface OnNavigationBarListener {

		void onNavigationBack();
		void onNavigationButtonClick(Button button);
	}
	private OnNavigationBarListener _listener;
	
    public String getNavigationTitle() {
		return _navigationTitle;
	}
	
	public static NavigationFragment newInstance(String backButtonName, String navigationTitle, String otherButtonName) {
		return new NavigationFragment(backButtonName, navigationTitle, otherButtonName);
    }

	/**
	 * The no-argument constructor builds a bundle with all three texts null, so a fragment made
	 * this way shows none of them until the setters run.
	 */
	public NavigationFragment() {
    	this(null, null, null);
	}
	@SuppressLint("ValidFragment")
	public NavigationFragment(String backButtonName, String navigationTitle, String otherButtonName) {
		_backButtonName = backButtonName;
		_navigationTitle = navigationTitle;
		_otherButtonName = otherButtonName;
		initArguments();
	}
	
	/**
	 * Replaces the argument bundle with a fresh one built from the current fields. setText later
	 * writes into this same bundle, so it must exist before any setter is called.
	 */
	public void initArguments() {
    	Bundle args = new Bundle();
        args.putString(BACK_BUTTON_NAME, _backButtonName);
        args.putString(NAVIGATION_TITLE, _navigationTitle);
        args.putString(OTHER_BUTTON_NAME, _otherButtonName);
        setArguments(args);
	}

	public void setNavigationTitle(String navigationTitle) {

		_navigationTitle = navigationTitle;
		setText(navigationTitle, NAVIGATION_TITLE, android.R.id.title);
	}
	
	public void setBackButtonName(String backButtonName) {

		_backButtonName = backButtonName;
		setText(backButtonName, BACK_BUTTON_NAME, android.R.id.text1);
	}
	
	public void setOtherButtonName(String otherButtonName) {

		_otherButtonName = otherButtonName;
		setText(otherButtonName, OTHER_BUTTON_NAME, android.R.id.button1);
	}

	/**
	 * Example: setNavigationTitle(null) stores null under NAVIGATION_TITLE and hides
	 * android.R.id.title, and a later non-null title shows it again. Before the view exists, only
	 * the field and the bundle change, and onCreateView applies them later.
	 */
	private void setText(String text, String argsKey, int textViewId) {

    	getArguments().putString(argsKey, text);
		View fragmentView = getView();
		if(fragmentView != null)
		{
			TextView titleView = (TextView)fragmentView.findViewById(textViewId);
			titleView.setText(text);
			titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
	}
    
	/**
	 * The fields are reloaded from the bundle, so texts set through the setters survive when the
	 * fragment is recreated.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	_backButtonName = getArguments().getString(BACK_BUTTON_NAME);
        	_navigationTitle = getArguments().getString(NAVIGATION_TITLE);
        	_otherButtonName = getArguments().getString(OTHER_BUTTON_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View fragmentView = inflater.inflate(R.layout.fragment_navigation, container, false);
    	// The back action is wired to closeButton, while its label is text1, so a null back name
    	// hides only text1 and leaves closeButton's own visibility unchanged.
    	View backButton = fragmentView.findViewById(android.R.id.closeButton); 
    	backButton.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
            	if(_listener != null)
            		_listener.onNavigationBack();
            }  
        });
    	
    	View otherButton = fragmentView.findViewById(android.R.id.button1);  
    	// button1 is both the click target and a label view. The listener gets it cast to Button,
    	// so the layout must put a Button there.
    	otherButton.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
            	if(_listener != null)
            		_listener.onNavigationButtonClick((Button)v);
            }  
        });
    	// The stored texts, from the arguments after recreation, go on the new views.
    	String[] texts = { _backButtonName, _navigationTitle, _otherButtonName };
    	int[] textViewIds = { android.R.id.text1, android.R.id.title, android.R.id.button1 };
    	for (int i = 0; i < textViewIds.length; i++) {
    		TextView textView = (TextView)fragmentView.findViewById(textViewIds[i]);
    		textView.setText(texts[i]);
    		textView.setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
    	}
    	return fragmentView;
    }
    
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try {
			// Any host activity that does not implement the listener makes attach fail with a
			// ClassCastException.
			_listener = (OnNavigationBarListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}
	
	@Override  
	public void onDetach() {
		super.onDetach();
		// Cleared so that clicks after detaching reach no activity; both click handlers check for
		// null.
		_listener = null;
	}
}
