/*
 * Shows one exam question page: QuestionExerciseAdapter fills a list, and a bottom bar of five
 * buttons wrapped in CheckButton forwards previous, submit, timer, card and next actions to the
 * host. The host implements OnStateBarListener, which is captured in onAttach. onCreateView calls
 * the listener unguarded to fetch the question and sync the timer, so it must be attached by then.
 * The static timeEnabled flag is shared by every page, so the clock state carries over from one
 * page to the next. The question comes from the constructor when built by newInstance, or from the
 * host by page position when the fragment is recreated.
 */
package com.prirenix.app.examwinner.question.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prirenix.app.examwinner.CheckButton;
import com.prirenix.app.examwinner.EBottomButton;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.QuestionExerciseAdapter;
import com.prirenix.app.examwinner.question.Question;

/**
 * Use the {@link QuestionExamFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionExamFragment extends Fragment {

    /**
     * Static, so all exam pages share one timer state. Each page sets its clock button and the
     * host from it in onCreateView, and the submit callback resets it to false.
     */
    public static boolean timeEnabled = false;
    private static final String QUESTION_POSITION = "question.position";
    /**
     * Set by the one-argument constructor. It is null after recreation through the empty
     * constructor and is then filled in onCreateView.
     */
    private Question _question;
    private OnStateBarListener _listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param question question
     * @param position the question's page
     * @return A new instance of fragment QuestionExamFragment.
     */
    public static QuestionExamFragment newInstance(Question question, int position) {
        // The question goes through the constructor, not the Bundle, so a fragment recreated by
        // the system through the empty constructor takes it from the host by its page position.
        QuestionExamFragment fragment = new QuestionExamFragment(question);
        Bundle args = new Bundle();
        args.putInt(QUESTION_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionExamFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public QuestionExamFragment(Question question) {
        this._question = question;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_exam, container, false);
        // A recreated fragment asks the host for the question at its stored page position. This
        // needs the arguments that newInstance set and an attached listener.
        if (_question == null)
            _question = _listener.getQuestionItem(getArguments().getInt(QUESTION_POSITION));
        // Final so the submit callback can refresh the list once results are available.
        final QuestionExerciseAdapter adapter = new QuestionExerciseAdapter(getActivity(), this._question);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        LinearLayout bottomBar = (LinearLayout) view.findViewById(R.id.bottomButtonGroup);
        // Bar children are taken by index: 0 previous, 1 paper, 2 clock, 3 card, 4 next. The
        // layout must keep this order.
        final CheckButton prevButton = new CheckButton(bottomBar.getChildAt(0), EBottomButton.PREV);
        prevButton.setOnClickedListener(new CheckButton.OnClickedListener() {
            @Override
            public boolean onClicked(CheckButton button) {
                System.out.println(button.getType());
                if (_listener != null)
                    _listener.onPrev();
                return false;
            }
        });
        final CheckButton clockButton = new CheckButton(bottomBar.getChildAt(2), EBottomButton.CLOCK);
        clockButton.setOnClickedListener(new CheckButton.OnClickedListener() {

            @Override
            public boolean onClicked(CheckButton button) {
                if (_listener != null) {
                    // Once the adapter's shared mode is Over, the toggle is ignored and the
                    // handler returns false. For example, with timeEnabled true and mode Over, the
                    // timer stays on.
                    if (QuestionExerciseAdapter.mode != QuestionExerciseAdapter.EMode.Over) {
                        timeEnabled = !timeEnabled;
                        _listener.setTimeEnabled(timeEnabled);
                        // Returns true only when the timer flag actually flipped.
                        return true;
                    }
                }
                else
                    Toast.makeText(getActivity(), "暂时无法记录笔记，请稍后再试", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        // The clock starts from the shared flag, and the host is told the same value, so the timer
        // agrees with it on every new page.
        clockButton.setChecked(timeEnabled);
        _listener.setTimeEnabled(timeEnabled);
        final CheckButton paperButton = new CheckButton(bottomBar.getChildAt(1), EBottomButton.PAPER);
        paperButton.setOnClickedListener(new CheckButton.OnClickedListener() {
            @Override
            public boolean onClicked(CheckButton button) {
                if (_listener != null) {
                    // The host receives a Runnable and decides when to run it. When run, it
                    // refreshes the list so the adapter can redraw in its current mode, unchecks
                    // the clock and clears the shared timer flag.
                    _listener.showExamResult(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            clockButton.setChecked(false);
                            timeEnabled = false;
                        }
                    });
                }
                else
                    Toast.makeText(getActivity(), "暂时无法查看考试成绩，请稍后再试", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        // The paper button is always shown checked, whatever the exam state.
        paperButton.setChecked(true);
        CheckButton cardButton = new CheckButton(bottomBar.getChildAt(3), EBottomButton.CARD);
        cardButton.setOnClickedListener(new CheckButton.OnClickedListener() {
            @Override
            public boolean onClicked(CheckButton button) {
                if (_listener != null)
                    _listener.changeCardState(!button.isChecked());
                return false;
            }
        });
        final CheckButton nextButton = new CheckButton(bottomBar.getChildAt(4), EBottomButton.NEXT);
        nextButton.setOnClickedListener(new CheckButton.OnClickedListener() {
            @Override
            public boolean onClicked(CheckButton button) {
                if (_listener != null)
                    _listener.onNext();
                return false;
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnStateBarListener, or attaching fails with a
            // ClassCastException.
            _listener = (OnStateBarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStateBarListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, every button handler skips its host call, and the clock and paper buttons
        // show a toast instead.
        this._listener = null;
    }

    /**
     * Host callbacks for the bottom bar. getQuestionItem resolves a page position to its question
     * for recreated fragments.
     */
    public interface OnStateBarListener {
        void onPrev();
        void showExamResult(Runnable callback);
        void setTimeEnabled(boolean enabled);
        void onNext();
        void changeCardState(boolean selected);
        Question getQuestionItem(int position);
    }

}
