package cn.m4399.operate.support.adapter;

import android.view.View;

/**
 * Holds the views of one list item: {@link #initViews(View)} finds them once, then
 * {@link #bindData(int, Object)} fills them for each item shown. Subclasses need a no-arg
 * constructor (it may be private); {@link AlAdapter} creates them.
 */
public abstract class AlViewHolder<T> {

    protected abstract void initViews(View itemView);

    protected abstract void bindData(int position, T data);
}
