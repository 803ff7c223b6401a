/*
 * Holds a question's explanation text.
 */
package com.prirenix.app.examwinner.question;

import android.support.annotation.NonNull;

// 题目分析
public class QuestionAnalytical extends QuestionBase {
    public QuestionAnalytical(@NonNull String html, Question parent) {
        super(html, parent);

        if (html == null)
            html = "";

        // Known placeholder texts are matched ignoring case and stored as an empty string, so
        // callers can test for an empty explanation.
        if (html.equalsIgnoreCase("略")
                || html.equalsIgnoreCase("null")
                || html.equalsIgnoreCase("&nbsp;null") ) {
            this.html = "";
        }
    }
}
