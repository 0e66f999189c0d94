/*
 * Edits one profile field chosen by the 'tag' extra and returns the trimmed text to the caller
 * under 'data', with a result code that differs per tag. For the medical-institution tag it also
 * shows province, city and district rows. Each row fetches its options from the server, and the
 * city and district requests send the text of the row above. One shared popup list then sets the
 * chosen row. cur_p and cur_c remember the last confirmed province and city so that changing a
 * higher level clears the levels below it. selectedPosition carries the highlighted index between
 * the popup, its adapter and its buttons.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.MatchUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改资料界面
 */
public class ModifyDataActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ib_modify_del;
	private EditText et_modify_data;
	private TextView tv_modify_data;
	// 标签
	private String tag;
	private LinearLayout ll_modify_area;
	/**
	 * tv_modify_1 to tv_modify_3 show province, city and district; for the medical-institution tag
	 * the done action needs the second and third to be non-empty.
	 */
	private TextView tv_modify_1;
	private TextView tv_modify_2;
	private TextView tv_modify_3;
	// popwindow的状态（选择中的或默认的）
	private int selectedPosition = 0;
	/*
	 * 用于记录进行操作前的城市和省份，方便在下一次 变换操作时参考，当操作区域为城市时，省份未变化，修改城市，清空县/区信息
	 * 当操作区域为省份时，清空城市信息和县/区信息
	 */
	private String cur_p;
	/**
	 * Set from the intent's city in the medical-institution case or by a popup commit; only the
	 * commit handler reads it.
	 */
	private String cur_c;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_data);
		initView();
		tag = getIntent().getStringExtra("tag");
		String content = getIntent().getStringExtra("content");
		// The intent's province, city and region fill the rows and seed cur_p and cur_c, so a
		// later pick can be compared against them.
		if ("医疗机构".equals(tag)) {
			ll_modify_area.setVisibility(View.VISIBLE);
			tv_modify_1.setText(getIntent().getStringExtra("province"));
			cur_p = getIntent().getStringExtra("province");
			tv_modify_2.setText(getIntent().getStringExtra("city"));
			cur_c = getIntent().getStringExtra("city");
			tv_modify_3.setText(getIntent().getStringExtra("region"));
		} else {
			ll_modify_area.setVisibility(View.GONE);
		}
		// The phone tag switches to a number keyboard and replaces the title texts that initView
		// set up.
		if ("电话号码".equals(tag)) {
			et_modify_data.setInputType(InputType.TYPE_CLASS_NUMBER);
			tv_base_title.setText("换绑手机");
			tv_base_title_right.setText("");
		}
		tv_modify_data.setText(tag);
		// Prefilled text puts the cursor at its end and shows the clear button; with no text the
		// button stays hidden until something is typed.
		if (!TextUtils.isEmpty(content)) {
			et_modify_data.setText(content);
			et_modify_data.setSelection(content.length());
			ib_modify_del.setVisibility(View.VISIBLE);
		} else {
			ib_modify_del.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// Done handler: empty trimmed input is refused for every tag. Otherwise the branch for the
		// tag checks the text and, when it passes, returns it with that tag's own result code and
		// closes. A tag matching no branch, or the phone tag, leaves the screen open with no
		// message.
		initTitle("编辑资料", "完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String data = et_modify_data.getText().toString().trim();
				if (!TextUtils.isEmpty(data)) {
					if ("电话号码".equals(tag)) {
						// nothing is returned for the phone number here
					} else if ("身份证号".equals(tag)) {
						if (MatchUtils.isIDCardNO(data)) {
							intent.putExtra("data", data);
							setResult(100862, intent);
							finish();
						} else {
							ToastUtils.toastShow(mContext, "身份证格式不正确");
						}
					} else if ("医疗机构".equals(tag)) {
						// Only city and district are checked here; the province text is returned
						// as shown.
						if (!TextUtils.isEmpty(tv_modify_2.getText().toString())
								&& !TextUtils.isEmpty(tv_modify_3.getText()
								.toString())) {
							intent.putExtra("data", data);
							intent.putExtra("province", tv_modify_1.getText()
									.toString());
							intent.putExtra("city", tv_modify_2.getText()
									.toString());
							intent.putExtra("region", tv_modify_3.getText()
									.toString());
							setResult(100863, intent);
							finish();
						} else {
							ToastUtils.toastShow(mContext, "填写内容不能为空");
						}
					} else if ("毕业院校".equals(tag)) {
						intent.putExtra("data", data);
						setResult(100865, intent);
						finish();
					} else if ("机构名称".equals(tag)) {
						intent.putExtra("data", data);
						setResult(100866, intent);
						finish();
					} else if ("乡/镇".equals(tag)) {
						intent.putExtra("data", data);
						setResult(100867, intent);
						finish();
					} else if ("村".equals(tag)) {
						intent.putExtra("data", data);
						setResult(100868, intent);
						finish();
					} else if ("社区".equals(tag)) {
						intent.putExtra("data", data);
						setResult(100869, intent);
						finish();
					}
				} else {
					ToastUtils.toastShow(mContext, "填写内容不能为空");
				}
			}
		});

		tv_modify_data = ((TextView) findViewById(R.id.tv_modify_data));
		et_modify_data = (EditText) findViewById(R.id.et_modify_data);
		// Typing non-empty text shows the clear button; emptying the field by hand does not hide
		// it, only pressing the clear button does.
		et_modify_data.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					ib_modify_del.setVisibility(View.VISIBLE);
				}
			}
		});
		ll_modify_area = (LinearLayout) findViewById(R.id.ll_modify_area);
		RelativeLayout rl_modify_1 = (RelativeLayout) findViewById(R.id.rl_modify_1);
		// All three area rows and the clear button are routed to this activity's onClick.
		rl_modify_1.setOnClickListener(this);
		tv_modify_1 = ((TextView) findViewById(R.id.tv_modify_1));
		RelativeLayout rl_modify_2 = (RelativeLayout) findViewById(R.id.rl_modify_2);
		rl_modify_2.setOnClickListener(this);
		tv_modify_2 = ((TextView) findViewById(R.id.tv_modify_2));
		RelativeLayout rl_modify_3 = (RelativeLayout) findViewById(R.id.rl_modify_3);
		rl_modify_3.setOnClickListener(this);
		tv_modify_3 = ((TextView) findViewById(R.id.tv_modify_3));
		ib_modify_del = ((ImageButton) findViewById(R.id.ib_modify_del));
		ib_modify_del.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each area row loads its options before opening the popup; the progress dialog covers the
		// request and is hidden on both success and failure.
		switch (v.getId()) {
			case R.id.rl_modify_1:
				showDialog();
				OkHttpUtils.post().url(UrlConstant.GET_PROVENCE).build().execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						hideDialog();
						ToastUtils.toastShow(mContext, "网络连接超时");
					}

					@Override
					public void onResponse(String response, int id) {
						hideDialog();
						try {
							// The province reply is a JSON array of objects, and each object's
							// 'name' becomes an option; a parse failure is only logged and no
							// popup opens.
							JSONArray jsonArray = new JSONArray(response);
							List<String> list = new ArrayList<>();
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject province = jsonArray.getJSONObject(j);
								list.add(province.getString("name"));
							}
							showPopupWindow(list, tv_modify_1, 200);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case R.id.rl_modify_2:
				// The city list needs a real province: the text must be neither empty nor the
				// literal '省', and it is sent as 'name'.
				if (!tv_modify_1.getText().toString().equals("省") && !TextUtils.isEmpty(tv_modify_1.getText().toString())) {
					showDialog();
					OkHttpUtils.post().url(UrlConstant.GET_CITY)
							.addParams("name", tv_modify_1.getText().toString())
							.build().execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							hideDialog();
							ToastUtils.toastShow(mContext, "网络连接超时");
						}

						@Override
						public void onResponse(String response, int id) {
							hideDialog();
							try {
								List<String> list = new ArrayList<String>();
								// City and district replies are arrays of plain strings, unlike
								// the province reply.
								JSONArray jsonArray = new JSONArray(response);
								for (int j = 0; j < jsonArray.length(); j++) {
									list.add(jsonArray.getString(j));
								}
								showPopupWindow(list, tv_modify_2, 200);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					ToastUtils.toastShow(mContext, "请选择省份");
				}
				break;
			case R.id.rl_modify_3:
				// Same gate one level down: district options need a city other than empty or '市',
				// sent as 'city_name'.
				if (!tv_modify_2.getText().toString().equals("市") && !TextUtils.isEmpty(tv_modify_2.getText().toString())) {
					showDialog();
					OkHttpUtils.post().url(UrlConstant.GET_PART)
							.addParams("city_name", tv_modify_2.getText().toString())
							.build().execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							hideDialog();
							ToastUtils.toastShow(mContext, "网络连接超时");
						}

						@Override
						public void onResponse(String response, int id) {
							hideDialog();
							try {
								List<String> list = new ArrayList<String>();
								JSONArray jsonArray = new JSONArray(response);
								for (int j = 0; j < jsonArray.length(); j++) {
									list.add(jsonArray.getString(j));
								}
								showPopupWindow(list, tv_modify_3, 200);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					ToastUtils.toastShow(mContext, "请选择市");
				}
				break;
			case R.id.ib_modify_del:
				// afterTextChanged only ever shows the button, so clearing the text would leave it
				// visible; it is hidden here explicitly.
				et_modify_data.setText("");
				ib_modify_del.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * @param list
	 *            popwindow中listview的数据集
	 * @param textview
	 *            最初的点击控件
	 * @param height
	 *            popwindow中listview的高度
	 */
	private void showPopupWindow(final List<String> list,
								 final TextView textview, int height) {
		// Builds a full-screen popup centred over tv_modify_data; the visible list box is the
		// pop_layout view inside it.
		final View popView = View.inflate(mContext, R.layout.pop_list, null);
		// 创建PopupWindow对象，指定宽度和高度
		final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 获取焦点
		popupWindow.setFocusable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		// 设置动画
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.showAtLocation(tv_modify_data, Gravity.CENTER, 0, 0);
		// 点击列表区域以外时关闭
		popView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches are measured against pop_layout's vertical span; lifting a finger above
				// or below it dismisses the popup and resets selectedPosition. Returning true
				// consumes every touch on the backdrop.
				int top = popView.findViewById(R.id.pop_layout).getTop();
				int bottom = popView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top || y > bottom) {
						popupWindow.dismiss();
						selectedPosition = 0;
					}
				}
				return true;
			}
		});
		ListView listView = (ListView) popView.findViewById(R.id.lv_pop_list);

		/*
		 * 对listview的高度进行调整
		 */
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView
				.getLayoutParams();
		// The list height is in dp plus 5; with height 200 this asks DensityUtil.dip2px for 205 dp
		// in pixels.
		params.height = DensityUtil.dip2px(mContext, height + 5);
		listView.setLayoutParams(params);

		/*
		 * 判断listview中是否包含textview中的内容，如果包含，记录其位置，初始时，listview会停留在相应位置。
		 */
		selectedPosition = 0;
		// Preselects the entry equal to the row's current text. With list [A, B, C] and text 'B'
		// the index is 1, and with no match it stays 0, the first entry. If the text appears more
		// than once, the last match wins.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(textview.getText().toString())) {
				selectedPosition = i;
			}
		}

		/*
		 * 设置listview的适配器
		 */
		final PopAdapter adapter = new PopAdapter(list);
		listView.setAdapter(adapter);
		listView.setSelection(selectedPosition);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A tap only moves the highlight; the row's text changes only when the confirm
				// button is pressed. notifyDataSetChanged redraws the rows so PopAdapter recolours
				// them.
				selectedPosition = position;
				adapter.notifyDataSetChanged();

			}
		});
		popView.findViewById(R.id.tv_pop_commit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Writes the highlighted entry into the row that opened the popup, then
						// resets the index for the next popup.
						textview.setText(list.get(selectedPosition));
						selectedPosition = 0;
						popupWindow.dismiss();

						/*
						 * 判断区域被改变时是否需要把之前的内容清空
						 */
						if (!TextUtils.isEmpty(cur_p)) {
							// Cascade: if the province differs from cur_p, city and district are
							// cleared and cur_p is updated; otherwise, if the city differs from
							// cur_c, only the district is cleared. Example: with cur_p 'A',
							// picking province 'B' empties both lower rows, while picking 'A'
							// again keeps them.
							if (!cur_p.equals(tv_modify_1.getText().toString())) {
								tv_modify_2.setText("");
								tv_modify_3.setText("");
								cur_p = tv_modify_1.getText().toString();
							} else if (!cur_c.equals(tv_modify_2.getText()
									.toString())) {
								tv_modify_3.setText("");
								cur_c = tv_modify_2.getText().toString();
							}
						} else {
							// With no remembered province, the current texts become the baseline
							// and nothing is cleared.
							cur_p = tv_modify_1.getText().toString();
							cur_c = tv_modify_2.getText().toString();
						}
					}
				});
		popView.findViewById(R.id.tv_pop_cancle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						selectedPosition = 0;
					}
				});
	}

	/**
	 * Draws one row per string and reads the outer selectedPosition to colour the highlighted row
	 * differently from the others.
	 */
	class PopAdapter extends BaseAdapter {
		List<String> list = null;

		public PopAdapter(List<String> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(mContext, R.layout.item_pop_list, null);
			TextView textView = (TextView) v
					.findViewById(R.id.tv_item_pop_list);
			textView.setText(list.get(position));
			// The selected index gets the first colour and every other row the second; a value of
			// -1 would give all rows the second colour.
			if (selectedPosition != -1) {
				if (selectedPosition == position) {
					textView.setTextColor(0xfffb7da6);
				} else {
					textView.setTextColor(0xff999999);
				}
			} else {
				textView.setTextColor(0xff999999);
			}
			return v;
		}
	}
}
