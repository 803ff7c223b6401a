/*
 * Serves as the abstract base for every question kind, adding the correct-answer mask,
 * identifiers, and note and wrong-answer bookkeeping to the HTML and weak parent link of
 * QuestionBase. Subclasses supply four selection checks plus getRightAnswer and getScore, and
 * getHighlightType combines those checks into one display state. Compound questions form a tree
 * through parent links, which getTopQuestion climbs to reach the root. Equality between questions
 * depends on exerciseID alone.
 */
package com.prirenix.app.examwinner.question;

import android.os.Bundle;
import android.support.annotation.NonNull;

// 试卷中的一道独立的题目, 包含全部所需的数据. 如果是复合题目, 需要有子节点
public abstract class Question extends QuestionBase {
    public Question(long correctAnswerValue, @NonNull String html, Question parent) {
        super(html, parent);
        _correctAnswerValue = correctAnswerValue;
    }

    public long getCorrectAnswerValue() {
        return _correctAnswerValue;
    }

    public EAnswerHighlightType getHighlightType() {
        // The checks run in order: no selection gives None before wrongness is tested, and a
        // selection with no wrong choice that is still not fully right, such as part of a multiple
        // answer, is shown as missed.
        if (!hasSelected())
            return EAnswerHighlightType.None;
        if (hasChoosingWrong())
            return EAnswerHighlightType.ChoosingWrong;
        return isChoosingRight() ? EAnswerHighlightType.ChoosingRight : EAnswerHighlightType.NotChoosingButRight;
    }

    public Question getTopQuestion() {
        Question question = this;
        // Parents are held weakly, so the climb stops at any question whose parent has been
        // collected and returns that question.
        while (question.getParent() != null)
            question = question.getParent();
        return question;
    }
    public abstract boolean hasSelected();
    public abstract boolean allSelected();
    public abstract boolean hasChoosingWrong();
    public abstract boolean isChoosingRight();
    public abstract String getRightAnswer();
    public abstract double getScore(long allScore);

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else if (o instanceof Question)
            return ((Question) o).exerciseID == this.exerciseID;
        else
            return super.equals(o);
    }

    // region protected field
    protected int _answerCount;
    /**
     * A bit mask of correct options, bit 2^i for option i; subclasses without options pass 0.
     */
    protected long _correctAnswerValue;
    protected static void putQuestionInBundle(Bundle bundle, Question question) {

    }
    // endregion

    // region public field
    public long exerciseID = 0;         //题目ID
    public long questionID = 0;         //题目源ID
    public long chapterID = 0;          //所属章节ID

    public long parentID = 0;           //父亲ID
    public long topID = 0;              //顶层ID

    public long questionCode = 0;       //题号
    public long version = 0;            //版本号: 用来更新缓存
    public EQuestionType type = EQuestionType.UnKnow;

    public ENoteType noteType = ENoteType.UnKnow;//笔记
    public String note = null;
    public String descriptionTitle = null;
    public String descriptionContent = null;
    public long noteTime = 0;

    public QuestionAnalytical analytical;

    public long wrongTimes = 0;        //做错次数
    public long wrongLastTime = 0;     //错题时更新

    // endregion
}
