package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotix.jicengyisheng.R;

/** The book list's page 版权声明: the copyright statement of the e-journals. */
public class CopyRightFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_copy_right, container, false);
    }
}
