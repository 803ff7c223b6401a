/*
 * Base activity for screens with a navigation bar. The bar's back button and the first, non-repeat
 * press of the hardware back key both call onNavigationBack, which finishes the activity, so
 * overriding that one method changes both paths.
 */
package com.prirenix.app.examwinner;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

public class NavigationActivity extends NotificationActivity
	implements NavigationFragment.OnNavigationBarListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public NavigationFragment getNavigationFragment()
	{
		return (NavigationFragment)getSupportFragmentManager().findFragmentById(R.id.navigationBarFragment); 
	}
	@Override
	public void onNavigationBack() {
		finish();
	}

	@Override
	public void onNavigationButtonClick(Button button) {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onNavigationBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
