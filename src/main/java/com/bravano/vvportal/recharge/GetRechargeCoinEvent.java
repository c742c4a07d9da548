/*
 * EventBus message carrying the result of a recharge option request. On success RechargeFragment
 * refreshes the balance and, when the list is non-null, the grid.
 */
package com.bravano.vvportal.recharge;

import java.util.List;

/**
 * 获取充值项（及余额）的事件，list 为 null 时只有余额发生变化
 */
public class GetRechargeCoinEvent {

    public boolean success;
    public List<RechargeCoin> list;

    public GetRechargeCoinEvent(boolean success, List<RechargeCoin> list) {
        this.success = success;
        this.list = list;
    }
}
