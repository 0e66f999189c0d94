/*
 * Handles JPush broadcasts by their action: registration and custom-message broadcasts are only
 * logged, a received notification may refresh unread markers, and an opened notification starts a
 * screen chosen by its payload. Both notification paths parse the JSON string in
 * JPushInterface.EXTRA_EXTRA and switch on its "type" field. The refresh calls go through activity
 * references held by PrimaryApplication, which are checked for null before use.
 */
package com.ixnotix.jicengyisheng.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.ixnotix.jicengyisheng.activity.AreaNewsDetialActivity;
import com.ixnotix.jicengyisheng.activity.DoctorGuideArticleDetailActivity;
import com.ixnotix.jicengyisheng.activity.FeedbackActivity;
import com.ixnotix.jicengyisheng.activity.MainActivity;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.utils.LogUtils;

import org.json.JSONObject;

public class MyNoticeReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	/**
	 * Looked up lazily on the first broadcast and kept for the life of this receiver instance.
	 */
	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Bundle bundle = intent.getExtras();

		// The four known actions are compared in order, and any other action is only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			LogUtils.d(TAG, "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtils.d(TAG, "接受到推送下来的自定义消息");

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			LogUtils.d(TAG, "接受到推送下来的通知");

			receivingNotification(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			LogUtils.d(TAG, "用户点击打开了通知");
			openNotification(context, bundle);

		} else {
			LogUtils.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 接收到通知
     */
	private void receivingNotification(Context context, Bundle bundle){
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		LogUtils.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		LogUtils.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogUtils.d(TAG, "extras : " + extras);

		try {
			// A null or malformed extras string makes the JSONObject constructor throw, which is
			// caught below, so nothing is refreshed.
			JSONObject extrasJson = new JSONObject(extras);
			String type = extrasJson.optString("type");
			if(!TextUtils.isEmpty(type)){
				if("feedback".equals(type)){
					//刷新 消息中心的 小红点
					if(PrimaryApplication.getApplication().mainActivity!=null){
						PrimaryApplication.getApplication().mainActivity.initDot();
					}
					//刷新我的里的消息同步个数
					if(PrimaryApplication.getApplication().personalCenterActivity!=null){
						PrimaryApplication.getApplication().personalCenterActivity.initFeedBackNum();
					}
				}
			}


		} catch (Exception e) { // a notification without extras too, as openNotification does
			e.printStackTrace();
		}
	}

	/**
	 * 通知被打开(用户点击打开了通知)
     */
	private void openNotification(Context context, Bundle bundle){
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogUtils.i("receiver",extras);

		try {
			// optString returns an empty string for a missing "type", so such a notification takes
			// the plain-launch branch below.
			JSONObject extrasJson = new JSONObject(extras);
			String type = extrasJson.optString("type");

			if(!TextUtils.isEmpty(type)){
				//区域医生资讯消息
				if("news".equals(type)){
					String type_value = extrasJson.optString("id");
					Intent intent = new Intent(context, AreaNewsDetialActivity.class);
					Bundle bundle_1 = new Bundle();
					bundle_1.putString("id", type_value);
					bundle_1.putString("text", "文章详情");
					// Both article types pass the article id and a fixed title, plus the jpush
					// flag so the detail screen can tell it was opened from a notification.
					bundle_1.putBoolean("jpush",true);
					intent.putExtras(bundle_1);
					// The receiver's context is not an activity, so every start from here sets
					// FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else if("cydk_news".equals(type)){
					String type_value = extrasJson.optString("id");
					Intent intent = new Intent(context, DoctorGuideArticleDetailActivity.class);
					Bundle bundle_1 = new Bundle();
					bundle_1.putString("id", type_value);
					bundle_1.putString("text", "文章详情");
					bundle_1.putBoolean("jpush",true);
					intent.putExtras(bundle_1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else if("feedback".equals(type)){
					//同步消息被点击后 小红点消失
					if(PrimaryApplication.getApplication().mainActivity!=null){
						PrimaryApplication.getApplication().mainActivity.columnClick("module_center");
					}
					Intent intent = new Intent(context, FeedbackActivity.class);
					Bundle bundle_1 = new Bundle();
					bundle_1.putBoolean("jpush",true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle_1);
					context.startActivity(intent);
				}else if("update".equals(type)){
					// The update URL is opened with ACTION_VIEW, so whichever app handles that URI
					// receives it.
					String type_value = extrasJson.optString("update_url");
					Uri uri = Uri.parse(type_value);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			}else{
				//如果是普通通知 推送通知打开应用
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			// A non-empty type that matches none of the four cases reaches this log with no screen
			// started.
			LogUtils.i("receiver",type);
		} catch (Exception e) {
			// Parsing or launch failures are only logged, so a bad payload opens nothing.
			LogUtils.w(TAG, e.toString());
		}

	}

}
