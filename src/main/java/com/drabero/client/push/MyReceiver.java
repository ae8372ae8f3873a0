/*
 * Handles JPush broadcasts. For every incoming intent it first parses the JSON extras into a
 * PushMessage, copies the message's fields into this receiver's instance fields and posts refresh
 * events for some push types. It then branches on the intent action. Registration,
 * notification-received, rich-push and connection broadcasts are only logged. Custom messages are
 * forwarded by processCustomMessage while MainActivity is in the foreground, and opening a
 * notification uses the stored pushtype to choose which activity to start. The stored fields link
 * these two stages, so the parse has to run before the action dispatch inside onReceive.
 */
package com.drabero.client.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cc.solbevio.client.activity.LetterActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.drabero.client.activity.StartupActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.VideoWebViewActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.image.PageOneNewActivity;
import com.drabero.client.activity.main.AnswerNewActivity;
import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.activity.main.TeacherActivity;
import com.drabero.client.bean.serverRetObj.PushRefreshMsg;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.event.GetFeedCountEvent;
import com.drabero.client.event.RefreshLetterListEvent;
import com.drabero.client.event.RefreshSchoolEvent;
import com.drabero.client.push.model.PushMessage;
import com.drabero.client.utils.WangLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * One builder is shared by all instances, and onReceive creates a fresh Gson from it for each
     * broadcast.
     */
    private static GsonBuilder gsonBuilder=new GsonBuilder().setDateFormat
	      ("yyyy-MM-dd HH:mm:ss");
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these four fields are reset at the start of each call; the others keep whatever
        // this instance last held until a parsed message overwrites them.
        questid = "";
        pushtype = 0;
        weburl = "";
        title = "";
        // getExtras can return null, which is why parsing and field copying are guarded below.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if (null != bundle) {
            String extrasJason = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Gson gson = gsonBuilder.create();
            PushMessage pushMsg = null;
            try {
                // Gson returns null for a null extras string, so a push without extras leaves
                // pushMsg null and the fields keep their reset values. Malformed JSON throws a
                // JsonParseException subclass, which is logged here.
                pushMsg = gson.fromJson(extrasJason, PushMessage.class);
            } catch (JsonParseException e) {
                Log.e(TAG, "[MyReceiver] extras parse failed", e);
            }
            if (null != pushMsg) {
                //保存一些需要在notification模式使用的属性
                questid = pushMsg.questid;
                // Numeric keys missing from the JSON stay 0, so a message without pushtype matches
                // no branch when its notification is opened.
                id = pushMsg.id;
                pushtype = pushMsg.pushtype;
                url = pushMsg.url;
                title = pushMsg.title;
                usertype = pushMsg.usertype;
                cateid = pushMsg.cateid;
                contentid = pushMsg.contentid;
                nodetype = pushMsg.nodetype;
                opentype = pushMsg.opentype;
                _id = pushMsg._id;
                pid = pushMsg.pid;
                name = pushMsg.name;
                
                // These events fire for every action whose extras parse, so a type 102 push posts
                // RefreshSchoolEvent both when it arrives and again when its notification is
                // opened.
                if (pushtype == 102||pushtype == 103||pushtype == 104){
                	EventBus.getDefault().post(new RefreshSchoolEvent());
                }
                
                if (pushtype == 105){
                	EventBus.getDefault().post(new RefreshLetterListEvent(id));
                }
            }
        }

        // The dispatch compares the action against JPush constants; an action that matches none of
        // them falls through to the final log line.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // The custom message payload is handled by processCustomMessage, which does nothing
            // unless MainActivity is in the foreground.
            processCustomMessage(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // The extra named questid carries the message's id field, not its questid field; type
            // 101 below does the same.
            if (pushtype == 1){//问答
                Intent intent1 = new Intent(context, AnswerNewActivity.class);
                intent1.putExtra("questid", id);
                // A receiver's Context is not an Activity, so NEW_TASK is needed in both cases.
                // CLEAR_TOP is added only when no MainActivity instance is reported.
                if (MainActivity.getMainActivity() == null) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent1.putExtra("isPush", true);
                context.startActivity(intent1);
            }else if (pushtype == 2){//资讯
                // The URL from the message is passed under the key weburl.
                Intent infoIntent = new Intent(context, VideoWebViewActivity.class);
                infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                infoIntent.putExtra("weburl", url);
                infoIntent.putExtra("title", title);
                infoIntent.putExtra("isPush", true);
                context.startActivity(infoIntent);
            }else if (pushtype == 3){//版本升级
	    			// An upgrade push only starts StartupActivity when the app has no MainActivity.
	    			// Otherwise opening it does nothing.
	    			if ((MainActivity.getMainActivity() == null)) {
                		Intent intent_init = new Intent(context, StartupActivity.class);
                		intent_init.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				context.startActivity(intent_init);      			
                	}
            }else if (pushtype == 6) {
                Intent intent1 = new Intent();
                intent1.putExtra("other_user_id", id);
                intent1.putExtra("other_user_type", usertype);
                intent1.putExtra("isPush", true);

                if (1 == usertype) {
                    //老师
                	intent1.setClass(context, StudentActivity.class);                    
                } else if (2 == usertype) {
                    //学生
                	intent1.putExtra("cateid", cateid);

                    if (cateid == 11) {//小艺老用户
						intent1.setClass(context, TeacherActivity.class);
                    } else if (cateid == 12) {//小艺新用户
						intent1.setClass(context, TeacherActivity.class);
                    } else {
                    	intent1.setClass(context, TeacherActivity.class);
                    }
                } else {
                    return;
                }
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);
            }else if (pushtype == 10||pushtype == 5||pushtype == 8||pushtype == 9){//暂时不做处理
            }else if (pushtype == 7){//作业
                // As with type 1, the message id is sent under the key questid.
                Intent intent1 = new Intent(context, PageOneNewActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("isPush", true);
                intent1.putExtra("questid", id);
                context.startActivity(intent1);
            }else if (pushtype == 12){//报名
                // Type 12 opens WebViewActivity with jump_source 4 and noshare false, plus the
                // message's url and title.
                Intent intent1 = new Intent();
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("isPush", true);
                intent1.setClass(context, WebViewActivity.class);
                intent1.putExtra("isFormFav", true);
        		intent1.putExtra("weburl", url);
        		intent1.putExtra("title", title);
        		intent1.putExtra("jump_source", 4);
        		intent1.putExtra("noshare", false);
                context.startActivity(intent1);
            }else if (pushtype == 13){//表演审核，暂时不实现
            }else if (pushtype == 14){//提醒去评论
            	// Opening this while MainActivity exists does nothing. A cold start goes through
            	// StartupActivity with toPage 4.
            	if ((MainActivity.getMainActivity() == null)) {
            		Intent intent_init = new Intent(context, StartupActivity.class);
            		intent_init.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent_init.putExtra("isPush", true);            		
            		intent_init.putExtra("toPage", 4);               		
					WangLog.log(MyReceiver.class, "---pushtype == 14-   start--");            		

					context.startActivity(intent_init); 
            	}
            }else if (pushtype == 15||pushtype == 16){//报名跳转
            }else if (pushtype == 101){//再次邀请回答
                Intent intent1 = new Intent(context, AnswerNewActivity.class);
                intent1.putExtra("questid", id);
                if (MainActivity.getMainActivity() == null) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent1.putExtra("isPush", true);
                context.startActivity(intent1);
            }else if (pushtype == 102){//预约一对一
                // Types 102, 103 and 104 build the same intent: MainActivity carrying a
                // RefreshControl whose first argument is 2 and whose remaining flags are all
                // false.
                Intent intent1 = new Intent();
                if (MainActivity.getMainActivity() == null) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }    
                intent1.setClass(context, MainActivity.class);  
                intent1.setClass(context, MainActivity.class);        
                intent1.putExtra("mainRefresh", new RefreshControl(
						2, false, false, false, false, false));
                context.startActivity(intent1);                      	
            }else if (pushtype == 103){//针对拒绝一对一
                Intent intent1 = new Intent();
                if (MainActivity.getMainActivity() == null) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }    
                intent1.setClass(context, MainActivity.class);        
                intent1.putExtra("mainRefresh", new RefreshControl(
						2, false, false, false, false, false));
                context.startActivity(intent1);   
            }else if (pushtype == 104){//两天后课程上传
                Intent intent1 = new Intent();
                if (MainActivity.getMainActivity() == null) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }    
                intent1.setClass(context, MainActivity.class);        
                intent1.putExtra("mainRefresh", new RefreshControl(
						2, false, false, false, false, false));
                context.startActivity(intent1);   
            }else if (pushtype == 105){//一对一聊天
                Intent intent1 = new Intent();//先判断是否有聊天页面
                
                // If no LetterActivity instance is reported, one is started. Otherwise only the
                // list refresh event is posted, on top of the one already posted for type 105
                // before the dispatch.
                if (LetterActivity.getLetterActivity() == null) {
                	intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	intent1.setClass(context, LetterActivity.class);
                	intent1.putExtra("isPush", true);
            		context.startActivity(intent1);   
                } else {               	
                    EventBus.getDefault().post(new RefreshLetterListEvent(id));
                }
            }
            
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        	// Defaults to false when the extra is absent.
        	boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        	Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Each key's value is read with the getter that matches how JPush stores it: the notification
     * ID as an int, the connection flag as a boolean and everything else as a string. Each pair is
     * appended after a newline, for example "\nkey:" plus the key plus ", value:7" for
     * notification ID 7.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
            	sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
        	} else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    //send msg to MainActivity
    private void processCustomMessage(Context context, Bundle bundle) {
        // When MainActivity is not in the foreground the message is dropped, with no broadcast and
        // no event.
        if (MainActivity.isForeground) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // The local broadcast always carries the raw message text, and the extras are attached
            // only when they pass the check below.
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
           
            
            try {
                // Example: a message of {"type":2001} or {"content":{"type":2001}} posts
                // GetFeedCountEvent. Any parse failure is swallowed, so the broadcast is still
                // sent.
                PushRefreshMsg pushRefreshMsg = JSON.parseObject(message, PushRefreshMsg.class);
            	if ((pushRefreshMsg != null && pushRefreshMsg.content != null && pushRefreshMsg.content.type == 2001) || (pushRefreshMsg != null&& pushRefreshMsg.type == 2001)) {
					EventBus.getDefault().post(new GetFeedCountEvent());
				}
            } catch (Exception e) {
            }
            
            
            
            if (!ExampleUtil.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    // An empty object such as "{}" and text that is not a JSON object are both
                    // left off the intent.
                    if (null != extraJson && extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            context.sendBroadcast(msgIntent);
        }
    }
    
    private String questid; //作业ID
    /**
     * Used as the questid extra for types 1, 7 and 101, as other_user_id for type 6, and in
     * RefreshLetterListEvent for type 105.
     */
    private String id;
    /**
     * Read when a notification is opened to choose the branch. Types 102–105 are also checked on
     * arrival to post refresh events.
     */
    private int pushtype;	//推送类型，决定点击通知后的跳转
    private String url; //资讯链接等url地址
    private String title;//标题
    private String weburl;
    private int usertype;	//对方用户类型:1、老师，2、学生
    private int cateid;	//老师所属分类
    private String contentid;
    private int nodetype;
    private int opentype;
    private int _id;
    private int pid;
    private String name;
    
}
