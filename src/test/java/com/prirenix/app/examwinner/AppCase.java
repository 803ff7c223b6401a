package com.prirenix.app.examwinner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.prirenix.app.examwinner.adapter.ChapterListAdapter;
import com.prirenix.app.examwinner.chapter.ChapterListActivity;
import com.prirenix.app.examwinner.db.UserDataBaseHelper;
import com.prirenix.app.examwinner.main.HomeActivity;
import com.prirenix.app.examwinner.question.EChapterMode;
import com.prirenix.app.examwinner.subject.model.SubjectCategory;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import custom.utils.ZipUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.SampleBank;
import stubs.StandIns;

/**
 * Starts the stand-ins and drives the app's screens as a user would: activities started for a
 * result are built from the intent their caller sent, and their results go back the same way.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected final Context context = RuntimeEnvironment.getApplication();
	private final ArrayList<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startStandIns() throws Exception {
		StandIns.start();
	}

	@After
	public void stopTimers() {
		// an exam left running keeps its timer thread posting
		for (ActivityController<?> controller : controllers)
			controller.get().finish();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the condition holds, for work that background threads post. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** The user comes back to the activity from the screen above it. */
	protected void resume(Activity activity) {
		for (ActivityController<?> controller : controllers)
			if (controller.get() == activity)
				controller.pause().resume();
		idle();
	}

	/** The system destroys the activity, as on rotation, and builds it again from its saved state. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> controller : controllers)
			if (controller.get() == activity) {
				controller.recreate();
				idle();
				return (T) controller.get();
			}
		throw new AssertionError("not started by the test");
	}

	/** The activity that parent started last, built from its intent. */
	protected <T extends Activity> T next(Activity parent, Class<T> cls) {
		Intent intent = shadowOf(parent).peekNextStartedActivity();
		assertNotNull(cls.getSimpleName() + " started", intent);
		if (!cls.getName().equals(intent.getComponent().getClassName()))
			fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
		shadowOf(parent).getNextStartedActivityForResult();
		return start(cls, intent);
	}

	/** Hands the finished child's result to the parent that started it. */
	protected static void deliver(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The intent carrying subject 101 as the module screens read it, unregistered. */
	protected Intent subjectIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("subject.id", SampleBank.SUBJECT_ID);
		intent.putExtra("subject.content", SampleBank.SUBJECT_TITLE);
		intent.putExtra("subject.parent", -1L);
		return intent;
	}

	/**
	 * Subject 101 as a finished download leaves it: its bank in the databases folder, its images
	 * in the files folder and its row among the user's subjects.
	 */
	protected void installSampleSubject() throws Exception {
		File folder = new File(StandIns.home(), String.valueOf(SampleBank.SUBJECT_ID));
		File db = context.getDatabasePath(SampleBank.SUBJECT_ID + ".sqlite");
		db.getParentFile().mkdirs();
		Files.copy(new File(folder, SampleBank.SUBJECT_ID + ".db").toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ZipUtils.unzip(new File(folder, SampleBank.SUBJECT_ID + ".zip").getPath(), context.getFilesDir().getPath());
		ArrayList<SubjectCategory> subjects = new ArrayList<SubjectCategory>();
		SubjectItem subject = new SubjectItem(SampleBank.SUBJECT_ID, SampleBank.SUBJECT_TITLE);
		subject.parent = -1;
		subjects.add(subject);
		new UserDataBaseHelper(context).updateSubjects(subjects, new ArrayList<SubjectCategory>());
	}

	/** Home, with subject 101 downloaded and current. */
	protected HomeActivity openHomeWithSample() throws Exception {
		installSampleSubject();
		context.getSharedPreferences(Const.CURRENT_SUBJECT, 0).edit().putLong(Const.SUBJECT_ID_KEY, SampleBank.SUBJECT_ID).commit();
		return start(HomeActivity.class, new Intent(context, HomeActivity.class));
	}

	protected ChapterListActivity openChapters(EChapterMode mode) {
		Intent intent = subjectIntent(ChapterListActivity.class);
		intent.putExtra(Const.CHAPTER_MODE_KEY, mode);
		return start(ChapterListActivity.class, intent);
	}

	/** The single number a query on subject 101's bank gives. */
	protected long count(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(SampleBank.SUBJECT_ID + ".sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		db.close();
		return count;
	}

	/** Taps a section of the chapter tree (part, chapter, section), once the counts are in. */
	protected static void tapSection(Activity activity, final long chapterId) {
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		waitFor("the chapter counts", () -> {
			ChapterListAdapter adapter = (ChapterListAdapter) list.getExpandableListAdapter();
			if (adapter == null)
				return false;
			for (ChapterListAdapter.Chapter c : adapter.getChapters())
				if (c.CHAPTER_ID == chapterId && c.count > 0)
					return true;
			return false;
		});
		ChapterListAdapter adapter = (ChapterListAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			list.expandGroup(g);
			ExpandableListView nested = (ExpandableListView) adapter.getChildView(g, 0, true, null, list);
			for (int n = 0; n < nested.getExpandableListAdapter().getGroupCount(); n++) {
				for (int c = 0; c < nested.getExpandableListAdapter().getChildrenCount(n); c++) {
					if (nested.getExpandableListAdapter().getChildId(n, c) == chapterId) {
						nested.expandGroup(n);
						int flat = nested.getFlatListPosition(ExpandableListView.getPackedPositionForChild(n, c));
						nested.performItemClick(nested, flat, chapterId);
						idle();
						return;
					}
				}
			}
		}
		fail("no section " + chapterId);
	}

	/** A page's fragment view in the activity's question pager. */
	protected static View page(FragmentActivity activity, int page) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
	}

	/** The view of a row of a question page: the question, or one of its sub-questions. */
	protected static View cell(FragmentActivity activity, int page, int row) {
		ListView list = (ListView) page(activity, page).findViewById(android.R.id.list);
		return list.getAdapter().getView(row, null, list);
	}

	/** Taps an answer row of a choice cell. */
	protected static void answer(View cell, int index) {
		((ViewGroup) cell.findViewById(R.id.answerGroup)).getChildAt(index).performClick();
		idle();
	}

	protected static View bottomButton(FragmentActivity activity, int page, int index) {
		return ((ViewGroup) page(activity, page).findViewById(R.id.bottomButtonGroup)).getChildAt(index);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The first view of that class below view. */
	protected static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view))
			return cls.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	protected static void pressPositive() {
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	protected static String dialogMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	/** The notification bar's message, "" while it is not drawn on screen. */
	protected static String notice(Activity activity) {
		TextView title = (TextView) ((NotificationActivity) activity).getSupportFragmentManager().findFragmentById(R.id.stateBarFragment).getView().findViewById(android.R.id.title);
		return title.isShown() ? title.getText().toString() : "";
	}

	/** Taps the notification bar's button. */
	protected static void tapNotice(Activity activity) {
		View button = ((NotificationActivity) activity).getSupportFragmentManager().findFragmentById(R.id.stateBarFragment).getView().findViewById(android.R.id.closeButton);
		assertTrue("the notice's button is shown", button.isShown());
		button.performClick();
		idle();
	}

	/** All text shown below the view, for assertions on what a screen says. */
	protected static String texts(View view) {
		StringBuilder buffer = new StringBuilder();
		collect(view, buffer);
		return buffer.toString();
	}

	private static void collect(View view, StringBuilder buffer) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			buffer.append(((TextView) view).getText()).append('\n');
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				collect(list.getAdapter().getView(i, null, list), buffer);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), buffer);
		}
	}

	protected static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}
}
