/*
 * Stand-in for the ad library's AdmobManager (outside code that no registry serves).
 * No full-screen ad can load here: showFullScreenIfPossible reports notLoaded at once.
 */
package pl.weldevo.netigenapi;

public class AdmobManager {

    private OnAddClosedCallback callback;

    public void setOnAddClosedCallback(OnAddClosedCallback callback) {
        this.callback = callback;
    }

    public void showFullScreenIfPossible() {
        callback.notLoaded();
    }
}
