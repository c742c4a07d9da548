/*
 * Single callback that passes the clicked Category along with a Channel.
 */
package com.bravano.vvportal.interfaces;

import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;

public interface CategoryClickListener {
    void onCategoryClick(Channel channel, Category category);
}
