package com.dranodex.clsdk.bean;

/**
 * A channel payment order. The game shell never fills one (its pay is a no-op), so it carries no
 * fields yet.
 */
public class Order {
}
