package com.prirenix.app.examwinner.question;

public enum EAnswerHighlightType {
    /**
     * Highlight state of an option or question.
     */
    None,               //未选, 都错
    ChoosingRight,      //选中, 选对
    NotChoosingButRight,//未选, 漏选
    ChoosingWrong;      //选中, 选错
}
