/*
 * Carries two note strings, the auto note value and the user note value, for sharing a note to
 * friends. Both are set in the constructor and read back through getters, with no setters.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 分享笔记给朋友
 *
 */
public class ShareNoteInFriendEvent {

	private String mAutoNoteValue;
	private String mUserNoteValue;

	public ShareNoteInFriendEvent(String autoNoteValue, String userNoteValue) {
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
