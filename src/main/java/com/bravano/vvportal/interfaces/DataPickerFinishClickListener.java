/*
 * Delivers the chosen province or gender string when a picker's finish is clicked.
 */
package com.bravano.vvportal.interfaces;

public interface DataPickerFinishClickListener {
    void onProvincePickerFinishClick(String provinceStr);
    void onGenderPickerFinishClick(String genderStr);
}
