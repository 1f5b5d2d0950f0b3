package cn.m4399.operate.component;

/**
 * A full-screen page whose back key returns to the game once the page has no history left.
 */
public class HtmlFullScreenBackGameFragment extends HtmlFullScreenFragment {
    @Override
    public boolean onBackPressed() {
        if (!super.onBackPressed()) {
            close();
        }
        return true;
    }
}
