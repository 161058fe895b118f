/*
 * Stand-in for the ad library's full-screen ad callback (outside code that no registry serves).
 */
package pl.weldevo.netigenapi;

public interface OnAddClosedCallback {

    void addClosed();

    void notLoaded();
}
