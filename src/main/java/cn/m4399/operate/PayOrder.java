package cn.m4399.operate;

/**
 * The order a channel's confirm action pays (ChannelModel.ConfirmAction): the pay session's
 * OrderModel, the only order model.
 */
public interface PayOrder {
}
