/*
 * Describes one page slice by file path, page number and start and end positions. Equality and
 * hashing depend on the page number alone.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

public class BigFilePageInfo {

    public String sliceFilePath;

    public int pageNo;

    public long fileStart;

    public long fileEnd;

    public BigFilePageInfo(String sliceFilePath, int pageNo, long fileStart, long fileEnd) {
        this.sliceFilePath = sliceFilePath;
        this.pageNo = pageNo;
        this.fileStart = fileStart;
        this.fileEnd = fileEnd;
    }

    @Override
    public String toString() {

        // Only the page number appears, followed by a trailing comma: page 7 prints as
        // "pageNo=7,".
        return "pageNo=" + pageNo + ",";
    }

    /**
     * 根据具体情况实现了hashCode()   与  equals()方法  这里用作SparseMap，只需要比较key是否相同
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        } else {
            if (obj == null || getClass() != obj.getClass()) {

                return false;
            } else {

                BigFilePageInfo other = (BigFilePageInfo) obj;

               // Path and positions are ignored here, so two slices of page 7 from different files
               // compare equal.
               return pageNo == other.pageNo;
            }
        }
    }

    @Override
    public int hashCode() {

        // Returning pageNo keeps hashCode consistent with equals, since equal objects share a page
        // number and therefore the same hash.
        return pageNo;
    }
}
