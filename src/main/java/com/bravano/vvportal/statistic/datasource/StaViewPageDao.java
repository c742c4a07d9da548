/*
 * Declares storing, clearing and reading view_page records, plus grouped page-percent counts.
 */
package com.bravano.vvportal.statistic.datasource;

import java.util.List;

public interface StaViewPageDao {

    void insert(StaViewPage staViewPage);

    void delete();

    List<StaViewPage> findAll();

    /**
     * 统计不同进度下的翻页数
     */
    List<StaViewPagePercent> findAllPP();
}
