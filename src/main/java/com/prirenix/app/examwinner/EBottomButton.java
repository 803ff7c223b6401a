package com.prirenix.app.examwinner;

/**
 * Kinds of buttons on the bottom toolbar.
 */
public enum EBottomButton
{ 
	PREV,/*上一页*/
	NEXT,/*下一页*/
	COLLECT,/*收藏*/
	NOTE,/*笔记*/
	CARD,/*答题卡*/
	PAPER,/*交卷*/
	CLOCK,/*计时器*/
	BUG;/*纠错*/
}
