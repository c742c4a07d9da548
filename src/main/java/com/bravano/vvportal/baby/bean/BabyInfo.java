/*
 * Holds one user's baby profile: stage, due date, gestation weeks, sex, birthday, nickname, blood
 * type, a set of rare-condition codes and a birth growth record, with int constants in nested
 * holder classes. The constructor derives realMonth once. The rare-condition set is turned into a
 * comma-separated string and parsed back by deserializeRareDisease.
 */
package com.bravano.vvportal.baby.bean;

import android.text.TextUtils;

import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.util.UITool;

import java.util.HashSet;
import java.util.Set;

public class BabyInfo implements Cloneable {
    public int userId;

    public int stage;
    public long dueDate;
    public int gestationWeeks;

    public int sex;
    public long birthday;
    public String nickName;

    public String bloodType;

    public Set<Integer> rareDisease;

    public GrowthRecord bornGR;

    public int realMonth;    //出生月龄

    public BabyInfo(int userId, int stage, long dueDate, int gestationWeeks, int sex, long birthday, String nickName, String bloodType, Set<Integer> rareDisease, GrowthRecord bornGR) {
        this.userId = userId;
        this.stage = stage;
        this.dueDate = dueDate;
        this.gestationWeeks = gestationWeeks;
        this.sex = sex;
        this.birthday = birthday;
        this.nickName = nickName;
        this.bloodType = bloodType;

        // A null argument is replaced by an empty set, so the add and remove helpers work on a
        // fresh object without a null check.
        if (rareDisease == null) {
            this.rareDisease = new HashSet<>();
        } else {
            this.rareDisease = rareDisease;
        }

        this.bornGR = bornGR;

        //格式化配置所用数据
        if (isBorn() && gestationWeeks != -1 && birthday != -1) {
            this.realMonth = UITool.calculateRealMonth(gestationWeeks, birthday, System.currentTimeMillis());
        }
    }

    /**
     * 37 weeks is the boundary: 36 returns false and 37 returns true.
     */
    public boolean isFullMonth() {
        return gestationWeeks >= 37;
    }

    public void addRare1() {
        rareDisease.add(RareDisease.EARLY_BORN);
    }

    public void delRare1() {
        rareDisease.remove(RareDisease.EARLY_BORN);
    }

    public void addRare2() {
        rareDisease.add(RareDisease.HEART_PROBLEM);
    }

    public void delRare2() {
        rareDisease.remove(RareDisease.HEART_PROBLEM);
    }

    public boolean rare1Enable() {
        if (rareDisease == null || rareDisease.isEmpty()) return false;

        return rareDisease.contains(RareDisease.EARLY_BORN);
    }

    public boolean rare2Enable() {
        if (rareDisease == null || rareDisease.isEmpty()) return false;

        return rareDisease.contains(RareDisease.HEART_PROBLEM);
    }

    public boolean isBoy() {
        return sex == Sex.BOY;
    }

    public boolean isGirl() {
        return sex == Sex.GIRL;
    }

    public boolean isPrepare() {
        return stage == Stage.PREPARE;
    }

    public boolean isPregnant() {
        return stage == Stage.PREGNANT;
    }

    public boolean isBorn() {
        return stage == Stage.BORN;
    }

    /**
     * Example: a set holding 1 and 2 gives "1,2", in the set's iteration order; an empty or null
     * set gives an empty string.
     */
    public String serializeRareDisease() {
        StringBuilder builder = new StringBuilder();
        if (rareDisease != null) {
            for (Integer i : rareDisease) {
                builder.append(i);
                builder.append(",");
            }

            // drop the trailing separator
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    public void deserializeRareDisease(String data) {
        if (rareDisease == null) {
            rareDisease = new HashSet<>();
        } else {
            rareDisease.clear();
        }

        // Example: "1,2" yields {1, 2}. With "1,x", the 1 is added before parsing x throws, so the
        // set keeps 1 and the error is only logged. Empty or null input leaves the set empty.
        if (!TextUtils.isEmpty(data)) {
            try {
                String[] arr = data.split(",");
                for (String s : arr) {
                    rareDisease.add(Integer.parseInt(s));
                }
            } catch (Exception e) {
                LogTool.error(e);

            }
        }
    }

    /**
     * Abstract constant holders for the stage, sex and rareDisease values this class compares
     * against.
     */
    abstract public static class Stage {
        public static final int PREPARE = 1;
        public static final int PREGNANT = 2;
        public static final int BORN = 3;
    }

    abstract public static class Sex {
        public static final int BOY = 1;
        public static final int GIRL = 2;
    }

    abstract public static class RareDisease {
        public static final int EARLY_BORN = 1;
        public static final int HEART_PROBLEM = 2;
    }

    abstract public static class BloodType {
        public static final String A = "A";
        public static final String B = "B";
        public static final String AB = "AB";
        public static final String O = "O";
    }

    @Override
    public Object clone() {
        BabyInfo info = null;
        try {
            info = (BabyInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return info;
    }
}
