/*
 * Plain data holder for a channel's identifier, two names, an int showInClient value and its child
 * list.
 */
package com.bravano.vvportal.bean;

import java.util.List;

public class BaseChannel {
    public String identifier;
    public String name;
    public String secondName;
    public int showInClient;
    public List<ChannelChild> childList;
}
