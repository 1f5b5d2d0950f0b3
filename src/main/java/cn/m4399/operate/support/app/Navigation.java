package cn.m4399.operate.support.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.support.Res;

/**
 * The title bar of a page (m4399_navigation_bar): title, back action and a tools area on the right
 * that takes a layout of its own.
 */
public class Navigation {
    private final View root;

    // Root is the bar or a view that contains it.
    public Navigation(View root) {
        this.root = root;
    }

    private View find(String name) {
        return root == null ? null : root.findViewById(Res.id(name));
    }

    public Navigation title(int title) {
        View view = find("m4399_navigation_bar_title");
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
        return this;
    }

    public Navigation backAction(View.OnClickListener listener) {
        View view = find("m4399_navigation_bar_back");
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
        }
        return this;
    }

    // Puts the layout in the tools area and binds each item's view.
    public Navigation toolsLayout(int layout, ToolItem... items) {
        View tools = inflateTools(layout);
        if (tools != null) {
            for (ToolItem item : items) {
                View view = tools.findViewById(item.viewId);
                if (view != null) {
                    view.setOnClickListener(item.listener);
                }
            }
        }
        return this;
    }

    // Puts the layout in the tools area; a tap on it calls the listener.
    public Navigation toolsLayout(int layout, View.OnClickListener listener) {
        View tools = inflateTools(layout);
        if (tools != null) {
            tools.setOnClickListener(listener);
        }
        return this;
    }

    private View inflateTools(int layout) {
        View container = find("m4399_navigation_bar_tools");
        if (!(container instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        return LayoutInflater.from(group.getContext()).inflate(layout, group, true);
    }

    public static class ToolItem {
        final int viewId;
        final View.OnClickListener listener;

        public ToolItem(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }
}
