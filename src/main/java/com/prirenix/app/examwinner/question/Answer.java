/*
 * Represents one option of a choice question: its label code, its HTML text, and flags for whether
 * it is selected and whether it is correct. getHighLightType combines those two flags into the
 * highlight state shown for the option. equals treats two options as the same when both exerciseID
 * and code match.
 */
package com.prirenix.app.examwinner.question;

import android.support.annotation.NonNull;

/**
 * 选项
 */
public class Answer extends QuestionBase {
    public Answer(int code, @NonNull String html, Question parent) {
        super(html, parent);
        _code = code;
    }
    public EAnswerHighlightType getHighLightType(){
        // A correct selected option is checked first; a correct unselected one is shown as missed,
        // a selected wrong one as wrong, and anything else gets no highlight.
        if(selected && right) {
            return EAnswerHighlightType.ChoosingRight;
        }
        else if(!selected && right) {
            return EAnswerHighlightType.NotChoosingButRight;
        }
        else if(selected) {
            return EAnswerHighlightType.ChoosingWrong;
        }
        else {
            return EAnswerHighlightType.None;
        }
    }

    public String getCode(){
        StringBuilder buffer = new StringBuilder();
        // The int code is cast to a single char, so code 65 becomes "A".
        char code = (char)_code;
        buffer.append(code);
        return buffer.toString();
    }
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else if (o instanceof Answer)
            return ((Answer) o).exerciseID == this.exerciseID && ((Answer) o)._code == this._code;
        else
            return super.equals(o);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        char code = (char)this._code;
        buffer.append(code);
        buffer.append(" : ");
        // The text is trimmed, so leading and trailing whitespace never appears in this form.
        buffer.append(html.trim());

        return buffer.toString();
    }

    // region public field
    public long exerciseID = 0;
    public boolean selected = false;
    public boolean highlight = false;
    public boolean right = false;
    // endregion

    // region protected field
    protected int _code = 0;
    protected int _value = 0;
    // endregion
}
