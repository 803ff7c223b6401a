/*
 * Models a question whose options are labelled by consecutive characters from a start code, with
 * the correct and selected answers held as bit masks in which option i is bit 2^i. setSelected
 * stores a single bit, so only one option is picked at a time, and getSelected turns that bit back
 * into a position. The grading overrides compare the selected mask with the correct mask kept by
 * Question, and getRightAnswer renders each correct option's label inside a highlighted span.
 */
package com.prirenix.app.examwinner.question;

import android.support.annotation.NonNull;

/**
 * 备选题目
 */
public class AlternativeQuestion extends Question {
    public AlternativeQuestion(int answerCount, long correctAnswerValue, @NonNull String html, Question parent) {
        super(correctAnswerValue, html, parent);
        _answerCount = answerCount;
    }

    public int getAnswerCount() {
        return _answerCount;
    }
    /**
     * The label is the start code plus the position: with the default 'A', position 2 gives "C",
     * and setStartCode shifts every label.
     */
    public String getAnswerCode(int position){
        char code = (char)(_startCode + position);
        StringBuilder buffer = new StringBuilder();
        buffer.append(code);
        return buffer.toString();
    }
    public void setStartCode(char code){
        _startCode = code;
    }
    /**
     * An out-of-range location, including a negative one, resets the mask to 0, which hasSelected
     * reads as no selection; location 3 stores 8.
     */
    public void setSelected(int location){
        if (location >= _answerCount || location < 0)
            _selectedAnswerValue = 0;
        else
            _selectedAnswerValue = (long)Math.pow(2, location);
    }
    /**
     * Returns -1 for an empty mask, otherwise the base-2 logarithm of the single bit, so a mask of
     * 8 gives 3.
     */
    public int getSelected(){
        return _selectedAnswerValue == 0 ? -1 : (int)(Math.log(_selectedAnswerValue) / Math.log(2));
    }
    // region 重写 父类方法
    @Override
    public String getRightAnswer() {
        StringBuilder buffer = new StringBuilder();
        // Only the first _answerCount bits are examined, so correct bits at or past the answer
        // count are not rendered.
        for (int i=0; i < _answerCount; ++i) {
            long answerCode = (long) Math.pow(2, i);
            if ((_correctAnswerValue & answerCode) > 0) {
                buffer.append("<span style=\"background:#BDD3F7\">");
                char code = (char)(_startCode + i);
                buffer.append(code);
                buffer.append("</span> ");
            }
        }
        return buffer.toString();
    }

    @Override
    public boolean hasSelected() {
        return _selectedAnswerValue > 0;
    }

    @Override
    public boolean allSelected() {
        return hasSelected();
    }

    @Override
    public boolean hasChoosingWrong() {
        // Wrong needs a non-empty selection that differs from the correct mask.
        return _selectedAnswerValue != _correctAnswerValue && _selectedAnswerValue > 0;
    }

    @Override
    public boolean isChoosingRight() {
        return _selectedAnswerValue == _correctAnswerValue;
    }

    @Override
    public double getScore(long allScore) {
        return isChoosingRight() ? allScore : 0;
    }
    // endregion

    // region private field
    private long _selectedAnswerValue = 0;
    private char _startCode = 'A';
    // endregion
}
