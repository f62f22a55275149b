/*
 * Shows a group chat screen that keeps its history in a local SQLite table, sends typed text and
 * recorded voice clips to an HTTP service, and plays incoming voice clips one at a time. A text
 * send draws its bubble and then saves the row, because drawing must see the table before the
 * insert. Incoming messages arrive either through a broadcast receiver or as values parked in the
 * "KTC_Driver" preferences, which onResume replays. Incoming voice clips wait in six parallel
 * lists; each is downloaded into the KTC_TRS folder, played on the main thread, and added to the
 * chat as a tappable replay bubble. Holding a volume key records a clip, which is uploaded when
 * the key is released or after about thirty seconds. Scroll state sits in static fields so the
 * view follows new messages only while the user is at the bottom.
 */
package ktc.CTC_Driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ctc.constant.Constant;
import com.ctc.db.MyDBHelper;
import com.ctc.widget.gsScrollview;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ktc.CTC_Driver.BackPressEditText.OnBackPressListener;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class TRS_Group_Chatting extends Activity implements OnCompletionListener
{	
	/**
	 * Broadcast action for an incoming text message; ReceiveChat reads its roomname, id, data,
	 * date and time extras.
	 */
	public static final String ReceiveChat_Acution = "ktc.magpie.TRS_Group.chattingmessage.car";
	/**
	 * Broadcast action for an incoming voice clip; ConnectionSend queues its voiceGroup_* extras.
	 */
	public static final String SendGroupVoice_Acition_ChatActivity = "ktc.magpie.TRS_Group_ChatActivity.message.car";
	
    /**
     * Member number sent with every request; onCreate replaces the intent extra with the stored
     * preference, which is "" when nothing was stored.
     */
    String cwnum = "";
    String Static = "";
	Intent intent = null;	
	int idx = 0;
	LayoutInflater inflater;
	MyDBHelper myhistoryDB;
	
	BackPressEditText editchat = null;
	Button Sendchatbtn = null;
	Button btnBack = null;
	
	LinearLayout chatlayout;
	LinearLayout sublayout;
	LinearLayout subotherlayout;  
	
	/**
	 * Filled from the send reply: rtnValue becomes the date and errorMsg the time, and both go
	 * into the new bubble and its history row.
	 */
	String sDateSendChatting = null; 
	String sTimeSendChatting = null; 
	/**
	 * Group name from preferences; it is shown as a room header on the user's own messages when it
	 * differs from the last stored room.
	 */
	String sRoom = null;
	/**
	 * True while a held volume key is recording, so auto-repeated key-down events do not start a
	 * second recording.
	 */
	private boolean longClicked = false;
	
	/**
	 * These fields are static so ScrollDown can run without an instance, and init resets them each
	 * time the screen is built. bScrMaxDown means "follow the bottom", and iMaxY holds the largest
	 * scroll offset.
	 */
	static gsScrollview sc = null;
	static boolean bScrMaxDown = true;
	static int iMaxY = 0; 
	
	/**
	 * Copy of the voiceGroupState preference, loaded in ConnectionSend; handleState acts on this
	 * copy, not on the current preference.
	 */
	public String voiceGroupState = null;
	/**
	 * One entry per pending clip across six lists. Index 0 is the clip being downloaded or played,
	 * and removeFirstVoice drops it from all six together so the indexes stay aligned.
	 */
	public ArrayList<String> voiceGroup_FileName = null;
	public ArrayList<String> voiceGroup_strID = null;
	public ArrayList<String> voiceGroup_strName = null;
	public ArrayList<String> voiceGroup_hp = null;
	public ArrayList<String> voiceGroup_time = null;
	public ArrayList<String> voiceGroup_RoomName = null;
	public String voiceGroup_FileName_LastPlay = null;
	
	/**
	 * Set by PlayTRS when it starts a clip and cleared on completion or skip; while it is true,
	 * ConnectionSend only queues.
	 */
	public boolean isPlay = false;
	private boolean isRecording = false;
	public MediaPlayer player;
	public MediaRecorder recorder;
	Handler handlerRecord;
	public String FileName = "";
	private InputMethodManager imm;
	/**
	 * Set when back is pressed in the edit box, so the next global layout, caused by the keyboard
	 * closing, leaves the scroll bookkeeping alone.
	 */
	public static Boolean bKeyBoardState = false;
	ViewTreeObserver vto;
	
	/**
	 * Scroll offset taken at the last touch; a layout restores it if the user had scrolled up.
	 */
	int iCurrentY = 0;
	Boolean bFirstCheck = true;
	
	/**
	 * Shared HTTP client from Constant, used for the text send, the clip download and the clip
	 * upload.
	 */
	private FinalHttp fh = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        intent = getIntent();  
        cwnum = intent.getStringExtra("cwnum");  
        Static = intent.getStringExtra("Static");
        SharedPreferences pref = getSharedPreferences("KTC_Driver", MODE_PRIVATE); 
		SharedPreferences.Editor edit = pref.edit();
		// Stores "unClick" before init, so the state that ConnectionSend reads starts from
		// "unClick" on each new screen.
		edit.putString("voiceGroupState", "unClick");
		edit.commit();
        cwnum = pref.getString("cwnum", "").toString();
        sRoom = pref.getString("GroupName", "").toString();
        init();
	}
	
	public void init()
	{		
		fh = Constant.getFinalHttp();
		// The scroll fields are static and outlive the activity, so they are reset before the
		// history is drawn.
		bScrMaxDown = true;
		iMaxY = 0;
		bKeyBoardState = false;
		voiceGroup_FileName = new ArrayList<String>();
		voiceGroup_strID = new ArrayList<String>();
		voiceGroup_strName = new ArrayList<String>();
		voiceGroup_hp = new ArrayList<String>();
		voiceGroup_time = new ArrayList<String>();
		voiceGroup_RoomName = new ArrayList<String>();
		sc = (gsScrollview) findViewById(R.id.chat_scroll);
		sc.setHandler(handleScrollEnd);
		chatlayout = (LinearLayout) findViewById(R.id.chat_layout);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		editchat = (BackPressEditText)findViewById(R.id.editchat);
		Sendchatbtn = (Button) findViewById(R.id.Sendchatbtn);
		btnBack = (Button) findViewById(R.id.btnBack);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);		
		
		editchat.setOnBackPressListener(onBackPressListener);		
		
		btnBack.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{			
				// Clears the flags that onResume reads, so a later visit does not replay parked
				// messages, and then closes the screen.
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("ChatGroupState_PendingIntent", false);
				edit.putBoolean("voiceGroupState_PendingIntent", false);
				edit.putBoolean("HomeKeyCheck", false);
				edit.commit();		
				finish();
			}
		});		
		
		Sendchatbtn.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				// The button is disabled until the request ends or the input is refused, so a
				// double tap cannot send twice; each branch below enables it again.
				Sendchatbtn.setEnabled(false);
				// Whitespace-only input is refused. Spaces and newlines are stripped only for this
				// check, so " \n " counts as length 0.
				if (editchat.getText().toString().replace(" ", "").replace("\n", "").length() > 0)
				{
					try 
					{
						// Each newline becomes the two characters backslash and n before
						// Constant.encode, so a multi-line message travels as a single URL value.
						String url = "http://203.0.113.10:82/CTC3/ApiService/TRS_Group_Member_Chat/cwnum=" + cwnum + ",Msg=" + Constant.encode(editchat.getText().toString().replace("\n", "\\n"));				
						Log.v("TRS_Group_Chatting", url);
						fh.get(url, new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) 
							{
								Map<String, String> iterator = new HashMap<String, String>();
								// The reply is parsed from its Common element; the errorMsg value
								// is used as the send time and rtnValue as the send date.
								iterator = Constant.DomParse(t.toString(), "Common");
								if (iterator.containsKey("errorMsg"))
									sTimeSendChatting = iterator.get("errorMsg").toString().toString();
								if (iterator.containsKey("rtnValue"))
									sDateSendChatting = iterator.get("rtnValue").toString().toString();						    			
								// This must run before SaveChatting. SendChattingComplete looks up
								// the date and the last room, and after the insert it would always
								// find them and so show no headers. Both read editchat, so the
								// field is cleared only afterwards.
								SendChattingComplete();
								
								sc.fullScroll(gsScrollview.FOCUS_DOWN);
								SaveChatting(sRoom, "", editchat.getText().toString(), sDateSendChatting, sTimeSendChatting);
								editchat.setText("");
								Sendchatbtn.setEnabled(true);
							}	
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) 
							{
								Sendchatbtn.setEnabled(true);
								toast("发送失败");
							}
						});
					} catch (Exception e) 
					{
						e.printStackTrace();
						Sendchatbtn.setEnabled(true);
					}
				}
				else
				{
					toast("请输入要发送的内容");
					Sendchatbtn.setEnabled(true);
				}
			}
		});		
		
		editchat.setOnClickListener(new OnClickListener() 
		{	
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) 
			{
				// bFirstCheck is cleared on the first tap while the keyboard is active for the
				// box; a back press in the box sets it again.
				if (imm.isActive(v))	
					if (bFirstCheck)
						bFirstCheck = false;					
			}
		});	
		
		sc.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Records the offset on every touch; anything below iMaxY turns off auto-follow.
				// For example, with iMaxY 900, a touch at 400 clears bScrMaxDown and a touch at
				// 900 sets it. Returning false lets the scroll view still handle the touch.
				iCurrentY = sc.getScrollY();
	        	Log.d("scrollpos", iMaxY + ", " + iCurrentY + ",");
	        	if (iCurrentY < iMaxY)	        		
	        		bScrMaxDown = false;
	        	else
	        		bScrMaxDown = true;
				return false;
			}
		});		

		vto = sc.getViewTreeObserver();		
		// Runs after every layout pass, such as a new bubble being added or the keyboard opening
		// or closing.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{      
			@Override
			public void onGlobalLayout()
		    {	    	
				// Skips exactly one layout after a back press in the edit box, and then re-arms.
				if (bKeyBoardState)
					bKeyBoardState = false;
				else
				{
					// iMaxY is the content height minus the viewport height: 1500 px of bubbles in
					// a 600 px view gives 900. A zero content height keeps the previous value.
					if (sc.getChildAt(0).getMeasuredHeight() != 0)
						iMaxY = sc.getChildAt(0).getMeasuredHeight()-sc.getHeight();
					// While following, the bottom is taken as the current offset; otherwise the
					// user's own offset is restored if it is still above the new bottom.
					if (bScrMaxDown)
					{				
						iCurrentY = iMaxY;			
					}
					else  
					{	
						if (iMaxY > iCurrentY)
						{
							sc.scrollTo(0, iCurrentY);
						}
					}	
				}
				
		    }
	    });	
		
		// The stored history is drawn first; then the chat notification is removed.
		ReadChatting();
		NotificationDelete();
	}
	
	public void NotificationDelete()
	{
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);   
		// Cancels this app's notification with ID 1 when the chat screen is built.
		notificationManager.cancel(1);
	}

	/**
	 * Any message from the scroll view turns auto-follow back on; the message content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handleScrollEnd = new Handler() 
	{
        public void handleMessage(Message msg) 
        {
        	try
        	{
        		bScrMaxDown = true;
        	}
        	catch(Exception e)
        	{
        		Log.d("test", "handleScrollEnd Error");
        	}
        }
   	};
   	
   	/**
   	 * Static entry point that scrolls to the bottom only when auto-follow is on. Posting defers
   	 * the scroll until the pending layout has given the content its new height.
   	 */
   	public static void ScrollDown()
	{
		if (bScrMaxDown)
		{
			sc.post(new Runnable() 
			{
				@Override
				public void run() 
				{ 
					sc.fullScroll(gsScrollview.FOCUS_DOWN);
				}
			});
		}
	}
	
   	private OnBackPressListener onBackPressListener = new OnBackPressListener()
   	{	
		@Override
		public void onBackPress() 
		{
			didBackPressOnEditText();	
		}
   	};
   	
   	private void didBackPressOnEditText()
	{
		// Marks the coming layout as a keyboard change and resets bFirstCheck.
		bKeyBoardState = true;
		bFirstCheck = true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater menuinflater = getMenuInflater();
	    menuinflater.inflate(R.menu.chatting_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item)
	{	
        switch (item.getItemId())
        {
	        // Leaving through the menu clears the same flags as the back button does.
	        case R.id.chatting_finish : 
	        	SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("ChatGroupState_PendingIntent", false);
				edit.putBoolean("voiceGroupState_PendingIntent", false);
				edit.putBoolean("HomeKeyCheck", false);
				edit.commit();
	        	finish();
	        	break;
	
	        case R.id.chatting_data_delete : 
	        	//删除内容
	        	String Message =  getResources().getString(R.string.Chatting_ExitMSG);
	        	String buttonYes =  getResources().getString(R.string.msgBox_Check);
	        	String buttonNo = getResources().getString(R.string.msgBox_Cancel);                      
	        	AlertDialog.Builder MsgBox;
	        	MsgBox = new AlertDialog.Builder(TRS_Group_Chatting.this);                    
	        	MsgBox.setMessage(Message);    
	        	MsgBox.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() 
	        	{     
	        		@Override             
	        		public void onClick(DialogInterface dialog, int which)
	        		{     
	        			try
	        			{ 
	        				// Deletes every row of ChattingHistoty and then leaves the screen, so
	        				// the bubbles already drawn are never shown again.
	        				SQLiteDatabase db1 = myhistoryDB.getWritableDatabase();
	        				db1.delete("ChattingHistoty", null, null);
	        				myhistoryDB.close();
	        				
	        				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
	        				SharedPreferences.Editor edit = prefs.edit();
	        				edit.putBoolean("ChatGroupState_PendingIntent", false);
	        				edit.putBoolean("voiceGroupState_PendingIntent", false);
	        				edit.putBoolean("HomeKeyCheck", false);
	        				edit.commit();
	        				finish();
	        			}
	        			catch(Exception e)
	        			{
	        				// On failure the flags are still cleared, but the screen stays open
	        				// with an error toast.
	        				myhistoryDB.close();
	        				
	        				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
		    				SharedPreferences.Editor edit = prefs.edit();
		    				edit.putBoolean("ChatGroupState_PendingIntent", false);
		    				edit.putBoolean("voiceGroupState_PendingIntent", false);
		    				edit.putBoolean("HomeKeyCheck", false);
		    				edit.commit();
	        				toast("删除记录失败");
	            		}
	        		}	
	        	});     
	        	MsgBox.setNegativeButton(buttonNo, null);
	        	MsgBox.show(); 
	        	break;
            // Other items return false so the system handles them.
            default : return false;
        }
        return true;
    }
	
	public void ReadChatting()
	{
		// Opens the history database, draws every row in regdate order, then closes it.
		// myhistoryDB stays assigned, and later methods call getWritableDatabase on it again.
		myhistoryDB = new MyDBHelper(TRS_Group_Chatting.this, "TRS_Group_Chatting.db", 1, getString(R.string.MyHistotyTableCreate), "");
		SQLiteDatabase db = myhistoryDB.getWritableDatabase();
		String sQuery = "SELECT * FROM ChattingHistoty order by regdate";
		// Columns are read by index: 1 is the room, 2 the sender id, 3 the text, 4 the date and 5
		// the time.
		Cursor cursor = db.rawQuery(sQuery, null);
		if (cursor.getCount() > 0)
		{
			while (cursor.moveToNext()) 
			{		
				// An empty sender id marks the user's own message, drawn with customtextview; any
				// other id uses customtextview2 and shows the sender.
				if (cursor.getString(2).length() == 0)
				{
					sublayout = (LinearLayout) inflater.inflate(R.layout.customtextview, null);
					TextView mydate = (TextView) sublayout.findViewById(R.id.mydate_tv);
					TextView myroom = (TextView) sublayout.findViewById(R.id.myroom_tv);
					TextView mychat = (TextView) sublayout.findViewById(R.id.mychat_tv);
					TextView Time = (TextView) sublayout.findViewById(R.id.mytime_tv);
					
					// Date and room are stored only on the first row of a new day or room and are
					// null elsewhere, so only those rows get a widened, filled header.
					if (cursor.getString(4) != null)
					{
						LayoutParams lp = (LinearLayout.LayoutParams)mydate.getLayoutParams();
						lp.width = LayoutParams.MATCH_PARENT;
						lp.height = LayoutParams.WRAP_CONTENT;
						mydate.setLayoutParams(lp);
						mydate.setText(cursor.getString(4));
					}
					
					if (cursor.getString(1) != null)
					{
						LayoutParams lp = (LinearLayout.LayoutParams)myroom.getLayoutParams();
						lp.width = LayoutParams.MATCH_PARENT;
						lp.height = LayoutParams.WRAP_CONTENT;
						myroom.setLayoutParams(lp);
						myroom.setText(cursor.getString(1));
					}
					
					mychat.setText(cursor.getString(3));
					
					Time.setText(cursor.getString(5));
					chatlayout.addView(sublayout);
				}
				else
				{					
					subotherlayout = (LinearLayout) inflater.inflate(R.layout.customtextview2, null);
					TextView otherdate = (TextView) subotherlayout.findViewById(R.id.otherdate_tv);
					TextView otherroom = (TextView) subotherlayout.findViewById(R.id.otherroom_tv);
					TextView otherid = (TextView) subotherlayout.findViewById(R.id.otherid_tv);
					TextView otherchat = (TextView) subotherlayout.findViewById(R.id.otherchat_tv);
					TextView othertime = (TextView) subotherlayout.findViewById(R.id.othertime_tv);
					
					if (cursor.getString(4) != null)
					{
						LayoutParams lp = (LinearLayout.LayoutParams)otherdate.getLayoutParams();
						lp.width = LayoutParams.MATCH_PARENT;
						lp.height = LayoutParams.WRAP_CONTENT;
						otherdate.setLayoutParams(lp);
						otherdate.setText(cursor.getString(4));
					}
					
					if (cursor.getString(1) != null)
					{
						LayoutParams lp = (LinearLayout.LayoutParams)otherroom.getLayoutParams();
						lp.width = LayoutParams.MATCH_PARENT;
						lp.height = LayoutParams.WRAP_CONTENT;
						otherroom.setLayoutParams(lp);
						otherroom.setText(cursor.getString(1));
					}
					
					otherid.setText(cursor.getString(2));
					otherchat.setText(cursor.getString(3));
					othertime.setText(cursor.getString(5));
					chatlayout.addView(subotherlayout);
					// Other members' bubbles are tappable so that replay bubbles can be played
					// again.
					otherchat.setOnClickListener(mClickListener);
				}
			}
			// Posted so the scroll happens after the added bubbles are laid out.
			sc.post(new Runnable() 
			{
				@Override
				public void run() 
				{ 
					sc.fullScroll(gsScrollview.FOCUS_DOWN);
				}
			});
		}
		
		cursor.close();
		myhistoryDB.close();
	}
	
	public void SaveChatting(String room, String id, String data, String date, String time)
	{
		try
		{
			SQLiteDatabase db = myhistoryDB.getWritableDatabase();
			ContentValues row = new ContentValues(); 
			// LIKE without wildcards compares the whole date, so a second message on the same date
			// finds the first row and stores no date.
			String sQuery = "SELECT * FROM ChattingHistoty where date like ?";
			Cursor cursor = db.rawQuery(sQuery, new String[] { String.valueOf(date) });
			if (cursor.getCount() <= 0)
				row.put("date", date);
			cursor.close();
			
			// Fetches the newest non-null room by idx; the room is stored only if none exists yet
			// or if it differs from this one.
			sQuery = "SELECT room FROM ChattingHistoty where room is not null order by idx desc limit 0,1";
			cursor = db.rawQuery(sQuery, null);
			if (cursor.getCount() <= 0)
				row.put("room", room);
			else
			{
				cursor.moveToNext();
				if (!cursor.getString(0).equals(room))
					row.put("room", room);
			}
			
			// The caller passes "" as the id for the user's own messages, which is how
			// ReadChatting tells the two layouts apart.
			row.put("id", id);
			row.put("data", data);
			row.put("time", time);
			db.insert("ChattingHistoty", null, row);
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			myhistoryDB.close();
		}
		// Runs on both paths, so the helper is closed after every save.
		myhistoryDB.close();
	}
	
	public void SendChattingComplete()
	{
		// Draws the message just sent, with date and room headers under the same rules
		// SaveChatting uses to store them, so the live screen matches a later reload.
		sublayout = (LinearLayout) inflater.inflate(R.layout.customtextview, null);
		TextView mydate = (TextView) sublayout.findViewById(R.id.mydate_tv);
		TextView myroom = (TextView) sublayout.findViewById(R.id.myroom_tv);
		TextView mychat = (TextView) sublayout.findViewById(R.id.mychat_tv);
		TextView Time = (TextView) sublayout.findViewById(R.id.mytime_tv);
		
		SQLiteDatabase db = myhistoryDB.getWritableDatabase();
		String sQuery = "SELECT * FROM ChattingHistoty where date like ?";
		Cursor cursor = db.rawQuery(sQuery, new String[] { String.valueOf(sDateSendChatting) });
		if (cursor.getCount() <= 0)
		{
			LayoutParams lp = (LinearLayout.LayoutParams)mydate.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			mydate.setLayoutParams(lp);
			mydate.setText(sDateSendChatting);
		}
		cursor.close();
		
		sQuery = "SELECT room FROM ChattingHistoty where room is not null order by idx desc limit 0,1";
		cursor = db.rawQuery(sQuery, null);
		if (cursor.getCount() <= 0)
		{
			LayoutParams lp = (LinearLayout.LayoutParams)myroom.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			myroom.setLayoutParams(lp);
			myroom.setText(sRoom);
		}
		else
		{		
			cursor.moveToNext();
			if (!cursor.getString(0).equals(sRoom))
			{
				LayoutParams lp = (LinearLayout.LayoutParams)myroom.getLayoutParams();
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				myroom.setLayoutParams(lp);
				myroom.setText(sRoom);
			}
		}

		// Reads the edit box before the send callback clears it.
		mychat.setText(editchat.getText());
		Time.setText(sTimeSendChatting);
		// Sending always turns auto-follow back on, so the user sees their own message.
		bScrMaxDown = true;
		chatlayout.addView(sublayout);
		sc.post(new Runnable() 
		{
			@Override
			public void run() 
			{ 
				sc.fullScroll(gsScrollview.FOCUS_DOWN);
			}
		});	
	}

	//BroadCastReceiver
	private void ReceiveChat (Intent intent)
	{
		try
		{
			// Builds an other-member bubble from the intent extras and saves it. Callers are the
			// broadcast receiver, onResume's parked message and handleTRS's replay bubble.
			subotherlayout = (LinearLayout) inflater.inflate(R.layout.customtextview2, null);
			TextView otherdate = (TextView) subotherlayout.findViewById(R.id.otherdate_tv);
			TextView otherroom = (TextView) subotherlayout.findViewById(R.id.otherroom_tv);
			TextView otherid = (TextView) subotherlayout.findViewById(R.id.otherid_tv);
			TextView otherchat = (TextView) subotherlayout.findViewById(R.id.otherchat_tv);
			TextView othertime = (TextView) subotherlayout.findViewById(R.id.othertime_tv);
		
			otherroom.setText(intent.getStringExtra("roomname"));
			otherid.setText(intent.getStringExtra("id"));			
			otherchat.setText(intent.getStringExtra("data"));
			otherdate.setText(intent.getStringExtra("date"));
			// String.format turns a missing time extra into the text "null" instead of a null
			// value.
			othertime.setText(String.format("%s", intent.getStringExtra("time")));
			
			SQLiteDatabase db = myhistoryDB.getWritableDatabase();
			String sQuery = "SELECT * FROM ChattingHistoty where date like ?";
			// Both lookups happen before SaveChatting inserts the row. sdate and sroom stay null
			// when the date is already present or the room matches the last one, so a repeated
			// date or room is saved as null.
			Cursor cursor = db.rawQuery(sQuery, new String[] { otherdate.getText().toString() });
			String sdate = null;
			if (cursor.getCount() <= 0)
			{
				LayoutParams lp = (LinearLayout.LayoutParams)otherdate.getLayoutParams();
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				otherdate.setLayoutParams(lp);
				sdate = otherdate.getText().toString();
			}
			cursor.close();
			
			sQuery = "SELECT room FROM ChattingHistoty where room is not null order by idx desc limit 0,1";
			cursor = db.rawQuery(sQuery, null);
			String sroom = null;
			if (cursor.getCount() <= 0)
			{
				LayoutParams lp = (LinearLayout.LayoutParams)otherroom.getLayoutParams();
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				otherroom.setLayoutParams(lp);
				sroom = otherroom.getText().toString();
			}
			else
			{		
				cursor.moveToNext();
				if (!cursor.getString(0).equals(otherroom.getText().toString()))
				{
					LayoutParams lp = (LinearLayout.LayoutParams)otherroom.getLayoutParams();
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.WRAP_CONTENT;
					otherroom.setLayoutParams(lp);
					sroom = otherroom.getText().toString();
				}
			}

			SaveChatting(sroom, otherid.getText().toString(), otherchat.getText().toString(), sdate, othertime.getText().toString());		
			chatlayout.addView(subotherlayout);		
			otherchat.setOnClickListener(mClickListener);
			
			// Follows the bottom only if auto-follow is still on when the post runs.
			sc.post(new Runnable() 
			{
				@Override
				public void run() 
				{ 
					if (bScrMaxDown)
					{
						sc.fullScroll(gsScrollview.FOCUS_DOWN);
					}
				}
			});	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Replays a voice bubble. Its text is the 8-character replay prefix, a newline, then
			// the file name, so substring(9) skips the prefix and the newline. For a 20-character
			// name the text has 29 characters and the name starts at index 9.
			switch(v.getId())
			{	
				case R.id.otherchat_tv:
					String filename = ((TextView) v).getText().toString();
					// A length above 10 guarantees the prefix check can run and that at least two
					// characters of the name follow it.
					if (filename.length() > 10)
					{
						if (filename.substring(0, 8).equals("小组聊天[重听]"))
						{
							try
			        		{    
					        	// This shares the player field with queued playback, so a tap
					        	// stops whichever clip is currently playing.
					        	if (player != null)
					        	{
					        		player.stop();
					        		player.release();
					        		player = null;
					        	}
								try
								{ 
									File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
									File target = new File(dir.getAbsolutePath() + "/" + filename.substring(9));
									// Plays only a file that resolves inside KTC_TRS and exists;
									// otherwise it shows a toast.
									if (isInDirectory(dir, target) && target.exists() == true)
									{
										player = new MediaPlayer();  
										player.setDataSource(target.getPath());
										player.setVolume(1f,  1f);
										player.prepare();
										player.start();
									}
									else
									{
										toast("暂无语音记录");
									}
								}
								catch(IllegalArgumentException e)
								{
									e.printStackTrace();	         
								}
								catch(IllegalStateException e)
								{
									e.printStackTrace();
								}
							    catch(IOException e)
							    {
									e.printStackTrace();
								}
			        		}
						    catch(Exception e)
			        		{
						    	
							}
						}
					}
					break;
			}
		}
	};
	
	/**
	 * Long-pressing a message bubble shows its text as a toast and returns true so the press is
	 * consumed.
	 */
	View.OnLongClickListener mLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			boolean retValOnLongClick = false;
			switch(v.getId())			   
			{	
				case R.id.mychat_tv:
					Toast.makeText(TRS_Group_Chatting.this, ((TextView) v).getText(), Toast.LENGTH_SHORT).show();
					retValOnLongClick = true; 
					break;
					
				case R.id.otherchat_tv:
					Toast.makeText(TRS_Group_Chatting.this, ((TextView) v).getText(), Toast.LENGTH_SHORT).show();
					retValOnLongClick = true; 
					break;
			}
			return retValOnLongClick;
		}
	};
	
	 BroadcastReceiver mMessageBR = new BroadcastReceiver()  
	 {  
		public void onReceive(Context context, Intent intent)  
		{  
			// Text messages are drawn at once; voice clips go through ConnectionSend's queue.
			final String action = intent.getAction();
			if (action.equals(ReceiveChat_Acution))
			{		
				ReceiveChat(intent);
				if (bScrMaxDown)
					sc.fullScroll(gsScrollview.FOCUS_DOWN);
			}   
	        else if (action.equals(SendGroupVoice_Acition_ChatActivity))
	        {	
	        	ConnectionSend(intent);	 
	        }
		}  
	 };  
	
	/**
	 * Rewrites the voiceGroupState preference from the field that ConnectionSend loaded: "Click"
	 * is left alone, while "unClick" and "" are both written back as "". Any exception, such as
	 * the field still being null, stores "unClick".
	 */
	private Handler handleState = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				if (voiceGroupState.equals("Click"))
				{
					// playback in progress: state stays as is
				}
				else if (voiceGroupState.equals("unClick"))
				{ 
					SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("voiceGroupState", "");
					edit.commit();
				}
				else if (voiceGroupState.equals(""))
				{ 
					SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("voiceGroupState", "");
					edit.commit();
				}				
			}
			catch(Exception e)
			{
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("voiceGroupState", "unClick");
				edit.commit();
			}
		}
	};	
	
	/**
	 * Messaged after a download finishes; it plays the head of the queue, but only while isPlay is
	 * set.
	 */
	private Handler handleTRS = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				if (isPlay == true)
				{
				    super.handleMessage(msg);
				    // Any earlier player is released before a new one is built for the queue head.
				    if (player != null)
				    {
				    	player.stop();
				    	player.release();
				    	player = null;
				    }
					try
					{  
						File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
				    	player = new MediaPlayer();  
				    	player.setDataSource(dir.getAbsolutePath() + "/" + voiceGroup_FileName.get(0));
				    	player.setVolume(1f,  1f);
				    	player.prepare();
				    	player.start(); 
			    		// On completion the head is dequeued, isPlay is cleared and PlayTRS is
			    		// called for the next clip, so clips play in queue order.
			    		player.setOnCompletionListener(new OnCompletionListener() 
			    		{
							@Override
							public void onCompletion(MediaPlayer mp) 
							{
								removeFirstVoice();
					
								isPlay = false;
								SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
								SharedPreferences.Editor edit = prefs.edit();
								edit.putString("voiceGroupState", "unClick");
								edit.commit();
								
								PlayTRS();
							}  
			    		});
			    		Calendar cal = Calendar.getInstance();
			    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			    		sdf.setCalendar(cal);
			    		// Year is the first four characters of the head's time. After skipping the
			    		// separator at index 4, the month runs up to the next "/" and the day up
			    		// to the first space; Calendar months start at 0, hence the minus one.
			    		String voiceGroupTime = voiceGroup_time.get(0);
			    		String year = voiceGroupTime.substring(0, 4);
			    		voiceGroupTime = voiceGroupTime.substring(5);
			    		String month = voiceGroupTime.substring(0, voiceGroupTime.indexOf("/"));
			    		voiceGroupTime = voiceGroupTime.substring(voiceGroupTime.indexOf("/")+1, voiceGroupTime.indexOf(" "));
			    		String day = voiceGroupTime;
			    		cal.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
			    		Date d = cal.getTime();	
			    		
			    		// Takes the eight characters from index 11 as the clock time, and drops a
			    		// trailing ":" if the window ends on one.
			    		String time = voiceGroup_time.get(0).substring(11, 19);
			    		if (time.substring(time.length()-1).equals(":"))
			    			time = time.substring(0, time.length()-1);
			    		
			    		// The played clip becomes a chat message whose text starts with the prefix
			    		// mClickListener checks for, so tapping it later replays the file. Square
			    		// brackets are stripped from the sender name and the file name.
			    		Intent recvintent = new Intent();
			    		recvintent.putExtra("roomname", voiceGroup_RoomName.get(0));
			    		recvintent.putExtra("id", voiceGroup_strName.get(0).replace("[", "").replace("]", ""));
			    		recvintent.putExtra("data", "小组聊天[重听]\n" + voiceGroup_FileName.get(0).replace("[", "").replace("]", ""));
			    		recvintent.putExtra("date", sdf.format(d));
			    		recvintent.putExtra("time", time);
			    		ReceiveChat(recvintent);
						if (bScrMaxDown)
							sc.fullScroll(gsScrollview.FOCUS_DOWN);
			    		voiceGroup_FileName_LastPlay = voiceGroup_FileName.get(0);    		
					}
					catch(IllegalArgumentException e)
					{
						e.printStackTrace();	         
					}
					catch(IllegalStateException e) 
					{
						// A player failure drops this clip and moves on to the next one.
						e.printStackTrace();
						skipVoice();
					}
				    catch(IOException e)
				    {
						e.printStackTrace(); 
						skipVoice();
					}
				}
			}
			catch(Exception e)
			{       
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("voiceGroupState", "unClick");
				edit.commit();
			}
		}
	};	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retValKeyDown = true;

		// Back closes the screen after clearing the same flags as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("ChatGroupState_PendingIntent", false);
			edit.putBoolean("voiceGroupState_PendingIntent", false);
			edit.putBoolean("HomeKeyCheck", false);
			edit.commit();
			finish();
		}
		else
		{
			// The first volume-key press starts recording, and longClicked blocks repeats until
			// key-up. Volume keys are consumed, so they do not change the volume here.
			if (!longClicked)
	        {
	    		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	    		{
	    			RecordStart();
	    			longClicked = true;
	    			return retValKeyDown;
	    		}
	    		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
	    		{
	    			RecordStart();
	    			longClicked = true;
	    			return retValKeyDown;
	    		}
	    	}	
	        // Menu returns false so the system opens the options menu; any other key is consumed.
	        if(keyCode == KeyEvent.KEYCODE_MENU) 
			{    
				retValKeyDown = false;
			}
		}	
	    	
		return retValKeyDown;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean retValKeyUp = true;
		// Releasing either volume key stops the recording and uploads it, and re-arms key-down.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			RecordStop();
			longClicked = false;
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			RecordStop();
			longClicked = false;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU) 
		{    
			retValKeyUp = false;
		}
		
		return retValKeyUp;
	}

	@Override
    public void onStart()
	{
        super.onStart();
    }	
    
    @Override
	public void onPause() 
    { 
        super.onPause();
        // Paired with the registration in onResume, so broadcasts reach this screen only while it
        // is in the foreground.
        unregisterReceiver(mMessageBR);
    }

    @Override
    public void onStop()
    { 
       super.onStop();
    }
    
    @Override
    protected void onUserLeaveHint ()
    { 
       super.onUserLeaveHint();      
       // Marks that the user is leaving, for example through the home key; onResume clears the
       // flag again.
       SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
       SharedPreferences.Editor edit = prefs.edit();
       edit.putBoolean("HomeKeyCheck", true);
       edit.commit();
    }
    
    @Override
    public void onResume()
	{
        super.onResume();   
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(ReceiveChat_Acution);
        filter.addAction(SendGroupVoice_Acition_ChatActivity);
        // Only broadcasts from senders that hold the given permission are delivered.
        registerReceiver(mMessageBR, filter, Manifest.permission.JPUSH_MESSAGE, null); 
        SharedPreferences pref = getSharedPreferences("KTC_Driver", MODE_PRIVATE);            
        // A text message parked in preferences while the screen was away is drawn and saved once,
        // then its values and flag are cleared.
        if (pref.getBoolean("ChatGroupState_PendingIntent", false))
        {            
        	Intent intent = new Intent();      
        	intent.putExtra("roomname", pref.getString("chatGroup_name", ""));
			intent.putExtra("id", pref.getString("chatGroup_id", ""));
			intent.putExtra("data", pref.getString("chatGroup_msg", ""));
			intent.putExtra("date", pref.getString("chatGroup_date", ""));
			intent.putExtra("time", pref.getString("chatGroup_time", ""));
        	ReceiveChat(intent);
			SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("chatGroup_name", "");
			edit.putString("chatGroup_id", "");
			edit.putString("chatGroup_msg", "");
			edit.putString("chatGroup_date", "");
			edit.putString("chatGroup_time", "");
			edit.putBoolean("ChatGroupState_PendingIntent", false);
			edit.commit();	
        }
        
        // A parked voice clip is queued the same way as a broadcast one, then its values and flag
        // are cleared.
        if (pref.getBoolean("voiceGroupState_PendingIntent", false))
        {
        	Intent intent = new Intent(); 
        	intent.putExtra("voiceGroup_FileName", pref.getString("voiceGroup_FileName", ""));
        	intent.putExtra("voiceGroup_strID", pref.getString("voiceGroup_strID", ""));
        	intent.putExtra("voiceGroup_strName", pref.getString("voiceGroup_strName", ""));
        	intent.putExtra("voiceGroup_RoomName", pref.getString("voiceGroup_RoomName", ""));
        	intent.putExtra("voiceGroup_hp", pref.getString("voiceGroup_hp", ""));
        	intent.putExtra("voiceGroup_time", pref.getString("voiceGroup_time", ""));
            ConnectionSend(intent);
            SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("voiceGroup_FileName", "");
            edit.putString("voiceGroup_strID", "");
	        edit.putString("voiceGroup_strName", "");
	        edit.putString("voiceGroup_RoomName", "");
	        edit.putString("voiceGroup_hp", "");
	        edit.putString("voiceGroup_time", "");
            edit.putBoolean("voiceGroupState_PendingIntent", false);
            edit.commit();	
        }       

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("HomeKeyCheck", false);
        edit.commit();	
    }
    
	@Override
    public void onDestroy()
	{
        super.onDestroy();
        // Releases the media objects this screen created and clears the pending and home-key
        // flags.
        if (player != null)
        	player.release();
        if (recorder != null)
        	recorder.release();
       
        SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("ChatGroupState_PendingIntent", false);
		edit.putBoolean("voiceGroupState_PendingIntent", false);
		edit.putBoolean("HomeKeyCheck", false);
		edit.commit();	
		finish();
    }
	
	public void toast(String strContent)
	{
		// A null message shows as the text "NULL" rather than failing.
		CharSequence msg = "NULL";
		if(strContent != null)
		{
			msg = strContent;
		}
		Toast.makeText(TRS_Group_Chatting.this,msg.toString(), Toast.LENGTH_SHORT).show();
	}
	
	private void ConnectionSend (final Intent intent)
	{
		// on the main thread, as the playback's completion, so the queue and isPlay change on one thread
		handleState.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{  
					SharedPreferences pref = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
			        // Read before PlayTRS writes "Click", so the check below sees the state from
			        // before this clip.
			        voiceGroupState = pref.getString("voiceGroupState", "").toString();  
		        	// An empty file name queues nothing but can still start playback of clips
		        	// already waiting.
		        	if (!intent.getStringExtra("voiceGroup_FileName").equals(""))
		        	{
		        		voiceGroup_FileName.add(intent.getStringExtra("voiceGroup_FileName"));
		        		voiceGroup_strID.add(intent.getStringExtra("voiceGroup_strID"));
		        		voiceGroup_strName.add(intent.getStringExtra("voiceGroup_strName"));
		        		voiceGroup_hp.add(intent.getStringExtra("voiceGroup_hp"));    	    		
		        		voiceGroup_time.add(intent.getStringExtra("voiceGroup_time"));
		        		voiceGroup_RoomName.add(intent.getStringExtra("voiceGroup_RoomName"));
		        	}
		    			
	    			if (isPlay == false)
	    			{    	
						// Playback starts only when nothing is playing and no recording is
						// running; otherwise the clip just waits in the queue.
						if (isRecording == false)
						{		
		    				PlayTRS();
		    				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
		    				SharedPreferences.Editor edit = prefs.edit();
		    				edit.putString("voiceGroupState", "unClick");
		    				edit.commit();
						}
					}				
		    		
		    		if (!voiceGroupState.equals(""))
	    			{
		    			Message msg = handleState.obtainMessage();   		 
		    			handleState.sendMessage(msg);	
	    			}
				} 
				catch(Exception ex) 
				{
					toast(ex.getMessage());
					SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("voiceGroupState", "unClick");
					edit.commit();
	  				return;
				}
			}			
		});
	}
	
	public void PlayTRS()
	{
		try 
		{
			// Does nothing on an empty queue, leaving isPlay false, so the next ConnectionSend can
			// start playback.
			if (voiceGroup_FileName.size() > 0)
			{
				isPlay = true;
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("voiceGroupState", "Click");
				edit.commit();
				Message msg = handleState.obtainMessage();   	
				handleState.sendMessage(msg);	
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				
				File target = new File(dir.getAbsolutePath() + "/" + voiceGroup_FileName.get(0));
				// Drops a name that does not resolve inside KTC_TRS, then fails through the catch,
				// which resets isPlay and the state.
				if (!isInDirectory(dir, target))
				{
					removeFirstVoice();
					throw new IOException("Invalid file name");
				}
				if (target.exists())
				{
					// Any old copy is deleted so the download writes a fresh file.
					target.delete();
				}
			    String url = "http://203.0.113.10:82/CTC3/trs_file/" + voiceGroup_FileName.get(0);
				fh.download(url, target.getParent() + "/" + voiceGroup_FileName.get(0) , 
					new AjaxCallBack<File>()
				    {
						@Override
						public void onSuccess(File t) 
						{
							Log.v("TRS_Group_Chatting", t.getPath());
							// handleTRS plays the downloaded file; it runs on the main thread
							// because the handler was created there.
							handleTRS.sendMessage(handleTRS.obtainMessage());
							handleState.sendMessage(handleState.obtainMessage());
							showGroupVoice();
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg)
						{
							// A failed download skips to the next clip instead of stalling the
							// queue.
							skipVoice();
						}
				    });
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("voiceGroupState", "unClick");
			edit.commit();
			isPlay = false;
			Message msg = handleState.obtainMessage();   	
			handleState.sendMessage(msg);	
		}
	}	
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
	}
	
	/**
	 * Compares canonical paths, so "." and ".." parts are resolved first. With base
	 * /sdcard/KTC_TRS, the name a.mp4 passes, while ../a.mp4 resolves to /sdcard/a.mp4 and fails;
	 * the folder itself also fails because of the trailing separator.
	 */
	private static boolean isInDirectory(File dir, File target) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}
	
	private void showGroupVoice()
	{	
	}

	/** 从队列中移出第一条语音 */
	private void removeFirstVoice()
	{
		// Precondition: at least one clip is queued, since remove(0) on an empty list throws.
		voiceGroup_FileName.remove(0);
		voiceGroup_strID.remove(0);
		voiceGroup_strName.remove(0);
		voiceGroup_hp.remove(0);
		voiceGroup_time.remove(0);
		voiceGroup_RoomName.remove(0);
	}

	/** 当前语音下载或播放失败：移出队列，接着播放下一条 */
	private void skipVoice()
	{
		// PlayTRS then does nothing if the queue is now empty, which leaves isPlay false.
		if (player != null)
		{
			player.release();
			player = null;
		}
		removeFirstVoice();
		isPlay = false;
		PlayTRS();
	}
	
	private void RecordStart()
	{
		// A second call while recording is ignored.
		if (isRecording == false)
		{
			isRecording = true;
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 300 ms as feedback that recording has started.
			vibrator.vibrate(300);
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			
			if (recorder != null)
			{
				recorder.stop();
				recorder.release();
				recorder = null;
			}
			
		    recorder = new MediaRecorder();
		    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		    // Each recording overwrites the same file, which RecordStop uploads and deletes.
		    recorder.setOutputFile(dir.getAbsolutePath() + "/" + "TRSSendMessage.mp4");

		    try
		    { 
				recorder.prepare();
		    	recorder.start();
		    	RecordTimer();
		    }
		    catch (IllegalStateException e)
		    {
				Toast.makeText(getApplicationContext(), "error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		    	e.printStackTrace();
		    	recorder.release();
		    	recorder = null;
		    	isRecording = false;
		    } 
		    catch (Exception e) // IOException, or start failing with a busy microphone
		    {
		    	e.printStackTrace();
		    	recorder.release();
		    	recorder = null;
		    	isRecording = false;
		    }
		}
	}
	/**
	 * val counts timer ticks; RecordTimeOut is set when the time limit stops a recording.
	 */
	int val = 0;
	boolean RecordTimeOut = false;
	@SuppressLint("HandlerLeak")
	private void RecordTimer()
	{
 		// The first tick runs at once and the rest every 1000 ms. Tick n arrives at about n
 		// seconds with val equal to n+1, so val passes 30 on the tick at about 30 seconds and the
 		// recording stops. When isRecording is already false, the chain simply ends.
 		val = 0;
 		handlerRecord = new Handler()
 		{
 			@Override
 			public void handleMessage(Message msg)
 			{
 				try
 				{
 					if (isRecording)
 					{
 						val = val + 1;
             			if(val <= 30)
             			{
             				handlerRecord.sendEmptyMessageDelayed(0, 1000);
             			}
             			else
             			{
             				RecordTimeOut = true;
             				RecordStop();
             				toast("录音时间过长，已自动发送");
             			}
 					}
 				}catch(Exception e)
 				{
 					toast("发送语音失败");
 				}
 			}
 		};
         handlerRecord.sendEmptyMessage(0);
	}
	private void RecordStop()
	{	
		// After a timeout stop, isRecording is already false, so the later key-up does nothing
		// here.
		if (isRecording)
		{
			isRecording = false;
		    if (null != recorder)
		    {
				try
				{
					recorder.stop();
				}
				catch (RuntimeException e) // stopped right after the start: nothing was recorded
				{
					recorder.release();
					recorder = null;
					return;
				}
				recorder.release();
				recorder = null;

				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
				String pathToOurFile  = dir.getPath() + "/" + "TRSSendMessage.mp4";
				final File SendFile = new File(pathToOurFile);
				
				FileInputStream  fileInputStream;
				try {
					// Uploads the clip as the multipart field trs_file.
					fileInputStream = new FileInputStream(SendFile);
					String url = "http://203.0.113.10:82/CTC3/ApiService/UploadFile_Group_Ver2";
					AjaxParams param = new AjaxParams();
					param.put("trs_file", fileInputStream);
					fh.post(url, param, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							
							// The local file is deleted on either upload outcome.
							if (SendFile != null && SendFile.exists())
								SendFile.delete();
							
							// After the file upload, a second request with cwnum reports the clip
							// to the group; each outcome shows a toast.
							String url = "http://203.0.113.10:82/CTC3/ApiService/UploadFileInfo_Group_Ver2/myID=" + cwnum + ",myCode=车主,GroupCode=0";
							fh.get(url, new AjaxCallBack<Object>() {
								@Override
								public void onSuccess(Object t) 
								{
									toast("发送成功");
								}
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) 
								{
									toast("发送失败");
								}
							});
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg){
							toast("发送失败");
							if (SendFile != null && SendFile.exists())
								SendFile.delete();
						}
					});
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
		    }
		}
	}	
}
