/*
 * Declares insert, delete and tid-based lookups for StaViewerStudy records, plus a tid list.
 */
package com.bravano.vvportal.statistic.datasource;

import java.util.List;

public interface StaViewerStudyDao {

    void insert(StaViewerStudy staViewerStudy);

    void delete();

    StaViewerStudy findFatByTid(String tid);

    StaViewerStudy findLatByTid(String tid);

    List<String> findTidList();
}
