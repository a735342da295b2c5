package com.netease.cc.base;

import android.app.Fragment;

/**
 * Base of the SDK's step fragments, shown and hidden by tag in their activity's fragment manager.
 */
public class BaseFragment extends Fragment {
}
