/*
 * SpannableStringBuilder that also declares Serializable, so result text can be stored in the
 * Serializable SearchEPubXListItem.
 */
package com.bravano.vvportal.epubx.search.entity;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

public class CustomSpannableStringBuilder extends SpannableStringBuilder implements Serializable{

    public CustomSpannableStringBuilder() {
        super();
    }

    public CustomSpannableStringBuilder(CharSequence text) {
        super(text);
    }
}
