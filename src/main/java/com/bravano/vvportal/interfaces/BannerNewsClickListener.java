/*
 * Callbacks for banner news actions: upvote, comment, share and open content each receive the
 * WebUrlEntity, while "more" receives a Channel.
 */
package com.bravano.vvportal.interfaces;

import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.WebUrlEntity;

public interface BannerNewsClickListener {
    boolean onNewsUpClick(WebUrlEntity webUrlEntity);
    void onNewsCommentClick(WebUrlEntity webUrlEntity);
    boolean onNewsShare(WebUrlEntity webUrlEntity);
    void onNewsContentClick(WebUrlEntity webUrlEntity);
    void onNewsMoreClick(Channel channel);
}
