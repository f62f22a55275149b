/*
 * A background service that receives pushed group messages and decides where each one goes: to a
 * visible screen, to a newly launched screen, or into a SQLite chat history with a status-bar
 * notification. A broadcast receiver, registered in onCreate and removed in onDestroy, parses each
 * push's JSON into instance fields. It then routes the message using the phone's call state, a
 * join preference and which activity of this app is on top of a running task. Voice messages are
 * first downloaded on a worker thread into external storage, and only a finished download adds a
 * history row. NotificationShow and SaveTRSData read the instance fields, so each handler must
 * fill them before calling either one.
 */
package com.ctc.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ctc.db.MyDBHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ktc.CTC_Driver.Manifest;
import ktc.CTC_Driver.R;
import ktc.CTC_Driver.TRS_Group;
import ktc.CTC_Driver.TRS_Group_Chatting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exists only as a started service: it has no binder, and all of its work arrives through the
 * receiver registered in onCreate.
 */
public class TrsService extends Service {
	public static final String ACTION_TRS_GROUP = "com.ctc.action.voicegroup.car";
	public static final String ACTION_CHAT_GROUP = "com.ctc.action.chatgroup.car";
	public static final String ACTION_NOTICE_NEW = "com.ctc.action.notice.new";
	public static final String SendGroupVoice_Acution = "ktc.magpie.TRS_Group.message.car";
	public static final String SendGroupVoice_Acition_ChatActivity = "ktc.magpie.TRS_Group_ChatActivity.message.car";
	public static final String ReceiveChat_Acution = "ktc.magpie.TRS_Group.chattingmessage.car";
	/**
	 * Holds the last notification built; it is overwritten by each NotificationShow call.
	 */
	Notification noti = null;
	/**
	 * Every notification is posted under this one ID, so a new message replaces the previous
	 * notification instead of adding another.
	 */
	private static final int NOTISTATUSID = 1;
	NotificationManager NotifiMng;
	/**
	 * Chat and voice codes passed to NotificationShow to choose the text of the notification.
	 */
	public final int iTypeChat = 1;
	public final int iTypeVoice = 2;
	/**
	 * Base URL that gets the voice file name appended to build the download address in
	 * SaveTRSData.
	 */
	final static String ServerURL = "http://203.0.113.10:82/CTC3/trs_file/";
	/**
	 * Helper for the chat history database; SaveChatting opens it and closes it again on every
	 * call.
	 */
	MyDBHelper myhistoryDB;
	/**
	 * Fields of the latest voice push, set by the receiver and then copied into preferences,
	 * broadcast extras or the download thread.
	 */
	public String voiceGroup_FileName = "";
	public String voiceGroup_strID = "";
	public String voiceGroup_strName = "";
	public String voiceGroup_hp = "";
	public String voiceGroup_time = "";
	public String voiceGroup_RoomName = "";
	/**
	 * Fields of the latest chat push; they stay null until the first chat message is parsed, and
	 * NotificationShow reads the id and message from them.
	 */
	public String chatGroup_name = null;
	public String chatGroup_id = null;
	public String chatGroup_msg = null;
	public String chatGroup_date = null;
	public String chatGroup_time = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The table-creation SQL comes from a string resource, and the database file name matches
		// the one the chat screen expects to read.
		myhistoryDB = new MyDBHelper(this, "TRS_Group_Chatting.db",1, getString(R.string.MyHistotyTableCreate), "");
		NotifiMng = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE );
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_TRS_GROUP);
		filter.addAction(ACTION_CHAT_GROUP);
		filter.addAction(ACTION_NOTICE_NEW);
		// Passing a permission here means only senders that hold it can deliver these three
		// actions to the receiver.
		registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
		
		super.onCreate();
	}  
	
	/**
	 * Parses a chat push and routes it. If the group is joined, the screen is woken and the
	 * message is either broadcast to an open chat screen or saved and notified. If the group is
	 * not joined, no wake lock is taken, and a message that arrives while no screen of this app is
	 * on top is saved silently. Any missing JSON key throws JSONException, which is caught below,
	 * so nothing is saved or sent for that push.
	 */
	protected void solveChatGroup(Intent intent){

		try {
			String jsonStr = intent.getStringExtra("jsonStr");
			JSONObject obj = new JSONObject(jsonStr);
			chatGroup_name = obj.getString("chatGroup_name");
			chatGroup_id = obj.getString("chatGroup_id");
			chatGroup_msg = obj.getString("chatGroup_msg");
			chatGroup_date = obj.getString("chatGroup_date");
			chatGroup_time = obj.getString("chatGroup_time");
			
			
			SharedPreferences pref;
			pref = getSharedPreferences("KTC_Driver",MODE_PRIVATE);
			///跳出小群或是通知
			String ChatGourpJoin = pref.getString("ChatGourpJoin", "True").toString();	
			Boolean bHomekeyCheck = pref.getBoolean("HomeKeyCheck", false);//false: 沒有改鍵
			//show App
			ActivityManager am = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
			// Scans at most 10 tasks and keeps the top activity of the last one that belongs to
			// this package; null means no screen of this app is on top of any of those tasks.
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(10);
			ComponentName componentInfo = null;
			Iterator<RunningTaskInfo> i = taskInfo.iterator();
			while (i.hasNext()) {
			    RunningTaskInfo runningTaskInfo = i.next();
			    if (runningTaskInfo.topActivity.getPackageName().equals(getPackageName())){
			    	componentInfo = runningTaskInfo.topActivity;
			    }
			}
			// The join preference defaults to "True", so a device that never set it behaves as
			// joined.
			if(ChatGourpJoin.equals("True"))  //加入
			{
				//show App
					try
					{
						
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock  wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "moon");
						wl.acquire();
						wl.release(); // the screen is on now; ON_AFTER_RELEASE keeps it on a while
						
						// No screen of this app is on top, so the message is stored for later
						// reading and the user is told through a notification.
						if(componentInfo == null){
							
							SaveChatting( chatGroup_name, chatGroup_id ,  chatGroup_msg ,chatGroup_date, chatGroup_time);
							NotificationShow(iTypeChat);
							
						}else{
							// Only the chat screen can take a live message. When HomeKeyCheck is
							// true the message is stored and notified instead of broadcast, and
							// when it is false the chat screen gets it through
							// ReceiveChat_Acution.
							if(componentInfo.getClassName().equals("ktc.CTC_Driver.TRS_Group_Chatting")) {
								if(bHomekeyCheck) {
									SaveChatting( chatGroup_name, chatGroup_id ,  chatGroup_msg ,chatGroup_date, chatGroup_time);
									NotificationShow(iTypeChat);
								}else{
									// The extra keys roomname, id, data, date and time must match
									// what the chat screen reads from this broadcast.
									Intent intent2 = new Intent();
									intent2.setAction(ReceiveChat_Acution);
									intent2.putExtra("roomname",  chatGroup_name);
									intent2.putExtra("id", chatGroup_id);
									intent2.putExtra("data", chatGroup_msg);
									intent2.putExtra("date",  chatGroup_date);
									intent2.putExtra("time",  chatGroup_time);
									sendBroadcast(intent2);
								}
							}else{
								SaveChatting( chatGroup_name, chatGroup_id ,  chatGroup_msg ,chatGroup_date, chatGroup_time);
								NotificationShow(iTypeChat);
							}
						}
	
					}
					catch(Exception err)
					{
						err.printStackTrace();
						
					} 
				
			}
			else //離開
			{
				//show App
				
					try
					{
						// Left the group: with no screen of this app on top, the message is only
						// saved, and no notification is shown.
						if(componentInfo == null){
							
							SaveChatting( chatGroup_name, chatGroup_id ,  chatGroup_msg ,chatGroup_date, chatGroup_time);
							
						}else{
							if(componentInfo.getClassName().equals("ktc.CTC_Driver.TRS_Group_Chatting")) {
								if(bHomekeyCheck) {
									SaveChatting( chatGroup_name, chatGroup_id ,  chatGroup_msg ,chatGroup_date, chatGroup_time);
								}else{
									Intent intent2 = new Intent();
									intent2.setAction(ReceiveChat_Acution);
									intent2.putExtra("roomname",  chatGroup_name);
									intent2.putExtra("id", chatGroup_id);
									intent2.putExtra("data", chatGroup_msg);
									intent2.putExtra("date",  chatGroup_date);
									intent2.putExtra("time",  chatGroup_time);
									sendBroadcast(intent2);
								}
							}else{
								SaveChatting( chatGroup_name, chatGroup_id ,  chatGroup_msg ,chatGroup_date, chatGroup_time);
								NotificationShow(iTypeChat);
							}
						}

					}
					catch(Exception err)
					{
						err.printStackTrace();  
					}
			}
			
		}catch(SecurityException e){
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds nothing to the base behavior; the service's work is driven by the receiver, not by
	 * start intents.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		// Must pair with the registerReceiver call in onCreate, or the receiver outlives the
		// service.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Builds the status-bar text from the current instance fields. A chat message shows "id :
	 * message". A voice message shows the sender's name with the group name read from preferences,
	 * falling back to a default name.
	 */
	public void NotificationShow(int iGroupType)
	{
		String strTitle = getString(R.string.app_name);	
		String strMsg = "";

		int NotifiIcon = R.drawable.ktc_icon;
		
		if(iGroupType==iTypeChat)
		{
			strMsg = chatGroup_id + " : " + chatGroup_msg;
		}
		else
		{
			SharedPreferences pref = getSharedPreferences("KTC_Driver",MODE_PRIVATE);
			String strCurrentGroupName = pref.getString("GroupName", "聊天室");
			strMsg =  voiceGroup_strName + " : [" + strCurrentGroupName + "] 收到语音消息";
		}
		
		// The null ticker text means no scrolling text is set; tapping the notification always
		// opens the chat screen, whatever the message type.
		noti = new Notification(NotifiIcon,null,System.currentTimeMillis());
		Intent intent = new Intent(this,TRS_Group_Chatting.class);
		PendingIntent pendintent = PendingIntent.getActivity(this, 0, intent, 0);
		noti.setLatestEventInfo(this, strTitle, strMsg, pendintent);
		NotifiMng.notify(NOTISTATUSID, noti);	
	}
	/**
	 * Appends one history row. The date column is filled only when no row yet carries this date,
	 * and the room column only when it differs from the room of the newest row that has one. As a
	 * result, a run of messages from one room on one day stores the date and room once, on the
	 * first row. It is synchronized because download threads and the receiver can both call it.
	 */
	public synchronized void SaveChatting(String room, String id, String data ,  String date, String time)
	{ 
		try
		{
			SQLiteDatabase chattingdb = myhistoryDB.getWritableDatabase();
			ContentValues values = new ContentValues( );
			String queryDate =  "SELECT * FROM ChattingHistoty where date like ?";
			// LIKE with a plain date string and no wildcards works as an equality test here, for
			// example "2024-03-05" matches only that exact date text.
			Cursor cursor = chattingdb.rawQuery(queryDate, new String[] { String.valueOf(date) });
			if(cursor.getCount()<=0 ){
				values.put("date", date);
			}
			cursor.close();
			// Gets the room of the newest row that has a room set, ordered by idx descending and
			// limited to one row.
			String query =  "SELECT room FROM ChattingHistoty where room is not null order by idx desc limit 0,1";
			cursor = chattingdb.rawQuery(query, null);
			if(cursor.getCount()<=0 ){
				values.put("room",  room); 
			}else{
				cursor.moveToNext();
				String check =  cursor.getString(0);
				// A change of room, for example from group A to group B, writes the new room name
				// so the history shows where the switch happened.
				if(check.equals(room)==false){
					values.put("room",  room); 
				}
			}
			values.put("id", id);
			values.put("data",   data ); 
			values.put("time", time  );   
			// The second cursor is closed only after the insert; the first cursor was already
			// closed before it was reused.
			chattingdb.insert("ChattingHistoty",null,values);
			cursor.close();
		}
		catch(Exception e){
			e.printStackTrace();	
			myhistoryDB.close();
		}
		
		// The helper is closed after every save, so the next call reopens the database through
		// getWritableDatabase.
		myhistoryDB.close();		
	}

	
	/**
	 * Dispatches on the action. A voice push is parsed and routed inline, a chat push goes to
	 * solveChatGroup, and a notice push goes to showNoticeMsg. Any other action is ignored,
	 * although only the three registered actions can arrive.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
						
			if(action.equals(ACTION_TRS_GROUP))
			{
				try {
					
					///get new info
					String jsonStr = intent.getStringExtra("jsonStr");
					JSONObject obj = new JSONObject(jsonStr);
					// Each push overwrites these shared fields. Later steps, including
					// NotificationShow, read them instead of the local JSON object.
					voiceGroup_FileName = obj.getString("voiceGroup_FileName");
					voiceGroup_strID = obj.getString("voiceGroup_strID");
					voiceGroup_strName = obj.getString("voiceGroup_strName");
					voiceGroup_hp = obj.getString("voiceGroup_hp");
					voiceGroup_time = obj.getString("voiceGroup_time");
					
					SharedPreferences pref;
					pref = getSharedPreferences("KTC_Driver",MODE_PRIVATE);
					// The group name comes from preferences, not from the push, so it reflects
					// whatever group this device last stored.
					voiceGroup_RoomName = pref.getString("GroupName", "聊天室");
			
					String TrsGourpJoin = pref.getString("TrsGourpJoin", "True").toString();
					Log.v("TrsService","小组语音:"+TrsGourpJoin);
					Boolean bHomekeyCheck = pref.getBoolean("HomeKeyCheck", false);//false: 沒有改鍵
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			        // Only when no call is ringing or active does the code look at screens, wake
			        // the device or start activities. During a call the message is only saved, and
			        // notified if the group is joined.
			        if(tm.getCallState()==TelephonyManager.CALL_STATE_IDLE)//待机
					{
						//show App
						ActivityManager am = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
						List<RunningTaskInfo> taskInfo = am.getRunningTasks(10);
						ComponentName componentInfo = null;
						Iterator<RunningTaskInfo> i = taskInfo.iterator();
						while (i.hasNext()) {
						    RunningTaskInfo runningTaskInfo = i.next();
						    if (runningTaskInfo.topActivity.getPackageName().equals(getPackageName())){
						    	componentInfo = runningTaskInfo.topActivity;
						    }
						}
						// Joined: the device is woken and the message is always delivered live,
						// either to an open screen or by starting one.
						if(TrsGourpJoin.equals("True"))
						{
							try
							{
								PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
								PowerManager.WakeLock  wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "moon");
								wl.acquire();
								wl.release(); // the screen is on now; ON_AFTER_RELEASE keeps it on a while
								
								// With no screen of this app on top, the message is parked in
								// preferences under the same keys as the fields. The pending flag
								// is set so the group screen started next can tell that a voice
								// message is waiting.
								if(componentInfo == null){
									SharedPreferences.Editor edit = getSharedPreferences("KTC_Driver",MODE_PRIVATE).edit();
									//修改電台群組的字串
									edit.putString("voiceGroup_FileName", voiceGroup_FileName);
									edit.putString("voiceGroup_strID", voiceGroup_strID);
									edit.putString("voiceGroup_strName", voiceGroup_strName);
									edit.putString("voiceGroup_hp",voiceGroup_hp);
									edit.putString("voiceGroup_time", voiceGroup_time);
									edit.putString("voiceGroup_RoomName", voiceGroup_RoomName);
									edit.putBoolean("voiceGroupState_PendingIntent", true);	
									edit.commit();
									
									Intent intentTRS_Group = new Intent(TrsService.this.getBaseContext(),TRS_Group.class);
									PendingIntent pendClick = PendingIntent.getActivity(TrsService.this.getBaseContext(),0, intentTRS_Group, PendingIntent.FLAG_CANCEL_CURRENT);
									// send() on a PendingIntent starts the activity from the
									// service's context without needing an activity already
									// running.
									pendClick.send();
								}else{
									// The chat screen gets the voice message by broadcast unless
									// HomeKeyCheck is true. In that case the values are parked in
									// preferences and the chat screen is started again.
									if(componentInfo.getClassName().equals("ktc.CTC_Driver.TRS_Group_Chatting")){
										if(bHomekeyCheck) {
											SharedPreferences.Editor edit = getSharedPreferences("KTC_Driver",MODE_PRIVATE).edit();
											//修改電台群組的字串
											edit.putString("voiceGroup_FileName", voiceGroup_FileName);
											edit.putString("voiceGroup_strID", voiceGroup_strID);
											edit.putString("voiceGroup_strName", voiceGroup_strName);
											edit.putString("voiceGroup_hp",voiceGroup_hp);
											edit.putString("voiceGroup_time", voiceGroup_time);
											edit.putString("voiceGroup_RoomName", voiceGroup_RoomName);
											edit.putBoolean("voiceGroupState_PendingIntent", true);	
											edit.commit();
											
											Intent intentTRS_Group_Chatting = new Intent(TrsService.this.getBaseContext(),TRS_Group_Chatting.class);
											PendingIntent pendClick = PendingIntent.getActivity(TrsService.this.getBaseContext(),0, intentTRS_Group_Chatting, PendingIntent.FLAG_CANCEL_CURRENT);
											pendClick.send();
										}else{
											Intent intent2 = new Intent();
											intent2.setAction(SendGroupVoice_Acition_ChatActivity);
											intent2.putExtra("voiceGroup_FileName", voiceGroup_FileName);
											intent2.putExtra("voiceGroup_strID", voiceGroup_strID);
											intent2.putExtra("voiceGroup_strName", voiceGroup_strName);
											intent2.putExtra("voiceGroup_hp", voiceGroup_hp);
											intent2.putExtra("voiceGroup_time", voiceGroup_time);
											intent2.putExtra("voiceGroup_RoomName", voiceGroup_RoomName);
											sendBroadcast(intent2);	
										}
									}else if(componentInfo.getClassName().equals("ktc.CTC_Driver.TRS_Group")){
										if(bHomekeyCheck) {
											SharedPreferences.Editor edit = getSharedPreferences("KTC_Driver",MODE_PRIVATE).edit();
											//修改電台群組的字串
											edit.putString("voiceGroup_FileName", voiceGroup_FileName);
											edit.putString("voiceGroup_strID", voiceGroup_strID);
											edit.putString("voiceGroup_strName", voiceGroup_strName);
											edit.putString("voiceGroup_hp",voiceGroup_hp);
											edit.putString("voiceGroup_time", voiceGroup_time);
											edit.putString("voiceGroup_RoomName", voiceGroup_RoomName);
											edit.putBoolean("voiceGroupState_PendingIntent", true);	
											edit.commit();
											
											Intent intentTRS_Group = new Intent(TrsService.this.getBaseContext(),TRS_Group.class);
											PendingIntent pendClick = PendingIntent.getActivity(TrsService.this.getBaseContext(),0, intentTRS_Group, PendingIntent.FLAG_CANCEL_CURRENT);
											pendClick.send();
										}else{
											Log.v("TrsService","发送群聊通知");
											Intent intent2 = new Intent();
											intent2.setAction(SendGroupVoice_Acution);
											intent2.putExtra("voiceGroup_FileName", voiceGroup_FileName);
											intent2.putExtra("voiceGroup_strID", voiceGroup_strID);
											intent2.putExtra("voiceGroup_strName", voiceGroup_strName);
											intent2.putExtra("voiceGroup_hp", voiceGroup_hp);
											intent2.putExtra("voiceGroup_time", voiceGroup_time);
											intent2.putExtra("voiceGroup_RoomName", voiceGroup_RoomName);
											sendBroadcast(intent2);
										}
									}else{
										// Another screen of this app is on top, so the voice group
										// screen is started with the parked values.
										SharedPreferences.Editor edit = getSharedPreferences("KTC_Driver",MODE_PRIVATE).edit();
										//修改電台群組的字串
										edit.putString("voiceGroup_FileName", voiceGroup_FileName);
										edit.putString("voiceGroup_strID", voiceGroup_strID);
										edit.putString("voiceGroup_strName", voiceGroup_strName);
										edit.putString("voiceGroup_hp",voiceGroup_hp);
										edit.putString("voiceGroup_time", voiceGroup_time);
										edit.putString("voiceGroup_RoomName", voiceGroup_RoomName);
										edit.putBoolean("voiceGroupState_PendingIntent", true);	
										edit.commit();
										
										Intent intentTRS_Group = new Intent(TrsService.this.getBaseContext(),TRS_Group.class);
										PendingIntent pendClick = PendingIntent.getActivity(TrsService.this.getBaseContext(),0, intentTRS_Group, PendingIntent.FLAG_CANCEL_CURRENT);
										pendClick.send();
									}
								}
								
							}
							catch(Exception err)
							{
								err.printStackTrace();
								
							} 
						}
						else //離開小組
						{
							//show App
							
								try
								{
									// Not joined: the device is not woken, and with no screen of
									// this app on top the voice file is only downloaded and
									// logged.
									if(componentInfo == null){
										SaveTRSData();
									}else{
										if(componentInfo.getClassName().equals("ktc.CTC_Driver.TRS_Group_Chatting")){
											if(bHomekeyCheck) {
												SaveTRSData();
											}else{
												Intent intent2 = new Intent();
												intent2.setAction(SendGroupVoice_Acition_ChatActivity);
												intent2.putExtra("voiceGroup_FileName", voiceGroup_FileName);
												intent2.putExtra("voiceGroup_strID", voiceGroup_strID);
												intent2.putExtra("voiceGroup_strName", voiceGroup_strName);
												intent2.putExtra("voiceGroup_hp", voiceGroup_hp);
												intent2.putExtra("voiceGroup_time", voiceGroup_time);
												intent2.putExtra("voiceGroup_RoomName", voiceGroup_RoomName);
												sendBroadcast(intent2);	
											}
										}else{
											// Another screen of this app is on top, so the message
											// is downloaded and logged and also notified.
											SaveTRSData();
											NotificationShow(iTypeVoice);
										}
									}

								}
								catch(Exception err)
								{
									err.printStackTrace();
									
								} 
							
						}
					}
			        else 
			        {
			        	// During a call the file is always downloaded and logged, and the
			        	// notification is added only for a joined group.
			        	SaveTRSData();
			        	if(TrsGourpJoin.equals("True"))
						{
							NotificationShow(iTypeVoice);
						}
			        }
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else if(action.equals(ACTION_CHAT_GROUP)){
				solveChatGroup(intent);
				
			}
			else if(action.equals(ACTION_NOTICE_NEW)){
				showNoticeMsg();
			}

		}
		// Downloads the current voice file on a new thread, then, if the whole copy succeeded,
		// logs it as a chat history row. It returns at once; success or failure is never reported
		// to the caller.
		public void SaveTRSData(){
			// the thread works on this push's values; the next push may change the fields meanwhile
			final String voiceGroup_FileName = TrsService.this.voiceGroup_FileName,
					voiceGroup_strName = TrsService.this.voiceGroup_strName, voiceGroup_time = TrsService.this.voiceGroup_time;
			Thread thread=new Thread()
	    	{
	    		public void run()
	    		{
	    			try
	    			{
	    				// The file name from the push is appended as is to the base URL.
	    				URLConnection urlConn = new URL(ServerURL+voiceGroup_FileName).openConnection();
	    				InputStream inputStream = null;
	    				FileOutputStream fileout = null;
	    				BufferedOutputStream bufferOut = null;
	    				
	    				boolean bDone = true;
	    				
	    				try
	    				{
	    					inputStream = urlConn.getInputStream();
	    					
	    					// Files go into a KTC_TRS folder on external storage, which is created
	    					// with any missing parents the first time.
	    					File fPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"KTC_TRS");
	    					
	    					if ( !fPath.exists() ) 
	    					{
	    						fPath.mkdirs();
	    					}
	    					
	    					
	    					File file = new File(fPath.getAbsolutePath()+"/"+voiceGroup_FileName);
	    					// Rejects names that resolve outside the folder, for example one
	    					// containing "../", before any file is created. The IOException falls
	    					// into the catch below and clears bDone, so no history row is written.
	    					if(!isInsideFolder(fPath, file)){
	    						throw new IOException("File outside KTC_TRS folder: " + voiceGroup_FileName);
	    					}

	    					// An existing file with the same name is deleted and recreated, so
	    					// each download overwrites it completely.
	    					if(file.exists()==false){
	    						file.createNewFile();
	    					}else{
	    						file.delete();
	    						file.createNewFile();
	    					}


	    					fileout = new FileOutputStream(file);
	    					bufferOut = new BufferedOutputStream(fileout);
	    					
	    					
	    					int len = 0;
	    					byte[] temp = new byte[1024];
	    					
	    					// Copies in 1024-byte chunks until read reports the end of the stream.
	    					while((len = inputStream.read(temp)) > 0)
	    					{
	    						bufferOut.write(temp,0,len);
	    					}
	    					
	    				}
	    				catch(Exception err)
	    				{
	    					err.printStackTrace();
	    					bDone = false;
	    				}
	    				finally
	    				{
	    					//無論如何皆需關閉。
	    					try
	    					{
	    						// Each close has its own try so that a failure, including on a
	    						// stream that was never opened, does not skip the remaining
	    						// closes.
	    						bufferOut.close();
	    					}
	    					catch(Exception err){}
	    					try
	    					{
	    						fileout.close();
	    					}
	    					catch(Exception err){}
	    					try
	    					{
	    						inputStream.close();
	    					}
	    					catch(Exception err){}
	    				}
	    				
	    				
	    				// Only a complete download adds a history row, so the history never points
	    				// at a missing or partial file.
	    				if ( bDone )
	    				{
	    					Calendar cal   = Calendar.getInstance();  //设置日期的year，month和day
	    					SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
	    					format1.setCalendar(cal);
	    					
	    					String Time = voiceGroup_time;
	    					// Expects a time like "YYYY/MM/DD hh:mm:ss". The first 4 characters
	    					// give the year. Dropping 5 characters leaves "MM/DD hh:mm:ss", which
	    					// splits into the month before "/" and the day between "/" and the
	    					// space.
	    					String Year = Time.substring(0, 4);
	    					Time = Time.substring(5);
	    					String Month = Time.substring(0,Time.indexOf("/"));
	    					Time = Time.substring(Time.indexOf("/")+1,Time.indexOf(" "));
	    					String Day = Time;
	    					
	    					// Calendar months start at 0, so a month of "3" becomes 2, and format1
	    					// then prints it as "03".
	    					cal.set(Integer.parseInt(Year), Integer.parseInt(Month)-1, Integer.parseInt(Day));
	    					Date d = cal.getTime();
	    					
	    					String Date = format1.format(d);
	    					// With two-digit month and day, characters 11 to 18 are "hh:mm:ss". A
	    					// slice that ends in ":" loses that trailing colon below.
	    					Time = voiceGroup_time.substring(11,19);
	    					
	    					if(Time.substring(Time.length()-1).equals(":"))
	    						Time = Time.substring(0,Time.length()-1);
	    					
	    					SharedPreferences pref; 
	    					pref = getSharedPreferences("KTC_Driver",MODE_PRIVATE);
	    					
	    					String strGroupName = pref.getString("GroupName", "聊天室");
	    					
	    					// Square brackets are stripped from the sender name and file name
	    					// before they are stored.
	    					String strName = voiceGroup_strName;
	    					strName = strName.replace("[", "");
	    					strName = strName.replace("]", "");
	    					
	    					String strFile = voiceGroup_FileName;
	    					strFile = strFile.replace("[", "");
	    					strFile = strFile.replace("]", "");
	    					// The history text is a fixed label, a newline and the file name; the
	    					// label marks the row as a voice message that can be played again.
	    					String strMsg = "小组聊天[重听]\n" + strFile;
	    					
	    					// The row uses the group name from preferences as its room and the
	    					// sender name as its id, so SaveChatting's room and date grouping also
	    					// applies to voice rows.
	    					SaveChatting(strGroupName, strName, strMsg, Date, Time);
	    				}
	    				
	    			}
	    			catch(Exception err)
	    			{ 
	    				//下載或解析失敗時忽略
	    			}
	    		} 
	    	};
	    	
	    	// The thread is not kept or joined, so the receiver returns without waiting for the
	    	// download.
	    	thread.start();
		}
	};
	private void showNoticeMsg(){
		
	}
	
	/**
	 * Compares canonical paths, which resolve "." and ".." segments and links before the prefix
	 * check.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		// The separator is appended so that a sibling folder such as "KTC_TRS2" does not pass as
		// being inside "KTC_TRS".
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
}
