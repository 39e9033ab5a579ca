package app.view;

import app.mediautil.MediaElement;

/**
 * The view of one media element.
 */
public final class View2 {
    public final MediaElement element;

    public View2(MediaElement element) {
        this.element = element;
    }
}
