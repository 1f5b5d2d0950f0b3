package cn.m4399.operate;

/**
 * Callbacks a single-player game registers with the SDK.
 */
public class SingleGame {
    /**
     * Told when the server confirms an order the game has not been given yet, so the goods can be
     * delivered (also for orders paid while the game was closed).
     */
    public interface OnDeliveringGoodsListener {
        void onDeliveringGoods(String mark, String payId, int money, String commodity);
    }
}
