package cn.m4399.operate;

/**
 * The channel selection as ChannelInflator.setupView receives it; one type with ChannelSelection.
 */
public interface ChannelFocus extends ChannelSelection {
}
