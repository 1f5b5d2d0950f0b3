package cn.m4399.operate.component;

import cn.m4399.operate.ActivityHelper;

/**
 * A full-screen page that, when closed, goes straight back to the game.
 */
public class HtmlFullScreenBackGameFragment extends HtmlFullScreenFragment {

    @Override
    public void close() {
        if (getActivity() != null) {
            ActivityHelper.backToGame(getActivity());
        }
        super.close();
    }
}
