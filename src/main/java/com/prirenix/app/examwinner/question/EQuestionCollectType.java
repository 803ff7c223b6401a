package com.prirenix.app.examwinner.question;

/**
 * Collect state, indexed 0 to 3 as listed.
 */
public enum EQuestionCollectType {
    UnKnow,    //0: 未知
    None,  //1:  未收藏
    Like,  //2:  喜欢但没有记笔记
    Note   //3:  记笔记
}
