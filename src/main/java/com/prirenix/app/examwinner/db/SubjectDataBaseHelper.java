/*
 * Stores one subject's question bank, exam setup and user records in a per-subject SQLite file,
 * and turns stored rows into Question object trees. On first creation, onCreate converts the
 * legacy ICOM_ tables already in the file into the TYKW_ tables, reports progress through
 * IProgress, and then drops the legacy tables. Reads go through getQuestionsWithSQL, which fills
 * QuestionData rows, links children to their top-level parents and attaches type descriptions from
 * TYKW_QUESTION. The collect, note, wrong-answer and history methods each open, write and close
 * the writable database themselves, and update the passed Question in memory to match.
 */
package com.prirenix.app.examwinner.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prirenix.app.examwinner.exam.model.ExamData;
import com.prirenix.app.examwinner.exam.model.ExamHistoryData;
import com.prirenix.app.examwinner.question.AlternativeQuestion;
import com.prirenix.app.examwinner.question.Answer;
import com.prirenix.app.examwinner.question.ChoiceQuestion;
import com.prirenix.app.examwinner.question.ENoteType;
import com.prirenix.app.examwinner.question.EQuestionType;
import com.prirenix.app.examwinner.question.Question;
import com.prirenix.app.examwinner.question.QuestionAnalytical;
import com.prirenix.app.examwinner.question.RootQuestion;
import com.prirenix.app.examwinner.question.SubjectiveQuestion;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import custom.db.DataBaseStatement;
import custom.db.ResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 考试指南、习题数据存储的数据库
 */
public class SubjectDataBaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper. onUpgrade only acts on a move from 4 to this value 5, so raising
     * it needs a matching branch there.
     */
    private static final int SQLITE_VERSION = 5;

    //刷题表
    public static final String TYKW_CHILD_SUBJECT = "TYKW_CHILD_SUBJECT";
    public static final String TYKW_EXAM_TYPE = "TYKW_EXAM_TYPE";
    /**
     * Each row gives, for one EXAM_TYPE_ID and QUESTION_ID, how many exercises to draw
     * (EXAM_NUMBER) and their score. onCreate rebuilds this table and seeds it from the legacy
     * config tables.
     */
    public static final String TYKW_EXAM_CONFIG = "TYKW_EXAM_CONFIG";
    /**
     * Holds one description row per QUESTION_ID. getQuestionsWithSQL reads it back to set each
     * top-level question's descriptionTitle and descriptionContent.
     */
    public static final String TYKW_QUESTION = "TYKW_QUESTION";
    /**
     * Flattened exercise tree. Every row carries EXERCISES_PID (-1 for top level) and TOP_ID, the
     * id of its top-level ancestor, which the note, wrong-answer and exam queries join or filter
     * on.
     */
    public static final String TYKW_EXERCISES = "TYKW_EXERCISES";
    public static final String TYKW_CHAPTER = "TYKW_CHAPTER";
    public static final String TYKW_GUIDE = "TYKW_GUIDE";

    //我的笔记
    public static final String COLLECT_NOTE_TABLE = "COLLECT_NOTE";
    //错题本
    public static final String EXAM_WRONG_TABLE = "EXAM_WRONG";
    //考试记录
    public static final String EXAM_HISTORY_TABLE = "EXAM_HISTORY";

    /**
     * May be null; setProgress then does nothing.
     */
    private IProgress _listener;
    /**
     * Its id names the database file and fills SUBJECT_ID columns. Its isValid() decides whether
     * reads are capped at five questions.
     */
    private SubjectItem _subject;

    public SubjectItem getSubject() {
        return _subject;
    }

    /**
     * Mutable row buffer used both when migrating legacy rows into TYKW_EXERCISES and when reading
     * them back before Question objects are built.
     */
    public static class QuestionData {
        /**
         * These five fields stay at their defaults unless the query joins COLLECT_NOTE or
         * EXAM_WRONG columns, which getQuestionsWithSQL reads only when present.
         */
        public long WRONG_TIMES = 0;
        public long WRONG_LAST_TIME = 0;
        public String NOTE_CONTENT = null;
        public ENoteType COLLECT_TYPE = ENoteType.UnKnow;
        public long CREATE_TIME = 0;

        public long EXERCISES_ID = 0;
        /**
         * -1 marks a top-level exercise. getTopID, createQuestions and the exam queries all test
         * for this exact value.
         */
        public long EXERCISES_PID = -1;
        /**
         * Stays -1 during migration. insertQuestions stores the result of getTopID instead of this
         * field.
         */
        public long TOP_ID = -1;
        public long CHAPTER_ID = 0;
        public long QUESTION_ID = 0;
        public long QUESTION_CODE = 0;
        public long VERSION = 0;
        /**
         * Bitmask of right options by sorted position once getAnswerString has run. For B and GB
         * legacy rows it first holds ANSWER_COUNT, the number of options.
         */
        public long CORRECT_ANSWER = 0;
        public EQuestionType QUESTION_TYPE = EQuestionType.UnKnow;
        public String ANALYTICAL = null;
        public String CONTENT = null;
        /**
         * Options joined with the separator, each part being the option's code character followed
         * by its text. getAnswerString writes it and getQuestionWithData splits it again.
         */
        public String ANSWER = null;
        public boolean EFFECTIVE = true;

        /**
         * Null until an option row or a generated option is attached. getAnswerString returns null
         * while it is null.
         */
        public List<AnswerData> answers = null;

        /**
         * Turns placeholder explanations into null so insertQuestions stores no analysis for them:
         * the text null or 略, with or without a leading &nbsp;, in any case. Any other text is
         * returned trimmed, and a missing explanation stays null.
         */
        public String getAnalytical() {
            if (ANALYTICAL == null)
                return null;
            String text = ANALYTICAL.trim();
            if (text.equalsIgnoreCase("null")) {
                text = null;
            } else if (text.equalsIgnoreCase("&nbsp;null")) {
                text = null;
            } else if (text.equalsIgnoreCase("略")) {
                text = null;
            } else if (text.equalsIgnoreCase("&nbsp;略")) {
                text = null;
            }
            return text;
        }

        /**
         * Resolves the top-level ancestor's EXERCISES_ID by searching only the given array. A row
         * that is already top level returns its own id without searching.
         */
        public long getTopID(List<QuestionData> array) {
            long topID;
            if (EXERCISES_PID == -1) {
                topID = EXERCISES_ID;
            } else {
                topID = getTopID(array, this);
            }
            return topID;
        }

        /**
         * Walks parent links recursively. Example: rows 30→20→10, where 10 has PID -1, give 10 for
         * row 30. If a parent id is not found in array, the loop ends without a match and -1 is
         * returned.
         */
        private static long getTopID(List<QuestionData> array, QuestionData data) {
            long topID = -1;
            if (data.EXERCISES_PID != -1) {
                for (QuestionData question : array) {
                    if (question.EXERCISES_ID == data.EXERCISES_PID) {
                        topID = getTopID(array, question);
                        break;
                    }
                }
            } else {
                topID = data.EXERCISES_ID;
            }
            return topID;
        }

        // 获取答案的字符串
        public String getAnswerString() {
            // Has side effects: it sorts answers in place and overwrites CORRECT_ANSWER and
            // ANSWER. insertQuestions therefore calls it before binding CORRECT_ANSWER.
            String text;
            if (answers == null) {
                text = null;
            } else {
                // Sorting by code makes bit positions and the stored order follow option labels
                // rather than the order the option rows were read.
                Collections.sort(answers, new Comparator<AnswerData>() {

                    @Override
                    public int compare(AnswerData arg0, AnswerData arg1) {
                        return arg0.code - arg1.code;
                    }

                    @Override
                    public boolean equals(Object object) {
                        return false;
                    }
                });
                StringBuilder buffer = new StringBuilder();
                // Reset so that a repeated call does not keep bits from an earlier run.
                CORRECT_ANSWER = 0;
                for (int i = 0; i < answers.size(); i++) {
                    AnswerData answer = answers.get(i);
                    if (answer.isRight) {
                        // Bit i marks the i-th option after sorting. Example: A wrong, B right, C
                        // right set bits 1 and 2, giving 2|4 = 6.
                        CORRECT_ANSWER |= (long) Math.pow(2, i);
                    }
                    if (buffer.length() > 0) {
                        // The separator goes only between parts. Options A "x" and B "y" give
                        // "Ax", the separator, then "By".
                        buffer.append("-=~=-=~=-");
                    }
                    // Written as one char so readers can take the label back with codePointAt(0)
                    // and the text with substring(1).
                    char code = (char) answer.code;
                    buffer.append(code);
                    buffer.append(answer.text);
                }

                ANSWER = new String(buffer);
                text = ANSWER;
            }
            return text;
        }
    }

    /**
     * One option. code is the label as a code point and defaults to 65, the code of 'A'.
     */
    public static class AnswerData {
        public int code = 65;
        public boolean isRight = false;
        public String text = null;

        /**
         * Returns the label as a one-character string; for example, 66 gives "B". It is used as
         * the text of generated B and GB options.
         */
        public String getTextFromCode() {
            StringBuffer buffer = new StringBuffer();
            char i = (char) code;
            buffer.append(i);
            return new String(buffer);
        }
    }

    /**
     * A question-type description bound for TYKW_QUESTION. In onCreate, QUESTION_TYPE comes from
     * the parent type id, or from the type's own id when it has no parent.
     */
    public static class Description {
        public EQuestionType QUESTION_TYPE = EQuestionType.UnKnow;
        public long QUESTION_ID = 0;
        public String QUESTION_TITLE = null;
        public String QUESTION_CONTENT = null;


        /**
         * The title is the text before the first ASCII colon or, if there is none, the first
         * full-width colon; it is also stored in QUESTION_TITLE. For example, "X1:text" gives
         * "X1". With no colon, or a colon at index 0, the whole content is returned. Null content
         * returns null.
         */
        public String getTitle() {
            String text;
            if (QUESTION_CONTENT == null) {
                text = null;
            } else {
                int index = QUESTION_CONTENT.indexOf(":");
                if (index == -1) {
                    index = QUESTION_CONTENT.indexOf("：");
                }
                if (index > 0) {
                    QUESTION_TITLE = QUESTION_CONTENT.substring(0, index);
                    text = QUESTION_TITLE;
                } else {
                    text = QUESTION_CONTENT;
                }
            }
            return text;
        }
    }

    /**
     * Receives percentages from 0 to 100 as onCreate advances through its steps.
     */
    public interface IProgress {
        void onProgressChanged(int progress);
    }

    /**
     * Same as the three-argument constructor with no progress listener.
     */
    public SubjectDataBaseHelper(Context context, SubjectItem subject) {
        this(context, subject, null);
    }

    /**
     * Each subject gets its own file named after subject.id with a .sqlite suffix. The file is
     * opened on the first getReadableDatabase or getWritableDatabase call, which is when onCreate
     * or onUpgrade runs.
     */
    public SubjectDataBaseHelper(Context context, SubjectItem subject, IProgress listener) {
        super(context, subject.id + ".sqlite", null, SQLITE_VERSION);

        _subject = subject;
        _listener = listener;
    }

    /**
     * Forwards to the listener only when one was given.
     */
    public void setProgress(int progress) {
        if (_listener != null) {
            _listener.onProgressChanged(progress);
        }
    }

    //删除历史考试记录
    public void removeExamHistoryData(ExamHistoryData data) {
        // A HISTORY_ID of 0 is treated as never stored, because AUTOINCREMENT keys start at 1, so
        // nothing is deleted.
        if (data.HISTORY_ID != 0) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                db.execSQL("DELETE FROM " + EXAM_HISTORY_TABLE + " WHERE HISTORY_ID = " + data.HISTORY_ID);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    //添加收藏
    public void collectQuestion(Question question) {
        if (question != null) {
            // Only a question without a collect row is inserted. A question already in the Like or
            // Note state is left unchanged.
            switch (question.noteType) {
                case None:
                case UnKnow: {
                    SQLiteDatabase db = null;
                    try {
                        db = this.getWritableDatabase();
                        // Set before the insert because the statement writes noteType's raw value,
                        // so the stored COLLECT_TYPE is Like.
                        question.noteType = ENoteType.Like;
                        // INSERT OR REPLACE keys on EXERCISES_ID, the primary key. Any existing
                        // row for this exercise is replaced, and NOTE_CONTENT becomes null.
                        db.execSQL("INSERT OR REPLACE INTO " + COLLECT_NOTE_TABLE + "(EXERCISES_ID,CHAPTER_ID,QUESTION_TYPE,COLLECT_TYPE,CREATE_TIME) values(" +
                                question.exerciseID + ", " + question.chapterID + "," + question.type.rawValue() + "," + question.noteType.rawValue() + "," + System.currentTimeMillis() + ")");
                        System.out.println("写入笔记:" + question.noteType + " " + question.html);
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                break;
            }
        }
    }

    //取消收藏
    public void disCollectQuestion(Question question) {
        if (question != null) {
            // Deleting the row also removes any note text, so uncollecting a noted question loses
            // its note. Other states do nothing.
            switch (question.noteType) {
                case Like:
                case Note: {
                    SQLiteDatabase db = null;
                    try {
                        db = this.getWritableDatabase();
                        question.noteType = ENoteType.None;
                        db.execSQL("DELETE FROM " + COLLECT_NOTE_TABLE + " WHERE EXERCISES_ID = " + question.exerciseID);
                        System.out.println("删除笔记:" + question.noteType + " " + question.html);
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                break;
            }
        }
    }

    // 删除错题本记录
    public void removeQuestionFromWrong(Question question) {
        // The in-memory counters are cleared first, independently of the delete below.
        question.wrongTimes = 0;
        question.wrongLastTime = 0;

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("DELETE FROM " + EXAM_WRONG_TABLE + " WHERE EXERCISES_ID = " + question.exerciseID);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    //写入笔记
    public void noteQuestion(Question question) {
        if (question != null) {
            SQLiteDatabase db = null;
            // None or UnKnow inserts a new row. Like or Note updates the existing row, which keeps
            // its CREATE_TIME. Either way the question ends in the Note state.
            switch (question.noteType) {
                case None:
                case UnKnow: {
                    try {
                        db = this.getWritableDatabase();
                        question.noteType = ENoteType.Note;
                        // Only the note text is bound as a parameter; the numeric values are
                        // concatenated into the statement.
                        db.execSQL("INSERT OR REPLACE INTO " + COLLECT_NOTE_TABLE + "(EXERCISES_ID,CHAPTER_ID,QUESTION_TYPE,NOTE_CONTENT,COLLECT_TYPE,CREATE_TIME) values(" +
                                question.exerciseID + ", " + question.chapterID + "," + question.type.rawValue() + ",?," + question.noteType.rawValue() + "," + System.currentTimeMillis() + ")",
                                new Object[]{question.note});
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                break;
                case Like:
                case Note: {
                    try {
                        db = this.getWritableDatabase();
                        question.noteType = ENoteType.Note;
                        // Raises a Like row to Note, or replaces the text of a Note row, matched
                        // by EXERCISES_ID.
                        db.execSQL("UPDATE " + COLLECT_NOTE_TABLE + " SET NOTE_CONTENT = ?, COLLECT_TYPE = " + question.noteType.rawValue() + " WHERE EXERCISES_ID = " + question.exerciseID,
                                new Object[]{question.note});
                    } finally {
                        if (db != null) {
                            db.close();
                        }
                    }
                }
                break;
            }
        }
    }

    //删除笔记
    public void disNoteQuestion(Question question) {
        SQLiteDatabase db = null;
        // Only Note becomes Like. The row is kept as a plain collection with NOTE_CONTENT set to
        // NULL; every other state is left untouched.
        switch (question.noteType) {
            case Note: {
                try {
                    db = this.getWritableDatabase();
                    question.noteType = ENoteType.Like;
                    db.execSQL("UPDATE " + COLLECT_NOTE_TABLE + " SET NOTE_CONTENT = Null, COLLECT_TYPE = " + question.noteType.rawValue() + " WHERE EXERCISES_ID = " + question.exerciseID);
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
            break;
        }
    }

    /**********************笔记相关存储***************************/
    /**
     * 我的收藏类表
     **/
    private void createCollectNoteTable(SQLiteDatabase database) {
        // EXERCISES_ID is the primary key, so a question has at most one collect or note row.
        // COLLECT_TYPE holds ENoteType raw values.
        String sql = "CREATE TABLE IF NOT EXISTS " + COLLECT_NOTE_TABLE + "(EXERCISES_ID INTEGER PRIMARY KEY, CHAPTER_ID INTEGER, NOTE_CONTENT TEXT, QUESTION_TYPE INTEGER, COLLECT_TYPE INTEGER, CREATE_TIME TIMESTAMP)";
        database.execSQL(sql);
    }

    /**
     * 错题本类表
     **/
    private void createWrongTable(SQLiteDatabase database) {
        // One row per exercise. insertWrongQuestions replaces the whole row with the new count and
        // time.
        String sql = "CREATE TABLE IF NOT EXISTS " + EXAM_WRONG_TABLE + "(EXERCISES_ID INTEGER PRIMARY KEY, CHAPTER_ID INTEGER, QUESTION_TYPE INTEGER, WRONG_TIMES INTEGER, WRONG_LAST_TIME TIMESTAMP)";
        database.execSQL(sql);
    }

    /**
     * 考试历史记录表
     **/
    public void createExamHistory(SQLiteDatabase database) {
        // HISTORY_ID is generated, so insertWrongQuestions leaves it out of its insert.
        String sql = "CREATE TABLE IF NOT EXISTS " + EXAM_HISTORY_TABLE + "(HISTORY_ID INTEGER PRIMARY KEY AUTOINCREMENT, EXAM_TYPE_ID INTEGER, CHILD_VALUE INTEGER, HISTORY_SCORE INTEGER, HISTORY_TIME TIMESTAMP)";
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 4 to 5 step is handled. It adds the three user-data tables, and IF NOT EXISTS
        // leaves any that already exist. Any other version pair leaves the schema as it is.
        if (oldVersion == 4 && newVersion == 5) {
            createCollectNoteTable(db);
            createWrongTable(db);
            createExamHistory(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the file has no schema version yet, and expects the legacy ICOM_ tables to be
        // present in it; a missing table makes rawQuery or execSQL throw. Progress moves from 0 to
        // 100 as each step finishes.
        this.setProgress(0);

        //创建相关表
        this.createCollectNoteTable(db);
        this.createWrongTable(db);
        this.createExamHistory(db);

        // Groups table creation with the guide and chapter copies. SQLiteOpenHelper already wraps
        // onCreate in its own transaction, so this one is nested inside it.
        db.beginTransaction();

        //建刷题表 TYKW_CHILD_SUBJECT
        String sql0 = "CREATE TABLE IF NOT EXISTS " + TYKW_CHILD_SUBJECT + "(CHILD_ID INTEGER PRIMARY KEY AUTOINCREMENT, SUBJECT_ID INTEGER, CHILD_VALUE INTEGER, CHILD_NAME TEXT)";
        db.execSQL(sql0);
        //建 TYKW_EXAM_TYPE表
        String sql1 = "CREATE TABLE IF NOT EXISTS " + TYKW_EXAM_TYPE + "(EXAM_TYPE_ID INTEGER PRIMARY KEY AUTOINCREMENT, SUBJECT_ID INTEGER, EXAM_TYPE_NAME TEXT)";
        db.execSQL(sql1);
        //建 TYKW_EXAM_CONFIG表 考试配置
        String sql2 = "CREATE TABLE IF NOT EXISTS " + TYKW_EXAM_CONFIG + "(EXAM_ID INTEGER PRIMARY KEY, SUBJECT_ID INTEGER, EXAM_TYPE_ID INTEGER, CHILD_VALUE INTEGER, CONFIG_ID INTEGER, EXAM_NUMBER INTEGER, SCROE INTEGER)";
        // Created in the old layout first so that the rename below always finds a table, whether
        // it is empty from this statement or one already in the file.
        db.execSQL(sql2);

        //TYKW_EXAM_CONFIG 根据当前单位id，插入subject_id字段，重设类型题数，exam_id自增长。
        String sqlExamConfig1 = "ALTER TABLE " + TYKW_EXAM_CONFIG + " RENAME TO OLD_" + TYKW_EXAM_CONFIG;
        // Rebuilds TYKW_EXAM_CONFIG in the new layout. The old table is renamed and its rows are
        // copied with _subject.id as SUBJECT_ID, CONFIG_ID as QUESTION_ID, SCROE as EXAM_SCORE and
        // EXAM_NO set to 0. The old table is then dropped.
        db.execSQL(sqlExamConfig1);
        String sqlExamConfig2 = "CREATE TABLE IF NOT EXISTS " + TYKW_EXAM_CONFIG + "(EXAM_ID INTEGER PRIMARY KEY AUTOINCREMENT, SUBJECT_ID INTEGER, EXAM_TYPE_ID INTEGER, CHILD_VALUE INTEGER, QUESTION_ID INTEGER, EXAM_NUMBER INTEGER, EXAM_SCORE INTEGER, EXAM_NO INTEGER)";
        db.execSQL(sqlExamConfig2);
        String sqlExamConfig3 = "INSERT INTO " + TYKW_EXAM_CONFIG + "(SUBJECT_ID,EXAM_TYPE_ID,CHILD_VALUE,QUESTION_ID,EXAM_NUMBER,EXAM_SCORE,EXAM_NO) " +
                "SELECT " + _subject.id + ",EXAM_TYPE_ID,CHILD_VALUE,CONFIG_ID,EXAM_NUMBER,SCROE,0 FROM OLD_" + TYKW_EXAM_CONFIG;
        db.execSQL(sqlExamConfig3);
        // 删除表
        String sqldelExamConfig = "DROP TABLE OLD_" + TYKW_EXAM_CONFIG;
        db.execSQL(sqldelExamConfig);


        //建 TYKW_QUESTION表
        String sql3 = "CREATE TABLE IF NOT EXISTS " + TYKW_QUESTION + "(QUESTION_ID INTEGER PRIMARY KEY, QUESTION_TYPE INTEGER, QUESTION_TITLE TEXT, QUESTION_CONTENT TEXT)";
        db.execSQL(sql3);
        //建 TYKW_EXERCISES表
        String sql4 = "CREATE TABLE IF NOT EXISTS " + TYKW_EXERCISES + "(EXERCISES_ID INTEGER PRIMARY KEY, EXERCISES_PID INTEGER, TOP_ID INTEGER, CHAPTER_ID INTEGER," +
                " QUESTION_ID INTEGER, QUESTION_TYPE INTEGER, QUESTION_CODE INTEGER, VERSION INTEGER," +
                " CORRECT_ANSWER INTEGER, ANSWER TEXT, ANALYTICAL TEXT, CONTENT TEXT, EFFECTIVE INTEGER)";
        db.execSQL(sql4);
        //建 TYKW_CHAPTER表
        String sql5 = "CREATE TABLE IF NOT EXISTS " + TYKW_CHAPTER + "(CHAPTER_ID INTEGER PRIMARY KEY, CHAPTER_PID INTEGER, CHAPTER_NO INTEGER, CHILD_VALUE INTEGER, CHAPTER_TAKE INTEGER, CHAPTER_NAME TEXT)";
        db.execSQL(sql5);
        //建 TYKW_GUIDE表
        String sql6 = "CREATE TABLE IF NOT EXISTS " + TYKW_GUIDE + "(GUIDE_ID INTEGER PRIMARY KEY, GUIDE_PID INTEGER, GUIDE_NAME TEXT, GUIDE_CONTENT TEXT)";
        db.execSQL(sql6);
        this.setProgress(5);


        // Adds CHILD_VALUE to the legacy chapter table so the chapter copy below can select it.
        // The error SQLite raises when the column already exists is only printed.
        try {

            // 给旧章节表添加 CHILD_VALUE 字段
            String sql7 = "ALTER TABLE ICOM_QUESTION_TREE_TABLE ADD CHILD_VALUE INTEGER DEFAULT 0";
            db.execSQL(sql7);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        //TYKW_GUIDE表
        String sqlOutString = "INSERT INTO " + TYKW_GUIDE + "(GUIDE_ID, GUIDE_PID, GUIDE_NAME) " +
                "SELECT OUTLINE_ID, ICO_OUTLINE_ID, OUTLINE_TITLE FROM ICOM_OUTLINE_TABLE " +
                " WHERE ICO_OUTLINE_ID = -1";
        // First copies top-level outline rows (parent -1) with no content. The next insert adds
        // each outline row joined to its value row.
        db.execSQL(sqlOutString);
        String sqlOutValueString = "INSERT INTO " + TYKW_GUIDE + "(GUIDE_ID, GUIDE_PID, GUIDE_NAME, GUIDE_CONTENT) " +
                "SELECT t.OUTLINE_ID, t.ICO_OUTLINE_ID, t.OUTLINE_TITLE, v.OUTLINE_VALUE_STR FROM ICOM_OUTLINE_TABLE t" +
                ", ICOM_OUTLINE_VALUE_TABLE v " +
                " WHERE t.OUTLINE_ID = v.OUTLINE_ID";
        db.execSQL(sqlOutValueString);
        //TYKW_CHAPTER表
        String sqlChapter = "INSERT INTO " + TYKW_CHAPTER + "(CHAPTER_ID, CHAPTER_PID, CHAPTER_NO, CHILD_VALUE, CHAPTER_TAKE, CHAPTER_NAME) " +
                "SELECT TREE_ID, ICO_TREE_ID, ORDERNUMBER, CHILD_VALUE, 1, TREE_TITLE FROM ICOM_QUESTION_TREE_TABLE";
        // Every chapter gets CHAPTER_TAKE 1, and ORDERNUMBER becomes CHAPTER_NO.
        db.execSQL(sqlChapter);
        // CHILD_VALUE 为 'null' 的改为0
        db.execSQL("UPDATE " + TYKW_CHAPTER + " SET CHILD_VALUE = 0 WHERE CHILD_VALUE = 'null'");


        // Commits the schema and the guide and chapter rows before the question families are
        // converted.
        db.setTransactionSuccessful();
        db.endTransaction();
        this.setProgress(15);

        //1 ICOM_RADIO_LEVEL_TABLE RADIO_LEVEL 单选基层
        /*
         * TYKW_EXERCISES 习题数据
         * EXERCISES_ID 习题id;
         * EXERCISES_PID 习题父id(枢纽表);
         * TOP_ID 顶层习题id;
         * CHAPTER_ID 章节id;
         * QUESTION_ID 习题类型id;
         * QUESTION_TYPE 习题选项类型;
         * QUESTION_CODE 排序
         * VERSION 版本
         * ANSWER 答案字符串
         * ANALYTICAL 解析
         * CONTENT 题干
         * EFFECTIVE 是否有效
         */
        List<QuestionData> radioLevelQuestions = new ArrayList<>();
        // The pattern repeats for each family: read the level (stem) rows into QuestionData,
        // attach each option row to its level by LEVEL_ID, then write the batch with
        // insertQuestions. Single-choice rows are all top level, so EXERCISES_PID stays -1.
        Cursor sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_RADIO_LEVEL_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            QuestionData data = new QuestionData();
            data.EXERCISES_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            data.CHAPTER_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("TREE_ID"));
            data.QUESTION_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CONFIG_ID"));
            data.QUESTION_CODE = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_CODE"));
            data.CONTENT = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("LEVEL_VALUE"));
            data.ANALYTICAL = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("EXPLAIN_VALUE"));
            data.QUESTION_TYPE = EQuestionType.Radio;
            radioLevelQuestions.add(data);
        }
        sqlStatementSelect.close();

        //2 ICOM_RADIO_QUESTION_TABLE  RADIO_QUESTION 单选项
        sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_RADIO_QUESTION_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            long LEVEL_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            // A linear search for the owning level. break stops at the first match, and an option
            // whose LEVEL_ID matches no level is dropped.
            for (QuestionData data : radioLevelQuestions) {
                // 同级ID
                if (LEVEL_ID == data.EXERCISES_ID) {
                    AnswerData answer = new AnswerData();
                    answer.isRight = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("IF_RIGHT")) > 0;
                    // Only the first code point of QUESTION_CODE is kept as the label; for
                    // example, "B" gives 66.
                    answer.code = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("QUESTION_CODE")).codePointAt(0);
                    answer.text = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("QUESTION_VALUE"));

                    if (data.answers == null) {
                        data.answers = new ArrayList<AnswerData>();
                    }
                    data.answers.add(answer);
                    break;
                }
            }
        }
        sqlStatementSelect.close();

        //3 ICOM_RADIO_QUESTION
        insertQuestions(db, radioLevelQuestions);
        this.setProgress(25);


        //4 ICOM_CHECK_LEVEL_TABLE CHECK_LEVEL 多选基层
        List<QuestionData> checkQuestions = new ArrayList<>();
        // The multiple-choice family has the same shape as the single-choice steps but is typed
        // Check.
        sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_CHECK_LEVEL_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            QuestionData data = new QuestionData();
            data.EXERCISES_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            data.CHAPTER_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("TREE_ID"));
            data.QUESTION_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CONFIG_ID"));
            data.QUESTION_CODE = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_CODE"));
            data.CONTENT = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("LEVEL_VALUE"));
            data.ANALYTICAL = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("EXPLAIN_VALUE"));
            data.QUESTION_TYPE = EQuestionType.Check;
            checkQuestions.add(data);
        }
        sqlStatementSelect.close();

        //5 ICOM_CHECK_QUESTION_TABLE CHECK_QUESTION 多选项
        sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_CHECK_QUESTION_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            long LEVEL_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            for (QuestionData data : checkQuestions) {
                if (LEVEL_ID == data.EXERCISES_ID) {
                    AnswerData answer = new AnswerData();
                    answer.isRight = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("IF_RIGHT")) > 0;
                    answer.code = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("QUESTION_CODE")).codePointAt(0);
                    answer.text = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("QUESTION_VALUE"));

                    if (data.answers == null) {
                        data.answers = new ArrayList<AnswerData>();
                    }
                    data.answers.add(answer);
                    break;
                }
            }
        }
        sqlStatementSelect.close();

        //6 ICOM_CHECK_QUESTION
        insertQuestions(db, checkQuestions);
        this.setProgress(35);

        //7 ICOM_ALL_LEVEL_TABLE 其他 包括暂不使用的选择题
        List<QuestionData> allQuestions = new ArrayList<>();
        sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_ALL_LEVEL_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            QuestionData data = new QuestionData();
            data.EXERCISES_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            // Rows in this table can be children, so UPPER_LEVEL_ID becomes the parent id.
            data.EXERCISES_PID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("UPPER_LEVEL_ID"));
            data.CHAPTER_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("TREE_ID"));
            data.QUESTION_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CONFIG_ID"));
            data.QUESTION_CODE = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_CODE"));
            data.CONTENT = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("LEVEL_VALUE"));
            data.ANALYTICAL = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("EXPLAIN_VALUE"));
            // LEVEL_TYPE 1 maps to MultiCheck, and every other value maps to MultiRadio.
            int levelType = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("LEVEL_TYPE"));

            // 单选与多选
            data.QUESTION_TYPE = levelType == 1 ? EQuestionType.MultiCheck : EQuestionType.MultiRadio;
            allQuestions.add(data);
        }
        sqlStatementSelect.close();

        //8 ICOM_ALL_QUESTION_TABLE 其他项
        sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_ALL_QUESTION_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            long LEVEL_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            for (QuestionData data : allQuestions) {
                if (LEVEL_ID == data.EXERCISES_ID) {
                    AnswerData answer = new AnswerData();
                    answer.isRight = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("IF_RIGHT")) > 0;
                    answer.code = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("QUESTION_CODE")).codePointAt(0);
                    answer.text = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("QUESTION_VALUE"));

                    if (data.answers == null) {
                        data.answers = new ArrayList<AnswerData>();
                    }
                    data.answers.add(answer);
                    break;
                }
            }
        }
        sqlStatementSelect.close();

        //9 ICOM_ALL_QUESTION
        insertQuestions(db, allQuestions);
        this.setProgress(45);

        /**10 ICOM_MAIN_LEVEL_TABLE 主干 没有答案选项 更应该称为题干
         * **/
        List<QuestionData> mainQuestions = new ArrayList<>();
        // Stem-only rows have no option table, so they are stored as Subjective with a null answer
        // string.
        sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_MAIN_LEVEL_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            QuestionData data = new QuestionData();
            int namePID = sqlStatementSelect.getColumnIndex("UPPER_LEVEL_ID");
            // getColumnIndex returns -1 when the legacy table has no UPPER_LEVEL_ID column, and
            // the row then stays top level.
            if (namePID != -1) {
                data.EXERCISES_PID = sqlStatementSelect.getLong(namePID);
            }
            data.EXERCISES_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            data.CHAPTER_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("TREE_ID"));
            data.QUESTION_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CONFIG_ID"));
            data.QUESTION_CODE = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_CODE"));
            data.CONTENT = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("LEVEL_VALUE"));
            data.ANALYTICAL = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("EXPLAIN_VALUE"));
            data.QUESTION_TYPE = EQuestionType.Subjective;
            mainQuestions.add(data);
        }
        sqlStatementSelect.close();

        //11 ICOM_MAIN_LEVEL_TABLE 根据主干
        insertQuestions(db, mainQuestions);
        this.setProgress(55);


        //12 ICOM_B_RADIO_LEVEL_TABLE B单选
        moveAlternativeToExercises(db, EQuestionType.Alternative, "ICOM_B_RADIO_LEVEL_TABLE");
        this.setProgress(65);

        //13 ICOM_GB_RADIO_LEVEL_TABLE GB多选
        moveAlternativeToExercises(db, EQuestionType.MultiAlternative, "ICOM_GB_RADIO_LEVEL_TABLE");
        this.setProgress(75);


        // In the general exercise table, the type comes from LEVEL_TYPE. B- and GB-type rows get
        // generated options in the loop below, while every other type takes its option rows from
        // ICOM_EXERCISE_QUESTION_TABLE.
        List<QuestionData> exerciseQuestions = new ArrayList<>();
        //14 ICOM_EXERCISE_LEVEL_TABLE
        sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_EXERCISE_LEVEL_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            QuestionData data = new QuestionData();
            data.EXERCISES_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            data.EXERCISES_PID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("UPPER_LEVEL_ID"));
            data.CHAPTER_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("TREE_ID"));
            data.QUESTION_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CONFIG_ID"));
            data.QUESTION_CODE = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_CODE"));
            data.CONTENT = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("LEVEL_VALUE"));
            data.ANALYTICAL = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("EXPLAIN_VALUE"));
            data.QUESTION_TYPE = EQuestionType.fromRawValue(sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("LEVEL_TYPE")));
            // ANSWER_COUNT is kept in CORRECT_ANSWER until getAnswerString replaces it with the
            // bitmask.
            data.CORRECT_ANSWER = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("ANSWER_COUNT"));
            // Upper-cased so that a letter answer compares equal to the generated codes, which
            // start at 65.
            data.ANSWER = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("ANSWER")).toUpperCase(); //uppercase
            exerciseQuestions.add(data);
        }
        sqlStatementSelect.close();

        //15 ICOM_EXERCISE_LEVEL_TABLE
        for (QuestionData data : exerciseQuestions) {
            if (data.QUESTION_TYPE == EQuestionType.Alternative || data.QUESTION_TYPE == EQuestionType.MultiAlternative) {
                long answerCount = data.CORRECT_ANSWER;
                String answer = data.ANSWER;
                // A child row with count 0 inherits the count of its nearest ancestor with a
                // positive count, looked up in this table's rows.
                if (answerCount == 0 && answer.length() == 1) {
                    answerCount = getAnswerCount(exerciseQuestions, data);
                }
                // Options are generated only for a one-character answer. For example, "C" with
                // count 4 gives A, B, C, D with C right. "2", whose code is below 65, gives 1, 2,
                // 3, 4 with 2 right. Longer answers leave answers null.
                if (answerCount > 0 && answer.length() == 1) { //需要转为单个拼音字母
                    int answerC = answer.codePointAt(0);//无论什么情况，答案变为  单个字母
                    data.answers = new ArrayList<AnswerData>();
                    for (int i = 0; i < answerCount; i++) {
                        AnswerData ans = new AnswerData();
                        // 49 and 65 are the code points of '1' and 'A', so numeric answers get
                        // numeric labels.
                        ans.code = answerC < 65 ? (i + 49) : (i + 65); //如果还有有1.2.3.等 要转为codePointAt;
                        ans.isRight = (ans.code == answerC);
                        ans.text = ans.getTextFromCode();
                        data.answers.add(ans);
                    }
                }
            }
        }

        //16 ICOM_EXERCISE_QUESTION_TABLE
        sqlStatementSelect = new ResultSet(db.rawQuery("SELECT * FROM ICOM_EXERCISE_QUESTION_TABLE", null));
        while (sqlStatementSelect.moveToNext()) {
            long LEVEL_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            for (QuestionData data : exerciseQuestions) {
                if (LEVEL_ID == data.EXERCISES_ID) {
                    // B,GB 题的选项已在上面生成
                    if (data.QUESTION_TYPE == EQuestionType.Alternative || data.QUESTION_TYPE == EQuestionType.MultiAlternative) {
                        // Option rows of B and GB levels are ignored. continue moves on through
                        // the list, so nothing is added for that option row.
                        continue;
                    }
                    AnswerData answer = new AnswerData();
                    answer.isRight = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("IF_RIGHT")) > 0;
                    answer.code = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("QUESTION_CODE")).codePointAt(0);
                    answer.text = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("QUESTION_VALUE"));

                    if (data.answers == null) {
                        data.answers = new ArrayList<AnswerData>();
                    }
                    data.answers.add(answer);
                    break;
                }
            }
        }
        sqlStatementSelect.close();
        //17 ICOM_EXERCISE_LEVEL_TABLE
        insertQuestions(db, exerciseQuestions);
        this.setProgress(85);

        //18 ICOM_SUBJECT_TYPE_CONFIG ICOM_SUBJECT_TYPE_TABLE
        List<Description> descriptions = new ArrayList<>();
        // Joins each type config to its type row to build the descriptions. A type whose parent id
        // is -1 uses its own id as the question type.
        String sql = "SELECT t.CONFIG_ID,t.SUBJECT_TYPE_ID,c.UP_SUBJECT_TYPE_ID,c.SUBJECT_TYPE_TITLE" +
                " FROM ICOM_SUBJECT_TYPE_CONFIG t,ICOM_SUBJECT_TYPE_TABLE c" +
                " WHERE c.SUBJECT_TYPE_ID = t.SUBJECT_TYPE_ID";
        sqlStatementSelect = new ResultSet(db.rawQuery(sql, null));
        while (sqlStatementSelect.moveToNext()) {
            Description description = new Description();
            int upSubjectTypeID = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("UP_SUBJECT_TYPE_ID")); //父类型id，为 -1 时取自身类型id
            if (upSubjectTypeID == -1) {
                upSubjectTypeID = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("SUBJECT_TYPE_ID"));
            }
            description.QUESTION_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CONFIG_ID"));
            description.QUESTION_TYPE = EQuestionType.fromRawValue(upSubjectTypeID);
            description.QUESTION_CONTENT = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("SUBJECT_TYPE_TITLE"));

            descriptions.add(description);
        }
        sqlStatementSelect.close();

        //19 TYKW_QUESTION
        insertDescriptions(db, descriptions);
        // Descriptions are written; only the legacy cleanup and exam seeding remain.
        this.setProgress(90);

        //sql 删除这些不用的废表

        db.beginTransaction();
        // Drops the legacy tables except the three subject tables still needed for exam seeding
        // below. The catch logs and the finally marks success, so drops done before a failing
        // statement are kept and the later ones are skipped.
        try {
            db.execSQL("DROP TABLE ICOM_ALL_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_ALL_QUESTION_TABLE");
            db.execSQL("DROP TABLE ICOM_A_ALL_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_A_ALL_QUESTION_TABLE");
            db.execSQL("DROP TABLE ICOM_B_RADIO_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_CHECK_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_CHECK_QUESTION_TABLE");
            db.execSQL("DROP TABLE ICOM_COLLECT_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_ERROR_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_EXERCISE_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_EXERCISE_QUESTION_TABLE");
            db.execSQL("DROP TABLE ICOM_GB_RADIO_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_IFRIGHT_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_MAIN_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_OUTLINE_TABLE");
            db.execSQL("DROP TABLE ICOM_OUTLINE_VALUE_TABLE");
            db.execSQL("DROP TABLE ICOM_QUESTION_TREE_TABLE");
            db.execSQL("DROP TABLE ICOM_RADIO_LEVEL_TABLE");
            db.execSQL("DROP TABLE ICOM_RADIO_QUESTION_TABLE");
            db.execSQL("DROP TABLE ICOM_REGISTER_IF");

        } catch (SQLException ex) {
            Log.e("database", ex.getMessage());
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        this.setProgress(95);

        //20 插入exam_config 因为要所有表插入/处理数据后再关闭，所以后处理都放这里

        String sqlIndex = "CREATE INDEX exercisesIndex ON " + TYKW_EXERCISES + "(EXERCISES_ID, TOP_ID, CHAPTER_ID, QUESTION_ID, QUESTION_TYPE)";
        // Created after all bulk inserts, on the columns the read queries filter by.
        db.execSQL(sqlIndex); //创建索引

        String selectExamTypeCount = "SELECT COUNT(*) FROM " + TYKW_EXAM_TYPE;
        Cursor examTypeCountStatement = new ResultSet(db.rawQuery(selectExamTypeCount, null));
        // Seeds exam configuration only when TYKW_EXAM_TYPE is empty. Otherwise the legacy subject
        // tables are left in place.
        if (!examTypeCountStatement.moveToNext() || examTypeCountStatement.getInt(0) <= 0) {
            examTypeCountStatement.close();

            // 插入配置表
            String sqlConfig1 = "INSERT INTO " + TYKW_EXAM_CONFIG +
                    "(EXAM_TYPE_ID, CHILD_VALUE, QUESTION_ID, EXAM_NUMBER, EXAM_SCORE, EXAM_NO) " +
                    "SELECT 1, 0,  t.CONFIG_ID, t.SUBJECT_NUM, t.SUBJECT_SCORE, 0" +
                    " FROM ICOM_SUBJECT_TYPE_CONFIG t,ICOM_SUBJECT_TYPE_TABLE c" +
                    " WHERE c.SUBJECT_TYPE_ID = t.SUBJECT_TYPE_ID AND t.SUBJECT_NUM > 0";
            // Exam type 1 takes SUBJECT_NUM and SUBJECT_SCORE for each config; configs with no
            // questions for it are skipped. SUBJECT_ID is not set by these inserts.
            db.execSQL(sqlConfig1);

            String sqlConfig2 = "INSERT INTO " + TYKW_EXAM_CONFIG +
                    "(EXAM_TYPE_ID, CHILD_VALUE, QUESTION_ID, EXAM_NUMBER, EXAM_SCORE, EXAM_NO) " +
                    "SELECT 2, 0,  t.CONFIG_ID, t.SUBJECT_NUM_B, t.SUBJECT_SCORE_B, 0" +
                    " FROM ICOM_SUBJECT_TYPE_CONFIG t,ICOM_SUBJECT_TYPE_TABLE c" +
                    " WHERE c.SUBJECT_TYPE_ID = t.SUBJECT_TYPE_ID AND t.SUBJECT_NUM_B > 0";
            // Exam type 2 uses the _B columns under the same rule.
            db.execSQL(sqlConfig2);

            String sqlexamtype = "INSERT INTO " + TYKW_EXAM_TYPE +
                    "(EXAM_TYPE_ID, EXAM_TYPE_NAME, SUBJECT_ID) " +
                    "VALUES(1,'正高级职称'," + _subject.id + ")";
            // Exam type 1 is always registered. Type 2 is added only if the count below finds
            // type-2 config rows.
            db.execSQL(sqlexamtype);

            String selectB = "SELECT COUNT(*) FROM " + TYKW_EXAM_CONFIG + " WHERE EXAM_TYPE_ID = 2";

            boolean hasB = false;
            Cursor bStatement = new ResultSet(db.rawQuery(selectB, null));
            if (bStatement.moveToNext() && bStatement.getInt(0) > 0) {
                hasB = true;
            }
            bStatement.close();

            if (hasB) {
                String sqlexamtype2 = "INSERT INTO " + TYKW_EXAM_TYPE +
                        "(EXAM_TYPE_ID, EXAM_TYPE_NAME, SUBJECT_ID) " +
                        "VALUES(2,'副高级职称'," + _subject.id + ")";
                db.execSQL(sqlexamtype2);
            }

            //删除表
            db.execSQL("DROP TABLE ICOM_SUBJECT_TABLE");
            db.execSQL("DROP TABLE ICOM_SUBJECT_TYPE_CONFIG");
            db.execSQL("DROP TABLE ICOM_SUBJECT_TYPE_TABLE");
            this.setProgress(100);
        } else {
            examTypeCountStatement.close();
            this.setProgress(100);
        }
    }

    /**
     * Joins on TOP_ID, so each collected top-level exercise returns its whole tree, with the note
     * columns repeated on every row. getQuestionsWithSQL picks those columns up by name.
     */
    public List<Question> getQuestionsWithNote() {
        String sql =
                "SELECT * FROM " + COLLECT_NOTE_TABLE + " n, " + TYKW_EXERCISES + " e" +
                        " WHERE n.EXERCISES_ID = e.TOP_ID";
        return getQuestionsWithSQL(sql);
    }

    /**
     * The same join for wrong-answer rows, limited to one chapter. WRONG_TIMES and WRONG_LAST_TIME
     * come through the join.
     */
    public List<Question> getQuestionsWithWrong(long chapterID) {
        String sql =
                "SELECT * FROM " + EXAM_WRONG_TABLE + " w, " + TYKW_EXERCISES + " e" +
                        " WHERE w.EXERCISES_ID = e.TOP_ID AND e.CHAPTER_ID = " + chapterID;
        return getQuestionsWithSQL(sql);
    }

    /**
     * TYKW_EXERCISES has no note columns, so the sort variant merges COLLECT_NOTE separately and
     * orders the result by questionCode.
     */
    public List<Question> getQuestionsWithChapterID(long id) {
        String sql = "SELECT * FROM " + TYKW_EXERCISES + " WHERE CHAPTER_ID = " + id;
        return getSortQuestionsWithSQL(sql);
    }

    /**
     * Picks data.EXAM_NUMBER random top-level exercises from chapters open to parentChildValue and
     * returns every row of their trees. A chapter qualifies if its CHILD_VALUE is 0 or shares a
     * bit with parentChildValue: with 6, values 2 and 4 match but 1 does not. The caller owns db,
     * and it is not closed here.
     */
    public List<Question> getQuestionsWithExam(SQLiteDatabase db, ExamData data, long parentChildValue) {

        String sql = "SELECT * FROM " + TYKW_EXERCISES + " WHERE TOP_ID in" +
                "(SELECT EXERCISES_ID FROM " + TYKW_EXERCISES + " WHERE CHAPTER_ID in" +
                "(SELECT CHAPTER_ID FROM " + TYKW_CHAPTER + " WHERE CHILD_VALUE = 0 OR CHILD_VALUE & " + parentChildValue + " > 0)" +
                " AND QUESTION_ID = " + data.QUESTION_ID + " AND QUESTION_TYPE = " + data.QUESTION_TYPE +
                " AND EXERCISES_PID = -1 ORDER BY RANDOM() LIMIT " + data.EXAM_NUMBER + ")";

        List<Question> questions = getQuestionsWithSQL(db, sql);

        // 没有取到题时，去掉 QUESTION_ID 条件重新获取
        if (questions.size() == 0) {
            // Fallback without the QUESTION_ID filter, keeping only the type, chapter and
            // top-level conditions.
            sql = "SELECT * FROM " + TYKW_EXERCISES + " WHERE TOP_ID in" +
                    "(SELECT EXERCISES_ID FROM " + TYKW_EXERCISES + " WHERE CHAPTER_ID in" +
                    "(SELECT CHAPTER_ID FROM " + TYKW_CHAPTER + " WHERE CHILD_VALUE = 0 OR CHILD_VALUE & " + parentChildValue + " > 0)" +
                    " AND QUESTION_TYPE = " + data.QUESTION_TYPE +
                    " AND EXERCISES_PID = -1 ORDER BY RANDOM() LIMIT " + data.EXAM_NUMBER + ")";
            questions = getQuestionsWithSQL(db, sql);
        }

        return questions;
    }

    /**
     * Builds Question trees from any query over TYKW_EXERCISES. Note and wrong-answer columns are
     * read only when the result has them, since getColumnIndex gives -1 otherwise. It does not
     * close database.
     */
    public List<Question> getQuestionsWithSQL(SQLiteDatabase database, String sql) {
        // 系统日志
        System.out.println("--------->sql:" + sql);

        List<QuestionData> array = new ArrayList<>();
        Cursor sqlStatementSelect = new ResultSet(database.rawQuery(sql, null));
        while (sqlStatementSelect.moveToNext()) {
            QuestionData data = new QuestionData();
            data.QUESTION_TYPE = EQuestionType.fromRawValue(sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("QUESTION_TYPE")));
            data.EXERCISES_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("EXERCISES_ID"));
            data.EXERCISES_PID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("EXERCISES_PID"));
            data.TOP_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("TOP_ID"));
            data.QUESTION_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("QUESTION_ID"));
            data.QUESTION_CODE = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("QUESTION_CODE"));
            data.CORRECT_ANSWER = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CORRECT_ANSWER"));

            data.CHAPTER_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CHAPTER_ID"));
            data.VERSION = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("VERSION"));
            data.EFFECTIVE = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("EFFECTIVE")) > 0;
            data.ANSWER = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("ANSWER"));
            data.CONTENT = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("CONTENT"));
            data.ANALYTICAL = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("ANALYTICAL"));

            int index = sqlStatementSelect.getColumnIndex("NOTE_CONTENT");
            if (index >= 0) {
                data.NOTE_CONTENT = sqlStatementSelect.getString(index);
            }
            index = sqlStatementSelect.getColumnIndex("COLLECT_TYPE");
            if (index >= 0) {
                data.COLLECT_TYPE = ENoteType.fromRawValue(sqlStatementSelect.getInt(index));
            }
            index = sqlStatementSelect.getColumnIndex("CREATE_TIME");
            if (index >= 0) {
                data.CREATE_TIME = sqlStatementSelect.getLong(index);
            }
            index = sqlStatementSelect.getColumnIndex("WRONG_TIMES");
            if (index >= 0) {
                data.WRONG_TIMES = sqlStatementSelect.getInt(index);
            }
            index = sqlStatementSelect.getColumnIndex("WRONG_LAST_TIME");
            if (index >= 0) {
                data.WRONG_LAST_TIME = sqlStatementSelect.getLong(index);
            }
            array.add(data);
        }
        sqlStatementSelect.close();

        List<Question> questions;
        // When isValid() is false, only the first five top-level questions are kept. subList
        // returns a view backed by the built list.
        if (_subject.isValid()) {
            questions = createQuestions(array);
        } else {
            questions = createQuestions(array);
            int count = questions.size() > 5 ? 5 : questions.size();
            questions = questions.subList(0, count);
        }
        // Scans all of TYKW_QUESTION and sets descriptions on matching top-level questions;
        // children are not in this list and get none. A null content or title falls back to the
        // type's toString().
        String sqls = "SELECT * FROM " + TYKW_QUESTION;
        Cursor sqlStatementSelects = new ResultSet(database.rawQuery(sqls, null));
        while (sqlStatementSelects.moveToNext()) {
            long QUESTION_ID = sqlStatementSelects.getLong(sqlStatementSelects.getColumnIndex("QUESTION_ID"));
            String QUESTION_CONTENT = sqlStatementSelects.getString(sqlStatementSelects.getColumnIndex("QUESTION_CONTENT"));
            String QUESTION_TITLE = sqlStatementSelects.getString(sqlStatementSelects.getColumnIndex("QUESTION_TITLE"));
            EQuestionType QUESTION_TYPE = EQuestionType.fromRawValue(sqlStatementSelects.getInt(sqlStatementSelects.getColumnIndex("QUESTION_TYPE")));
            if (QUESTION_CONTENT == null) {
                QUESTION_CONTENT = QUESTION_TYPE.toString();
            }
            if (QUESTION_TITLE == null) {
                QUESTION_TITLE = QUESTION_TYPE.toString();
            }

            for (Question question : questions) {
                if (question.questionID == QUESTION_ID) {
                    question.descriptionContent = QUESTION_CONTENT;
                    question.descriptionTitle = QUESTION_TITLE;
                }
            }
        }
        sqlStatementSelects.close();

        return questions;
    }

    public List<Question> getSortQuestionsWithSQL(String sql) {
        // Opens its own readable database and closes it after the note merge.
        SQLiteDatabase database = this.getReadableDatabase();
        List<Question> questions = getQuestionsWithSQL(database, sql);
        String sqls = "SELECT * FROM " + COLLECT_NOTE_TABLE;
        Cursor sqlStatementSelects = new ResultSet(database.rawQuery(sqls, null));
        while (sqlStatementSelects.moveToNext()) {
            long EXERCISES_ID = sqlStatementSelects.getLong(sqlStatementSelects.getColumnIndex("EXERCISES_ID"));
            // Copies note state onto matching top-level questions by exerciseID. Questions with no
            // row keep the defaults that came from QuestionData.
            for (Question question : questions) {
                if (question.exerciseID == EXERCISES_ID) {
                    question.note = sqlStatementSelects.getString(sqlStatementSelects.getColumnIndex("NOTE_CONTENT"));
                    question.noteTime = sqlStatementSelects.getLong(sqlStatementSelects.getColumnIndex("CREATE_TIME"));
                    question.noteType = ENoteType.fromRawValue(sqlStatementSelects.getInt(sqlStatementSelects.getColumnIndex("COLLECT_TYPE")));
                }
            }
        }
        sqlStatementSelects.close();
        database.close();

        // Orders by questionCode, the legacy LEVEL_CODE. The long difference is cast to int to
        // give the comparator result.
        Collections.sort(questions, new Comparator<Question>() {
            @Override
            public int compare(Question obj1, Question obj2) {
                return (int) (obj1.questionCode - obj2.questionCode);
            }
        });

        return questions;
    }

    /**
     * Opens a readable database for one query and closes it before returning.
     */
    public List<Question> getQuestionsWithSQL(String sql) {
        SQLiteDatabase database = this.getReadableDatabase();
        List<Question> questions = getQuestionsWithSQL(database, sql);
        database.close();
        return questions;
    }

    /**
     * Keeps top-level rows (PID -1) in read order and adds each child to the top-level question
     * whose exerciseID equals its parentID. Only top-level entries already in the list are
     * searched, so a child whose parent comes later, or whose parent is itself a child, is not
     * attached. The cast relies on that parent being a RootQuestion, which getQuestionWithData
     * builds whenever the batch holds its child.
     */
    private static List<Question> createQuestions(List<QuestionData> array) {
        List<Question> questions = new ArrayList<Question>();
        for (QuestionData data : array) {
            Question question = getQuestionWithData(array, data);
            if (data.EXERCISES_PID == -1) {
                questions.add(question);
            } else {
                for (Question q : questions) {
                    if (q.exerciseID == question.parentID) {
                        ((RootQuestion) q).addQuestion(question);
                        break;
                    }
                }
            }
        }
        return questions;
    }

    /**
     * Any row with a child in the same batch becomes a RootQuestion holding only its content,
     * whatever its stored type.
     */
    private static Question getQuestionWithData(List<QuestionData> array, QuestionData data) {
        Question question = null;
        if (hasQuestionChilds(array, data)) {
            question = new RootQuestion(data.CONTENT, null);
        } else {
            // getOption() groups question types; Check and Radio share the choice path.
            switch (data.QUESTION_TYPE.getOption()) {
                case Check:
                case Radio:
                    question = new ChoiceQuestion(data.CORRECT_ANSWER, data.CONTENT, null);
                    if (data.ANSWER != null) {
                        // Each part is the code character followed by the option text, as
                        // getAnswerString wrote it. For example, "Afoo" gives code 65 and text
                        // "foo".
                        String[] answerList = data.ANSWER.split("-=~=-=~=-");

                        for (String str : answerList) {
                            int code = str.codePointAt(0);
                            String text = str.substring(1);
                            Answer answer = new Answer(code, text, question);
                            ((ChoiceQuestion) question).addAnswer(answer);
                        }
                    } else {
                        // A choice row without options becomes a content-only RootQuestion.
                        question = new RootQuestion(data.CONTENT, null);
                    }

                    break;
                case Alternative: {
                    if (data.ANSWER != null) {
                        //备选题等同为单选 多选，Alternative.根据答案生成选项数量
                        String[] answerList = data.ANSWER.split("-=~=-=~=-");
                        // The option count is the number of parts, and the start label is the
                        // first character of ANSWER. Generated options "AA", "BB", "CC" give 3
                        // options starting at 'A'; "11", "22" start at '1'.
                        question = new AlternativeQuestion(answerList.length, data.CORRECT_ANSWER, data.CONTENT, null);
                        char code = data.ANSWER.charAt(0);
                        ((AlternativeQuestion) question).setStartCode(code);
                    } else {
                        Log.e("备选答案题 0 答案异常", "SELECT * FROM " + TYKW_EXERCISES + " WHERE TOP_ID = " + data.TOP_ID);
                        question = new RootQuestion(data.CONTENT, null);
                    }

                }

                break;
                case Subjective:
                    question = new SubjectiveQuestion(data.CONTENT, null);
                    break;
            }
        }
        // An option value not handled above leaves question null. setQuestionProperties then only
        // logs, and null is returned.
        setQuestionProperties(question, data);
        return question;
    }

    /**
     * Copies the stored identifiers, note state, wrong count and last wrong time onto the built
     * question.
     */
    private static void setQuestionProperties(Question question, QuestionData data) {
        if (question == null) {
            Log.e("题对象为 null 异常", data.CONTENT);
        } else {
            question.exerciseID = data.EXERCISES_ID;
            question.parentID = data.EXERCISES_PID;
            question.topID = data.TOP_ID;
            question.questionID = data.QUESTION_ID;
            question.questionCode = data.QUESTION_CODE;
            question.chapterID = data.CHAPTER_ID;
            question.type = data.QUESTION_TYPE;
            question.version = data.VERSION;
            // Wraps the analysis text, which may be null when getAnalytical removed a placeholder.
            question.analytical = new QuestionAnalytical(data.ANALYTICAL, question);
            question.note = data.NOTE_CONTENT;
            question.noteType = data.COLLECT_TYPE;
            question.noteTime = data.CREATE_TIME;
            question.wrongTimes = data.WRONG_TIMES;
            question.wrongLastTime = data.WRONG_LAST_TIME;
        }
    }

    /**
     * Linear scan of the whole batch for any row whose parent is this row.
     */
    private static boolean hasQuestionChilds(List<QuestionData> array, QuestionData data) {
        //查看源数据里 有无子级ID
        boolean has = false;
        for (QuestionData question : array) {
            if (question.EXERCISES_PID == data.EXERCISES_ID) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Returns the first positive count found going up the parent chain. For example, a child with
     * 0 whose parent has 5 returns 5. A top-level row returns its own value, possibly 0, and a
     * parent missing from array gives 0.
     */
    public static long getAnswerCount(List<QuestionData> array, QuestionData data) {
        long count = 0;
        if (data.EXERCISES_PID != -1) {
            for (QuestionData question : array) {
                if (question.EXERCISES_ID == data.EXERCISES_PID) {
                    count = question.CORRECT_ANSWER > 0 ? question.CORRECT_ANSWER : getAnswerCount(array, question);
                    break;
                }
            }
        } else {
            count = data.CORRECT_ANSWER;
        }
        return count;

    }

    /**
     * 迁移数据
     */
    public void moveAlternativeToExercises(SQLiteDatabase database, EQuestionType questionType, String tableName) {
        // Converts one B or GB legacy table: it reads the rows with the given type, generates
        // options from the single-label answer, and writes the batch to TYKW_EXERCISES.
        List<QuestionData> questions = new ArrayList<>();
        Cursor sqlStatementSelect = new ResultSet(database.rawQuery("SELECT * FROM " + tableName, null));
        while (sqlStatementSelect.moveToNext()) {
            QuestionData data = new QuestionData();
            data.EXERCISES_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_ID"));
            data.EXERCISES_PID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("UPPER_LEVEL_ID"));
            data.CHAPTER_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("TREE_ID"));
            data.QUESTION_ID = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("CONFIG_ID"));
            data.QUESTION_CODE = sqlStatementSelect.getLong(sqlStatementSelect.getColumnIndex("LEVEL_CODE"));
            data.CONTENT = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("LEVEL_VALUE"));
            data.ANALYTICAL = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("EXPLAIN_VALUE"));
            data.CORRECT_ANSWER = sqlStatementSelect.getInt(sqlStatementSelect.getColumnIndex("ANSWER_COUNT"));
            // Upper-cased for the same reason as the general exercise rows: letter answers must
            // match codes from 65.
            data.ANSWER = sqlStatementSelect.getString(sqlStatementSelect.getColumnIndex("ANSWER")).toUpperCase();//Uppercase
            data.QUESTION_TYPE = questionType;
            questions.add(data);
        }
        sqlStatementSelect.close();

        //B
        for (QuestionData data : questions) {
            long answerCount = data.CORRECT_ANSWER;
            String answer = data.ANSWER;
            // Counts are inherited only from rows of this same table, since questions holds
            // nothing else.
            if (answerCount == 0 && answer.length() == 1) {
                answerCount = getAnswerCount(questions, data);
            }
            if (answerCount > 0 && answer.length() == 1) { //需要转为单个拼音字母
                int answerC = answer.codePointAt(0);//无论什么情况，答案变为  单个字母
                data.answers = new ArrayList<AnswerData>();
                for (int i = 0; i < answerCount; i++) {
                    AnswerData ans = new AnswerData();
                    ans.code = answerC < 65 ? (i + 49) : (i + 65); //如果还有有1.2.3.等 要转为codePointAt;
                    ans.isRight = (ans.code == answerC);
                    ans.text = ans.getTextFromCode();
                    data.answers.add(ans);
                }
            }
        }
        //插入数据库
        this.insertQuestions(database, questions);
    }

    /**
     * Writes all descriptions in one transaction. A failed insert returns before
     * setTransactionSuccessful, so the endTransaction in finally discards the batch. Exceptions
     * are rethrown, so the conversion fails as a whole.
     */
    private void insertDescriptions(SQLiteDatabase database, List<Description> array) {
        if (array != null && array.size() != 0) {
            String sqls = "INSERT OR REPLACE INTO " + TYKW_QUESTION + "" +
                    "(QUESTION_ID, QUESTION_TYPE, QUESTION_TITLE, QUESTION_CONTENT) values(?,?,?,?)";
            DataBaseStatement sqlStatementInsert = null;
            try {
                database.beginTransaction();
                sqlStatementInsert = new DataBaseStatement(database.compileStatement(sqls));
                for (Description description : array) {
                    sqlStatementInsert.bindLong(1, description.QUESTION_ID);
                    sqlStatementInsert.bindLong(2, description.QUESTION_TYPE.rawValue());
                    // The title comes from getTitle, which falls back to the whole content when
                    // there is no colon.
                    sqlStatementInsert.bindString(3, description.getTitle());
                    sqlStatementInsert.bindString(4, description.QUESTION_CONTENT);
                    long e = sqlStatementInsert.executeInsert();
                    if (e < 0) {
                        // 插入失败，不提交事务
                        return;
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SQLiteException("题库数据转换失败", ex);
            } finally {
                if (sqlStatementInsert != null) {
                    sqlStatementInsert.close();
                }
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Updates wrong-answer counts for answered questions and records one exam history row, all in
     * one transaction on a database this method opens and closes.
     */
    public void insertWrongQuestions(List<Question> array, ExamHistoryData historyData) {
        if (array != null && array.size() != 0) {
            String sqls = "INSERT OR REPLACE INTO " + EXAM_WRONG_TABLE + " (EXERCISES_ID, CHAPTER_ID, QUESTION_TYPE, WRONG_TIMES, WRONG_LAST_TIME) values(?,?,?,?,?)";
            DataBaseStatement sqlStatementInsert = null;
            SQLiteDatabase database = null;
            long time = new Date().getTime();
            try {
                database = this.getWritableDatabase();
                database.beginTransaction();
                sqlStatementInsert = new DataBaseStatement(database.compileStatement(sqls));
                for (Question question : array) {
                    // Questions without a selection are never written, whether or not they were
                    // wrong before.
                    boolean selected = question.hasSelected();
                    // When answered wrongly, the count becomes wrongTimes + 1 with the current
                    // time; for example, 2 becomes 3.
                    if (question.hasChoosingWrong() && selected) {
                        sqlStatementInsert.bindLong(1, question.exerciseID);
                        sqlStatementInsert.bindLong(2, question.chapterID);
                        sqlStatementInsert.bindLong(3, question.type.rawValue());
                        sqlStatementInsert.bindLong(4, question.wrongTimes + 1);
                        sqlStatementInsert.bindLong(5, time);
                        long e = sqlStatementInsert.executeInsert();
                        if (e < 0) {
                            // 插入失败，不提交事务
                            return;
                        }
                    } else {
                        // When answered correctly after earlier mistakes, the count drops by one
                        // and the old time is kept. At 1 the row stays, with a count of 0.
                        if (question.wrongTimes > 0 && selected) {
                            sqlStatementInsert.bindLong(1, question.exerciseID);
                            sqlStatementInsert.bindLong(2, question.chapterID);
                            sqlStatementInsert.bindLong(3, question.type.rawValue());
                            sqlStatementInsert.bindLong(4, question.wrongTimes - 1);
                            sqlStatementInsert.bindLong(5, question.wrongLastTime);
                            long e = sqlStatementInsert.executeInsert();
                            if (e < 0) {
                                return;
                            }
                        }
                    }
                }

                // 插入历史数据
                String simSql = "INSERT INTO " + EXAM_HISTORY_TABLE +
                        "(EXAM_TYPE_ID,CHILD_VALUE,HISTORY_SCORE,HISTORY_TIME) " +
                        "VALUES(" + historyData.EXAM_TYPE_ID + "," + historyData.CHILD_VALUE + "," + historyData.HISTORY_SCORE
                        + "," + historyData.HISTORY_TIME + ")";
                database.execSQL(simSql);

                database.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (sqlStatementInsert != null) {
                    sqlStatementInsert.close();
                }
                // endTransaction runs before close, since this method opened the database itself.
                if (database != null) {
                    try {
                        database.endTransaction();
                        database.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Writes one family's batch in a transaction. getAnswerString must run before binding index 9
     * because it sets CORRECT_ANSWER, and TOP_ID is resolved only within array.
     */
    private void insertQuestions(SQLiteDatabase database, List<QuestionData> array) {
        if (array != null && array.size() != 0) {
            String sqls = "INSERT OR REPLACE INTO " + TYKW_EXERCISES + "(EXERCISES_ID, EXERCISES_PID, TOP_ID, CHAPTER_ID, " +
                    "QUESTION_ID, QUESTION_TYPE, QUESTION_CODE, VERSION, CORRECT_ANSWER, ANSWER, " +
                    "ANALYTICAL, CONTENT, EFFECTIVE) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            DataBaseStatement sqlStatementInsert = null;
            try {
                database.beginTransaction();
                sqlStatementInsert = new DataBaseStatement(database.compileStatement(sqls));
                for (QuestionData data : array) {
                    String text = data.getAnswerString();
                    sqlStatementInsert.bindLong(1, data.EXERCISES_ID);
                    sqlStatementInsert.bindLong(2, data.EXERCISES_PID);
                    sqlStatementInsert.bindLong(3, data.getTopID(array));
                    sqlStatementInsert.bindLong(4, data.CHAPTER_ID);
                    sqlStatementInsert.bindLong(5, data.QUESTION_ID);
                    sqlStatementInsert.bindLong(6, data.QUESTION_TYPE.rawValue());
                    sqlStatementInsert.bindLong(7, data.QUESTION_CODE);
                    sqlStatementInsert.bindLong(8, data.VERSION);
                    sqlStatementInsert.bindLong(9, data.CORRECT_ANSWER);
                    // Binds the string getAnswerString returned, so a row whose answers is null
                    // gets null here rather than any ANSWER already set.
                    sqlStatementInsert.bindString(10, text);
                    // Placeholder explanations are stored as null through getAnalytical.
                    sqlStatementInsert.bindString(11, data.getAnalytical());
                    sqlStatementInsert.bindString(12, data.CONTENT);
                    sqlStatementInsert.bindLong(13, data.EFFECTIVE ? 1 : 0);

                    long e = sqlStatementInsert.executeInsert();
                    if (e < 0) {
                        // 插入失败，不提交事务
                        return;
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SQLiteException("题库数据转换失败", ex);
            } finally {
                if (sqlStatementInsert != null) {
                    sqlStatementInsert.close();
                }
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    }
}
