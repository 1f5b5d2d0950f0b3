package cn.m4399.operate.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A page that fills the screen of its activity: built from getLayoutId(), filled by initData()
 * (false closes it) and initView(), and asked first about back presses while its view lives.
 */
public abstract class AbsFullScreenFragment extends Fragment {
    protected View rootView;

    protected abstract int getLayoutId();

    protected boolean initData() {
        return true;
    }

    protected abstract void initView();

    /**
     * @return true when the page handled the back press itself
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nonNullActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (!onBackPressed()) {
                            // Not handled: the press goes on to the back stack or the activity.
                            setEnabled(false);
                            requireActivity().onBackPressed();
                            setEnabled(true);
                        }
                    }
                });
        if (initData()) {
            initView();
        } else {
            finish();
        }
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void setOnClick(int id, View.OnClickListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setViewText(int id, CharSequence text) {
        View view = findView(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setText(int id, CharSequence text) {
        setViewText(id, text);
    }

    public void setVisible(int id, boolean visible) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOrientation(int orientation) {
        nonNullActivity().setRequestedOrientation(orientation);
    }

    @NonNull
    public Activity nonNullActivity() {
        return requireActivity();
    }

    /**
     * Shows the page in this one's place; with addToBackStack, back returns here.
     */
    public void startFragment(@NonNull Fragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getParentFragmentManager()
                .beginTransaction().replace(getId(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Back to the page this one was started from, or out of the activity when there is none.
     */
    public void navigateBack() {
        FragmentManager manager = getParentFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            exit();
        }
    }

    public void finish() {
        navigateBack();
    }

    public void exit() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
