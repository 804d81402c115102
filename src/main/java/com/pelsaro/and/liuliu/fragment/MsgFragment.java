/*
 * Adds nothing beyond the shared BaseFragment helpers.
 */
package com.pelsaro.and.liuliu.fragment;

public class MsgFragment extends BaseFragment {

}
