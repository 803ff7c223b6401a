package com.prirenix.app.examwinner.question;

public enum EReaderMode {
    // 练习模式: 需要隐藏答案
    Chapter,   //练习模式
    Note,      //我的笔记
    Wrong      //错题本
}
