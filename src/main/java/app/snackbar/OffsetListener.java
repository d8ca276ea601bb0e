/*
 * Receives a new width and height, and a horizontal and vertical offset change.
 */
package app.snackbar;

public interface OffsetListener {

    void onSizeChanged(int w, int h);

    void onOffsetChanged(int dx, int dy);
}
