/*
 * Mutable reading position made of a section number, a 1-based page number, the page total of that
 * section and an optional string page label. Constructors and setData overloads overwrite parts of
 * it, addPageNum and deductPageNum step the page, and isInvalid reports whether any of the three
 * numbers is below 1.
 */
package com.bravano.vvportal.epubx.activity.entity;

public class EPubXPageData {
    //章节号
    private int mSectionNum = 0;
    //页号(从1开始)
    private int mPageNum = 0;
    //该节总数
    private int mPageSumInSection = 1;
    //某些情况使用字符串作为页号
    private String mStrPageNum = "";

    /**
     * Yields section 0, page 0 and total 1, which isInvalid reports as invalid until real data is
     * set.
     */
    public EPubXPageData() {
        mSectionNum = 0;
        mPageNum = 0;
        mPageSumInSection = 1;
        mStrPageNum = "";
    }

    /**
     * The page total stays at its initial 1 and the label stays empty.
     */
    public EPubXPageData(int section, int page) {
        mSectionNum = section;
        mPageNum = page;
    }

    public EPubXPageData(int section, int page, int sumInSection) {
        mSectionNum = section;
        mPageNum = page;
        mPageSumInSection = sumInSection;
    }

    /**
     * A string label forces the page to 1 and keeps the total at 1.
     */
    public EPubXPageData(int iSN, String strPageNum) {
        mSectionNum = iSN;
        mPageNum = 1;
        mStrPageNum = strPageNum;
    }

    public String getStringPageNum() {
        return mStrPageNum;
    }

    public int getSectionNum() {
        return mSectionNum;
    }

    public int getStartPageNum() {
        return mPageNum;
    }

    public int getSectionPageSum() {
        return mPageSumInSection;
    }

    /**
     * Returns the section's page total, the same value as getSectionPageSum; a section of 12 pages
     * gives 12 whatever the current page is.
     */
    public int getEndPageNum() {
        return mPageSumInSection;
    }

    public void setData(int section, int page, int sumInSection) {
        mSectionNum = section;
        mPageNum = page;
        mPageSumInSection = sumInSection;
    }

    /**
     * No bounds check; stepping past the section total is not caught here, and stepping page 1
     * down gives 0, which isInvalid then flags.
     */
    public void addPageNum() {
        mPageNum++;
    }

    public void deductPageNum() {
        mPageNum--;
    }

    public void setData(int section, int page) {
        mSectionNum = section;
        mPageNum = page;
        //这种情况 需要擦除页号
        mStrPageNum = "";
    }

    /**
     * Keeps the current page total and forces the page to 1.
     */
    public void setData(int iSN, String strPageNum) {
        mSectionNum = iSN;
        mPageNum = 1;
        mStrPageNum = strPageNum;
    }

    /**
     * Copies only the three numbers, not the string label; a null argument leaves this object
     * unchanged.
     */
    public void setDataObj(EPubXPageData pageData) {
        if (pageData != null) {
            mSectionNum = pageData.getSectionNum();
            mPageNum = pageData.mPageNum;
            mPageSumInSection = pageData.mPageSumInSection;
        }
    }

    /**
     * For example section 3, page 0, total 5 is invalid because the page is below 1.
     */
    public boolean isInvalid() {
        return mSectionNum < 1 || mPageNum < 1 || mPageSumInSection < 1;
    }

    @Override
    public String toString() {
        // The label is left out of the output.
        return "EpubPageData{" +
                "sectionNo=" + mSectionNum +
                ", pageNo=" + mPageNum +
                ", pageSumInSection=" + mPageSumInSection +
                '}';
    }

}
