/*
 * Holds one section's number, start and end page numbers and page count; the constructor does not
 * check that the count equals end minus start plus one.
 */
package com.bravano.vvportal.epubx.activity.entity;

public class EpubSectionInfo {
    public int sectionNo;
    public int startPageNo;
    public int endPageNo;
    public int pageSumInSection;

    public EpubSectionInfo(int sectionNo, int startPageNo, int endPageNo, int pageSumInSection) {
        this.sectionNo = sectionNo;
        this.startPageNo = startPageNo;
        this.endPageNo = endPageNo;
        this.pageSumInSection = pageSumInSection;
    }
}
