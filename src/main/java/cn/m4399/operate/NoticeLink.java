package cn.m4399.operate;

// The game an announcement links to.
public class NoticeLink extends GameEntity {
}
