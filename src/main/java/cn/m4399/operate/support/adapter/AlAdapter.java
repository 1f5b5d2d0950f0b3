package cn.m4399.operate.support.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.m4399.operate.support.Prediction;
import cn.m4399.operate.support.Reflect;

import java.util.List;

/**
 * Adapter of a list or grid: one item layout, one holder class. The list is kept by reference, so
 * the caller's changes show after notifyDataSetChanged().
 */
public class AlAdapter<T> extends BaseAdapter {
    private final AbsListView listView;
    private final List<T> items;
    private final Class<? extends AlViewHolder<T>> holderClass;
    private final int itemLayout;
    private Prediction<T> enablePrediction;

    public AlAdapter(AbsListView listView, List<T> items,
                     Class<? extends AlViewHolder<T>> holderClass, int itemLayout) {
        this.listView = listView;
        this.items = items;
        this.holderClass = holderClass;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return enablePrediction == null || enablePrediction.test(getItem(position));
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AlViewHolder<T> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
            holder = Reflect.newInstance(holderClass);
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AlViewHolder<T>) convertView.getTag();
        }
        holder.bindData(position, getItem(position));
        convertView.setEnabled(isEnabled(position));
        return convertView;
    }

    // Checks the item in the list (single choice).
    public void setItemChecked(int position) {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(position, true);
        notifyDataSetChanged();
    }

    // Checks the first item the prediction accepts.
    public void setDefaultItem(Prediction<T> prediction) {
        for (int i = 0; i < getCount(); i++) {
            if (prediction.test(getItem(i))) {
                setItemChecked(i);
                return;
            }
        }
    }

    // Items the prediction rejects are shown disabled and cannot be clicked.
    public void setEnablePrediction(Prediction<T> prediction) {
        this.enablePrediction = prediction;
        notifyDataSetChanged();
    }

    public void append(List<T> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }
}
