/*
 * Provides a lazily created singleton, built once under a lock on the class, with no database
 * operations of its own.
 */
package com.bravano.vvportal.microlib.database.dao;

public class MicroLibCateDAO {

    private MicroLibCateDAO() {
    }

    private static volatile MicroLibCateDAO instance;

    public static MicroLibCateDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibCateDAO.class) {
                if (instance == null) {
                    instance = new MicroLibCateDAO();
                }
            }
        }
        return instance;
    }

}
