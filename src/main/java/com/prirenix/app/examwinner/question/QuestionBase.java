/*
 * Stores a fragment's HTML and a weak link to its parent Question, so a child never keeps its
 * parent in memory.
 */
package com.prirenix.app.examwinner.question;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

// 题目基类: 内容与弱引用的父题目
public class QuestionBase {
    public QuestionBase(@NonNull String html, Question parent) {
        this.html = html;
        setParent(parent);
    }

    public void setParent(Question parent) {
        if (_weakParent != null)
            _weakParent.clear();

        // A null parent stores no reference; otherwise a fresh weak reference replaces the old
        // one, which is cleared first.
        _weakParent = parent == null ? null : new WeakReference<>(parent);
    }
    public Question getParent() {
        // Returns null both when no parent was set and when the parent has been garbage collected.
        return _weakParent == null ? null : _weakParent.get();
    }

    // region public field
    @NonNull
    public String html;
    // endregion

    // region private field
    private WeakReference<Question> _weakParent;
    // endregion
}
