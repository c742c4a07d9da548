/*
 * Groups one page's media entities into five lists: order, image, page background-music and link
 * audio, plus every link on the page. The page number is fixed at construction, while the public
 * lists start empty.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.entity;

import java.util.ArrayList;

public class PageLinkData {
    private final int pageNo;

    public ArrayList<MediaBaseEntity> orderAudioArray;
    public ArrayList<MediaBaseEntity> imageAudioArray;

    public ArrayList<MediaBaseEntity> pageBgmAudioArray;
    public ArrayList<MediaBaseEntity> linkAudioArray;

    public ArrayList<MediaBaseEntity> pageAllLinkList;

    public PageLinkData(int pageNo) {
        this.pageNo = pageNo;
        orderAudioArray = new ArrayList<>();
        imageAudioArray = new ArrayList<>();
        pageBgmAudioArray = new ArrayList<>();
        linkAudioArray = new ArrayList<>();
        pageAllLinkList = new ArrayList<>();
    }

    /**
     * Empties the lists in place rather than replacing them, so anyone holding a list reference
     * sees it empty. The null checks cover lists that a caller has set to null.
     */
    public void clearData() {
        if (orderAudioArray != null) {
            orderAudioArray.clear();
        }
        if (imageAudioArray != null) {
            imageAudioArray.clear();
        }
        if (pageBgmAudioArray != null) {
            pageBgmAudioArray.clear();
        }
        if (linkAudioArray != null) {
            linkAudioArray.clear();
        }
        if (pageAllLinkList != null) {
            pageAllLinkList.clear();
        }
    }
}
