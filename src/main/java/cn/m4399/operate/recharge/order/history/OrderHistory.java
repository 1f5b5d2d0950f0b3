package cn.m4399.operate.recharge.order.history;

/**
 * The local order history of one user: a table of its own in the orders database, keeping orders
 * for the configured number of days (PayConfig.historyDays).
 */
public class OrderHistory extends OrderHistoryBase {
    static final String DATABASE = "m4399_ope_orders";
    private static final int DAY_MILLIS = 24 * 3600 * 1000;

    final String uid;
    final OrderDatabase database;

    public OrderHistory(String uid, int keepDays) {
        this.uid = uid;
        // Table names cannot be bound as parameters; a uid keeps only its letters and digits here.
        this.database = new OrderDatabase(DATABASE, "orders_" + uid.replaceAll("[^A-Za-z0-9]", ""),
                (int) Math.min(Integer.MAX_VALUE, (long) keepDays * DAY_MILLIS));
    }

    public void add(OrderDbModel order) {
        database.insert(order);
    }

    /** All orders, newest first. */
    public OrderDbModel[] all() {
        return database.queryAll();
    }

    /** Orders paid or still processing whose goods were not reported delivered. */
    public OrderDbModel[] undelivered() {
        OrderDbModel[] orders = database.queryUndelivered();
        int n = 0;
        for (OrderDbModel order : orders) {
            if (order.deliverState == 0) {
                orders[n++] = order;
            }
        }
        return java.util.Arrays.copyOf(orders, n);
    }

    public void update(String payId, int status, int deliverState) {
        database.updateState(payId, status, deliverState);
    }
}
