/*
 * Records one page number with its start and end offsets as longs, plus an md5 string.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

public class BigFilePage {

    public int page;

    public long start;

    public long end;

    public String md5Value;

    public BigFilePage(int page, long start, long end, String md5Value) {
        this.page = page;
        this.start = start;
        this.end = end;
        this.md5Value = md5Value;
    }
}
