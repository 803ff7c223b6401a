/*
 * Base activity that drops the window title and gives every screen a status bar through
 * getNotificationFragment. The bar is the fragment in R.id.stateBarFragment. When the layout has
 * none, a do-nothing implementation is returned, so callers need no null checks, and its getOSType
 * matches NotificationFragment's default.
 */
package com.prirenix.app.examwinner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class NotificationActivity extends FragmentActivity { 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// requestWindowFeature must run before any content is added, so subclasses call
    	// setContentView only after super.onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    public INotificationFragment getNotificationFragment()
    {
    	INotificationFragment i = (NotificationFragment)getSupportFragmentManager().findFragmentById(R.id.stateBarFragment);
    	if(i == null)
    	{
    		i = new INotificationFragment() {

				@Override
				public void showMessage(String message) {}
				@Override
				public void showMessage(String message, String buttonName,
						Runnable callback) {
				}
				@Override
				public void showMessage(String message, NotificationFragment.EProgressState state) {
				}
				@Override
				public void showMessage(String message, NotificationFragment.EProgressState state,
						String buttonName, Runnable callback) {
				}
				@Override
				public void setProgress(int progress) {}
				@Override
				public void setVisibility(int visibility) {}
				@Override
				public void setOnVisibilityListener(NotificationFragment.OnVisibilityListener listener) {
				}

				@Override
				public String getOSType() {
					return "aPhone";
				}};
    	}
    	return i;
    }
    
}
