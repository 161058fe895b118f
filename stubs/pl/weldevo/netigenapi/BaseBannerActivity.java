/*
 * Stand-in for the ad library's BaseBannerActivity (outside code that no registry serves).
 * It sets the content view and hands out an AdmobManager; no banner ever loads here, so the
 * banner layout stays empty.
 */
package pl.weldevo.netigenapi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

public abstract class BaseBannerActivity extends FragmentActivity {

    private final AdmobManager admobManager = new AdmobManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
    }

    public AdmobManager getAdmobManager() {
        return admobManager;
    }

    public abstract RelativeLayout getBannerRelativeLayout();

    public abstract String getAdmobAppID();

    public abstract String getBannerId();

    public abstract String getFullScreenId();

    public abstract boolean isMultiFullScreenApp();

    public abstract int getContentViewID();
}
