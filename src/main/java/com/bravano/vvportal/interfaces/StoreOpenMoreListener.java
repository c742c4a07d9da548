/*
 * Requests a "more" listing from book type, category and subcategory, each given as id and name,
 * plus a Channel.
 */
package com.bravano.vvportal.interfaces;

import com.bravano.vvportal.entity.Channel;

public interface StoreOpenMoreListener {
    void storeOpenMore(int bookType, String bookTypeName,
                       int categoryId, String categoryName,
                       int subCategoryId, String subCategoryName, Channel channel);
}
