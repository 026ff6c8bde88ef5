package com.zalvivel.lfys;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and finds the TabWidget only in an attached
 * activity, so FragmentTabHost set up in a fragment's onCreateView has no TabWidget. These empty shadows, named in
 * robolectric.properties, put them aside: TabHost and its TabSpec run Android's real code, as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
