/*
 * EventBus message posted when a recharge option cell is tapped, carrying that option.
 */
package com.bravano.vvportal.recharge;

/**
 * 点击充值项的事件
 */
public class OnRechargeCoinClickEvent {

    public RechargeCoin coin;

    public OnRechargeCoinClickEvent(RechargeCoin coin) {
        this.coin = coin;
    }
}
