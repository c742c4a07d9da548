/*
 * Empty data class, used as the element type of the child list in BaseChannel.
 */
package com.bravano.vvportal.bean;

public class ChannelChild {
}
