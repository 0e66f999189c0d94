/*
 * Shows one centered TextView with a fixed label as the entire view, created in code with no
 * layout file.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.activity.DoctorSlowDiseaseManagementActivity;
import com.ixnotix.jicengyisheng.base.BaseFragment;

public class DiabetesCtrolledPatientsFragment extends BaseFragment{
    private DoctorSlowDiseaseManagementActivity mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casting to DoctorSlowDiseaseManagementActivity throws ClassCastException when the
        // fragment sits in any other activity.
        mContext = (DoctorSlowDiseaseManagementActivity) getActivity();
        TextView textView = new TextView(mContext);
        textView.setText("er");
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
