/*
 * Holds a tab's tag, its fragment class and its argument bundle; the constructor leaves fragment
 * null.
 */
package com.torvonix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A simple container for a Tab.
 */
public final class TabInfo {
    String tag;
    Class clazz;
    Fragment fragment;
    Bundle args;

    TabInfo(String _tag, Class _class, Bundle _args) {
        tag = _tag;
        clazz = _class;
        args = _args;
    }
}
