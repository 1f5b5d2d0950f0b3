package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.support.Res;

/**
 * An activity that shows one fragment, named with its arguments and theme by the intent a
 * {@link Launcher} builds, in the container m4399_ope_fragment_container.
 */
public class AbsActivity extends FragmentActivity {
    static final String KEY_FRAGMENT = "m4399.activity.fragment";
    static final String KEY_THEME = "m4399.activity.theme";

    public static Launcher Launcher(Activity activity, Class<? extends Activity> activityClass) {
        return new Launcher(activity, activityClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(KEY_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(Res.layout("m4399_ope_support_activity"));
        String name = getIntent().getStringExtra(KEY_FRAGMENT);
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null && name != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(fragment, false);
        }
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(Res.id("m4399_ope_fragment_container"), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    // The shown fragment may take the back press first (an HtmlFragment going back in its page).
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentById(Res.id("m4399_ope_fragment_container"));
        if (fragment instanceof HtmlFragment && ((HtmlFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public static class Launcher {
        private final Activity activity;
        private final Intent intent;

        Launcher(Activity activity, Class<? extends Activity> activityClass) {
            this.activity = activity;
            this.intent = new Intent(activity, activityClass);
        }

        public Launcher fragment(Class<? extends Fragment> fragment) {
            intent.putExtra(KEY_FRAGMENT, fragment.getName());
            return this;
        }

        public Launcher arg(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        Launcher arg(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Launcher theme(int theme) {
            intent.putExtra(KEY_THEME, theme);
            return this;
        }

        public void start() {
            activity.startActivity(intent);
        }
    }
}
