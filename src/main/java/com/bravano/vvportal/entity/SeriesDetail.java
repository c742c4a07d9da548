/*
 * Wraps one Series with a coll value, an intro text and a server status; equality and hashing use
 * series, coll and intro but never serverStatus.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class SeriesDetail implements Serializable {
    public int serverStatus;
    public Series series;
    public int coll;
    public String intro;

    public SeriesDetail(Series series, int coll, String intro, int serverStatus) {
        this.serverStatus = serverStatus;
        this.series = series;
        this.coll = coll;
        this.intro = intro;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SeriesDetail that = (SeriesDetail) o;

        if (coll != that.coll) return false;
        // Delegates to Series.equals, so two details whose series differ only in fields that
        // Series.equals skips, such as secondaryStatus, still match.
        if (series != null ? !series.equals(that.series) : that.series != null) return false;
        return intro != null ? intro.equals(that.intro) : that.intro == null;
    }

    @Override
    public int hashCode() {
        int result = series != null ? series.hashCode() : 0;
        result = 31 * result + coll;
        result = 31 * result + (intro != null ? intro.hashCode() : 0);
        return result;
    }
}
