/*
 * Holds SQL keyword, column-type and operator fragments as string constants for building SQLite
 * statements by concatenation. Statement openers such as CREATE_TABLE, SELECT and ALTER_TABLE
 * carry only a trailing space, while mid-statement fragments are padded on both sides so that
 * joined tokens never run together.
 */
package com.bravano.vvportal.database;

public final class ContractConstant {
    /**
     * The private constructor and the final class keep this a holder of static constants that is
     * never instantiated.
     */
    private ContractConstant() {
    }

    public static final String CREATE_TABLE = "CREATE TABLE ";
    public static final String DROP_TABLE = " DROP TABLE ";
    public static final String L_BRACKET = "(";
    public static final String R_BRACKET = ")";
    /**
     * INTEGER, TEXT and REAL give a column a default of 0 or '' for rows inserted without that
     * value, while the _NO_DEF variants declare the type with no default.
     */
    public static final String INTEGER = " INTEGER DEFAULT 0";//int
    public static final String INTEGER_NO_DEF = " INTEGER ";
    public static final String TEXT = " TEXT DEFAULT ''";
    public static final String TEXT_NO_DEF = " TEXT ";
    public static final String REAL = " REAL DEFAULT 0";//float
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    public static final String DEFAULT = " DEFAULT ";
    public static final String NOT_NULL = " NOT NULL";
    public static final String PRIMARY_KEY = " PRIMARY KEY";
    public static final String COMMA = ",";
    /**
     * This condition is true for every row, so a WHERE built from it matches the whole table.
     */
    public static final String DEL_ALL = " 1=1 ";
    public static final String FROM = " FROM ";
    public static final String GROUP = " GROUP BY ";
    public static final String INNER_JOIN = " INNER JOIN ";
    public static final String LEFT_JOIN = " LEFT JOIN ";
    public static final String ON = " ON ";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String SUM = " SUM ";
    public static final String MAX = " MAX ";
    /**
     * The _HOLDER fragments end in a ? for a bound argument, e.g. "userId" + EQUAL_HOLDER gives
     * "userId =?".
     */
    public static final String EQUAL_HOLDER = " =?";
    public static final String NOT_EQUAL_HOLDER = " <>?";
    public static final String LT_HOLDER = " <?";
    public static final String LE_HOLDER = " <=?";
    public static final String GT_HOLDER = " >?";
    public static final String GE_HOLDER = " >=?";
    public static final String ORDER_DESC = " DESC ";
    public static final String SELECT = "SELECT ";
    public static final String ALTER_TABLE = "ALTER TABLE ";
    public static final String ADD = " ADD ";
    /**
     * The fragment ends in "tbl_", so the caller appends the rest of the index name directly;
     * DROP_INDEX has the same prefix so that the two produce matching names.
     */
    public static final String CREATE_INDEX = "CREATE INDEX tbl_";
    public static final String AS = " AS ";
    public static final String DROP_INDEX = " DROP INDEX tbl_";
    public static final String WHERE = " WHERE ";
    public static final String EQUAL = " = ";
    public static final String NOT_EQUAL = " <> ";
    public static final String LIKE = " LIKE ";
    public static final String LIMIT = " LIMIT ";
    public static final String LE = " <= ";
    public static final String GE = " >= ";
}
