/*
 * Hands out one fragment per tab position, 0 to 2, from a static cache. It creates a new fragment
 * when the cached entry is absent, detached from its activity, or in a finishing activity.
 */
package com.ixnotix.jicengyisheng.fragment;

import com.ixnotix.jicengyisheng.base.BaseFragment;

import java.util.HashMap;

public class DoctorDiabetesFragmentFactory {
    private static HashMap<Integer, BaseFragment> DiabetesHashMap= new HashMap<>();

    public static BaseFragment createFragment(int position) {
        BaseFragment baseFragment = DiabetesHashMap.get(position);
        if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.getActivity().isFinishing()) {
            // Any position other than 0, 1 or 2 matches no case, so null is cached and returned.
            switch (position) {
                case 0:
                    baseFragment = new DiabetesAllFragment();
                    break;
                case 1:
                    baseFragment = new DiabetesCtrolledPatientsFragment();
                    break;
                case 2:
                    baseFragment = new DiabetesPatientComPlianceFragment();
                    break;
            }
            //放入集合
            DiabetesHashMap.put(position,baseFragment);
        }
        return baseFragment;
    }
}
