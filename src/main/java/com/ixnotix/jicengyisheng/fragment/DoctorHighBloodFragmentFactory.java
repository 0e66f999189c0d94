/*
 * Keeps one fragment per tab position in a static map shared by every caller. A cached fragment is
 * reused only while its activity exists and is not finishing. Otherwise a new fragment is made for
 * positions 0 to 2 and stored.
 */
package com.ixnotix.jicengyisheng.fragment;

import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.utils.LogUtils;

import java.util.HashMap;

public class DoctorHighBloodFragmentFactory {
    private static HashMap<Integer,BaseFragment>hashMap=new HashMap<>();
    public static BaseFragment createFragment(int position){
        BaseFragment baseFragment=hashMap.get(position);
        if(baseFragment!=null&&baseFragment.getActivity()!=null&&!baseFragment.getActivity().isFinishing()){
            LogUtils.i("taga","basefragment  zou le ");

        }else{
            switch (position){
                case 0:
                    baseFragment=new HighBloodAllFragment();
                    LogUtils.i("taga","highbloodall  zou le ");

                    break;
                case 1:
                    baseFragment=new HighBloodCtrolledPatientsFragment();
                    break;
                case 2:
                    baseFragment=new HighBloodPatientComPlianceFragment();
                    break;
            }

                // Any other position stores null and returns null. A cached fragment with no
                // activity yet is replaced, not reused.
                hashMap.put(position, baseFragment);

        }

        return  baseFragment;
    }

}
