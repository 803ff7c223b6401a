/*
 * Runs a timed exam screen. onCreate loads the questions for each ExamData section passed in the
 * intent from the subject database. It numbers them in one sequence across sections, copies
 * wrong-answer counts from the EXAM_WRONG table onto them, and shows one question per ViewPager
 * page while a right-side drawer card lists them by section. Pager positions and the card's
 * (group, child) pairs are converted into each other by walking _questions, which must stay
 * parallel to _examDatas. The static QuestionExerciseAdapter.mode drives the flow: Exam while
 * answering, then Over once the paper is handed in, which scores it, writes the history extras and
 * stops the one-second timer thread.
 */
package com.prirenix.app.examwinner.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenix.app.examwinner.NavigationFragment;
import com.prirenix.app.examwinner.NavigationSubjectActivity;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.QuestionExerciseAdapter;
import com.prirenix.app.examwinner.db.SubjectDataBaseHelper;
import com.prirenix.app.examwinner.exam.model.ExamData;
import com.prirenix.app.examwinner.exam.model.ExamHistoryData;
import com.prirenix.app.examwinner.question.Question;
import com.prirenix.app.examwinner.question.fragments.QuestionCardFragment;
import com.prirenix.app.examwinner.question.fragments.QuestionExamFragment;

import custom.db.ResultSet;
import custom.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamActivity extends NavigationSubjectActivity implements QuestionExamFragment.OnStateBarListener, QuestionCardFragment.OnQuestionChangedListener {

    /**
     * Result code sent back when leaving a mock exam (_examTypeId not 0) after it is over; the
     * intent then carries the history extras written by computeExamResult.
     */
    public static int RESULT_UPDATE_HISTORY = 40001;
    private QuestionCardFragment _cardFragment;
    private DrawerLayout _drawerLayout;
    private ViewPager _viewPager;
    private ArrayList<ExamData> _examDatas;
    /**
     * One question list per ExamData, in the same order as _examDatas; it stays null when onCreate
     * finds no subject, which is why the card getters check for null.
     */
    private ArrayList<List<Question>> _questions = null;
    /**
     * Total from computeExamResult, shown in the result dialog; it is 0 until the paper is handed
     * in.
     */
    private long _resultScore;
    /**
     * Child subject value and exam type from the intent extras; both are copied into the history
     * record, and a non-zero type makes leaving the screen return RESULT_UPDATE_HISTORY.
     */
    private long _childValue = 0;
    private long _examTypeId = 0;
    /**
     * Sum of all section sizes, used as the pager page count.
     */
    private int _questionCount = 0;

    /**
     * Holds the columns read from one EXAM_WRONG row in onCreate; it is matched to questions by
     * EXERCISES_ID.
     */
    private static class WrongData {
        public long EXERCISES_ID = 0;
        public long CHAPTER_ID = 0;
        public long QUESTION_TYPE = 0;
        public long WRONG_TIMES = 0;
        public long WRONG_LAST_TIME = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        Intent intent = getIntent();
        NavigationFragment navigationBar = getNavigationFragment();

        navigationBar.setBackButtonName(null);
        navigationBar.setOtherButtonName(null);
        navigationBar.setNavigationTitle(intent.getStringExtra("navigation.title"));
        _cardFragment = (QuestionCardFragment) getSupportFragmentManager().findFragmentById(R.id.questionCardFragment);
        _drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        _drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int state) {
                // The card is refreshed while the drawer is not yet open and is settling, so the
                // highlight for the current page is up to date as the drawer slides in.
                if(!_drawerLayout.isDrawerOpen(Gravity.RIGHT) && state == DrawerLayout.STATE_SETTLING) {
                    _cardFragment.notifyDataSetChanged();
                }
            }
        });

        // Exam data is read only when a subject is already loaded; otherwise only verifySubject
        // runs.
        if(getSubject() != null) {

            //数据库已装载，执行查询动作。
            _childValue = intent.getLongExtra("exam.child.value", 0);
            _examTypeId = intent.getLongExtra("exam.type.id", 0);
            _examDatas = intent.getParcelableArrayListExtra("exam.datas");
            // The starting mode comes from the caller and is stored in a static field shared with
            // the adapter and the fragments.
            QuestionExerciseAdapter.mode = (QuestionExerciseAdapter.EMode) intent.getSerializableExtra("exam.mode.default");
            _questions = new ArrayList<List<Question>>();
            SubjectDataBaseHelper helper = new SubjectDataBaseHelper(this, getSubject());
            SQLiteDatabase db = helper.getReadableDatabase();

            //提取全部错题数据。
            List<WrongData> wrongDatas = new ArrayList<WrongData>();
            // Only questions answered wrongly at least once are read, so a question with no row
            // keeps its own wrongTimes and wrongLastTime.
            Cursor c = new ResultSet(db.rawQuery("SELECT * FROM EXAM_WRONG WHERE WRONG_TIMES > 0", null));

            while(c.moveToNext()) {

                WrongData data = new WrongData();

                data.EXERCISES_ID = c.getLong(c.getColumnIndex("EXERCISES_ID"));
                data.CHAPTER_ID = c.getLong(c.getColumnIndex("CHAPTER_ID"));
                data.WRONG_TIMES = c.getLong(c.getColumnIndex("WRONG_TIMES"));
                data.WRONG_LAST_TIME = c.getLong(c.getColumnIndex("WRONG_LAST_TIME"));
                wrongDatas.add(data);
            }

            c.close();

            int count = 0;

            // An EXAM_TYPE_ID of -1 loads a whole chapter, with EXAM_ID used as the chapter id;
            // other types let the helper pick questions using the open db and _childValue.
            for (ExamData data : _examDatas) {

                List<Question> questions;

                if(data.EXAM_TYPE_ID == -1) {

                    questions = helper.getQuestionsWithChapterID(data.EXAM_ID);

                } else {

                    questions = helper.getQuestionsWithExam(db, data, _childValue);
                }

                // The counter is not reset per section, so with sections of 3 and 2 questions the
                // second section's questions get codes 4 and 5.
                for (Question q : questions) {
                    //批量添加题号，供界面显示。
                    q.questionCode = ++count;

                    //遍历错题数据，找到对应的题目ID,找到后设置上次错误时间，并且标记为此题目是错题。
                    for (WrongData wrongData : wrongDatas) {

                        // The loop does not break, so if several rows share an exercise id the
                        // last one's values remain.
                        if(wrongData.EXERCISES_ID == q.exerciseID) {
                            q.wrongTimes = wrongData.WRONG_TIMES;
                            q.wrongLastTime = wrongData.WRONG_LAST_TIME;
                        }
                    }
                }

                _questions.add(questions);
                System.out.print(data);
                System.out.println(" count:" + questions.size());
            }

            db.close();

            _questionCount = count;

            String errorMessage = null;

            // With no sections the count is also 0, and the next check replaces this message with
            // the missing-configuration one.
            if(_questionCount == 0) {
                errorMessage = "数据异常，没有考试相关题目";
            }

            //假如试卷配置异常。
            if(_examDatas.size() == 0) {
                errorMessage = "未发现考试配置数据";
            }

            QuestionExamFragment.timeEnabled = true;

            // Pages span all sections: getItem maps a flat position to its question through
            // getQuestionItem, and getCount returns the total question count.
            FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                @Override
                public Fragment getItem(int position) {
                    Question question = getQuestionItem(position);
                    return QuestionExamFragment.newInstance(question, position);
                }

                @Override
                public int getCount() {
                    return _questionCount;
                }
            };

            _viewPager = (ViewPager) findViewById(R.id.viewPager);
            _viewPager.setAdapter(adapter);


            // On an error only the message is shown and verifySubject is not called.
            if(errorMessage == null) {

                verifySubject();

            } else {

                getNotificationFragment().showMessage(errorMessage);
            }

        } else {

            //如果接受到数据库没装载，直接检测数据库。
            verifySubject();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exam, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示AlertDialog的帮助函数。
     *
     * @param title  Title显示的标题。
     * @param text   Message显示的文字。
     * @param button 确定按钮的文字，如果为null则不显示确定按钮。
     */
    private void showAlertDialog(String title, String text, String button, String button2, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(button, listener);
        builder.setNegativeButton(button2, null);
        builder.create().show();
    }

    /**
     * Adds the sizes of all earlier sections to the child index; with sections of 5 and 3
     * questions, group 1, child 2 gives position 7.
     */
    private int getQuestionPosition(int groupPosition, int childPosition) {

        int position = 0;

        for (int i = 0; i < groupPosition; i++) {
            position += _questions.get(i).size();
        }

        position += childPosition;

        return position;
    }

    /**
     * A tap on the card moves the pager to that question, then the card is refreshed so the
     * current highlight follows.
     */
    @Override
    public void onQuestionChanged(int groupIndex, int index) {
        int position = getQuestionPosition(groupIndex, index);
        _viewPager.setCurrentItem(position, true);
        _cardFragment.notifyDataSetChanged();
    }

    /**
     * Inverse of getQuestionPosition: subtracts each section's size until the position fits.
     * Position 7 with sizes 5 and 3 becomes 2 in section 1. A position past the total returns
     * null.
     */
    @Override
    public Question getQuestionItem(int position) {

        Question question = null;

        for (int i = 0; i < _examDatas.size(); i++) {

            if(position < _questions.get(i).size()) {

                question = getQuestion(i, position);
                break;

            } else {

                position -= _questions.get(i).size();
            }
        }

        return question;
    }

    @Override
    public int getGroupCount() {
        return _examDatas == null ? 0 : _examDatas.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return _questions == null ? 0 : _questions.get(groupPosition).size();
    }

    @Override
    public Question getQuestion(int groupPosition, int childPosition) {
        return _questions == null ? null : _questions.get(groupPosition).get(childPosition);
    }

    @Override
    public String getGroupTitle(int groupPosition) {
        return _examDatas == null ? null : _examDatas.get(groupPosition).QUESTION_TITLE;
    }

    /**
     * In Exam mode the current question is highlighted, answered ones show as selected and the
     * rest as default. In any other mode each cell is coloured right or wrong by isChoosingRight,
     * with a separate drawable when it is the current page.
     */
    @Override
    public int getBackgroundResource(int groupPosition, int childPosition) {

        int background = R.drawable.rectangle_button_background_highlight;

        Question question = getQuestion(groupPosition, childPosition);
        boolean isCurrent = getQuestionPosition(groupPosition, childPosition) == _viewPager.getCurrentItem();

        if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {

            if(question.hasSelected()) {
                background = isCurrent ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_selected;
            } else {
                background = isCurrent ? R.drawable.rectangle_button_background_highlight : R.drawable.rectangle_button_background_default;
            }

            return background;
        }

        background = question.isChoosingRight()
                ? (isCurrent ? R.drawable.rectangle_button_background_right_current : R.drawable.rectangle_button_background_right) : (isCurrent ? R.drawable.rectangle_button_background_wrong_current : R.drawable.rectangle_button_background_wrong);

        return background;
    }


    @Override
    public void onPrev() {

        // The first page shows a toast instead of moving.
        int currentItem = _viewPager.getCurrentItem();

        if (currentItem == 0) {
            Toast.makeText(this, "已经是第一题了", Toast.LENGTH_LONG).show();
        } else {
            currentItem--;
            _viewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    public void onNext() {

        int currentItem = _viewPager.getCurrentItem();

        System.out.println("currentItem:" + currentItem);

        // The last page index is count - 1, so a press there shows a toast instead of moving.
        if (currentItem >= _viewPager.getAdapter().getCount() - 1) {
            Toast.makeText(this, "已经是最后一题了", Toast.LENGTH_LONG).show();
        } else {
            currentItem++;
            _viewPager.setCurrentItem(currentItem);
        }
    }

    /**
     * Counts the questions whose allSelected() is false; the hand-in prompt shows this number.
     */
    private int getNoSelectedCount() {

        int count = 0;

        for (int i = 0; i < getGroupCount(); i++) {
            for (int j = 0; j < getChildCount(i); j++) {

                Question question = getQuestion(i, j);

                if (!question.allSelected()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * In Exam mode the user must confirm before grading. In Over mode the stored result is shown
     * again. In any other mode nothing happens.
     */
    @Override
    public void showExamResult(final Runnable updateFragment) {

        if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {

            showAlertDialog("正在考试中",
                    "有 " + getNoSelectedCount() + " 道题尚未答完，要立即交卷吗？\n交卷后可查看成绩和结果，并将答错题目自动记录到[错题题库]。",
                    "交卷评分", "继续考试",  new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            showExamResultAlert(updateFragment);
                        }
                    });

        } else if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Over) {

            showExamResultAlert(null);
        }
    }

    /**
     * Each section's EXAM_SCORE is split evenly over its questions using integer division. For
     * example, 20 points over 3 questions gives 6 per question, so at most 18. Each question's
     * getScore(share) is added to the section result, and the section results make up the total.
     * The total is stored in the history extras, and all questions go to insertWrongQuestions
     * along with the history.
     */
    public long computeExamResult() {

        List<Question> questions = new ArrayList<Question>();

        double resultScore = 0;

        ExamData data;

        for (int i = 0; i < getGroupCount(); i++) {

            data = _examDatas.get(i);
            // Reset so that the section result is summed from zero on each call.
            data.result = 0;

            long score = 0;

            int childCount = getChildCount(i);

            // A section with no questions keeps a share of 0 instead of dividing by zero.
            if(childCount != 0) {
                score = data.EXAM_SCORE / childCount;
            }

            for (int j = 0; j < childCount; j++) {

                Question question = getQuestion(i, j);

                questions.add(question);

                data.result += question.getScore(score);

            }

            resultScore += data.result;
        }

        //输出数据到数据库中。
        ExamHistoryData history = new ExamHistoryData();
        history.CHILD_VALUE = _childValue;
        history.EXAM_TYPE_ID = _examTypeId;
        history.HISTORY_SCORE = (long) resultScore;
        history.HISTORY_TIME = new Date().getTime();

        // The history goes into this activity's own intent, which onNavigationBack later hands
        // back with setResult.
        Intent intent = getIntent();
        intent.putExtra("history.child.value", history.CHILD_VALUE);
        intent.putExtra("history.exam.type.id", history.EXAM_TYPE_ID);
        intent.putExtra("history.score", history.HISTORY_SCORE);
        intent.putExtra("history.time", history.HISTORY_TIME);

        SubjectDataBaseHelper helper = new SubjectDataBaseHelper(this, getSubject());
        helper.insertWrongQuestions(questions, history);

        return (long) resultScore;
    }

    /**
     * Grading runs only on the move from Exam. Because mode becomes Over first, later calls skip
     * grading and reuse _resultScore.
     */
    public void showExamResultAlert(Runnable updateFragment) {

        if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {
            //评分
            QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Over;
            _resultScore = computeExamResult();

            // Stops the timer; the loop exits after its current one-second sleep.
            setTimeEnabled(false);

            if (updateFragment != null)
                updateFragment.run();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_exam_result, null);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        // Pads the score to at least two characters.
        textView.setText(String.format("%2d", _resultScore));

        ListView listView = (ListView) view.findViewById(android.R.id.list);

        // Resource 0 is never inflated because getView inflates its own cell; isEnabled returning
        // false makes the rows unclickable.
        listView.setAdapter(new ArrayAdapter<ExamData>(this, 0, _examDatas) {

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.exam_information_cell, null);
                }

                ExamData data = getItem(position);

                TextView textView = (TextView) convertView.findViewById(android.R.id.title);
                textView.setText(data.QUESTION_TITLE + "得分");

                TextView scoreView = (TextView) convertView.findViewById(android.R.id.text1);
                scoreView.setText(String.valueOf(data.result));

                return convertView;
            }
        });

        builder.setTitle("考试成绩");
        builder.setView(view);
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    /**
     * Elapsed-second counter shown as minutes; it is never reset, so restarting the timer
     * continues from the previous count.
     */
    private long timerLong = 0;
    private Thread timerThread;
    /**
     * Volatile so the background loop sees changes made on the UI thread.
     */
    private volatile boolean timerEnabled = false;

    /**
     * Starts a thread only if none exists. Each second it posts the formatted time to the
     * navigation bar on the UI thread and advances the counter. Disabling ends the loop after the
     * current sleep. If the timer is re-enabled before that, the existing thread keeps running and
     * no second one starts.
     */
    @Override
    public void setTimeEnabled(boolean enabled) {

        timerEnabled = enabled;

        if (enabled && timerThread == null) {

            timerThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    while (timerEnabled) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                NavigationFragment navigationBar = getNavigationFragment();

                                if (navigationBar != null) {

                                    navigationBar
                                            .setOtherButtonName(TimeUtils.minuteTime(timerLong++));
                                }
                            }
                        });

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            System.err.println("考场计时休眠异常:" + e.getMessage());
                        }
                    }

                    // Cleared so that a later enable can start a new thread.
                    timerThread = null;
                }
            });

            timerThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer thread ends with the screen.
        timerEnabled = false;
    }

    @Override
    public void changeCardState(boolean opened) {
        if(opened) {
            _drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            _drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Abandoning an exam in progress needs confirmation; it resets the shared mode to Exercise and
     * finishes without grading, so no history extras are set. When the exam is not in progress,
     * the screen simply finishes.
     */
    @Override
    public void onNavigationBack() {

        if(QuestionExerciseAdapter.mode == QuestionExerciseAdapter.EMode.Exam) {

            showAlertDialog("正在考试中",
                    "要放弃本次考试吗？\n放弃考试后，不会记录本次成绩。",
                    "放弃考试", "继续答题",  new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            QuestionExerciseAdapter.mode = QuestionExerciseAdapter.EMode.Exercise;
                            timerEnabled = false;
                            finish();
                        }
                    });
        } else {

            // A mock exam returns the history to its caller, whose history tab shows it.
            if(_examTypeId != 0) {
                setResult(RESULT_UPDATE_HISTORY, getIntent());
            }

            timerEnabled = false;
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back key event is routed through onNavigationBack, so it gets the same
        // confirmation; repeated key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onNavigationBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
