package cn.m4399.operate.recharge.status;

/**
 * The per-session tracker of pay status pages; PayStateManager holds one. No member of it is
 * called yet.
 */
public class PayStatusTracker {
}
