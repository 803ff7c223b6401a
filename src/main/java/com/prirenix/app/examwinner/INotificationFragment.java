/*
 * Contract for the status bar through which screens show a message, a spinner or percent bar and
 * an optional action button. NotificationActivity returns either the real fragment or a do-nothing
 * implementation of it.
 */
package com.prirenix.app.examwinner;

public interface INotificationFragment {
	void showMessage(String message);
	void showMessage(String message, String buttonName, Runnable callback);
	void showMessage(String message, NotificationFragment.EProgressState state);
	void showMessage(String message, NotificationFragment.EProgressState state, String buttonName, Runnable callback);
	void setProgress(int progress);
	void setVisibility(int visibility);
	void setOnVisibilityListener(NotificationFragment.OnVisibilityListener listener);
	String getOSType();
}
