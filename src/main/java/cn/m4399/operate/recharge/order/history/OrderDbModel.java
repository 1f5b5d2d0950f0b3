package cn.m4399.operate.recharge.order.history;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * One row of the local order history (OrderDatabase), columns in the table's order. status is the
 * pay status code (0 paid, 2 processing, 3 failed), deliverState whether the goods were delivered.
 */
public class OrderDbModel {
    public String userId;
    public String userName;
    public String serverId;
    public String gameName;
    public String gameUnion;
    public int money;
    public String commodity;
    public String mark;
    public String passThrough;
    public boolean supportExcess;
    public String channelId;
    public int payable;
    public String payId;
    public String couponId;
    public String couponName;
    public int couponAmount;
    public long createAt;
    public int status;
    public int deliverState;

    static OrderDbModel fromCursor(Cursor c) {
        OrderDbModel m = new OrderDbModel();
        m.userId = c.getString(c.getColumnIndexOrThrow("userId"));
        m.userName = c.getString(c.getColumnIndexOrThrow("userName"));
        m.serverId = c.getString(c.getColumnIndexOrThrow("serverId"));
        m.gameName = c.getString(c.getColumnIndexOrThrow("gameName"));
        m.gameUnion = c.getString(c.getColumnIndexOrThrow("gameUnion"));
        m.money = c.getInt(c.getColumnIndexOrThrow("money"));
        m.commodity = c.getString(c.getColumnIndexOrThrow("commodity"));
        m.mark = c.getString(c.getColumnIndexOrThrow("mark"));
        m.passThrough = c.getString(c.getColumnIndexOrThrow("passThrough"));
        m.supportExcess = c.getInt(c.getColumnIndexOrThrow("supportExcess")) == 1;
        m.channelId = c.getString(c.getColumnIndexOrThrow("channelId"));
        m.payable = c.getInt(c.getColumnIndexOrThrow("payable"));
        m.payId = c.getString(c.getColumnIndexOrThrow("payId"));
        m.couponId = c.getString(c.getColumnIndexOrThrow("couponId"));
        m.couponName = c.getString(c.getColumnIndexOrThrow("couponName"));
        m.couponAmount = c.getInt(c.getColumnIndexOrThrow("couponAmount"));
        m.createAt = Long.parseLong(c.getString(c.getColumnIndexOrThrow("createAt")));
        m.status = c.getInt(c.getColumnIndexOrThrow("status"));
        m.deliverState = c.getInt(c.getColumnIndexOrThrow("deliverState"));
        return m;
    }

    /**
     * Values for OrderDatabase's insert, in the table's column order; createAt as text millis.
     */
    Object[] toBindArgs() {
        return new Object[]{userId, userName, serverId, gameName, gameUnion, money, commodity, mark,
                passThrough, supportExcess ? 1 : 0, channelId, payable, payId, couponId, couponName,
                couponAmount, String.valueOf(createAt), status, deliverState};
    }

    @NonNull
    @Override
    public String toString() {
        return "OrderDbModel{payId='" + payId + "', money=" + money + ", mark='" + mark
                + "', channelId='" + channelId + "', status=" + status + ", deliverState=" + deliverState + '}';
    }
}
