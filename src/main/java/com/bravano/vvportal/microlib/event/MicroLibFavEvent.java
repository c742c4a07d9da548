/*
 * Describes a change to an item's favorite state, which the constructor fills from libId, id,
 * memberId and fav. MicroLibSearchAdapter.onFavChange uses id and libId to find the matching item
 * and sets its fav flag to 1 or 0 from fav.
 */
package com.bravano.vvportal.microlib.event;

public class MicroLibFavEvent {
    /**
     * Starts as true and no constructor changes it, so a failed change has to be marked by
     * assigning false afterwards.
     */
    public boolean success = true;
    public boolean fav;
    public int libId;
    public int id;
    public int memberId;

    public MicroLibFavEvent(int libId, int id, int memberId, boolean fav) {
        this.fav = fav;
        this.libId = libId;
        this.id = id;
        this.memberId = memberId;
    }
}
