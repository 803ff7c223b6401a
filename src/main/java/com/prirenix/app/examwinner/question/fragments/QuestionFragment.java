/*
 * Shows one exercise question page: QuestionExerciseAdapter fills a list, and a bottom bar holds
 * previous, collect, note, card and next buttons. Collect and note mirror the question's noteType
 * (Note, Like or anything else) and act through the host's collectQuestion and noteQuestion. A
 * confirmation dialog appears before any action that removes an existing note. The host implements
 * OnStateBarListener, captured in onAttach, and it must be attached before onCreateView. onResume
 * compares the adapter's static mode with the mode this page last saw and refreshes the list when
 * they differ.
 */
package com.prirenix.app.examwinner.question.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prirenix.app.examwinner.CheckButton;
import com.prirenix.app.examwinner.EBottomButton;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.QuestionExerciseAdapter;
import com.prirenix.app.examwinner.question.ENoteType;
import com.prirenix.app.examwinner.question.Question;

/**
 * Use the {@link QuestionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionFragment extends Fragment {

    private static final String QUESTION_POSITION = "question.position";
    /**
     * Set by the one-argument constructor. It is null after recreation through the empty
     * constructor and is then fetched from the host in onCreateView.
     */
    private Question _question;
    private OnStateBarListener _listener;
    /**
     * The adapter mode this page last drew with; it starts at Exercise and onResume compares it
     * with the shared mode.
     */
    private QuestionExerciseAdapter.EMode _mode = QuestionExerciseAdapter.EMode.Exercise;
    private QuestionExerciseAdapter _adapter;
    private CheckButton prevButton;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuestionFragment.
     */
    public static QuestionFragment newInstance(Question question, int position) {
        QuestionFragment fragment = new QuestionFragment(question);
        Bundle args = new Bundle();
        // A fragment the system recreates takes its question from the host by this page position.
        args.putInt(QUESTION_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    public QuestionFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public QuestionFragment(Question question) {
        this._question = question;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_question, container, false);
        if (_question == null)
            _question = _listener.getQuestionItem(getArguments().getInt(QUESTION_POSITION));
        // Any touch on the page gives focus to the root view. It returns false so the touch still
        // goes on to normal handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                return false;
            }
        });
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Kept in a field so onResume can refresh it when the shared mode changes.
        this._adapter = new QuestionExerciseAdapter(getActivity(), this._question);
        listView.setAdapter(_adapter);
        LinearLayout bottomBar = (LinearLayout) view.findViewById(R.id.bottomButtonGroup);
        CheckButton prevButton = new CheckButton(bottomBar.getChildAt(0), EBottomButton.PREV);
        prevButton.setOnClickedListener(new CheckButton.OnClickedListener() {
            @Override
            public boolean onClicked(CheckButton button) {
                System.out.println(button.getType());
                if (_listener != null)
                    _listener.onPrev();
                return false;
            }
        });
        // Bar children are taken by index: 0 previous, 1 collect, 2 note, 3 card, 4 next. Collect
        // and note also take their selected and default label strings.
        final CheckButton collectButton = new CheckButton(bottomBar.getChildAt(1), EBottomButton.COLLECT, getString(R.string.tab_collect_selected_text), getString(R.string.tab_collect_default_text));
        final CheckButton noteButton = new CheckButton(bottomBar.getChildAt(2), EBottomButton.NOTE, getString(R.string.tab_note_selected_text), getString(R.string.tab_note_default_text));
        // Four cases. Checked with a Note: confirm first, then un-collect. Checked with a Like:
        // un-collect at once and return true. Unchecked: collect and return true. Checked with any
        // other noteType: nothing happens and it returns false.
        collectButton.setOnClickedListener(new CheckButton.OnClickedListener() {

            @Override
            public boolean onClicked(CheckButton button) {
                if (_listener != null) {
                    if (button.isChecked() && _question.noteType == ENoteType.Note) {
                        showAlertDialog("删除笔记提醒", "取消收藏的同时会删除以下笔记:\n" + _question.note, "确定删除", "取消操作", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Un-collecting a question that has a note clears both buttons
                                // here, since the confirmation message says the note goes too.
                                _listener.collectQuestion(_question, false);
                                collectButton.setChecked(false);
                                noteButton.setChecked(false);
                            }
                        });
                    } else if (button.isChecked() && _question.noteType == ENoteType.Like) {
                        _listener.collectQuestion(_question, false);
                        // Returns true only in the cases that changed the collection without a
                        // dialog. In the dialog case, the buttons are set inside the dialog
                        // handler instead.
                        return true;
                    } else if (!button.isChecked()) {
                        _listener.collectQuestion(_question, true);
                        return true;
                    }
                }
                else
                    Toast.makeText(getActivity(), "暂时无法收藏题目，请稍后再试", Toast.LENGTH_SHORT).show();
                return false;

            }
        });
        // A checked button with a Note asks to confirm deleting it. Any other state opens an input
        // dialog for a new note.
        noteButton.setOnClickedListener(new CheckButton.OnClickedListener() {
            @Override
            public boolean onClicked(CheckButton button) {
                if (_listener != null) {
                    if (button.isChecked() && _question.noteType == ENoteType.Note) {
                        showAlertDialog("删除笔记提醒", "确定删除以前的笔记吗?\n笔记内容:\n" + _question.note, "确定删除", "取消操作", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The host receives null as the note when the existing note is
                                // removed; the collect button is left as it is.
                                _listener.noteQuestion(_question, null);
                                noteButton.setChecked(false);
                            }
                        });
                    } else {
                        final EditText inputNote = new EditText(getActivity());
                        showInputAlertDialog("输入笔记内容", null, inputNote, "写入笔记", "取消操作", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text goes to the host as typed, even when empty. For
                                // example, "abc" checks both note and collect, while "" unchecks
                                // note and leaves collect unchanged.
                                _listener.noteQuestion(_question, inputNote.getText().toString());
                                noteButton.setChecked(inputNote.getText().length() > 0);
                                if (noteButton.isChecked()) {
                                    collectButton.setChecked(true);
                                }
                            }
                        });
                    }
                }
                else
                    Toast.makeText(getActivity(), "暂时无法记录笔记，请稍后再试", Toast.LENGTH_SHORT).show();

                // Both dialogs set the button state themselves, so the click handler always
                // returns false.
                return false;
            }
        });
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
        // A note implies the question is collected too, so Note falls through to Like
        switch (_question.noteType) {
            case Note:
                noteButton.setChecked(true);
            // For example, a question with a Note checks both buttons, and one with a Like checks
            // only collect.
            case Like:
                collectButton.setChecked(true);
                break;
            // Any other noteType clears both buttons.
            default:
                collectButton.setChecked(false);
                noteButton.setChecked(false);
                break;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mode is static in the adapter and shared by every page. If it changed since this
        // page last drew, for example from Exercise to Over, the list is redrawn.
        if (QuestionExerciseAdapter.mode != _mode) {
            _mode = QuestionExerciseAdapter.mode;
            if (_adapter != null)
                _adapter.notifyDataSetChanged();
        }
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
        // After detach, the button handlers skip their host calls, and collect and note show a
        // toast instead.
        this._listener = null;
    }

    /**
     * Builds a two-button dialog. Only the positive button runs the given listener; the negative
     * button just dismisses the dialog.
     */
    private void showAlertDialog(String title, String msg, String button1, String button2, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(button1, onClickListener);
        dialog.setNegativeButton(button2, null);
        dialog.create().show();
    }

    /**
     * Same as showAlertDialog, but with the given EditText as the dialog's content. The note input
     * passes a null message.
     */
    private void showInputAlertDialog(String title, String message, EditText et, String button1, String button2, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setView(et);
        dialog.setPositiveButton(button1, onClickListener);
        dialog.setNegativeButton(button2, null);
        dialog.create().show();
    }

    /**
     * Host callbacks for the bottom bar. noteQuestion receives null when a note is removed, and
     * getQuestionItem resolves a page position for recreated fragments.
     */
    public interface OnStateBarListener {
        void onPrev();
        void collectQuestion(Question question, boolean add);
        void noteQuestion(Question question, String note);
        void onNext();
        void changeCardState(boolean selected);
        Question getQuestionItem(int position);
    }

}
