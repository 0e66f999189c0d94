/*
 * Hosts a two-tab screen: the radio group swaps a new LoadFinishFragment or LoadFragment into the
 * fl_myload container, starting on the finished tab. flag records which child is showing (1
 * finished, 2 in progress) and editflag records the edit button's state (1 edit, 2 cancel). Each
 * press of the edit button forwards edit() or cancle() to the current child and flips editflag.
 * The host activity's header is hidden in onCreate and shown again in onDestroy.
 */
package com.ixnotix.weijiguancha.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MyVideoCenterActivity;
import com.ixnotix.weijiguancha.base.BaseFragment;

import java.util.List;

public class MyLoadFragment extends BaseFragment{
	
	private TextView editTextView;
	private ImageView leftImageView;
	
	MyVideoCenterActivity activity = null;
	RadioGroup group = null;
	View view = null;
	
	LoadFinishFragment loadFinishFragment = null;
	LoadFragment loadFragment =null;

	private int flag = 1;
	private int editflag = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myload, null);
		leftImageView = (ImageView)view.findViewById(R.id.imageView_left);
		leftImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mActivity.onBackPressed();
			}
		});
		
		editTextView = (TextView)view.findViewById(R.id.textView_edit);
		editTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editflag == 1) {
					editTextView.setText("取消");
					if (flag == 1) {
						loadFinishFragment.edit();
					} else {
						loadFragment.edit();
					}
					editflag = 2;
				} else {
					editTextView.setText("编辑");
					if (flag == 1) {
						loadFinishFragment.cancle();
					} else {
						loadFragment.cancle();
					}
					editflag = 1;
				}
			}
		});
		
		group = (RadioGroup)view.findViewById(R.id.group_myload);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton_loadfinish:
					// Each tab switch builds a new child and resets the button to 编辑, so the next
					// press starts edit mode on that child.
					loadFinishFragment = new LoadFinishFragment();
					chooseFragment(loadFinishFragment);
					flag = 1;
					editTextView.setText("编辑");
					editflag = 1;
					break;
				case R.id.radioButton_load:
					loadFragment = new LoadFragment();
					chooseFragment(loadFragment);
					flag = 2;
					editTextView.setText("编辑");
					editflag = 1;
					break;

				default:
					break;
				}
			}
		});
		loadFinishFragment = new LoadFinishFragment();
		chooseFragment(loadFinishFragment);
		flag = 1;
		editTextView.setText("编辑");
		editflag = 1;
		return view;
	}

	private void chooseFragment(Fragment fragment) {
		getChildFragmentManager().beginTransaction().replace(R.id.fl_myload,fragment).commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes mContext is the MyVideoCenterActivity that owns the header.
		activity = (MyVideoCenterActivity)mContext;
		try {
			activity.layout_header.setVisibility(View.GONE);
		} catch (Exception e) {
			// If hiding the header throws, the whole activity is closed.
			activity.finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.layout_header.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the edit button when the given list is empty and shows it otherwise.
	 */
	public void editShow(List list){
		if(list.size() == 0){
			editTextView.setVisibility(View.GONE);
			return;
		}
		editTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the button to its 编辑 state without calling cancle() on the child.
	 */
	public void editShow() {
		editTextView.setText("编辑");
		editflag = 1;
	}
	
	/**
	 * Declares the two calls the edit button makes on the current child.
	 */
	public interface EditMethod {
		void edit();
		void cancle();
	}
}
