/*
 * Plain holder for one book in a classroom group: numeric and string ids for the book and its
 * company, name, author, cover URL, and numeric type and kind codes, all set once by the
 * constructor.
 */
package com.bravano.vvportal.entity;

public class ClassroomBook {
    public String companyIdf;
    public int id;
    public String idf;
    public int companyId;
    public String name;
    public String author;
    public String coverUrl;
    public int type;

    public int kind;

    public ClassroomBook(int id, String idf, int companyId, String companyIdf, String name, String author, String coverUrl,
                         int type, int kind) {
        this.companyIdf = companyIdf;
        this.id = id;
        this.idf = idf;
        this.companyId = companyId;
        this.name = name;
        this.author = author;
        this.coverUrl = coverUrl;
        this.type = type;
        this.kind = kind;
    }
}
