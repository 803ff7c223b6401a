/*
 * Groups sub-questions under a shared stem and grades the group by combining its children. Each
 * child added takes this root as its weak parent. The selection checks need any child for
 * hasSelected and hasChoosingWrong, and every child for allSelected and isChoosingRight. The score
 * splits the full marks evenly among the children and counts only those answered right.
 */
package com.prirenix.app.examwinner.question;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RootQuestion  extends Question {
    public RootQuestion(@NonNull String html, Question parent) {
        super(0, html, parent);
    }

    public void addQuestion(Question question) {
        question.setParent(this);
        questions.add(question);
    }
    public void removeQuestion(Question question) {
        // Removal does not reset the removed question's parent link.
        questions.remove(question);
    }
    public int questionCount() {
        return questions.size();
    }

    public void trimToAnswerCount() {
        ((ArrayList<Question>) questions).trimToSize();
    }

    // region 重写 父类方法
    @Override
    public String getRightAnswer() {
        return null;
    }

    @Override
    public boolean hasSelected() {
        boolean has = false;
        // The non-short-circuit |= still calls every child; with no children the result is false.
        for (Question question : questions)
            has |= question.hasSelected();
        return has;
    }

    @Override
    public boolean allSelected() {
        boolean all = true;
        // With no children, both this check and isChoosingRight stay true.
        for (Question question : questions)
            all &= question.allSelected();
        return all;
    }

    @Override
    public boolean hasChoosingWrong() {
        boolean has = false;
        for (Question question : questions)
            has |= question.hasChoosingWrong();
        return has;
    }

    @Override
    public boolean isChoosingRight() {
        boolean is = true;
        for (Question question : questions)
            is &= question.isChoosingRight();
        return is;
    }

    @Override
    public double getScore(long allScore) {
        int count = questionCount();
        double sum = 0;
        for (int i=0; i<count; ++i) {
            Question question = questions.get(i);
            if (question.isChoosingRight())
                sum += Math.floor(allScore / count);
        }

        return sum;
    }
    // endregion

    // region public field
    public List<Question> questions = new ArrayList<>();
    // endregion
}
