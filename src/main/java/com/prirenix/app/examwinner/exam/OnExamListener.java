/*
 * Callbacks the exam fragments use to reach their host: fetch the notification and navigation
 * fragments, start an exam, go back, launch intents, or open settings.
 */
package com.prirenix.app.examwinner.exam;

import android.content.Intent;
import android.view.View;

import com.prirenix.app.examwinner.INotificationFragment;
import com.prirenix.app.examwinner.NavigationFragment;

public interface OnExamListener {
    INotificationFragment getNotificationFragment();

    NavigationFragment getNavigationFragment();

    void onStartExam(View view);

    void onBackToInformation(View view);

    void onStartActivity(Intent intent);

    void onGotoSetting();
}
