/*
 * Event wrapping one Member reference passed to the constructor, stored as that same reference.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.entity.Member;

public class ThirdLoginKickMemberEvent {
    public Member member;

    public ThirdLoginKickMemberEvent(Member member) {
        this.member = member;
    }
}
