/*
 * Screen base that builds a SubjectItem from Intent extras in onCreate. For a subject that is not
 * valid, it can show a trial-mode notice with a register button.
 */
package com.prirenix.app.examwinner;

import android.content.Intent;
import android.os.Bundle;

import com.prirenix.app.examwinner.subject.model.SubjectItem;

public class NavigationSubjectActivity extends NavigationActivity {
	
	private SubjectItem _subject;
	
	public SubjectItem getSubject() {
		return _subject;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		long _subjectId = intent.getLongExtra(Const.SUBJECT_ID_KEY, 0);
		String _subjectContent = intent.getStringExtra(Const.SUBJECT_CONTENT_KEY);
		long _subjectParent = intent.getLongExtra(Const.SUBJECT_PARENT_KEY, -1);
		// With no id extra (0) or no content, the subject stays null, and verifySubject must not
		// be called.
		if(_subjectId == 0 || _subjectContent == null)
			return;
		_subject = new SubjectItem(_subjectId, _subjectContent);
		_subject.parent =_subjectParent;
		_subject.infos = intent.getParcelableArrayListExtra(Const.SUBJECT_REGISTER_KEY);
	}
	/**
	 * A valid subject just closes any notice. An invalid one shows the notice, and its button
	 * closes the activity with the registration result code.
	 */
	public void verifySubject() {
		if (!_subject.isValid()) {
			getNotificationFragment().showMessage("您正处于试用模式", "立即注册", new Runnable() {
				@Override
				public void run() {
					getNotificationFragment().showMessage(null);// 关闭提示
					// result code that asks the caller to open registration
					setResult(10003);
					NavigationSubjectActivity.this.finish();
				}});
		} else
			getNotificationFragment().showMessage(null);// 关闭提示
	}
}
