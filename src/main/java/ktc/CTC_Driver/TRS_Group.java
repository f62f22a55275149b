/*
 * Runs a push-to-talk voice group screen: the user records a clip by holding the mic button or a
 * volume key, and the clip is uploaded; clips announced by broadcasts are queued, downloaded,
 * played one at a time, and logged to a local SQLite history. Incoming clip details go into six
 * parallel lists, always on the main thread; PlayTRS downloads the head clip on a worker thread
 * and signals handleTRS, whose completion listener drops the head and calls PlayTRS again, which
 * drains the queue. The SharedPreferences file "KTC_Driver" holds the shared state: group
 * identity, join toggles, the voiceGroupState string that handleState turns into the mic icon and
 * busy dialog, and a pending clip that onResume replays. onCreate must run init before any
 * recording or group request, because init sets up the HTTP client and cue sound.
 */
package ktc.CTC_Driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ctc.constant.Constant;
import com.ctc.db.MyDBHelper;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TRS_Group extends Activity {
	
	/**
	 * HTTP client from Constant.getFinalHttp(), set in init; deleteTrsGroup and MakeGroup use it,
	 * so it must be set before either button can be used.
	 */
	private FinalHttp fh;
	/**
	 * One-stream pool used only for the cue that RecordStart plays; released and nulled in
	 * onDestroy.
	 */
	private SoundPool sound;
	private int soundId;  
	/**
	 * Label prefixes; the group name and member count from preferences or the server are appended
	 * to them.
	 */
	private String trsRoomName = "聊天室名称 >";
	private String trsRoomMemberNum = "加入人数 >";
	/**
	 * User id read from preferences; sent as MemberID/myID and compared with GroupAdmin to allow
	 * deletion. It is empty when the key is missing.
	 */
	String cwnum = "";
	Boolean bChatNoticeCheck = false;
	/**
	 * Copy of the "voiceGroupState" preference, refreshed only in ConnectionSend; handleState
	 * branches on "Click", "unClick" or "". It is null until the first ConnectionSend run.
	 */
	public String voiceGroupState = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_trs_group_re);
		try {
			SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putString("voiceGroupState", "unClick");
			edit.commit();
			SharedPreferences pref = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
			cwnum = pref.getString("cwnum", "").toString();		
			bChatNoticeCheck = pref.getBoolean("ChatNoticeCheck", false);
			init();
			initControls();
			initProc();		
		} catch (Exception ex) {
			toast(ex.toString());
		}
	}
	
	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	final private int PROGRESS_DIALOG = 0;
	private AudioManager mAudioManager;
	private SeekBar mSeekBar;
	/**
	 * btnUnUse/btnUse and btnUnUse_chatting/btnUse_chatting work as two toggles: in each pair
	 * exactly one button is visible, and it shows the current state.
	 */
	public  Button btnMic = null,btnUnUse= null,btnUse= null,btnUnUse_chatting= null,btnUse_chatting= null,btnMake= null
	, btnJoin1= null, btnJoin2= null, btnChatting= null;	
	HashMap map;
	public MediaPlayer player;
	public MediaRecorder recorder;
	/**
	 * Parallel queue of incoming clips: the same index in all six lists describes one clip.
	 * ConnectionSend appends to all six together, and playback completion removes index 0 from all
	 * six. Index 0 is always the clip being downloaded or played.
	 */
	public ArrayList<String> voiceGroup_FileName = null,voiceGroup_strID = null,
			voiceGroup_strName = null,voiceGroup_hp = null,voiceGroup_time = null,voiceGroup_RoomName = null;
	
	/**
	 * voiceGroup_FileName_LastPlay names the last clip started, which a tap on lblVoiceInfo plays
	 * again. The join flags hold the strings "True"/"False", mirrored in preferences.
	 */
	public String voiceGroup_FileName_LastPlay = null, TrsGourpJoin = "False"
			,ChatGourpJoin = "False",GroupIDX = "",GroupAdmin = "",FileName="";
	/**
	 * longClicked stops repeated volume-key down events from restarting a recording until the key
	 * is released. isRecording guards RecordStart and RecordStop, and ConnectionSend checks it so
	 * playback waits while the user talks.
	 */
	private boolean longClicked = false,isRecording = false;
	/**
	 * Seconds counter for the recording timer, reset to 0 by RecordTimer.
	 */
	int val=0;
	TextView lblCommant,lblVoiceInfo,lblVolumn,lblTime,lblGroupName,lblGroupCount;
	Handler handlerRecord;
	ProgressDialog progressDialog;

	/**
	 * The lists are created here before any broadcast can arrive, since onResume registers the
	 * receiver only after onCreate. Missing join flags default to "True", so a first launch starts
	 * with both toggles on.
	 */
	private void initControls() {
		voiceGroup_FileName = new ArrayList<String>();
		voiceGroup_strID = new ArrayList<String>();
		voiceGroup_strName = new ArrayList<String>();
		voiceGroup_hp = new ArrayList<String>();
		voiceGroup_time = new ArrayList<String>();
		voiceGroup_RoomName = new ArrayList<String>();
		Button btnMain = (Button)findViewById(R.id.btnMain),btnDeleteGroup = (Button)findViewById(R.id.btnDeleteGroup);
		btnUnUse = (Button)findViewById(R.id.btnUnUse);
		btnUse = (Button)findViewById(R.id.btnUse);
		btnUnUse_chatting = (Button)findViewById(R.id.btnUnUse_chatting);
		btnUse_chatting = (Button)findViewById(R.id.btnUse_chatting);
		btnMake = (Button)findViewById(R.id.btnMake);
		btnJoin1 = (Button)findViewById(R.id.btnJoin1);
		btnJoin2 = (Button)findViewById(R.id.btnJoin2);
		btnChatting = (Button)findViewById(R.id.btnChatting);
		btnMain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the same exit flags as the back key and onDestroy before closing the
				// screen.
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
				 Editor edit = prefs.edit();
				//判断是否退出的标识
					edit.putBoolean("voiceGroupState_PendingIntent", false);
					edit.putBoolean("HomeKeyCheck", false);
				edit.commit();
				finish();
			}
		});
		
				 
		lblCommant = (TextView) findViewById(R.id.lblCommant);
		lblVoiceInfo = (TextView) findViewById(R.id.lblVoiceInfo);
		lblVolumn = (TextView) findViewById(R.id.lblVolumn);
		lblTime = (TextView) findViewById(R.id.lblTime);
		lblGroupName = (TextView) findViewById(R.id.lblGroupName);
		lblGroupCount = (TextView) findViewById(R.id.lblGroupCount);
		SharedPreferences pref = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
		TrsGourpJoin = pref.getString("TrsGourpJoin", "True").toString();	
		ChatGourpJoin = pref.getString("ChatGourpJoin", "True").toString();	
		
		String GroupName = pref.getString("GroupName", "").toString(),
				GroupSum = pref.getString("GroupSum", "0").toString();
		GroupIDX = pref.getString("GroupIDX", "0").toString();
		GroupAdmin = pref.getString("GroupAdmin", "0").toString();
		lblGroupName.setText(trsRoomName + GroupName);
		lblGroupCount.setText(trsRoomMemberNum + GroupSum + " 名");

		btnMic = (Button) findViewById(R.id.btnMic);
		// Returning true for DOWN and MOVE keeps this view receiving the gesture, so the UP that
		// ends the recording arrives here.
		btnMic.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bReturn = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						// A failure to start recording is dropped here; RecordStart has already
						// reset its own state on the paths it catches.
						RecordStart();
					} catch (Exception ex) {

					}
					bReturn = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					bReturn = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						RecordStop();
					} catch (Exception ex) {
						Log.e("Upload", ex.getMessage());
					}
					bReturn = true;
				}
				return bReturn;
			}
		});

		// Normalizes any stored value other than "True" to "False", so later comparisons only see
		// these two strings.
		if(TrsGourpJoin.equals("True"))
		{
			btnUnUse.setVisibility(View.INVISIBLE);
			btnUse.setVisibility(View.VISIBLE);
			TrsGourpJoin = "True";
		} else {
			btnUnUse.setVisibility(View.VISIBLE);
			btnUse.setVisibility(View.INVISIBLE);
			TrsGourpJoin = "False";
		}
		
		if(ChatGourpJoin.equals("True"))
		{
			btnUnUse_chatting.setVisibility(View.INVISIBLE);
			btnUse_chatting.setVisibility(View.VISIBLE);
			ChatGourpJoin = "True";
		} else {
			btnUnUse_chatting.setVisibility(View.VISIBLE);
			btnUse_chatting.setVisibility(View.INVISIBLE);
			ChatGourpJoin = "False";
		}
		
		// Tapping the visible "off" button switches the toggle on. The field and the preference
		// are written together so that the next onCreate restores the same state; btnUse does the
		// reverse.
		btnUnUse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnUnUse.setVisibility(v.INVISIBLE);
				btnUse.setVisibility(v.VISIBLE);
				TrsGourpJoin = "True";
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
				 Editor edit = prefs.edit();
				edit.putString("TrsGourpJoin", TrsGourpJoin);
				edit.commit();
			}
		});
		btnUse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnUnUse.setVisibility(v.VISIBLE);
				btnUse.setVisibility(v.INVISIBLE);
				TrsGourpJoin = "False";
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
				 Editor edit = prefs.edit();
				edit.putString("TrsGourpJoin", TrsGourpJoin);
				edit.commit();
			}
		});
		
		// Same toggle pattern as above, for the chat join flag.
		btnUnUse_chatting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnUnUse_chatting.setVisibility(v.INVISIBLE);
				btnUse_chatting.setVisibility(v.VISIBLE);
				ChatGourpJoin = "True";
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
				 Editor edit = prefs.edit();
				edit.putString("ChatGourpJoin", ChatGourpJoin);
				edit.commit();
			}
		});
		
		btnUse_chatting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnUnUse_chatting.setVisibility(v.VISIBLE);
				btnUse_chatting.setVisibility(v.INVISIBLE);
				ChatGourpJoin = "False";
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
				 Editor edit = prefs.edit();
				edit.putString("ChatGourpJoin", ChatGourpJoin);
				edit.commit();
			}
		});
		
		btnMake.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MakeGroup();
			}
		});
		
		// Both join buttons open the same list screen with request code 0 and differ only in the
		// "Static" extra ("Static" or "Custom"); onActivityResult reads the chosen group back.
		btnJoin1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentEnter = new Intent(TRS_Group.this,
						TRS_Group_List.class);
				intentEnter.putExtra("APISERVER",
						"http://203.0.113.10:82/CTC3/ApiService/");
				intentEnter.putExtra("cwnum", cwnum);
				intentEnter.putExtra("Static", "Static");
				startActivityForResult(intentEnter, 0);
			}
		});
		
		btnJoin2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentEnter = new Intent(TRS_Group.this,
						TRS_Group_List.class);
				intentEnter.putExtra("APISERVER",
						"http://203.0.113.10:82/CTC3/ApiService/");
				intentEnter.putExtra("cwnum", cwnum);
				intentEnter.putExtra("Static", "Custom");
				startActivityForResult(intentEnter, 0);
			}
		});
		
		btnChatting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the name from preferences rather than the label, because MakeGroup and
				// deleteTrsGroup update the preference. "未参加" is the value deleteTrsGroup stores
				// when there is no group.
				String GroupName = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE).getString("GroupName", "").toString();
				
				if(GroupName.equals("") || GroupName.equals("未参加") || GroupName.equals(null))
				{
					MessageBox("聊天", "未找到该房间");
				} else {
					Intent intentEnter = new Intent(TRS_Group.this,
							TRS_Group_Chatting.class);
					intentEnter.putExtra("APISERVER",
							"http://203.0.113.10:82/CTC3/ApiService/");
					intentEnter.putExtra("cwnum", cwnum);
					intentEnter.putExtra("Static", "Custom");
					startActivityForResult(intentEnter, 0);
				}
					
			}
		});
		
		lblGroupCount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentEnter = new Intent(TRS_Group.this,
						TRS_Group_Member_List.class);
				intentEnter.putExtra("APISERVER",
						"http://203.0.113.10:82/CTC3/ApiService/");
				intentEnter.putExtra("cwnum", cwnum);
				startActivityForResult(intentEnter, 0);
			}
		});

		// Replays the last clip from the KTC_TRS folder, where PlayTRS saves downloads. Any
		// current player is stopped and released first, so two players never sound together.
		// Before any clip has played the name is null, so opening the file fails and the exception
		// is only printed.
		lblVoiceInfo.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				try {
						if (player != null) {
							player.stop();
							player.release();
							player = null;
						}

						try {
							File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
							player = new MediaPlayer();
							player.setDataSource(dir.getAbsolutePath() + "/" + voiceGroup_FileName_LastPlay);
							player.setVolume(1, 1);
							player.prepare();
							player.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();

						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				} catch (Exception es) {

				}

			}
		});
		
		// Only the user whose cwnum matches GroupAdmin gets the confirmation dialog; everyone else
		// gets a toast.
		btnDeleteGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cwnum.equals(GroupAdmin))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(TRS_Group.this);
					dialog.setTitle("删除小组");
					dialog.setMessage("删除后，会失去所有小组内的联系人");
					dialog.setPositiveButton("删除",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									deleteTrsGroup();
								}
					});
					dialog.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					dialog.show();
				}else{
					toast("只有创建者才可以删除");
				}
				
			}
		});
	}

	/**
	 * Sends a GET request with the stored group index. On success the response body is ignored:
	 * preferences are reset to the no-group defaults, the pending-clip flag is cleared, and the
	 * screen closes. No failure callback is given, so a failed request changes nothing.
	 */
	private void deleteTrsGroup()
	{					
		String url = "http://203.0.113.10:82/CTC3/ApiService/TRS_Group_DeleteGroup/Group_idx=" + GroupIDX;
		fh.get(url,new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
				Editor edit = prefs.edit();
				edit.putString("GroupIDX", "0");
				edit.putString("GroupName", "未参加");
				edit.putString("GroupSum", "0");
				edit.putString("GroupAdmin", "0");
				edit.putBoolean("voiceGroupState_PendingIntent", false);
				edit.commit();
				finish();
			}	
		});	
		
	}

	/**
	 * The isRecording guard makes a second start (for example touch and volume key together) a
	 * no-op until RecordStop. Each recording overwrites the fixed file TRSSendMessage.mp4 in the
	 * KTC_Driver folder. If prepare or start fails, the recorder is released and isRecording is
	 * cleared so that the next press can retry. The timer starts only after a successful start.
	 */
	private void RecordStart() {
		if (!isRecording) {
			isRecording = true;
			Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vib.vibrate(300);
			sound.play(soundId, 1, 1, 0, 0, 1);
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "KTC_Driver");

			if (!dir.exists()) {
				dir.mkdirs();
			}
			v("dir path:" + dir.getAbsolutePath());
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(dir.getAbsolutePath()
					+ "/TRSSendMessage.mp4");
			try {
				recorder.prepare();
				recorder.start();
				RecordTimer();
			} catch (IllegalStateException e) {
				Toast.makeText(getApplicationContext(),
						"error : " + e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				recorder.release();
				recorder = null;
				isRecording = false;
			} catch (Exception e) { // IOException, or start failing with a busy microphone
				e.printStackTrace();
				recorder.release();
				recorder = null;
				isRecording = false;
			}// 准备、开始
		}
	}

	/**
	 * Builds a fresh self-rescheduling handler. The first message is sent at once, so the label
	 * shows 1 second immediately. Each tick adds one and re-posts itself one second later while
	 * val is 30 or less. The 31st tick, about 30 seconds after the first, stops and sends the
	 * recording. Once isRecording is false, a pending tick does nothing and the chain ends.
	 */
	private void RecordTimer() { 
		 val= 0;  
		handlerRecord = new Handler() {
			@Override
			public void handleMessage(Message msg) { 
				try {
					if (isRecording) {
						val++;
						lblTime.setText(val + "秒");
						if(val<=30){
							handlerRecord.sendEmptyMessageDelayed(0, 1000);
						}
						else if(val>30)
						{
							RecordTimeOut = true;
							RecordStop();
							toast("录音时间过长，已自动发送");
						}
					}
				} catch (Exception es) {
					lblTime.setText("0 秒");
				}
			}
		};
		handlerRecord.sendEmptyMessage(0);
	}

	/**
	 * isRecording is cleared before the recorder is touched, so the timer chain stops and
	 * ConnectionSend may start playback again. The recorder is stopped on the calling thread, and
	 * the upload runs on a new thread so the UI is not blocked by network I/O.
	 */
	private void RecordStop() {
		if (isRecording) {
			v("record stopping!!!");
			try {
				isRecording = false;
				 if (recorder == null)
		                return;
				recorder.stop();
				recorder.release();
				recorder = null;

				new Thread() { 
					@Override
					public void run() {
						try {
							ConvertUtil helper = new ConvertUtil();
							Map<String, String> map = new HashMap<String, String>();
							
							// the recording is written to this directory in RecordStart
							File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_Driver");
							String pathToOurFile = dir.getPath() + "/TRSSendMessage.mp4";
							String urlServer = "http://203.0.113.10:82/CTC3/ApiService/UploadFile_Group_Ver2";
							
							String boundary = "*****";
							int bytesRead, bytesAvailable, bufferSize;
							byte[] buffer;
							int maxBufferSize = 1024 * 1024;

							File SendFile = new File(pathToOurFile);
							
							FileInputStream fileInputStream = new FileInputStream(SendFile);
							URL url = new URL(urlServer);
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();

							connection.setDoInput(true);
							connection.setDoOutput(true);
							connection.setUseCaches(false);
							
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Connection", "Keep-Alive");
							connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

							DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

							// The file is copied in chunks sized by available(), capped at 1 MiB.
							// For a 1.5 MiB file: the first chunk is 1,048,576 bytes, the second
							// is the remaining 524,288, then available() gives 0, so read returns
							// 0 and the loop ends. The buffer keeps its first size, and later
							// chunks are never larger.
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							buffer = new byte[bufferSize];
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);

							while (bytesRead > 0) {
								
								outputStream.write(buffer, 0, bufferSize);
								bytesAvailable = fileInputStream.available();
								bufferSize = Math.min(bytesAvailable, maxBufferSize);
								bytesRead = fileInputStream.read(buffer, 0, bufferSize);

							}
							// getResponseCode completes the request. Any status other than 200
							// throws, so the local file is kept and the follow-up info request is
							// not sent.
							int serverResponseCode = connection.getResponseCode();
							String serverResponseMessage = connection.getResponseMessage().toString();
							fileInputStream.close();
							outputStream.flush();
							outputStream.close();
							if (serverResponseCode != HttpURLConnection.HTTP_OK)
								throw new IOException("upload answered " + serverResponseCode + " " + serverResponseMessage);
							
							//开始删除本地文件
							if (SendFile != null && SendFile.exists()) {
								SendFile.delete();
							}
							// Parameters are comma-separated key=value pairs; ConvertUtil sends
							// them to the info endpoint after the file itself has been accepted.
							String Param = "myID=" + cwnum + "," + "myCode=车主,"
									+ "GroupCode=0";
							helper.DownloadAPIData(
									"http://203.0.113.10:82/CTC3/ApiService/UploadFileInfo_Group_Ver2/", Param, "1",
									"Common", "");
						} catch (FileNotFoundException e) {
							e.printStackTrace();

						} catch (MalformedURLException e) {
							e.printStackTrace();

						} catch (ProtocolException e) {
							e.printStackTrace();

						} catch (IOException e) {
							e.printStackTrace();
							
						}
					}
				}.start();
			} catch (Exception ex) {
				v("error:" + ex.toString());
			} 
			lblTime.setText("0 秒");

		} else {
			v("record not stop!!!");
		}
	}

	/**
	 * The seek bar range is 0 to the music stream's maximum, and it starts at the current level.
	 * The listener is attached after setProgress, so setting the initial value does not write the
	 * volume back. If the history database helper throws, myhistoryDB stays null.
	 */
	private void initProc() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int nMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音量
		int nCurrentVolumn = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前音量

		Log.e("edan", "Max volumn :" + nMax); 
		Log.e("edan", "Cur volumn :" + nCurrentVolumn);

		mSeekBar = (SeekBar) findViewById(R.id.mSeekBar);
		mSeekBar.setMax(nMax);
		mSeekBar.setProgress(nCurrentVolumn);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);
		lblVolumn.setText("音量>>" + Integer.toString(nCurrentVolumn));
		//创建一个存储本地接听记录的本地数据库对象
		try{
			myhistoryDB = new MyDBHelper(this,"TRS_Group_Chatting.db",1,getString(R.string.MyHistotyTableCreate),"");
		}catch (Exception e) {
		}	
	}

	/**
	 * Every progress change sets the music stream volume directly. Flag 0 means no system volume
	 * panel or sound is shown.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mAudioManager
					.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			lblVolumn.setText("音量>>" + Integer.toString(progress));
		}
	};

	
        
       
	/**
	 * Shows a short toast; null input is shown as the text "NULL".
	 */
	public void toast(String strContent) {
		String temp = null;
		if (strContent == null)
			temp = "NULL";
		else
			temp = strContent;
		Toast.makeText(this, temp, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true for every key, so default key handling, including the system volume change,
	 * never runs while this screen has focus. Back clears the exit flags and closes the screen. A
	 * volume key starts recording once, and longClicked ignores the auto-repeat downs until
	 * onKeyUp.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
			 Editor edit = prefs.edit();
			//判断是否退出的标识
				edit.putBoolean("voiceGroupState_PendingIntent", false);
				edit.putBoolean("HomeKeyCheck", false);
			edit.commit();
			finish();
		}else if (!longClicked) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// UP
				// VOLUME
				RecordStart();
				longClicked = true;
			}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// DOWN
				// VOLUME
				RecordStart();
				longClicked = true;
			}
		}
		return true;
	}
	
	/**
	 * Releasing either volume key sends the recording; RecordStop does nothing if no recording is
	 * in progress.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// UP VOLUME
			RecordStop();
			longClicked = false;
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// DOWN VOLUME
			RecordStop();
			longClicked = false;
		}
		return true;

	}

	/**
	 * Only PROGRESS_DIALOG builds a dialog: a spinner shown while another member's clip plays. Any
	 * other id returns null.
	 */
	protected Dialog onCreateDialog(int id) { 
		Dialog dialog = null;
		switch (id) { 
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(TRS_Group.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("有其他人正在讲话，请稍候");
			dialog = progressDialog;

			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	@SuppressLint("HandlerLeak")
	final Handler handleTRS = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			try { 
				if (!isPlay) return;
				super.handleMessage(msg);
				if (player != null) {
					player.stop();
					player.release();
					player = null;
				}

				try {
					File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
					player = new MediaPlayer();
					player.setDataSource(dir.getAbsolutePath() + "/" + voiceGroup_FileName.get(0));  
					player.setVolume(1, 1);
					player.prepare();
					player.start();

					player.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer arg0) {
							voiceGroup_FileName.remove(0);
							voiceGroup_strID.remove(0);
							voiceGroup_strName.remove(0);
							voiceGroup_hp.remove(0);
							voiceGroup_time.remove(0);
							voiceGroup_RoomName.remove(0);
							isPlay = false; 
							
							SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
							Editor edit = prefs.edit();
							edit.putString("voiceGroupState", "unClick");
							edit.commit();
							
							PlayTRS();

						}
					});
					lblVoiceInfo.setText(voiceGroup_strName.get(0) + "[重听]");
					voiceGroup_FileName_LastPlay = voiceGroup_FileName.get(0);
					
					//保存聊天语音
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			        sdf.setCalendar(cal);

			       Log.v("TRS_Group",voiceGroup_time.get(0));
					// The time string is expected as year/month/day followed by a space and the
					// clock. For a value shaped "YYYY/MM/DD hh:mm:ss", the year is chars 0-3, the
					// month lies between the two slashes, and the day lies between the second
					// slash and the space. Calendar takes a zero-based month, hence the minus one.
					String year =voiceGroup_time.get(0).substring(0, 4);
					String day =voiceGroup_time.get(0).substring(5);
					String month =day.substring(0,day.indexOf("/"));
					day = day.substring(day.indexOf("/")+1,day.indexOf(" "));
					cal.set( Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
					Date d = cal.getTime();
					
					// The clock is the fixed window of chars 11 to 18; if that window ends in a
					// colon, the colon is dropped. Names and file names are stored with their
					// square brackets removed.
					String time =voiceGroup_time.get(0).substring(11,19);
					if(time.substring(time.length()-1).equals(":"))
					{
						time =time.substring(0,time.length()-1);
					}
					SaveChatting(voiceGroup_RoomName.get(0),
							voiceGroup_strName.get(0).replace("[","").replace("]",""),
							"小组聊天[重听]" + "\n" +
							voiceGroup_FileName.get(0).replace("[","").replace("]",""),
							sdf.format(d), 
							time);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					isPlay = false;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					isPlay = false;
				} catch (IOException e) {
					e.printStackTrace();
					isPlay = false;
				}
			} catch (Exception es) {
				isPlay = false;
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
				Editor edit = prefs.edit();
				edit.putString("voiceGroupState", "unClick"); 
				edit.commit();
			}
		}
	};

	/**
	 * Releases the sound pool, player and recorder, and clears the same exit flags as the back
	 * key.
	 */
	public void onDestroy() {
		super.onDestroy();
		sound.release();
		sound = null;
		if (player != null)
			player.release();
		if (recorder != null)
			recorder.release();
		SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
		 Editor edit = prefs.edit();
		//判断是否退出的标识
			edit.putBoolean("voiceGroupState_PendingIntent", false);
			edit.putBoolean("HomeKeyCheck", false);
		edit.commit();
		finish();
	}
 

	/**
	 * Shows a simple alert with one close button and no action.
	 */
	public void MessageBox(String strTitle, String strContent) {
		Builder bld = new Builder(this);
		bld.setTitle(strTitle);
		bld.setMessage(strContent);
		bld.setIcon(R.drawable.m_icon);
		bld.setPositiveButton("关闭", null);
		bld.show();
	}

	/**
	 * Maps the state string to the UI. "Click" shows the muted mic and the busy dialog. "unClick"
	 * and "" show the normal mic, write "" so the preference settles at idle, and dismiss the
	 * dialog; dismissDialog throws if it was never shown, which is ignored. It reads the field,
	 * which only ConnectionSend refreshes, not the preference. A null field falls into the catch,
	 * which stores "unClick".
	 */
	final Handler handleState = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			try { 
				if (voiceGroupState.equals("Click")) {
					btnMic.setBackgroundResource(R.drawable.m_mic_off);
					try{
						showDialog(PROGRESS_DIALOG);
					}catch(Exception es){
						
					}
				} else if (voiceGroupState.equals("unClick")) {
					
					btnMic.setBackgroundResource(R.drawable.m_mic);
					SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
					Editor edit = prefs.edit();
					edit.putString("voiceGroupState", "");
					edit.commit();
					try{
						dismissDialog(PROGRESS_DIALOG);
					}catch(Exception es){
						
					}
				} else if (voiceGroupState.equals("")) {
					btnMic.setBackgroundResource(R.drawable.m_mic);
					SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
					Editor edit = prefs.edit();
					edit.putString("voiceGroupState", "");
					edit.commit();
					try{
						dismissDialog(PROGRESS_DIALOG);
					}catch(Exception es){
						
					}
				}
			} catch (Exception es) {
				SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
				Editor edit = prefs.edit();
				edit.putString("voiceGroupState", "unClick"); 
				edit.commit();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The receiver is registered in onResume and unregistered here, so broadcasts are handled only
	 * while the screen is in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mMessageBR);
	}
	/**
	 * Marks that the user left for another task; onResume clears the flag again.
	 */
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
		 Editor edit = prefs.edit();
		//判断是否退出的标识
			edit.putBoolean("HomeKeyCheck", true);
		edit.commit();
	}  

	/**
	 * The receiver accepts only senders holding the permission given here. A clip saved while away
	 * (voiceGroupState_PendingIntent) is rebuilt into an Intent and passed through ConnectionSend
	 * as if broadcast. Its stored fields and flag are then cleared so it is not queued again on
	 * the next resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ktc.magpie.TRS_Group.message.car");
		registerReceiver(mMessageBR, filter, Manifest.permission.JPUSH_MESSAGE, null);
		
		SharedPreferences pref = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
		boolean PendingInten = pref.getBoolean("voiceGroupState_PendingIntent", false);
		if(PendingInten){
			Intent intent1 = new Intent();
			intent1.putExtra("voiceGroup_FileName", pref.getString("voiceGroup_FileName", ""));
			intent1.putExtra("voiceGroup_strID", pref.getString("voiceGroup_strID", ""));
			intent1.putExtra("voiceGroup_strName", pref.getString("voiceGroup_strName", ""));
			intent1.putExtra("voiceGroup_hp", pref.getString("voiceGroup_hp", ""));
			intent1.putExtra("voiceGroup_time", pref.getString("voiceGroup_time", ""));
			intent1.putExtra("voiceGroup_RoomName", pref.getString("voiceGroup_RoomName", ""));
			ConnectionSend(intent1);
			Editor edit = pref.edit();
			edit.putString("voiceGroup_FileName", "");
			edit.putString("voiceGroup_strID", "");
			edit.putString("voiceGroup_strName", "");
			edit.putString("voiceGroup_hp", "");
			edit.putString("voiceGroup_time", "");
			edit.putString("voiceGroup_RoomName", "");
			edit.putBoolean("voiceGroupState_PendingIntent", false);
			edit.commit();
		}
		
		Editor edit = pref.edit();
		//判断是否退出的标识 
			edit.putBoolean("HomeKeyCheck", false);
		edit.commit();
	} 
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Handles only the one registered action and passes the whole intent to ConnectionSend.
	 */
	BroadcastReceiver mMessageBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ktc.magpie.TRS_Group.message.car")) {
				ConnectionSend(intent);	
			}
		}
	};
	
	//验证网络
	private String InternetChech()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		ni.isAvailable();
		boolean isWifiConn = ni.isConnected();
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConn = ni != null && ni.isConnected(); // none without a cellular radio

		String rtnValue;
		if (!isWifiConn && !isMobileConn)
			rtnValue = "false";
		else
			rtnValue = "true";
		return rtnValue;
	}
	/**
	 * Called from the receiver and onResume. An empty file name enqueues nothing but can still
	 * start playback of clips already queued. A missing file name extra throws, which is caught
	 * and resets the state to "unClick". Playback starts only when neither playing nor recording.
	 * After that, handleState is refreshed if the state read at the start of this run was not "".
	 */
	public void ConnectionSend(final Intent intent)
	{	
	
			// on the main thread, as the playback's completion, so the queue and isPlay change on one thread
			handleState.post(new Runnable() {

			@Override
			public void run() {  
				
				try{  
					SharedPreferences pref = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
					voiceGroupState = pref.getString("voiceGroupState", "").toString();
					//如果收到的语音文件名不为空，则向List中添加新语音
					if(!intent.getStringExtra("voiceGroup_FileName").equals("")){ 
						voiceGroup_FileName.add(intent.getStringExtra("voiceGroup_FileName"));
						voiceGroup_strID.add(intent.getStringExtra("voiceGroup_strID"));
						voiceGroup_strName.add(intent.getStringExtra("voiceGroup_strName")); 
						voiceGroup_hp.add(intent.getStringExtra("voiceGroup_hp"));
						voiceGroup_time.add(intent.getStringExtra("voiceGroup_time"));
						voiceGroup_RoomName.add(intent.getStringExtra("voiceGroup_RoomName"));
					}
					
					//不在播放语音、不在录音
					if(!isPlay && !isRecording )
					{ 
						//不需要显示提示框、直接播放
							isPlay = voiceGroup_FileName.size() > 0; // before the next broadcast is handled
							PlayTRS();
						SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
						Editor edit = prefs.edit();
						edit.putString("voiceGroupState", "unClick");
						edit.commit();
					}
					if(!voiceGroupState.equals(""))
					{
						handleState.sendMessage(handleState.obtainMessage());
					}
					
					
				}catch (Exception e) {
					SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
					Editor edit = prefs.edit();
					edit.putString("voiceGroupState", "unClick");
					edit.commit();
				}
				 
			}
		});
	}
	
	/**
	 * The worker thread does nothing if the queue is empty. Otherwise it stores "Click", signals
	 * handleState, and downloads the head clip into the KTC_TRS folder, replacing any file of the
	 * same name. Only a fully read download posts handleTRS, which plays it. Every run ends with
	 * one more handleState message, so the icon and dialog follow the latest state.
	 */
	public void PlayTRS() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

					//有集合内容则定义布尔值为播放中
					try{
						if (voiceGroup_FileName.size() > 0) {
							isPlay = true;  
							SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
							Editor edit = prefs.edit();
							edit.putString("voiceGroupState", "Click"); 
							edit.commit();
							Message msg = handleState.obtainMessage();
							handleState.sendMessage(msg);
								
							URL url = new URL("http://203.0.113.10:82/CTC3/trs_file/" + voiceGroup_FileName.get(0)); 
							v("http://203.0.113.10:82/CTC3/trs_file/" + voiceGroup_FileName.get(0));
							 URLConnection connection = url.openConnection();  
						      InputStream is = null;  
						      FileOutputStream fos = null;  
						      BufferedOutputStream bos = null;  
						      boolean b = false;  
						      try {  
						        is = connection.getInputStream();  
						        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
						        if (!dir.exists()) dir.mkdirs();
						        // resolveInDir throws for a name that would leave the folder; the
						        // catch below leaves b false, so that clip is not played.
						        File target = resolveInDir(dir, voiceGroup_FileName.get(0));
						        if (!target.exists()) {      
						          target.createNewFile();  
						        }
						        else {    
						        	v("删除文件！！！");
					          target.delete();  
					          target.createNewFile(); 
						        }	     
						        fos = new FileOutputStream(target);  
						        bos = new BufferedOutputStream(fos);  
						            byte[] buf = new byte[1024];  
						            int len = 0;  
						            while((len = is.read(buf)) > 0) {  
						                bos.write(buf, 0, len);  
						            } 
						            b = true;
						      } catch (Exception e) {  
						      	e.printStackTrace();  	
						      } finally {  
						        // Each stream is closed in its own try, so one that was never
						        // opened (still null) does not stop the others from closing.
						        try {  
						          bos.close();  
						        } catch (Exception e) {  
						        }  
						        try {  
						          fos.close();  
						        } catch (Exception e) {  
						        }  
						        try {  
						          is.close();
						        } catch (Exception e) {  
						        } 
						      } 			      
						      if (b) { 
						            handleTRS.sendMessage(handleTRS.obtainMessage());   
						      } 
						}
					}catch (Exception es) {
						SharedPreferences prefs = getSharedPreferences("KTC_Driver", MODE_PRIVATE);
						Editor edit = prefs.edit();
						edit.putString("voiceGroupState", "unClick");
						edit.commit();
						isPlay = false;
						Message msg = handleState.obtainMessage();
						handleState.sendMessage(msg);
					}
					Message msg = handleState.obtainMessage();
					handleState.sendMessage(msg);
			}

		});
		thread.start();

	}
	/**
	 * Asks for a room name and an optional password; an empty name only shows a message. A blank
	 * password is sent as the placeholder "PwdisNull". Both values pass through Constant.encode
	 * before being put in the URL.
	 */
	public void MakeGroup()
	{
		final LinearLayout linear = (LinearLayout) View.inflate(TRS_Group.this, R.layout.chat_group_pop3, null);
		final EditText txtData = (EditText) linear.findViewById(R.id.txtData),
				pwdData = (EditText) linear.findViewById(R.id.PwdData);
		TextView lblData = (TextView) linear.findViewById(R.id.lblData);
		txtData.setInputType(InputType.TYPE_CLASS_TEXT);
		txtData.setPrivateImeOptions( "defaultInputmode=korea;symbol=false");
		lblData.setText("创建小组提示语");
		new AlertDialog.Builder(TRS_Group.this)
		.setTitle("输入房间名称")
		.setView(linear)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!txtData.getText().toString().equals("")){
							String pwd = pwdData.getText().toString();
							if (TextUtils.isEmpty(pwd.trim()))
								pwd = "PwdisNull";
							
							String url = "http://203.0.113.10:82/CTC3/ApiService/TRS_Group_MakeGroup3/MemberID=" + cwnum
									+ ",GroupName=" + Constant.encode(txtData.getText().toString())
									+ ",Pwd=" + Constant.encode(pwd);
							fh.get(url, new AjaxCallBack<Object>() {
								@Override
								public void onSuccess(Object t) {
									// The server reply is read from its "Common" element. rtnValue
									// "0" means creation failed; any other value is the new group
									// index. It is stored with this user as admin, which unlocks
									// the delete button.
									Map map = Constant.DomParse(t.toString(),"Common");								
									if (map.containsKey("rtnValue")) {
										String rtnValue = map.get("rtnValue").toString();
										if(!rtnValue.equals("0"))
										{
											lblGroupName.setText(trsRoomName + txtData.getText().toString());
											lblGroupCount.setText(trsRoomMemberNum + " 1 名");
										
											SharedPreferences prefs = getSharedPreferences("KTC_Driver", Context.MODE_PRIVATE);
											Editor edit = prefs.edit();
											edit.putString("GroupIDX",rtnValue);
											edit.putString("GroupName", txtData.getText().toString());
											edit.putString("GroupSum", "1");
											edit.putString("GroupAdmin", cwnum);
											edit.commit();
											GroupIDX = rtnValue;
											GroupAdmin = cwnum;
										} else {
											v("创建房间失败");
										}
									}
								}
								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {

								}
							});	
						}else{
							MessageBox("提示", "请输入正确的房间名");
						}			
					}
		})
		.setNegativeButton("取消 ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
		}).show();
	}
	/**
	 * Scans every parse event; each rtnValue element overwrites the result, so the last one wins.
	 * Returns "0" when none is found or parsing throws.
	 */
	public String ParsingData(InputStream input) {
		String rtnValue = "0";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new InputStreamReader(input));
			int event = parser.next();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				if (name != null && name.equals("rtnValue")) {
					rtnValue = parser.nextText();
				} 
				event = parser.next();
			}
			return rtnValue;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "0";
	}
	//聊天
		MyDBHelper myhistoryDB;
		/**
		 * Adds one row to ChattingHistoty per played clip. The date is set only on the first row
		 * of each day: LIKE without wildcards matches the exact date string. The room is set only
		 * when it differs from the last non-null room. Two clips on the same day in the same room
		 * therefore give one row with date and room, then one row with only id, data and time.
		 */
		public void SaveChatting(String room,String id,String data,String date,String time) {
			try {
				//创建一个存储本地聊天记录的本地数据库对象

				SQLiteDatabase db = myhistoryDB.getWritableDatabase();
				//ContentValues类就是存取一一对应的类型
				ContentValues row = new ContentValues();
				String sQuery;
				Cursor cursor;
				sQuery = "SELECT * FROM ChattingHistoty where date like ?";
				cursor = db.rawQuery(sQuery, new String[] { date });
				if(cursor.getCount() > 0)
				{

				} else{
					row.put("date",date);
				}
				cursor.close();
				sQuery = "SELECT room FROM ChattingHistoty where room is not null order by idx desc limit 0,1";
				cursor = db.rawQuery(sQuery, null);
				if(cursor.getCount() > 0)
				{
					cursor.moveToNext();
					if(cursor.getString(0).equals(room))
					{
						
					} else {
						row.put("room",room);
					}
				} else {
					row.put("room",room);
				}
				row.put("id", id);
				row.put("data", data);
				row.put("time", time);
				
				//往表中增加一行数据
				db.insert("ChattingHistoty", null, row);
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				myhistoryDB.close();
			}
			myhistoryDB.close();
			}
		
		
		/**
		 * isPlay is true from when a clip is taken for playback until it finishes or fails.
		 * ConnectionSend and handleTRS read it on the main thread, and PlayTRS also sets it from
		 * its worker thread.
		 */
		public boolean isPlay = false;
		boolean RecordTimeOut = false;

	/**
	 * Verbose log under the screen's tag.
	 */
	private void v(String msg) {
		Log.v("TRS_Group", msg);
	}

	/**
	 * Canonical paths resolve ".." and links. A name like "../x.mp4" ends up outside dir and is
	 * rejected. The trailing separator keeps a sibling folder whose name starts the same, such as
	 * "KTC_TRS2", from passing the prefix test.
	 */
	private File resolveInDir(File dir, String name) throws IOException {
		File target = new File(dir, name);
		String base = dir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}
	/**
	 * Must run before RecordStart, deleteTrsGroup or MakeGroup, which use sound and fh.
	 */
	private void init() {
		fh = Constant.getFinalHttp();
		sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = sound.load(this, R.raw.biff, 1);
	}
	
	/**
	 * Every screen started here uses request code 0, and only RESULT_OK updates the labels and the
	 * GroupAdmin/GroupIDX fields; preferences are not written here. A null data intent throws and
	 * is silently ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		if (resultCode == RESULT_OK && requestCode == 0) {
			try{
				String GroupName = data.getStringExtra("GroupName");
				String GroupSum = data.getStringExtra("GroupSum");
				GroupAdmin = data.getStringExtra("GroupAdmin");
				GroupIDX = data.getStringExtra("GroupIDX");
				lblGroupName.setText(trsRoomName + GroupName);
				lblGroupCount.setText(trsRoomMemberNum + GroupSum + " 名");
			}catch (Exception es) {
				
			}				
		}
	}
	
}
