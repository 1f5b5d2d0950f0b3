// Stand-in for the Cocos engine's game activity (com.cocos.lib.CocosActivity): the engine and its
// GL surface are not rebuilt; a plain dark view takes the surface's place.
package com.cocos.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.rgb(0x20, 0x24, 0x30));
        setContentView(surface);
    }
}
