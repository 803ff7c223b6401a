/*
 * Builds an answer card for the host activity. It shows a list with one row per question group,
 * and each row holds a flow of numbered buttons, one per question. Tapping a button reports the
 * group and child position back to the host. The host must implement OnQuestionChangedListener,
 * which is captured in onAttach and cleared in onDetach. The adapter is rebuilt in every onResume,
 * and each row reads its title, children and backgrounds from the listener whenever it is drawn.
 */
package com.prirenix.app.examwinner.question.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.question.Question;

import custom.widgets.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目卡片
 *
 * Use the {@link QuestionCardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QuestionCardFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Callbacks the host supplies: the card reads the group and child structure, the background of
     * each button and each question through them, and reports taps through onQuestionChanged.
     */
    public interface OnQuestionChangedListener {
        int getGroupCount();
        String getGroupTitle(int groupPosition);
        int getChildCount(int groupPosition);
        /**
         * Returning 0 means no specific background, and getView then uses the default rectangle
         * drawable.
         */
        int getBackgroundResource(int groupPosition, int childPosition);
        Question getQuestion(int groupPosition, int childPosition);
        void onQuestionChanged(int groupPosition, int childPosition);
    }

    /**
     * Set to the host activity in onAttach and cleared in onDetach, which is why getView checks it
     * before reading anything.
     */
    private OnQuestionChangedListener _listener;
    /**
     * Created in onResume and dropped in onDetach; notifyDataSetChanged does nothing while it is
     * null.
     */
    private ArrayAdapter<String> _adapter;

    public QuestionCardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment QuestionCardFragment.
     */
    public static QuestionCardFragment newInstance(String param1, String param2) {
        QuestionCardFragment fragment = new QuestionCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_card, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        final View view = getView();
        // The title list fixes the number of rows until the next onResume, for example 3 groups
        // give 3 rows. Row contents are still re-read from the listener in getView.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < _listener.getGroupCount(); ++i) {
            titles.add(_listener.getGroupTitle(i));
        }
        // Resource id 0 is passed because getView is overridden and inflates its own row layout,
        // so the adapter never inflates from this id.
        this._adapter = new ArrayAdapter<String>(getActivity(), 0, titles) {

            // Rows cannot be selected as list items; only the buttons inside a row respond to
            // taps.
            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                // A recycled row may still hold another group's buttons, so the flow layout is
                // emptied before it is refilled.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.question_card_cell, null);
                }
                FlowLayout group = (FlowLayout) convertView.findViewById(R.id.cardGroup);
                if (_listener != null) {
                    TextView textView = (TextView) convertView.findViewById(android.R.id.title);
                    textView.setText(_listener.getGroupTitle(position));
                    group.removeAllViews();
                    for (int i = 0; i < _listener.getChildCount(position); ++i) {
                        // Copied into a final local so that each click listener captures its own
                        // child position together with the row's position.
                        final int index = i;
                        final Question question = _listener.getQuestion(position, i);
                        TextView button = (TextView) inflater.inflate(R.layout.question_card_button, null);
                        int resId = _listener.getBackgroundResource(position, i);
                        // For example, a listener that returns 0 for an unanswered question gets
                        // the default rectangle background.
                        if (resId == 0)
                            resId = R.drawable.rectangle_button_background_default;
                        button.setBackgroundResource(
                                resId
                        );
                        // The button label is the question's questionCode, not the child index.
                        button.setText(String.valueOf(question.questionCode));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                _listener.onQuestionChanged(position, index);
                            }
                        });
                        group.addView(button, i);
                    }
                }

                return convertView;
            }
        };
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(_adapter);
    }

    /**
     * Redraws the rows from the listener without rebuilding the title list. New backgrounds or
     * child counts show up, but a change in the number of groups waits for the next onResume.
     */
    public void notifyDataSetChanged() {
        if (_adapter != null)
            _adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the interface; otherwise attaching fails with a
            // ClassCastException that names the activity.
            _listener = (OnQuestionChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this._listener = null;
        this._adapter = null;
    }


}
