package cn.m4399.operate.extension.fab;

/**
 * The ball's look and first place. style.side: 0 turns the logo fully at the edges, 1 and 2 tilt
 * it a little one way or the other. layout.defaultPosition: 0 left middle, 1 bottom centre, 2 right
 * middle, 3 top centre, other values near the top left.
 */
class Config {
    final Style style = new Style();
    final Layout layout = new Layout();

    static class Style {
        int side;
    }

    static class Layout {
        int defaultPosition;
    }
}
