/*
 * Page position kept in public int fields, with an extra fakePercent that only the four-argument
 * setData writes. All fields start at 0, so a fresh instance is invalid until set.
 */
package com.bravano.vvportal.epubx.activity.entity;

public class EpubPageData {
    public int sectionNo;
    public int pageNo;
    public int pageSumInSection;
    public int fakePercent;

    /**
     * Leaves fakePercent at its previous value.
     */
    public void setData(int section, int page, int sumInSection) {
        sectionNo = section;
        pageNo = page;
        pageSumInSection = sumInSection;
    }

    public void setData(int section, int page, int sumInSection, int fakePercent) {
        sectionNo = section;
        pageNo = page;
        pageSumInSection = sumInSection;
        this.fakePercent = fakePercent;
    }

    /**
     * Copies section, page and total but not fakePercent; a null argument changes nothing.
     */
    public void setDataObj(EpubPageData pageData) {
        if (pageData != null) {
            sectionNo = pageData.sectionNo;
            pageNo = pageData.pageNo;
            pageSumInSection = pageData.pageSumInSection;
        }
    }

    /**
     * For example section 2, page 4, total 0 is invalid because the total is below 1.
     */
    public boolean isInvalid() {
        return sectionNo < 1 || pageNo < 1 || pageSumInSection < 1;
    }

    @Override
    public String toString() {
        return "EpubPageData{" +
                "sectionNo=" + sectionNo +
                ", pageNo=" + pageNo +
                ", pageSumInSection=" + pageSumInSection +
                '}';
    }
}
