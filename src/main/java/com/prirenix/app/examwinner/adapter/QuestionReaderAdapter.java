/*
 * Builds read-only review cells. A root item shows its stem and analysis; any other item shows
 * stem, right answer and analysis, with no answer widgets or listeners. A note is shown only for
 * top-level items (parentID -1); sub-questions pass null instead. Every getView call inflates a
 * new cell and ignores convertView.
 */
package com.prirenix.app.examwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.question.ChoiceQuestion;
import com.prirenix.app.examwinner.question.Question;
import com.prirenix.app.examwinner.question.RootQuestion;

public class QuestionReaderAdapter extends QuestionAdapter {

    public QuestionReaderAdapter(Context context, Question question) {
        super(context, question);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root;

        Question question = this.getItem(position);
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        if (question instanceof RootQuestion) {
            root = inflater.inflate(R.layout.question_reader_cell_root, null);
            initRootQuestionView(inflater, root, question);
        } else {
            switch (question.type.getOption()) {

            }

            // Every non-root type shares this one layout and the same four fields.
            root = inflater.inflate(R.layout.question_reader_cell_other, null);
            initOtherQuestionView(inflater, root, question);
        }
        return root;
    }

    /**
     * Reader cells have no answer controls, so the choice-building hooks inherited from the base
     * class do nothing here.
     */
    @Override
    protected void initRadioQuestionView(LayoutInflater inflater, final View root, final ChoiceQuestion question) {
    }

    @Override
    protected void initCheckQuestionView(LayoutInflater inflater, View root, final ChoiceQuestion question) {
    }

    /**
     * Root cells have no right-answer field, only stem, analysis and note.
     */
    protected void initRootQuestionView(LayoutInflater inflater, final View root, final Question question) {
        this.setTextViewValue((TextView) root.findViewById(android.R.id.title), "", question.html);
        this.setTextViewValue((TextView) root.findViewById(android.R.id.text1), "解析 : ", question.analytical.html);
        this.setTextViewValue((TextView) root.findViewById(android.R.id.text2), "笔记 : ", question.parentID == -1 ? question.note : null);
    }

    protected void initOtherQuestionView(LayoutInflater inflater, View root, final Question question) {
        this.setTextViewValue((TextView) root.findViewById(android.R.id.title), "问题 : ", question.html);
        this.setTextViewValue((TextView) root.findViewById(android.R.id.text1), "答案 : ", question.getRightAnswer());
        this.setTextViewValue((TextView) root.findViewById(android.R.id.text2), "解析 : ", question.analytical.html);
        this.setTextViewValue((TextView) root.findViewById(android.R.id.message), "笔记 : ", question.parentID == -1 ? question.note : null);
    }
}
