/*
 * Builds one list cell per question item for answering practice, picking a choice,
 * segmented-button or free-text layout from the item's own question type and then filling in the
 * stem and a caption. Each answer widget writes the user's input straight into the question model
 * and then calls setQuestionResult. That method fills the result and analysis text for the current
 * mode and, outside Exam mode, recolors each answer row. The static mode is shared by every
 * instance and is read again inside each listener, so switching it to Over after cells are built
 * makes a later tap refresh the list instead of recording an answer.
 */
package com.prirenix.app.examwinner.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.question.AlternativeQuestion;
import com.prirenix.app.examwinner.question.Answer;
import com.prirenix.app.examwinner.question.ChoiceQuestion;
import com.prirenix.app.examwinner.question.Question;
import com.prirenix.app.examwinner.question.RootQuestion;
import com.prirenix.app.examwinner.question.SubjectiveQuestion;

import custom.widgets.SegmentedGroup;

public class QuestionExerciseAdapter extends QuestionAdapter {
    /**
     * Static, so one value governs all instances: Exercise gives feedback as soon as an answer is
     * picked, Exam hides correctness and row colors, and Over reveals every result and attaches no
     * input listeners.
     */
    public static EMode mode = EMode.Exercise;

    public QuestionExerciseAdapter(Context context, Question question) {
        super(context, question);
    }

    /**
     * Inflates a fresh cell on every call without reusing convertView. For non-root items the
     * type-specific init method builds the answer widgets and sets the initial result before the
     * stem and caption are filled in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root;

        Question question = this.getItem(position);
        String questionTypeCaption = null;

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        if (question instanceof RootQuestion) {
            // A root item is only a stem: it gets no answer widgets and setQuestionResult is never
            // called for it.
            root = inflater.inflate(R.layout.question_cell_root, null);
        } else {
            // The switch reads the item's own type, so a shared stem's sub-questions get their own
            // cells.
            switch (question.type.getOption()) {
                case Radio:
                    root = inflater.inflate(R.layout.question_cell_choice, null);
                    initRadioQuestionView(inflater, root, (ChoiceQuestion) question);
                    break;
                case Check:
                    root = inflater.inflate(R.layout.question_cell_choice, null);
                    initCheckQuestionView(inflater, root, (ChoiceQuestion) question);
                    break;
                case Alternative:
                    root = inflater.inflate(R.layout.question_cell_alternative, null);
                    initAlternativeQuestionView(inflater, root, (AlternativeQuestion) question);
                    break;
                case Subjective:
                    root = inflater.inflate(R.layout.question_cell_subjective, null);
                    initSubjectiveQuestionView(inflater, root, (SubjectiveQuestion) question);
                    break;
                default:
                    // Types without a case fall back to the root layout and show only the stem and
                    // caption.
                    root = inflater.inflate(R.layout.question_cell_root, null);
                    break;
            }
        }

        //初始化显示问题内容
        TextView questionTextView = (TextView) root.findViewById(android.R.id.title);
        setTextViewValue(questionTextView, "", question.html);

        // Only top-level items (parentID -1) get a caption, numbered with the adapter's own
        // question code rather than the item's; for code 5 it reads 第5题 followed by the
        // description. Sub-questions keep a null caption.
        if (question.parentID == -1) {
            questionTypeCaption = "第" + this.getQuestion().questionCode + "题 " + question.descriptionContent;
        }
        TextView questionTypeTextView = (TextView) root.findViewById(R.id.questionTypeText);
        setTextViewValue(questionTypeTextView, "", questionTypeCaption);
        return root;
    }


    /**
     * Colors row i by the highlight type of answer i, so answerGroup must already hold one child
     * per answer in the same order, as initRadioQuestionView builds it.
     */
    protected void setRadioQuestionBackground(View root, ChoiceQuestion question) {
        LinearLayout answerGroupLayout = (LinearLayout) root.findViewById(R.id.answerGroup);

        for (int i = 0; i < question.answerCount(); i++) {
            Answer answer = question.getAnswer(i);
            View child = answerGroupLayout.getChildAt(i);
            switch (answer.getHighLightType()) {
                case None:
                    child.setBackgroundColor(this.getContext().getResources().getColor(android.R.color.transparent));
                    break;
                case ChoosingRight:
                    child.setBackgroundColor(this.getContext().getResources().getColor(R.color.question_choosing_right_color));
                    break;
                case ChoosingWrong:
                    child.setBackgroundColor(this.getContext().getResources().getColor(R.color.question_choosing_wrong_color));
                    break;
                // The correct option stays hidden until something is picked or the session is
                // Over; e.g. picking B when C is right colors B wrong and C right at once.
                case NotChoosingButRight:
                    if (question.hasSelected() || mode == EMode.Over) {
                        child.setBackgroundColor(this.getContext().getResources().getColor(R.color.question_choosing_right_color));
                    } else {
                        child.setBackgroundColor(this.getContext().getResources().getColor(android.R.color.transparent));
                    }
                    break;
            }
        }
    }

    /**
     * Multi-select coloring holds back judgment until the answer is decided: with right set {A,
     * C}, picking only A leaves A gray and C plain; then picking B colors B wrong and both A and C
     * right, since one wrong choice reveals everything.
     */
    protected void setCheckQuestionBackground(View root, ChoiceQuestion question) {
        LinearLayout answerGroupLayout = (LinearLayout) root.findViewById(R.id.answerGroup);

        for (int i = 0; i < question.answerCount(); i++) {
            Answer answer = question.getAnswer(i);
            View child = answerGroupLayout.getChildAt(i);
            switch (answer.getHighLightType()) {
                case None:
                    child.setBackgroundColor(this.getContext().getResources().getColor(android.R.color.transparent));
                    break;
                case ChoosingRight:
                    if (question.hasChoosingWrong() || question.isChoosingRight() || mode == EMode.Over) {
                        child.setBackgroundColor(this.getContext().getResources().getColor(R.color.question_choosing_right_color));
                    } else {
                        // partially answered: selected right answers stay gray until the answer is complete
                        child.setBackgroundColor(this.getContext().getResources().getColor(R.color.question_choosing_gray_color));
                    }
                    break;
                case ChoosingWrong:
                    child.setBackgroundColor(this.getContext().getResources().getColor(R.color.question_choosing_wrong_color));
                    break;
                case NotChoosingButRight:
                    if (question.hasChoosingWrong() || mode == EMode.Over)
                        child.setBackgroundColor(this.getContext().getResources().getColor(R.color.question_choosing_right_color));
                    else
                        child.setBackgroundColor(this.getContext().getResources().getColor(android.R.color.transparent));
                    break;
            }
        }
    }

    protected void setAlternativeQuestionBackground(View root, AlternativeQuestion question) {

    }

    /**
     * Text is always updated, but row backgrounds only outside Exam mode, so correctness stays
     * hidden during an exam; subjective items have no background case.
     */
    protected void setQuestionResult(View root, Question question) {
        switch (mode) {
            case Exercise:
                setQuestionResultWithExerciseMode(root, question);
                break;

            case Exam:
                setQuestionResultWithExamMode(root, question);
                break;

            case Over:
                setQuestionResultWithOverMode(root, question);
                break;
        }

        if (mode != EMode.Exam) {
            switch (question.type.getOption()) {
                case Radio:
                    setRadioQuestionBackground(root, (ChoiceQuestion) question);
                    break;

                case Check:
                    setCheckQuestionBackground(root, (ChoiceQuestion) question);
                    break;

                case Alternative:
                    setAlternativeQuestionBackground(root, (AlternativeQuestion) question);
                    break;
            }
        }
    }

    /**
     * Both result fields get the same in-exam placeholder and no value, whatever the answer.
     */
    protected void setQuestionResultWithExamMode(View root, Question question) {
        TextView rightAnswer = (TextView) root.findViewById(android.R.id.text1);
        TextView analytical = (TextView) root.findViewById(android.R.id.text2);

        this.setTextViewValue(rightAnswer, "考试中...", null);
        this.setTextViewValue(analytical, "考试中...", null);
    }

    protected void setQuestionResultWithExerciseMode(View root, Question question) {
        TextView rightAnswer = (TextView) root.findViewById(android.R.id.text1);
        TextView analytical = (TextView) root.findViewById(android.R.id.text2);

        // None and NotChoosingButRight both count as unanswered here, so no right answer is shown
        // until something is chosen. Answered cases set the text color before the text, so prefix
        // and answer take the right or wrong color.
        switch (question.getHighlightType()) {
            case None:
            case NotChoosingButRight:
                this.setTextViewValue(rightAnswer, "尚未作答", null);
                this.setTextViewValue(analytical, "解析 : ", null);
                break;

            case ChoosingRight:
                rightAnswer.setTextColor(this.getContext().getResources().getColor(R.color.main_answer_text_color));
                this.setTextViewValue(rightAnswer, "答对了 正确答案 : ", question.getRightAnswer());
                this.setTextViewValue(analytical, "解析 : ", question.analytical.html);
                break;

            case ChoosingWrong:
                rightAnswer.setTextColor(this.getContext().getResources().getColor(R.color.main_wrong_text_color));
                this.setTextViewValue(rightAnswer, "答错了 正确答案 : ", question.getRightAnswer());
                this.setTextViewValue(analytical, "解析 : ", question.analytical.html);
                break;
        }
    }

    protected void setQuestionResultWithOverMode(View root, Question question) {
        TextView rightAnswer = (TextView) root.findViewById(android.R.id.text1);
        TextView analytical = (TextView) root.findViewById(android.R.id.text2);

        // Over mode always reveals the right answer: an untouched question shows it in the wrong
        // color, and NotChoosingButRight is reported as a wrong answer just like ChoosingWrong.
        switch (question.getHighlightType()) {
            case None:
                rightAnswer.setTextColor(this.getContext().getResources().getColor(R.color.main_wrong_text_color));
                this.setTextViewValue(rightAnswer, "未作答 正确答案 : ", question.getRightAnswer());
                this.setTextViewValue(analytical, "解析 : ", null);
                break;

            case ChoosingRight:
                rightAnswer.setTextColor(this.getContext().getResources().getColor(R.color.main_answer_text_color));
                this.setTextViewValue(rightAnswer, "答对了 正确答案 : ", question.getRightAnswer());
                this.setTextViewValue(analytical, "解析 : ", question.analytical.html);
                break;

            case ChoosingWrong:
            case NotChoosingButRight:
                rightAnswer.setTextColor(this.getContext().getResources().getColor(R.color.main_wrong_text_color));
                this.setTextViewValue(rightAnswer, "答错了 正确答案 : ", question.getRightAnswer());
                this.setTextViewValue(analytical, "解析 : ", question.analytical.html);
                break;
        }
    }


    protected void initAlternativeQuestionView(LayoutInflater inflater, final View root, final AlternativeQuestion question) {
        SegmentedGroup segmentedGroup = (SegmentedGroup) root.findViewById(R.id.segmentedRadioGroup);
        segmentedGroup.removeAllViews();
        // With no answers the group stays empty and setQuestionResult is skipped, so the result
        // fields keep their layout defaults.
        if (question.getAnswerCount() == 0) {
            return;
        }

        // A button is checked only when its index equals getSelected, so a value outside 0 to
        // count-1 leaves every button unchecked.
        int index = question.getSelected();
        for (int i = 0; i < question.getAnswerCount(); i++) {
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.segmented_button, null);
            radioButton.setText(question.getAnswerCode(i));
            radioButton.setChecked(index == i);
            segmentedGroup.addView(radioButton, i);
        }

        // The listener is attached after the initial setChecked calls, so restoring the saved
        // choice does not write back to the question. Over mode gets no listener at all.
        if (mode != EMode.Over) {
            segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // mode may have become Over after this cell was built; the tap then only
                    // refreshes the list, whose new cells carry no listener.
                    if (mode == EMode.Over) {
                        QuestionExerciseAdapter.this.notifyDataSetChanged();
                        return;
                    }

                    // The button's position in the group is the answer index stored on the
                    // question.
                    int index = SegmentedGroup.getCheckedIndex(group, checkedId);

                    question.setSelected(index);
                    QuestionExerciseAdapter.this.setQuestionResult(root, question);
                }
            });
        }

        int checkedTextColor = this.getContext().getResources().getColor(android.R.color.white);
        int textColor = this.getContext().getResources().getColor(R.color.main_dark_gray_color);
        segmentedGroup.setTintColor(textColor, checkedTextColor);
        // Shows the result for the restored selection straight away.
        this.setQuestionResult(root, question);
    }

    @Override
    protected void initRadioQuestionView(LayoutInflater inflater, final View root, final ChoiceQuestion question) {
        final LinearLayout answerGroupLayout = (LinearLayout) root.findViewById(R.id.answerGroup);
        answerGroupLayout.removeAllViews();
        // A null answer list leaves the group empty and skips setQuestionResult.
        if (question.answers == null) {
            return;
        }

        for (int i = 0; i < question.answerCount(); i++) {
            final Answer answer = question.getAnswer(i);
            final View childLayout = inflater.inflate(R.layout.question_item_radio, null);

            this.setTextViewValue((TextView) childLayout.findViewById(android.R.id.title), answer.getCode() + " : ", "");
            this.setTextViewValue((TextView) childLayout.findViewById(android.R.id.content), "", answer.html);
            // The row's selected state mirrors the model, so a stored choice is shown when the
            // cell is rebuilt.
            childLayout.setSelected(answer.selected);

            final View childBackgroundLayout = childLayout.findViewById(android.R.id.background);
            if (mode != EMode.Over) {
                childBackgroundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mode == EMode.Over) {
                            QuestionExerciseAdapter.this.notifyDataSetChanged();
                            return;
                        }

                        // Single choice: the answer whose index matches the clicked view's
                        // position in answerGroup becomes selected and every other answer is
                        // cleared in both model and row, so at most one stays selected.
                        int index = answerGroupLayout.indexOfChild(v);
                        for (int i = 0; i < question.answerCount(); i++) {
                            Answer answer = question.getAnswer(i);
                            answer.selected = (index == i);
                            answerGroupLayout.getChildAt(i).setSelected(answer.selected);
                        }
                        // Recomputes text and row colors from the updated model right away, which
                        // gives Exercise mode its immediate feedback.
                        QuestionExerciseAdapter.this.setQuestionResult(root, question);
                    }
                });
            }

            answerGroupLayout.addView(childLayout);
        }
        this.setQuestionResult(root, question);
    }

    @Override
    protected void initCheckQuestionView(LayoutInflater inflater, View root, final ChoiceQuestion question) {
        final LinearLayout answerGroupLayout = (LinearLayout) root.findViewById(R.id.answerGroup);
        answerGroupLayout.removeAllViews();
        if (question.answers == null) {
            return;
        }

        for (int i = 0; i < question.answerCount(); i++) {
            final Answer answer = question.getAnswer(i);
            final View childLayout = inflater.inflate(R.layout.question_item_check, null);

            this.setTextViewValue((TextView) childLayout.findViewById(android.R.id.title), answer.getCode() + " : ", "");
            this.setTextViewValue((TextView) childLayout.findViewById(android.R.id.content), "", answer.html);
            childLayout.setSelected(answer.selected);

            final View childBackgroundLayout = childLayout.findViewById(android.R.id.background);
            if (mode != EMode.Over) {
                childBackgroundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mode == EMode.Over) {
                            QuestionExerciseAdapter.this.notifyDataSetChanged();
                            return;
                        }

                        // Multi choice: only the clicked answer toggles and the others keep their
                        // state; the row view is updated together with the model.
                        answer.selected = !answer.selected;
                        childLayout.setSelected(answer.selected);
                        QuestionExerciseAdapter.this.setQuestionResult(root, question);
                    }
                });
            }

            answerGroupLayout.addView(childLayout);
        }
        this.setQuestionResult(root, question);
    }

    //响应EditText的TextChange事件
    protected void initSubjectiveQuestionView(LayoutInflater inflater, final View root, final SubjectiveQuestion question) {
        EditText editText = (EditText) root.findViewById(android.R.id.edit);
        // Every edit copies the whole text into the question, marks it over once non-empty and
        // refreshes the result; deleting all text clears the over flag again.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.setAnswer(editText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                this.setAnswer(s.toString());
            }

            public void setAnswer(String answer) {
                question.answer = answer;
                // A null answer counts as length 0, so it is never marked over.
                int textCount = (answer == null ? 0 : answer.length());
                question.setOver(textCount > 0);
                QuestionExerciseAdapter.this.setQuestionResult(root, question);
            }
        });

        // Runs after the watcher is attached, so restoring the saved answer also passes through
        // setAnswer, which rewrites question.answer from the field and sets the over flag.
        editText.setText(question.answer);
        this.setQuestionResult(root, question);
    }


    public enum EMode {
        Exercise,
        Exam,
        Over,
    }
}
