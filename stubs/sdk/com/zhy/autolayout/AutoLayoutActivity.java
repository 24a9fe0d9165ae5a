// Stand-in for com.zhy.autolayout.AutoLayoutActivity of the AutoLayout library (not available
// here). It is the FragmentActivity the XS screens build on; layouts are not rescaled, so px
// sizes show as written.
package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
