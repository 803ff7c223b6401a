/*
 * Four states for a question set: already up to date, downloading an update, not registered, and
 * expired so that a card is needed.
 */
package com.prirenix.app.examwinner.subject.model;

public enum ESubjectUpdateState
{
    /**
     * 习题已是最新版本的
     */
    UPDATE_STATE,
    /**
     * 习题在下载更新中的
     */
    DOWNLOAD_STATE,
    /**
     * 习题未注册的
     */
    REGISTER_STATE,
    /**
     * 习题已过期的
     */
    BUY_CARD_STATE
}
