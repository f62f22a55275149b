/*
 * Shows an incoming voice message and lets the user answer it with a recorded reply. onCreate
 * calls checkTRS, whose worker thread reads the message fields from the jsonStr intent extra,
 * saves them to preferences and downloads the audio into a folder on external storage; on success
 * it posts MSG_PLAY to handleTRS, so PopView and playback run on the main thread. The reply button
 * opens OpenMic: holding the mic button records a fixed mp4 file, and releasing it uploads that
 * file on another thread. An HTTP 200 posts MSG_REQUEST, whose GET callback finishes the activity.
 */
package ktc.CTC_Driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctc.constant.Constant;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class NotiServiceVoiceView extends Activity {

	/**
	 * Non-null only while a reply is being recorded or until it is released; OpenMic stops and
	 * releases any earlier recorder before creating a new one, and onDestroy releases it.
	 */
	public MediaRecorder recorder;
	/**
	 * Every play path stops and releases the current player before creating a new one, so two
	 * players never play at once.
	 */
	public MediaPlayer player;
	
	/**
	 * What codes for handleTRS: MSG_PLAY shows the popup and plays the download, and MSG_REQUEST
	 * follows a successful upload.
	 */
	private final int MSG_PLAY=1;
	private final int MSG_REQUEST=2;
	/**
	 * Client from Constant, used only for the GET sent in MSG_REQUEST.
	 */
	private FinalHttp fh; 
	/**
	 * The popup dialog from PopView, kept so onDestroy can dismiss it.
	 */
	private AlertDialog builder;
	
	/**
	 * Read once in onCreate, or an empty string if never stored; sent as myID in the MSG_REQUEST
	 * URL.
	 */
	private String cwnum;
	 
	 PowerManager mPm=null;
	 PowerManager.WakeLock mWakeLock=null;
	
	//trs parameter
	public String strName,hp,time,FileName,group_code;		
	/**
	 * Filled by the checkTRS thread before MSG_PLAY is sent; a targetID of "0" turns the reply
	 * button into a refusal toast.
	 */
	public String targetID,targetCode;		


	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // Vibrates for 500 ms and starts the download before the window is configured; the popup
		 // only appears later, when MSG_PLAY reaches the handler.
		 super.onCreate(savedInstanceState);
		 fh = Constant.getFinalHttp(); 
		 cwnum = getSharedPreferences("KTC_Driver", MODE_PRIVATE).getString("cwnum", "").toString(); 
		 
		 Vibrator vibrator=(Vibrator) getSystemService(VIBRATOR_SERVICE); 
		 vibrator.vibrate(500);
		 checkTRS();
		 toast("您有新的消息");
		 requestWindowFeature(Window.FEATURE_NO_TITLE);		
		 Window win = this.getWindow();
		 // The screen is turned on unless the launching intent sets screen_off to true.
		 if(!getIntent().getBooleanExtra("screen_off", false))
			 win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	/**
	 * Builds the popup from voice_view, showing sender, category, contact and send time, and wires
	 * its three buttons. It is called from handleTRS after checkTRS has filled the fields.
	 */
	private void PopView()
	{
		LinearLayout linear = (LinearLayout) View.inflate(this, R.layout.voice_view, null);		
		
		TextView lblContent = (TextView)linear.findViewById(R.id.lblContent);		
		Button btnClose=(Button)linear.findViewById(R.id.btnClose);	
		Button btnReply=(Button)linear.findViewById(R.id.btnReply);
		Button btnRewind =(Button)linear.findViewById(R.id.btnRewind);

		String popMessage="";
		popMessage+="发送人： "+strName+"\n";		
		popMessage+="分类："+targetCode+"\n";
		popMessage+="联络处："+hp+"\n";
		popMessage+="发送时间： "+time+"\n";
		lblContent.setText(popMessage);			
		
		// Each press builds a fresh MediaPlayer on the downloaded file after releasing the current
		// one, so the message restarts from the beginning; errors are only printed.
		btnRewind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (player != null) {
						player.stop();
						player.release();
						player = null;
					}

					/* 播放录音 */
					try {
						File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
						player = new MediaPlayer();
						player.setDataSource(dir.getAbsolutePath()+"/"+FileName);
						player.setVolume(1f, 1f);
						player.prepare();
						player.start();

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
				}
			}
		});										
		
		btnReply.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				if(targetID.equals("0"))
					toast("您无法回复该信息 ");
				else
					OpenMic();				
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {					
				// Finishing leads to onDestroy, which dismisses this dialog and releases the
				// player and recorder.
				finish();
			}
		});		
		
		// Reference kept so onDestroy can dismiss the dialog rather than leave it attached to a
		// finished activity.
		builder = new AlertDialog.Builder(NotiServiceVoiceView.this).setView(linear).show();;
	}	
	
	 @Override
	    public void onDestroy() {
		 // Releases the dialog and media objects before super.onDestroy, then asks for the process
		 // to be ended.
		 if(builder != null)
			 builder.dismiss();
		 if(player != null)
			 player.release();
		 if(recorder != null)
			 recorder.release();
		 super.onDestroy();
		 requestKillProcess(this);
	    }
	 
	 /**
	  * Below API 8 this calls restartPackage at once. Otherwise a thread named "Process Killer"
	  * repeatedly scans the running processes for this app's process name. It calls restartPackage
	  * once that process's importance is background or less.
	  */
	 public void requestKillProcess(Context context) {
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {  
		        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		        am.restartPackage(getPackageName());
		    } else {
		        new Thread(new Runnable() {
		            @Override
		            public void run() {
		                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		                final String name = getApplicationInfo().processName;
		                
		                while(true) {
			                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			                for (ActivityManager.RunningAppProcessInfo i : list)
			                {
			                	if (i.processName.equals(name))
			                	{
				                    // Larger importance values mean a less important process, so
				                    // >= IMPORTANCE_BACKGROUND means the app has dropped to
				                    // background or lower.
				                    if (i.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
				                    	am.restartPackage(getPackageName());
				                        break;
				                    }
				                    Thread.yield();
				                    // Both breaks leave only the for loop; the enclosing while
				                    // then starts a new scan.
				                    break;
			                	}
			                }
		                }   
		            }
		        }, "Process Killer").start();		
		    }
		}
	 /**
	  * Plain dialog whose single button has no listener, so it only closes the dialog.
	  */
	 public void MessageBox(String strTitle, String strContent)
	    {
	        AlertDialog.Builder bld = new AlertDialog.Builder(NotiServiceVoiceView.this);
	        bld.setTitle(strTitle);
	        bld.setMessage(strContent);
	        bld.setIcon(R.drawable.m_icon);
	        bld.setPositiveButton("关闭", null);
	        bld.show();
	    }
	 
	 public void toast(String strContent)
		{
			// Null is replaced with the text "NULL", so makeText always gets a string.
			if(strContent==null)
				strContent="NULL";
			
			Toast.makeText(this, strContent.toString(), Toast.LENGTH_LONG).show();
		}
		

		/**
		 * Compares canonical paths, so "." and ".." are resolved first. For example, dir /sdcard/T
		 * gives base "/sdcard/T/", and a name "../x" resolves to "/sdcard/x", which fails. The
		 * added separator keeps a sibling such as "/sdcard/T2/x" from matching "/sdcard/T".
		 */
		private static boolean isInsideDir(File dir, File file) throws IOException
		{
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		}

		/**
		 * Returns at once; parsing, saving and downloading run on a new thread so the network call
		 * stays off the main thread.
		 */
		public  void checkTRS()
		{
			Log.v("NotiServiceVoiceView", "start chectTRS");
			Thread thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					try
					{
						
						String url = "http://203.0.113.10:82/CTC3/trs_file";			
						String jsonStr=getIntent().getStringExtra("jsonStr");
						// A missing extra or key makes the constructor or getString throw; the
						// outer catch only logs it, so no popup ever appears.
						JSONObject obj=new JSONObject(jsonStr);
						FileName = obj.getString("voice_FileName");
						strName = obj.getString("voice_strName");			
						hp = obj.getString("voice_hp");
						time = obj.getString("voice_time");
						targetID = obj.getString("voice_targetID");
						targetCode = obj.getString("voice_targetCode");						
							
						// The file name is stored under both "voice" and "voice_FileName";
						// targetCode is not saved. commit writes synchronously on this worker
						// thread.
						SharedPreferences.Editor editor = getSharedPreferences("KTC_Driver", MODE_PRIVATE).edit();
						editor.putString("voice",FileName);
						editor.putString("voice_FileName", FileName);
						editor.putString("voice_strName", strName);
						editor.putString("voice_hp", hp);
						editor.putString("voice_time", time);
						editor.putString("voice_targetID", targetID);				
						editor.commit();
						
							
						int count;
						// FileName is appended to the server URL as received.
						URL Url = new URL(url+"/"+FileName);
						URLConnection conexion = Url.openConnection();						
						conexion.getContentLength();
						InputStream is = null;		
						FileOutputStream fos = null;
						BufferedOutputStream bos = null;
						boolean downloadSuccess = false;
						try
						{
							is = conexion.getInputStream();
							
							/* SD路径 */
							File dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"KTC_TRS");
							
							if (!dirPath.exists())
							{
								dirPath.mkdirs();
							}
							
							File myFile = new File(dirPath.getAbsolutePath()+"/"+FileName);
							// The path check runs before anything is created or written. A name
							// that escapes the folder throws here; the catch below leaves
							// downloadSuccess false, so nothing plays.
							if (!isInsideDir(dirPath, myFile))
							{
								throw new IOException("Invalid file name: " + FileName);
							}
							// An existing file is deleted and recreated so the copy always starts
							// from an empty file.
							if (!myFile.exists()) 
							{
								myFile.createNewFile();
							}
							else
							{
								myFile.delete();
								myFile.createNewFile();
							}
							
							fos = new FileOutputStream(myFile);
							bos = new BufferedOutputStream(fos);
							byte data[] = new byte[1024];
							
							// read returns -1 at end of stream, so the loop copies 1024-byte
							// chunks until the body is exhausted.
							while ((count = is.read(data)) > 0) 
							{
								bos.write(data,0,count);
							}						
							downloadSuccess = true;						
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}				
						finally
					    {
					        // Each close has its own try, so a stream that was never opened, and
					        // is still null, does not stop the others from closing.
					        try{bos.close();}catch (Exception e){} 
					        try{fos.close();}catch (Exception e){}
					        try{is.close();}catch (Exception e){}
					    }	

						// MSG_PLAY is sent only after the whole body was copied without an
						// exception.
						if (downloadSuccess)
						{
							Message msg = new Message();			
							msg.what = MSG_PLAY;			
							handleTRS.sendMessage(msg);	
						}						
					   }
					   catch(Exception e)
					   {
						   Log.v("NotiServiceVoiceView", e.toString());
					   }
				}
			});
			 thread.start();				
		}
		
		/**
		 * Created with the main thread's looper when the activity is built, so both messages run
		 * on the UI thread, where dialogs and playback can be started.
		 */
		@SuppressLint("HandlerLeak")
		final Handler  handleTRS = new Handler()  
		{            
	    	public void handleMessage(Message msg) 
	    	{

	            switch (msg.what) 
	            {
					case MSG_PLAY:
						try 
						{
							if (player != null) 
							{
								player.stop();
								player.release();
								player = null;
							}

							/* 播放录音 */
							try 
							{
								// The popup is shown before playback is set up, so it still
								// appears if the file cannot be played.
								PopView();
								
								File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");
								player = new MediaPlayer();
								player.setDataSource(dir.getAbsolutePath()+"/"+FileName);
								player.setVolume(1f, 1f);
								player.prepare();
								player.start();

							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						catch (Exception e) 
						{
						}
						break;	
	                // Reached only after an HTTP 200 upload. The local recording is deleted, then
	                // a GET carrying cwnum and targetID is sent; success and failure both toast
	                // and finish the activity.
	                case MSG_REQUEST:
	                	/* SD路径 */
	                    File dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"KTC_TRS");	          

	        			String pathToOurFile = dirPath.getAbsolutePath()+"/TRSSendMessage.mp4";
	        			File SendFile = new File(pathToOurFile);

	        			/* 如录音档已存在，则先删除 */
	        			if (SendFile != null && SendFile.exists()) SendFile.delete();
	        			
	        			String url = "http://203.0.113.10:82/CTC3/ApiService/UploadFileInfo_Ver2/myID="+cwnum+",myCode=车主,targetID="+targetID+",targetCode=车主";
	     	 			Log.v("NotiServiceVoiceView", url);
	        			fh .get(url, new AjaxCallBack<Object>() 
	     					{  
	     						@Override
	     						public void onSuccess(Object t) {  
	     							toast("发送成功");	
	     							finish();
	     						}

	     						@Override
	     						public void onFailure(Throwable t, int errorNo,String strMsg)
	     						{  		
	     							toast("发送失败");	
	     							finish();
	     						}  
	     					 
	     					});	
	                    break;
	            }
	            super.handleMessage(msg);
	    	}
	        
	    };
	    
	    /**
	     * Push-to-talk dialog: pressing the mic button starts recording, and lifting the finger
	     * stops it and uploads the file.
	     */
	    private void OpenMic() 
	    {
			RelativeLayout linear = (RelativeLayout) View.inflate(this,R.layout.all_pop_mic, null);
			final Button btnMic = (Button) linear.findViewById(R.id.btnMic);
			
			final AlertDialog dialog = new AlertDialog.Builder(this).setView(linear).setTitle("发送语音")
					.setPositiveButton("确定", null).show();

			btnMic.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					
					// A press vibrates for 300 ms and deletes any old recording, so each reply
					// starts with a fresh file. It then records the microphone to MPEG-4.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(300);

							/* SD路径 */
						    File dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");						
						
							if (!dirPath.exists())
								dirPath.mkdirs();

							/* 如录音档已存在，则先删除 */
							File Personaltemp= new File(dirPath.getAbsolutePath()+ "/TRSSendMessage.mp4");
							if (Personaltemp != null && Personaltemp.exists()) Personaltemp.delete();
						
							// Stops and releases a recorder left over from an earlier press before
							// starting another.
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
							recorder.setOutputFile( dirPath.getAbsolutePath() + "/TRSSendMessage.mp4");
							

							try {
								recorder.prepare();
								recorder.start();
								

							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						
					} else if (event.getAction() == MotionEvent.ACTION_UP) 
					{
						Thread t = new Thread() 
						{
							public void run() 
							{
								try {
									// recorder is null if recording never started, and then
									// nothing is uploaded.
									if (recorder != null) 
									{
										recorder.stop();
										recorder.release();
										recorder = null;
										
										
										File dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "KTC_TRS");

										String pathToOurFile = dirPath.getPath()+"/TRSSendMessage.mp4";
										String urlServer = "http://203.0.113.10:82/CTC3/ApiService/UploadFile_Ver2";
										HttpURLConnection connection = null;
										DataOutputStream outputStream = null;

										String boundary = "*****";

										int bytesRead, bytesAvailable, bufferSize;
										byte[] buffer;
										// Caps each chunk at 1,048,576 bytes. For a 300,000-byte
										// file where available() reports every byte, one
										// 300,000-byte buffer is read and written; larger files go
										// in 1 MiB chunks.
										int maxBufferSize = 1024 * 1024;

										try {
											FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile));

											URL url = new URL(urlServer);
											connection = (HttpURLConnection) url.openConnection();

											connection.setDoInput(true);
											connection.setDoOutput(true);
											connection.setUseCaches(false);
											connection.setRequestMethod("POST");
											connection.setRequestProperty("Connection", "Keep-Alive");
											connection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);

											outputStream = new DataOutputStream( connection.getOutputStream());

											bytesAvailable = fileInputStream.available();
											bufferSize = Math.min(bytesAvailable,maxBufferSize);
											buffer = new byte[bufferSize];

											// Read file
											bytesRead = fileInputStream.read(buffer, 0, bufferSize);

											while (bytesRead > 0) {
												outputStream.write(buffer, 0, bufferSize);
												bytesAvailable = fileInputStream.available();
												bufferSize = Math.min(bytesAvailable, maxBufferSize);
												bytesRead = fileInputStream
														.read(buffer, 0,bufferSize);

											}

											// getResponseCode waits for the server's reply after
											// the body has been written.
											int code = connection.getResponseCode();
											connection.getResponseMessage().toString();

											fileInputStream.close();
											outputStream.flush();
											outputStream.close();
											// A status other than 200 throws into the catch below,
											// which reports failure instead of sending
											// MSG_REQUEST.
											if (code != HttpURLConnection.HTTP_OK)
												throw new IOException("upload answered " + code);

											Message msg = new Message();			
											msg.what = MSG_REQUEST;			
											handleTRS.sendMessage(msg);											
											return;

									 	}
										catch (Exception e)
						              	{
											// The toast is posted through the handler because
											// Toast must be shown from the main thread.
											handleTRS.post(new Runnable() {
												public void run() {
													toast("发送失败");
												}
											});
						              	}
										
									}
								} catch (Exception ex) {
									Log.e("Upload", ex.getMessage());
								}
							}
						};
						t.start();
						
						toast("已发送");	
						dialog.dismiss(); 
					} else {
						// Other actions are not consumed; the handled ones fall through and return
						// true.
						return false;
					}

					return true;
				}
			});// event listener
	    }
}
