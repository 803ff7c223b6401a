/*
 * Drives the register screen through subject downloads. One test points the download port at a
 * port nothing listens on and checks that the failure is reported while no bank is written. The
 * other starts the screen for a result from the subject list and lets a trial download finish. It
 * then checks the converted bank, the unpacked images and the recorded files, and hands the
 * subject back through both activities. A later run in update state finds the same files and
 * offers nothing to download.
 */
package com.prirenix.app.examwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirenix.app.examwinner.db.UserDataBaseHelper;
import com.prirenix.app.examwinner.subject.RegisterActivity;
import com.prirenix.app.examwinner.subject.RegisterFragment;
import com.prirenix.app.examwinner.subject.SubjectActivity;
import com.prirenix.app.examwinner.subject.model.ESubjectUpdateState;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.SampleBank;

public class DownloadTest extends AppCase {

	/**
	 * Starts the register screen directly, not for a result, so only the state extra tells it
	 * whether to register, download or update.
	 */
	private RegisterActivity openRegister(ESubjectUpdateState state) {
		Intent intent = subjectIntent(RegisterActivity.class);
		intent.putExtra(Const.SUBJECT_STATE_KEY, state);
		return start(RegisterActivity.class, intent);
	}

	@Test
	public void unreachableDownloadServerOffersARetry() throws Exception {
		// The current port is kept so the finally block can restore it for the tests that run
		// after this one.
		String port = System.getProperty("server.ftp.port");
		// Binding to port 0 lets the system pick a free port, and closing the socket at once
		// leaves a port number that refuses connections.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("server.ftp.port", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			final RegisterActivity register = openRegister(ESubjectUpdateState.DOWNLOAD_STATE);
			waitFor("the refused connection", () -> "无法连接下载服务器，稍后再试".equals(notice(register)));
			assertEquals("无法连接下载服务器，稍后再试", ShadowToast.getTextOfLatestToast());
			// A refused connection must leave no bank file for subject 101 behind.
			assertTrue(!context.getDatabasePath("101.sqlite").exists());
		} finally {
			System.setProperty("server.ftp.port", port);
		}
	}

	@Test
	public void trialDownloadInstallsTheBankAndHandsTheSubjectHome() {
		// as SubjectActivity.registerSubject starts it for a result
		SubjectActivity subjects = start(SubjectActivity.class, new Intent(context, SubjectActivity.class));
		// The screen is started for a result from the subject list, so next() builds it from that
		// intent and deliver() can later return its result.
		Intent intent = subjectIntent(RegisterActivity.class);
		intent.putExtra(Const.SUBJECT_STATE_KEY, ESubjectUpdateState.REGISTER_STATE);
		subjects.startActivityForResult(intent, RegisterActivity.FROM_SUBJECT_SELECT);
		RegisterActivity register = next(subjects, RegisterActivity.class);
		assertEquals("免费试用模式可查看每章 5 道题", notice(register));
		tapNotice(register); // 下载试用

		// The download runs on background threads, and the switch prompt appearing is the sign
		// that every step has ended.
		waitFor("the download", () -> latestDialog() != null && latestDialog().isShowing());
		assertEquals("数据正在下载完成，要立即切换到科目吗？", dialogMessage());
		RegisterFragment rows = (RegisterFragment) register.getSupportFragmentManager().findFragmentById(R.id.registerListFragment);
		String shown = texts(rows.getView());
		assertTrue(shown, shown.contains("练习题库\n已完成") && shown.contains("资源文件[101]\n已完成") && shown.contains("初始化题库数据\n已完成"));

		// the bank is converted in the databases folder, the images unpacked into files
		assertEquals(5, count("PRAGMA user_version"));
		assertEquals(22, count("SELECT COUNT(*) FROM TYKW_EXERCISES"));
		// The conversion must leave no table whose name starts with ICOM_.
		assertEquals(0, count("SELECT COUNT(*) FROM sqlite_master WHERE name LIKE 'ICOM_%'"));
		assertTrue(new File(context.getFilesDir(), "101/images/cell.png").exists());
		assertEquals(2, new UserDataBaseHelper(context).getFTPFiles("101").length);

		pressPositive(); // 学习此科目
		// The positive button sets the register screen's result. deliver() passes it to the
		// subject list, which then finishes with its own code and the subject id.
		assertEquals(RegisterActivity.SUBJECT_UPDATE, shadowOf(register).getResultCode());
		deliver(subjects, register);
		assertTrue(subjects.isFinishing());
		assertEquals(SubjectActivity.FROM_SUBJECT_SELECT, shadowOf(subjects).getResultCode());
		assertEquals(SampleBank.SUBJECT_ID, shadowOf(subjects).getResultIntent().getLongExtra(Const.SUBJECT_ID_KEY, 0));

		// the same files again: nothing to download
		RegisterActivity update = openRegister(ESubjectUpdateState.UPDATE_STATE);
		// The first register screen's dialog may still be the latest one, so the wait also checks
		// for the up-to-date message.
		waitFor("the listing", () -> latestDialog() != null && latestDialog().isShowing() && dialogMessage().contains("无需下载"));
		// The dialog's message starts with a space where the notice puts the subject title, as the
		// next assertion shows.
		assertEquals(" 数据已最新，无需下载！", dialogMessage());
		assertEquals(SampleBank.SUBJECT_TITLE + " 数据已最新，无需下载！", notice(update));
	}
}
