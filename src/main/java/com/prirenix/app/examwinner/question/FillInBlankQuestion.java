/*
 * Represents a fill-in-the-blank question that is built with a zero correct mask and is not
 * graded: every selection check reports false, no right-answer text is produced and the score is
 * always 0.
 */
package com.prirenix.app.examwinner.question;

import android.support.annotation.NonNull;

/*
 * 填空题
* */
public class FillInBlankQuestion extends  Question {
    public FillInBlankQuestion(@NonNull String html, Question parent) {
        super(0, html, parent);
    }

    // region 重写 父类方法
    @Override
    public boolean hasSelected() {
        return false;
    }

    @Override
    public boolean allSelected() {
        return false;
    }

    @Override
    public boolean hasChoosingWrong() {
        return false;
    }

    @Override
    public boolean isChoosingRight() {
        return false;
    }

    @Override
    public String getRightAnswer() {
        // Returns null rather than an empty string, so code that renders the right answer must
        // handle null.
        return null;
    }

    @Override
    public double getScore(long allScore) {
        return 0;
    }
  // endregion
}
