/*
 * Carries only the menu switch flag, without the view and selection data that SwitchMenuItemEvent
 * adds.
 */
package com.bravano.vvportal.epubx.event;

public class SwitchMenuStatusEvent {

    private boolean mIsSwitchMenu = false;

    public SwitchMenuStatusEvent(boolean flag) {
        mIsSwitchMenu = flag;
    }

    public boolean isIsSwitchMenu() {
        return mIsSwitchMenu;
    }

}
