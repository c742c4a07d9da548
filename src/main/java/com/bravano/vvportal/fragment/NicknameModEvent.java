/*
 * Carries a nickname change as an event: the new name plus two integer codes, set by the
 * constructor.
 */
package com.bravano.vvportal.fragment;

public class NicknameModEvent {

    public String name;
    public int type;
    public int editInfoType;

    public NicknameModEvent(String name, int type, int editInfoType) {
        this.name = name;
        this.type = type;
        this.editInfoType = editInfoType;
    }
}
