/*
 * Requests a store search with the given keyword and a position index.
 */
package com.bravano.vvportal.interfaces;

public interface StoreOpenSearchListener {
    void storeOpenSearch(String keyWord, int position);
}
