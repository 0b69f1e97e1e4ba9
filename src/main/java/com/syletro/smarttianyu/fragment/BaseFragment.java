/*
 * Shared base class for the app's fragments; it adds nothing to Fragment.
 */
package com.syletro.smarttianyu.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
