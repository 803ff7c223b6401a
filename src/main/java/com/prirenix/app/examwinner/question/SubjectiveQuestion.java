package com.prirenix.app.examwinner.question;

import android.support.annotation.NonNull;

/**
 * 主观题
 */
public class SubjectiveQuestion extends Question {
    public SubjectiveQuestion(@NonNull String html, Question parent) {
        super(0, html, parent);
    }
    /**
     * The finished flag drives allSelected and isChoosingRight; a written answer is never judged
     * wrong.
     */
    public void setOver(boolean isOver){
        _over = isOver;
    }
    // region 重写 父类方法

    @Override
    public boolean hasSelected() {
        // Counts as answered once any answer text is set, even an empty one.
        return answer != null;
    }

    @Override
    public boolean allSelected() {
        return _over;
    }

    @Override
    public boolean hasChoosingWrong() {
        return false;
    }

    @Override
    public boolean isChoosingRight() {
        return _over;
    }

    @Override
    public String getRightAnswer() {
        return null;
    }

    @Override
    public double getScore(long allScore) {
        return 0;
    }

    // endregion

    // region private field
    private boolean _over = false;
    // endregion

    // region public field
    public String answer = null;
    // endregion
}
