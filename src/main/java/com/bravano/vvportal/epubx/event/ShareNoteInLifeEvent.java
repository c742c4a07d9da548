/*
 * Carries the auto note value and the user note value for sharing a note, the same pair of fields
 * as ShareNoteInFriendEvent. Both are set once in the constructor.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 分享笔记
 *
 */
public class ShareNoteInLifeEvent {

	private String mAutoNoteValue;
	private String mUserNoteValue;

	public ShareNoteInLifeEvent(String autoNoteValue, String userNoteValue) {
		mAutoNoteValue = autoNoteValue;
		mUserNoteValue = userNoteValue;
	}

	public String getAutoNoteValue() {
		return mAutoNoteValue;
	}

	public String getUserNoteValue() {
		return mUserNoteValue;
	}

}
