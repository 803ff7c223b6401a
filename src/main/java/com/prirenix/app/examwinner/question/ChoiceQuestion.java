/*
 * Holds a choice question as an ordered list of Answer options, where the option at index i
 * corresponds to bit 2^i of the correct-answer mask. addAnswer marks each option right or wrong
 * from that mask when it is appended, so options must be added in index order. Selection lives on
 * each Answer's selected flag; getSelectedValue folds those flags back into a mask that the
 * grading overrides compare with the correct one.
 */
package com.prirenix.app.examwinner.question;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择题目
 */
public class ChoiceQuestion extends Question {
    public ChoiceQuestion(long correctAnswerValue, @NonNull String html, Question parent) {
        super(correctAnswerValue, html, parent);
    }

    public void addAnswer(Answer answer) {
        if (answers == null)
            answers = new ArrayList<>();
        // The bit tested is the current list size, which is the index this answer is about to
        // take: with mask 5 (binary 101), the first and third answers added are marked right.
        answer.right = (_correctAnswerValue & (long) Math.pow(2, answers.size())) > 0;

        // setParent replaces any earlier parent, so an answer taken from another question now
        // points here.
        answer.setParent(this);
        answers.add(answer);
    }
    public Answer getAnswer(int location) {return answers.get(location); }
    /**
     * Later answers shift down one index, but their right flags keep the values set when they were
     * added.
     */
    public void removeAnswer(Answer answer) {
        answers.remove(answer);
    }
    public long answerCount() {
        return answers.size();
    }

    public long getSelectedValue() {
        long value = 0;
        // Rebuilds the mask from the flags: with the first and third answers selected, value is 1
        // | 4 = 5.
        for (int i=0; i<answers.size(); i++) {
            Answer answer = answers.get(i);
            if (answer.selected)
                value |= (long)Math.pow(2,i);
        }
        return value;
    }

    public void trimToAnswerCount() {
        ((ArrayList<Answer>) answers).trimToSize();
    }
    public void sortAnswers(){
   }

    // region 重写 父类方法
    @Override
    public EAnswerHighlightType getHighlightType() {
        // With no answers at all the question is shown as missed instead of using the selection
        // checks in Question.
        if (answerCount() == 0)
            return EAnswerHighlightType.NotChoosingButRight;
        return super.getHighlightType();
    }

    @Override
    public String getRightAnswer() {
        StringBuilder buffer = new StringBuilder();
        for (Answer answer: answers) {
            if (answer.right) {
                char code = (char)answer._code;
                buffer.append("<span style=\"background:#BDD3F7\">");
                buffer.append(code);
                buffer.append(" : ");
                buffer.append(answer.html);
                buffer.append("</span> ");
            }
        }
        return buffer.toString();
    }

    @Override
    public boolean hasSelected() {
        return getSelectedValue() > 0;
    }

    @Override
    public boolean allSelected() {
        return hasSelected();
    }

    @Override
    public boolean hasChoosingWrong() {
        boolean has = false;
        // Stops at the first selected answer that is not right; missing a right answer alone does
        // not count as wrong here.
        for (Answer answer : answers) {
            if (!answer.right && answer.selected) {
                has = true;
                break;
            }
        }
        return has;
    }

    @Override
    public boolean isChoosingRight() {
        // Requires the exact set of right answers: picking only some of them gives a different
        // mask and a score of 0.
        return getSelectedValue() == _correctAnswerValue;
    }

    @Override
    public double getScore(long allScore) {
        return isChoosingRight() ? allScore : 0;
    }
    // endregion

    // region public field
    public List<Answer> answers = new ArrayList<>();
    // endregion
}
