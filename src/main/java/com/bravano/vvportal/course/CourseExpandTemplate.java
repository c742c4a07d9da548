/*
 * Course template that adds a URL, which getRealUrl extends with system and user_id parameters.
 */
package com.bravano.vvportal.course;

import com.bravano.vvportal.VVPApplication;

public class CourseExpandTemplate extends CourseTemplate {
    public String url;

    public CourseExpandTemplate(int id, int type, String name, int position, int sort, int status, String comment, String url) {
        super(id, type, name, position, sort, status, comment);
        this.url = url;
    }

    /**
     * Appends with &, so url must already carry a query: x?a=1 with member id 7 gives
     * x?a=1&system=2&user_id=7.
     */
    public String getRealUrl() {
        return url + "&system=2&user_id=" + VVPApplication.instance.member.id;
    }
}
