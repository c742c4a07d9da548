/*
 * Event with no data; its type alone is the signal.
 */
package com.bravano.vvportal.viewer.questionbank.event;

/**
 * 关闭题型模块Event
 */
public class CloseQuestionPaperEvent {
    public CloseQuestionPaperEvent() {}
}
