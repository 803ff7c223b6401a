package com.prirenix.app.examwinner.question;

/**
 * Mode a chapter page is opened in.
 */
public enum EChapterMode {
    // 练习模式 答案都需要隐藏起来
    Exercise,   //从章节练习页面跳转过来
    Reader,

    // 考试模式 Exercise -> Exam
    Exam,   //交卷之后的考试页面
    Wrong   //错题
}
