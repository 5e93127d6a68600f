package com.fenvitix.fragment;

// PLACEHOLDER: replaced by the help-center pages work (issue 4)
public class SearchFragment extends BaseFragment {
}
