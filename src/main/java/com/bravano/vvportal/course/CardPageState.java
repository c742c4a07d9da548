package com.bravano.vvportal.course;

/**
 * Visibility of a card page's control bars. HIDE_TOP and HIDE_BOT each hide one bar; SHOW_ALL
 * shows both.
 */
public enum CardPageState {
    //隐藏顶部控制栏
    HIDE_TOP,
    //隐藏底部控制栏
    HIDE_BOT,
    //显示顶部和底部控制栏
    SHOW_ALL
}
