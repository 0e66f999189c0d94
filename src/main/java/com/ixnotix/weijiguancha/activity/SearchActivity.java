/*
 * Drives a video search screen: it fills eight fixed labels with hot keywords, runs keyword or
 * keyword-id searches against the server, and pages more results into a list when the user scrolls
 * to its footer. Results of every kind land in one shared entityList shown by MyAdapter, while
 * currentpage, total, nexturl and id record where the next page comes from. An HTTP failure of a
 * keyword search falls back to noMothod, whose reply has a different JSON shape, and noOrHave
 * tells the scroll handler which shape to parse. Tapping a row copies its fields into a parcelable
 * entity and opens PlayActivity.
 */
package com.ixnotix.weijiguancha.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.squareup.picasso.Picasso;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.weijiguancha.base.BaseActivity;
import com.ixnotix.weijiguancha.bean.HomeVideoList.DataEntity;
import com.ixnotix.weijiguancha.bean.KeySearch;
import com.ixnotix.weijiguancha.bean.KeySearch.DataEntity.DataEntity1;
import com.ixnotix.weijiguancha.bean.KeyWord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

	private TextView cancleTextView;
	private ImageView delallImageView;
	private EditText searchEditText;
	/**
	 * Shared by the hot-keyword, id-search, keyword-search and fallback requests; the scroll
	 * handler creates its own instance instead.
	 */
	private HttpUtils httpUtils=new HttpUtils();
	private ListView searchListView;
	private RelativeLayout searchLayout;
	private RelativeLayout noVideoLayout;
	private List<TextView> textViews=new ArrayList<TextView>();
	/**
	 * Eight label ids matched to textViews by index in initView, so at most eight hot keywords are
	 * ever shown.
	 */
	private int ids[]={R.id.textView1,R.id.textView2,R.id.textView3,R.id.textView4,
			R.id.textView5,R.id.textView6,R.id.textView7,R.id.textView8};
	/**
	 * Hot keywords from the first request; the label click listeners read it by position when
	 * tapped.
	 */
	private List<KeyWord> list =new ArrayList<KeyWord>();
	/**
	 * Rows currently shown; first pages clear and refill it, later pages append to it.
	 */
	private List<KeySearch.DataEntity.DataEntity1> entityList=new ArrayList<KeySearch.DataEntity.DataEntity1>();
	private BitmapUtils bitmapUtils;
	/**
	 * Set while a next-page request is in flight so repeated idle scroll events do not start a
	 * second one.
	 */
	private boolean loading=false;
	/**
	 * Index one past the last visible row, counting the footer, updated on every scroll.
	 */
	private int lastItem;
	private MyAdapter adapter;
	/**
	 * currentpage is the next page to fetch and total the last page number; more is loaded only
	 * while currentpage <= total.
	 */
	private int currentpage;
	private int total;
	/**
	 * Next-page link from the server, reused as the base of the scroll request URL.
	 */
	private String nexturl;
	/**
	 * Footer row holding the loading text; created once and shown only while a page loads.
	 */
	private TextView textView;
	/**
	 * True when results came from a keyword or id search, false when they came from the fallback
	 * list, whose paging fields sit under meta.pagination.
	 */
	private boolean noOrHave=true;
	/**
	 * Hot-keyword id of the last id search, appended to every next-page URL.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		bitmapUtils = new BitmapUtils(this.getApplicationContext());
		initView();
		initData();
	}

	/**
	 * Loads the hot keywords once at start-up and wires each label to its own id search.
	 */
	private void initData() {
		showDialog();
		httpUtils.send(HttpMethod.GET, UrlConstant.OBSERVATION_KEY_SELECT, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				hideDialog();
				ToastUtils.toastShow(getApplicationContext(), "加载失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					JSONArray jsonArray=jsonObject.getJSONArray("data");
					Gson gson=new Gson();
					list=gson.fromJson(jsonArray.toString(), new TypeToken<List<KeyWord>>(){}.getType());
					// Stops at the shorter of the keyword list and the label list, so extra
					// keywords are ignored and labels without a keyword keep their layout text.
					for (int i = 0; i < list.size() && i < textViews.size(); i++) {
						textViews.get(i).setText(list.get(i).keyword);
						final int position=i;
						textViews.get(i).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								searchEditText.setText(list.get(position).keyword);
								searchEditText.setSelection(list.get(position).keyword.length());
								// Searches by keyword id rather than text; currentpage 1 and total
								// 2 make sure the first scroll check passes before the server's
								// real last_page arrives.
								String url=UrlConstant.OBSERVATION_ID_SELECT+"?id="+list.get(position).id;
								currentpage=1;
								total=2;
								noOrHave=true;
								showDialog();
								httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										hideDialog();
										ToastUtils.toastShow(getApplicationContext(), "加载失败");
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										Gson gson=new Gson();
										KeySearch keySearch=gson.fromJson(responseInfo.result, KeySearch.class);
										// After page one, currentpage becomes 2; with last_page 3
										// the scroll handler can still fetch pages 2 and 3.
										currentpage++;
										total=keySearch.data.last_page;
										// Stored only on success, so a failed id search leaves the
										// id of the earlier one in later page URLs.
										id=list.get(position).id;
										nexturl=keySearch.data.next_page_url;
										entityList.clear();
										entityList.addAll(keySearch.data.data);
										searchListView.setVisibility(View.VISIBLE);
										searchLayout.setVisibility(View.GONE);
										noVideoLayout.setVisibility(View.GONE);
										adapter=new MyAdapter(entityList);
										// Adds the footer only on the first search and before
										// setAdapter, since older platform versions reject footers
										// added after an adapter is set.
										if (searchListView.getFooterViewsCount()==0) {
											textView = new TextView(getApplicationContext());
											textView.setGravity(Gravity.CENTER);
											textView.setText("loading...");
											searchListView.addFooterView(textView);
											textView.setVisibility(View.GONE);
										}
										searchListView.setAdapter(adapter);
										hideDialog();
									}
								});
							}
						});
					}
					hideDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					hideDialog();
				}
			}
		});
	}

	private void initView() {
		//返回
		cancleTextView=(TextView) findViewById(R.id.textView_cancle);
		cancleTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hidden hot-search panel means results are showing, so cancel first goes back to
				// the hot keywords and only finishes the activity from there.
				if (searchLayout.getVisibility()==View.GONE) {
					searchListView.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
					noVideoLayout.setVisibility(View.GONE);
				} else {
					finish();
				}
			}
		});
		//删除
		delallImageView=(ImageView) findViewById(R.id.imageView_delall);
		delallImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchEditText.setText("");
			}
		});
		//输入框
		searchEditText=(EditText) findViewById(R.id.editText_search);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId==EditorInfo.IME_ACTION_SEARCH) {
					//隐藏键盘
					InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					//请求数据
					String searchurl=UrlConstant.OBSERVATION_MY_SELECT+"?size=10&keyword_name="+searchEditText.getText().toString();
					currentpage=1;
					total=2;
					noOrHave=true;
					searchMothod(searchurl);
					return true;
				} else {
					return false;
				}
			}
		});
		//搜索结果
		searchListView=(ListView) findViewById(R.id.listView_search);
		searchListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer counts as one row, so with 10 items the bottom is reached when
				// lastItem is 11, e.g. firstVisible 5 plus 6 visible rows.
				if (lastItem==(entityList.size()+1)&&(scrollState==OnScrollListener.SCROLL_STATE_IDLE)&& !loading) {
					// With total 3, pages load while currentpage is 2 and 3; once it reaches 4 the
					// no-more-data toast shows instead.
					if (currentpage<=total) {
						loading =true;
						textView.setVisibility(View.VISIBLE);
						HttpUtils httpUtils=new HttpUtils();
						// Sends the current box text and the last id search's id along with the
						// server's next-page link.
						String url=nexturl+"&keyword_name="+searchEditText.getText().toString()+"&id="+id;
						httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								loading=false;
								Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
								textView.setVisibility(View.GONE);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//json解析...........................................................
								if (noOrHave) {
									// Keyword or id results: paging fields come from
									// data.last_page and data.next_page_url.
									Gson gson=new Gson();
									KeySearch keySearch=gson.fromJson(responseInfo.result, KeySearch.class);
									nexturl=keySearch.data.next_page_url;
									total=keySearch.data.last_page;
									entityList.addAll(keySearch.data.data);
									adapter.notifyDataSetChanged();
									currentpage++;
									loading=false;
									textView.setVisibility(View.GONE);
								} else {
									try {
										// Fallback results: total pages and the next link are read
										// from meta.pagination, as in noMothod.
										JSONObject jsonObject=new JSONObject(responseInfo.result);
										currentpage++;
										total=Integer.parseInt(jsonObject.getJSONObject("meta").getJSONObject("pagination").getString("total_pages"));
										nexturl=jsonObject.getJSONObject("meta").getJSONObject("pagination").getJSONObject("links").getString("next");
										JSONArray jsonArray=jsonObject.getJSONArray("data");
										Gson gson=new Gson();
										List<DataEntity1> list=gson.fromJson(jsonArray.toString(), new TypeToken<List<DataEntity1>>(){}.getType());
										entityList.addAll(list);
										adapter.notifyDataSetChanged();
										loading=false;
										textView.setVisibility(View.GONE);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
					} else {
						Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
						loading=false;
						textView.setVisibility(View.GONE);
					}
					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Sum of first visible index and visible count, compared with entityList.size()+1
				// when scrolling stops.
				lastItem=firstVisibleItem+visibleItemCount;
			}
		});
		searchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// 点击底部的加载提示时没有对应的数据
					if (position>=entityList.size()) {
						return;
					}
					// Rows at or past entityList.size() are the footer and were already skipped
					// above.
					Intent intent=new Intent(getApplicationContext(),PlayActivity.class);
					Bundle bundle = new Bundle();
					DataEntity1 kEntity=entityList.get(position);
					// PlayActivity reads a HomeVideoList entity, so each field is copied across;
					// created_at and updated_at map to create_time and update_time, and status
					// goes into sort.
					DataEntity dataEntity= new DataEntity();
					dataEntity.id=kEntity.id;
					dataEntity.article_id=kEntity.article_id;
					dataEntity.author=kEntity.author;
					dataEntity.thumbnail=kEntity.thumbnail;
					dataEntity.browse_count=kEntity.browse_count;
					dataEntity.create_time=kEntity.created_at;
					dataEntity.update_time=kEntity.updated_at;
					dataEntity.duration=kEntity.duration;
					dataEntity.url=kEntity.url;
					dataEntity.title=kEntity.title;
					dataEntity.sort=kEntity.status;
					bundle.putParcelable("lv_video", dataEntity);
					intent.putExtras(bundle);
					startActivity(intent);
			}
		});
		
		//热门搜索
		searchLayout=(RelativeLayout) findViewById(R.id.layout_hotsearch);
		
		//无搜索结果
		noVideoLayout=(RelativeLayout) findViewById(R.id.layout_novideo);
		
		for (int i = 0; i < ids.length; i++) {
			textViews.add((TextView) findViewById(ids[i]));
		}
	}
	
	//有关键字的请求网络
	private void searchMothod(String url){
		// Runs a keyword search; the dialog opened here is closed by this method's callbacks or,
		// on HTTP failure, by noMothod's.
		showDialog();
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed keyword search loads the fallback list and marks results as fallback
				// for paging.
				String url=UrlConstant.OBSERVATION_NOVIDEO;
				noOrHave=false;
				noMothod(url);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stays empty if the body is not valid JSON, so neither status branch below runs;
				// the catch already closed the dialog.
				String status_code="";
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					status_code=jsonObject.getString("status_code");
				} catch (JSONException e) {
					hideDialog();
					e.printStackTrace();
				}
				// Status 401 means no keyword was accepted, and the screen is left as it was.
				if (status_code.equals("401")) {
					ToastUtils.toastShow(SearchActivity.this, "请输入关键字");
					hideDialog();
				} else if (status_code.equals("200")) {
					Gson gson=new Gson();
					KeySearch keySearch=gson.fromJson(responseInfo.result, KeySearch.class);
					// currentpage goes from 1 to 2 here, matching the id-search path.
					currentpage++;
					total=keySearch.data.last_page;
					nexturl=keySearch.data.next_page_url;
					entityList.clear();
					entityList.addAll(keySearch.data.data);
					adapter = new MyAdapter(entityList);
					searchListView.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
					noVideoLayout.setVisibility(View.GONE);
					if (searchListView.getFooterViewsCount()==0) {
						textView = new TextView(getApplicationContext());
						textView.setGravity(Gravity.CENTER);
						textView.setText("loading...");
						searchListView.addFooterView(textView);
						textView.setVisibility(View.GONE);
					}
					searchListView.setAdapter(adapter);
					hideDialog();
				}
			}
		});
	}
	
	//搜索失败时加载无结果页的视频列表
	private void noMothod(String url){
		// Loads the fallback list and shows the no-video panel together with the list.
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				hideDialog();
				ToastUtils.toastShow(getApplicationContext(), "加载失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					currentpage++;
					total=Integer.parseInt(jsonObject.getJSONObject("meta").getJSONObject("pagination").getString("total_pages"));
					nexturl=jsonObject.getJSONObject("meta").getJSONObject("pagination").getJSONObject("links").getString("next");
					JSONArray jsonArray=jsonObject.getJSONArray("data");
					Gson gson=new Gson();
					entityList.clear();
					// Reassigns entityList to the parsed list rather than refilling it, so later
					// appends and the row-click lookup use this new list, which is also passed to
					// the new adapter.
					entityList= gson.fromJson(jsonArray.toString(), new TypeToken<List<DataEntity1>>(){}.getType());
					adapter = new MyAdapter(entityList);
					// Both the no-video panel and the list are shown, unlike the keyword path
					// which hides the panel.
					noVideoLayout.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.VISIBLE);
					searchLayout.setVisibility(View.GONE);
					if (searchListView.getFooterViewsCount()==0) {
						textView = new TextView(getApplicationContext());
						textView.setGravity(Gravity.CENTER);
						textView.setText("loading...");
						searchListView.addFooterView(textView);
						textView.setVisibility(View.GONE);
					}
					searchListView.setAdapter(adapter);
					hideDialog();
				} catch (JSONException e) {
					hideDialog();
					e.printStackTrace();
				}
			}
		});
	}
	
	//listview适配器
		class MyAdapter extends SuperAdapter<DataEntity1>{

			/**
			 * Hands the row list to SuperAdapter, which getView reads rows from.
			 */
			public MyAdapter(List<DataEntity1> l) {
				super(l);
			}

			@SuppressLint("NewApi")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Inflates and looks up the five row views only for new rows; recycled rows reuse
				// the holder stored in the tag.
				if (convertView==null) {
					convertView = View.inflate(getApplicationContext(), R.layout.item_lv_loadfinish, null);
					viewHolder =new ViewHolder();
					viewHolder.iv_record_item=(ImageView) convertView.findViewById(R.id.iv_record_item);
					viewHolder.tv_item_title=(TextView) convertView.findViewById(R.id.tv_item_title);
					viewHolder.tv_record_date=(TextView) convertView.findViewById(R.id.tv_record_date);
					viewHolder.tv_record_time=(TextView) convertView.findViewById(R.id.tv_record_time);
					viewHolder.tv_record_times=(TextView) convertView.findViewById(R.id.tv_record_times);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Picasso shows the placeholder drawable until the thumbnail arrives.
				Picasso.with(SearchActivity.this).load(list.get(position).thumbnail).placeholder(R.drawable.img).into(viewHolder.iv_record_item);
				viewHolder.tv_item_title.setText(list.get(position).title);
				viewHolder.tv_record_time.setText(list.get(position).duration);
				//浏览
				viewHolder.tv_record_times.setText(list.get(position).browse_count);
				viewHolder.tv_record_date.setText(list.get(position).created_at);
				return convertView;
			}
			
		}
		
		/**
		 * Caches a row's five views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder{
			ImageView iv_record_item;
			TextView tv_item_title;
			TextView tv_record_date;
			TextView tv_record_time;
			TextView tv_record_times;
		}
}
