/*
 * Parses a version string of the form major.minor.patch into three ints and compares versions
 * field by field, major first. The valid flag records whether parsing fully succeeded. The
 * ordering checks consult only the argument's flag, while isSameVersion consults neither.
 */
package com.bravano.vvportal.entity;

import android.text.TextUtils;

public class VersionControl {
    private int majorVersion;
    private int minorVersion;
    private int fixedVerson;
    public boolean valid;

    /**
     * Example: "1.2.3" gives 1, 2, 3 and valid true, and "1.2" or "1.2." splits into two parts and
     * is invalid. "1.2.x" throws in parseInt and is caught, leaving valid false although major 1
     * and minor 2 were already stored. Null or empty input is invalid with all parts zero.
     */
    public VersionControl(String versionName) {
        try {
            if (!TextUtils.isEmpty(versionName)) {
                valid = true;
                String[] split = versionName.split("\\.");
                if (split.length == 3) {
                    for (int i = 0; i < split.length; i++) {
                        int versionNum = Integer.parseInt(split[i]);
                        if (i == 0) {
                            majorVersion = versionNum;
                        } else if (i == 1) {
                            minorVersion = versionNum;
                        } else if (i == 2) {
                            fixedVerson = versionNum;
                        }
                    }
                } else {
                    valid = false;
                }
            } else {
                valid = false;
            }
        } catch (Exception e) {
            valid = false;
        }
    }

    public boolean isSameVersion(VersionControl currentVersion) {
        return majorVersion == currentVersion.majorVersion && minorVersion == currentVersion.minorVersion && fixedVerson == currentVersion.fixedVerson;
    }

    /**
     * Lexicographic check: 1.2.3 against 1.3.0 is true at the minor step, 2.0.0 against 1.9.9 is
     * false at the major step, and equal versions return true.
     */
    public boolean isLessEqualThan(VersionControl currentVersion) {
        if (!currentVersion.valid) {
            return false;
        } else {
            if (majorVersion < currentVersion.majorVersion) {
                return true;
            } else if (majorVersion == currentVersion.majorVersion) {
                if (minorVersion < currentVersion.minorVersion) {
                    return true;
                } else if (minorVersion == currentVersion.minorVersion) {
                    return fixedVerson <= currentVersion.fixedVerson;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Same walk as isLessEqualThan but strict at the last step, so 1.2.3 against 1.2.3 gives
     * false.
     */
    public boolean isLessThan(VersionControl currentVersion) {
        if (!currentVersion.valid) {
            return false;
        } else {
            if (majorVersion < currentVersion.majorVersion) {
                return true;
            } else if (majorVersion == currentVersion.majorVersion) {
                if (minorVersion < currentVersion.minorVersion) {
                    return true;
                } else if (minorVersion == currentVersion.minorVersion) {
                    return fixedVerson < currentVersion.fixedVerson;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
