package com.prirenix.app.examwinner.question;

/**
 * Answer layout that a question type maps to.
 */
public enum EQuestionStyle {
    UnKnow,         //0：未知类型
    Radio,          //1：单选题
    Check,          //2: 多选题
    Subjective,     //主观分析题
    Alternative,    //备选答案题 个数=题数
    FillIn,         //填空题
}
