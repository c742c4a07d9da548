/*
 * Event wrapping one Member reference passed to the constructor, stored as that same reference.
 */
package com.bravano.vvportal.login.event;

import com.bravano.vvportal.entity.Member;

public class ThirdLoginBindPNEvent {
    public Member member;

    public ThirdLoginBindPNEvent(Member member) {
        this.member = member;
    }
}
