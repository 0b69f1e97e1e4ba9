package com.syletro.smarttianyu.fragment;

import android.support.v4.app.k;

/**
 * Shared base type for the fragments in this package.
 */
public class BaseFragment extends k {
}
