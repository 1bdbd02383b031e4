package com.ellarel.yicall.manager;

/** The activity hosting QuickBuyFragment: its "go shopping" button asks it to change fragment. */
public interface OnFragmentChangeListener {
    void onFragmentChange();
}
