/*
 * Lets the user pick one of four registration roles from image radio buttons and confirm it before
 * registration goes on. onCreateView inflates the layout, wires the four images and the title
 * bar's right-hand text to the single onClick, and keeps the host RegisterActivity. Each image tap
 * repaints all four images so the tapped one shows the selected drawable, and it records a code in
 * flag. Tapping the right-hand text turns that code into the activity's isDoc field and opens a
 * confirmation dialog. The dialog's positive button moves on to RegisterInfoFragment.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.RegisterActivity;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.utils.ToastUtils;

public class RegisterProfessionFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_register_doc;
    private ImageView iv_register_pat;
    private ImageView iv_register_nurse;
    private ImageView iv_register_assistant;
    private TextView tv_title;
    private TextView tv_right;
    private RegisterActivity ra;
    /**
     * 0 means no role chosen yet. Values 1 to 4 are set by the doc, pat, assistant and nurse
     * images in onClick. The field is only reset when the fragment instance is recreated.
     */
    private int flag = 0;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the root's XML layout parameters are not applied. The inflated view
        // is kept in a field and returned.
        view = inflater.inflate(R.layout.fragment_register_profession, null);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("身份选择");
        // The cast requires the host to be RegisterActivity; any other host throws
        // ClassCastException here. ra is used later for toasts, isDoc and the dialog context.
        ra = (RegisterActivity) getActivity();
        iv_register_doc = (ImageView) view.findViewById(R.id.iv_register_doc);
        iv_register_doc.setOnClickListener(this);
        iv_register_pat = (ImageView) view.findViewById(R.id.iv_register_pat);
        iv_register_pat.setOnClickListener(this);
        iv_register_assistant = (ImageView) view.findViewById(R.id.iv_register_assistant);
        iv_register_assistant.setOnClickListener(this);
        iv_register_nurse = (ImageView) view.findViewById(R.id.iv_register_nurse);
        iv_register_nurse.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each image case sets all four drawables, not just the new one, so exactly one image
        // looks selected after any tap. The choice itself lives only in flag.
        switch (v.getId()) {
            case R.id.iv_register_doc:
                iv_register_doc.setImageResource(R.drawable.wjgc_radio_yse);
                iv_register_pat.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_assistant.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_nurse.setImageResource(R.drawable.wjgc_radio_no);
                flag = 1;
                break;
            case R.id.iv_register_nurse:
                iv_register_doc.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_pat.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_assistant.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_nurse.setImageResource(R.drawable.wjgc_radio_yse);
                flag = 4;
                break;

            case R.id.iv_register_assistant:
                iv_register_doc.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_pat.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_assistant.setImageResource(R.drawable.wjgc_radio_yse);
                iv_register_nurse.setImageResource(R.drawable.wjgc_radio_no);
                flag = 3;
                break;
            case R.id.iv_register_pat:
                iv_register_doc.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_pat.setImageResource(R.drawable.wjgc_radio_yse);
                iv_register_assistant.setImageResource(R.drawable.wjgc_radio_no);
                iv_register_nurse.setImageResource(R.drawable.wjgc_radio_no);
                flag = 2;
                break;
            case R.id.tv_right:
                // isDoc is flag minus one: tapping the nurse image sets flag 4, and submitting
                // here writes isDoc 3. isDoc is written before the dialog is answered, so
                // cancelling leaves it holding the last choice until the next submit.
                if (flag == 0) {
                    ToastUtils.toastShow(ra, "请选择身份");
                } else if (flag == 1) {
                    ra.isDoc = 0;
                    ShowDialog(ra, "医生");
                } else if (flag == 2) {
                    ra.isDoc = 1;
                    ShowDialog(ra, "其他");
                } else if (flag == 3) {
                    ra.isDoc = 2;
                    ShowDialog(ra, "卫生员");
                } else if (flag == 4) {
                    ra.isDoc = 3;
                    ShowDialog(ra, "护士");
                }
                break;
        }
    }

    /**
     * Builds and shows a two-button alert that names the chosen role. Only the positive button
     * acts: it passes the register container id and a new RegisterInfoFragment to the base class's
     * skip2FragmentWithoutBS. The negative listener is empty, so cancelling just closes the dialog
     * and the user stays on this screen to choose again.
     */
    private void ShowDialog(Context context, String profession) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setIcon(R.drawable.ico_important);
        build.setTitle("身份确定后无法修改");
        build.setMessage("你选择的身份是\"" + profession + "\"确定吗？");
        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                skip2FragmentWithoutBS(R.id.ll_register_container, new RegisterInfoFragment());
            }
        });
        build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        build.show();
    }
}
