/*
 * Carries the MicroLibGroup to open, stored as given; it may be reassigned because the field is
 * not final.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibGroup;

public class OpenMicroLibGroupDetailEvent {
    public MicroLibGroup microLibGroup;

    public OpenMicroLibGroupDetailEvent(MicroLibGroup microLibGroup) {
        this.microLibGroup = microLibGroup;
    }
}
