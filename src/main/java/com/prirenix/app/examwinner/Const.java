/*
 * Gathers key strings and fixed settings in one interface, whose fields are implicitly public,
 * static and final, so classes refer to them as Const.X. Most values are keys under which data is
 * passed or stored. A constant can be renamed in code, but changing its string value breaks
 * reading data written under the old value.
 */
package com.prirenix.app.examwinner;

public interface Const 
{
	public final static String NOT_FIRST = "not.first";
	
	public final static String CURRENT_SUBJECT = "tykw_current_subject";
	
	public final static String APP_VERSION = "app.version";
	
	public final static String LAST_CHECK_UPDATE_TIME = "last.check.update.time";
	
	public final static String NAVIGATION_TITLE = "navigation.title";
	
	public final static String READER_MODE_KEY = "reader.mode";
	
	public final static String CHILD_VALUE = "history.child.value";
	
	public final static String EXAM_TYPE_ID = "history.exam.type.id";
	
	public final static String HISTORY_SCORE = "history.score";
	
	public final static String HISTORY_TIME = "history.time";
	
	public final static String QUESTION_START_KEY = "question.start";
	
	public final static String QUESTION_SQL_KEY = "question.sql";
	
	public final static String QUESTION_ID_KEY = "question.id";
	
	public final static String QUESTION_HTML_KEY = "question.name";
	
	public final static String QUESTION_CODE_KEY = "question.code";

	public final static String CHAPTER_NAME_KEY = "chapter.name";
	
	public final static String CHAPTER_ID_KEY = "chapter.id";
	
	public final static String CHAPTER_PID_KEY = "chapter.pid";
	
	public final static String CHAPTER_COUNT_KEY = "chapter.count";
	
	public final static String CHAPTER_MODE_KEY = "chapter.mode";
	
	/**
	 * NavigationSubjectActivity reads its subject from the Intent under the four SUBJECT keys. A
	 * missing id gives 0 and missing content leaves no subject. A missing parent gives -1, and the
	 * register key holds a parcelable list.
	 */
	public final static String SUBJECT_ID_KEY = "subject.id";
	
	public final static String SUBJECT_CONTENT_KEY = "subject.content";
	
	public final static String SUBJECT_PARENT_KEY = "subject.parent";
	
	public final static String SUBJECT_REGISTER_KEY = "subject.register";
	
	public final static String SUBJECT_STATE_KEY = "subject.state";
	
	/**
	 * Compile-time int constants like this one are copied into the classes that use them, so those
	 * classes must be rebuilt when the value changes.
	 */
	public final static int FREE_LIMIT = 5;

	public final static String FTP_USER = "ftpuser";
	
	public final static String FTP_PASS = "FTP_PASSWORD_PLACEHOLDER";
	
	public final static String SEPARATOR = "-=~=-=~=-";
	
	public final static String SERVER_HOST = "server.example";
	
	public final static int SERVER_PORT = 8080;
	
	public final static String FTP_HOST = "203.0.113.10";

	public final static int FTP_PORT = 21;
	
	public final static int RANDOM_KEY_LENGTH = 16;
	
	public final static String PUBLIC_KEY = "PUBLIC_KEY_PLACEHOLDER";
}
