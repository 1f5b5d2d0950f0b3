package com.uu.model;

/**
 * Script's recharge data. Pay is a no-op in every handler, so no key of it is read yet.
 */
public class OrderModel {
}
