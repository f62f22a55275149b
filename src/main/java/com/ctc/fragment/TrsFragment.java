/*
 * Lets a driver search other users by phone number or name, then call one or send them a recorded
 * voice message. The search button runs checkEdt and setList, whose reply fills the
 * ChatListAdapter through requestListSuccess. Tapping a row offers a call, which opens the dialer
 * with the row's "hp", or a chat, which stores the row's "ctcid" in targetId and opens a
 * push-to-talk dialog. Pressing the mic records to one fixed mp4 file under KTC_TRS on external
 * storage. Releasing stops the recording and uploads it on a background thread, and after an HTTP
 * 200 the handler deletes the file and reports sender and target to the server.
 */
package com.ctc.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ctc.adapter.ChatListAdapter;
import com.ctc.constant.Constant;
import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;
import com.ctc.objects.ChatMemberOjbect;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TrsFragment extends CustomFragment {
	private MainActivity main;
	private FragmentController fc;
	private View view = null;
	private FinalHttp fh;
	/**
	 * Search text with every space removed, set by checkEdt and read by setList.
	 */
	private String param = "";// 发送的参数

	private EditText edtName;// 输入框
	private Button btnSerach;// 查找按钮
	private ListView list;
	private ChatListAdapter adapter;

	/**
	 * Holds the live recorder between a press and a release, and is null otherwise.
	 */
	public MediaRecorder recorder;
	public MediaPlayer player;
	public String FileName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (MainActivity) getActivity();
		fc = FragmentController.getInstance(main);
		fh = Constant.getFinalHttp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_trs_c, null);

		initView();// 初始化view
		initListener();// 初始化各监听器
		return view;
	}

	private void initView() {

		list = (ListView) view.findViewById(R.id.list);
		adapter = new ChatListAdapter(main);
		list.setAdapter(adapter);

		btnSerach = (Button) view.findViewById(R.id.btnSearch);
		edtName = (EditText) view.findViewById(R.id.txtData);
	}

	private void initListener() {
		btnSerach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setList();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showSelDialog(position);
			}
		});
	}

	@SuppressLint("UseValueOf")
	protected void showSelDialog(int userNum) {
		AlertDialog.Builder bui = new AlertDialog.Builder(main);
		bui.setTitle("请选择");
		bui.setItems(new String[] { "打电话", "聊天" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							v("打电话");
							String phoneNum = adapter.getItem(userNum).get("hp");
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + phoneNum));
							// ACTION_DIAL only opens the dialer with the number filled in; the
							// user still places the call.
							startActivity(intent);
							break;
						case 1:
							v("聊天");
							// targetId must be set before OpenMic, because RecordStart, RecordStop
							// and the handler all read it.
							targetId = adapter.getItem(userNum).get("ctcid");
							v("好友id:" + targetId);
							OpenMic();
							break;
						default:
							break;
						}
					}
				});
		bui.setPositiveButton("取消", null);
		bui.create().show();

	}

	protected void setList() {
		if (checkEdt()) {
			String url = "http://203.0.113.10:82/CTC3/ApiService/KtcTRS_Search/strHint="
					+ Constant.encode(param);
			v("搜索好友:" + url);
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					// 获取车主的信息成功
					requestListSuccess(t.toString());
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					main.toast("查找失败，请检查网络设置或稍后再试");
				}
			});
		}
	}

	/**
	 * DomParseArr reads the TRS elements under ArrayOfTRS. A "ctcid" key is taken to mean at least
	 * one match, and ChatMemberOjbect turns the map into the adapter's rows. With no match the
	 * list is cleared, so results from an earlier search do not stay on screen.
	 */
	private void requestListSuccess(String xml) {
		v("查找车主结果:" + xml);
		Map map = Constant.DomParseArr(xml, "ArrayOfTRS", "TRS");
		if (map.containsKey("ctcid")) {
			ChatMemberOjbect obj = new ChatMemberOjbect(map);
			adapter.setList(obj.getDataList());
			adapter.notifyDataSetInvalidated();
		} else {
			adapter.setList(new ArrayList<>());
			adapter.notifyDataSetInvalidated();
			main.toast("抱歉，未找到相关用户，请检查输入内容或稍后再试");
		}
	}

	private boolean checkEdt() {
		boolean canReq = false;
		// Trims, then removes every inner space, so " 138 0000 " becomes "1380000".
		param = edtName.getText().toString().trim().replace(" ", "");
		if ("".equals(param)) {
			main.toast("请输入对方的手机号码或姓名");
		} else {
			canReq = true;
		}
		return canReq;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void v(String msg) {
		Log.v("TrsFragment", msg);
	}

	/**
	 * The touch listener consumes down, move and up, and returns false for other actions so they
	 * pass on. Down starts recording, with errors dropped. Up stops the recording and starts the
	 * upload, then shows "sent" and closes the dialog before the upload result is known. The final
	 * success or failure toast comes later from the handler.
	 */
	private void OpenMic() {
		main.toast("按住麦克风震动后开始说话，松开后自动发送");
		RelativeLayout linear = (RelativeLayout) View.inflate(main,
				R.layout.all_pop_mic, null);
		Button btnMic = (Button) linear.findViewById(R.id.btnMic);
		final AlertDialog dialog = new AlertDialog.Builder(main)
				.setView(linear).setTitle("发送")
				.setPositiveButton("取消", null).show();
		btnMic.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						RecordStart();
					} catch (Exception e) {
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						RecordStop();
					} catch (Exception e) {
						Log.e("Upload", e.getMessage());
					}
					main.toast("已发送");
					dialog.dismiss();
				} else {
					ret = false;
				}
				return ret;

			}
		});
	}

	/**
	 * Set from the chosen row in showSelDialog; while it is empty, recording and upload are
	 * skipped.
	 */
	private String targetId;

	// 录音控制
	private void RecordStart() {

		if (!targetId.equals("")) {
			// 震动反馈
			Vibrator vibrator = (Vibrator) main
					.getSystemService(main.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
			File baseDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "KTC_TRS");

			if (!baseDir.exists())
				baseDir.mkdirs();

			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
			recorder = new MediaRecorder();

			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(baseDir.getAbsolutePath()
					+ "/TRSSendMessage.mp4");

			try {
				recorder.prepare();
				recorder.start();
			} catch (IllegalStateException e) {
				main.toast("error : " + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Release and nulling sit in finally, so the recorder is freed even when stop throws. stop
	 * throws a RuntimeException when too little audio was captured. That exception then passes to
	 * the touch listener's catch before the upload thread is created, so nothing is sent.
	 */
	private void RecordStop() {
		if (!targetId.equals("")) {
			if (recorder != null) {
				try {
					recorder.stop();
				} finally {
					recorder.release();
					recorder = null;
				}
				// The upload runs off the main thread, because Android forbids network calls
				// there.
				new Thread() {
					@Override
					public void run() {
						File baseDir = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath(), "KTC_TRS");
						HttpURLConnection conn;
						DataOutputStream dos;
						String boundary = "*****";
						int bytesRead, bytesAvailable, bufferSize;
						byte[] buffer;
						int maxBufferSize = 1 * 1024 * 1024;
						final String pathToOurFile = baseDir.getPath()
								+ "/TRSSendMessage.mp4";
						String urlServer = "http://203.0.113.10:82/CTC3/ApiService/UploadFile_Ver2";
						try {
							FileInputStream fileInputStream = new FileInputStream(
									new File(pathToOurFile));

							URL url = new URL(urlServer);
							conn = (HttpURLConnection) url.openConnection();
							conn.setDoInput(true);
							conn.setDoOutput(true);
							conn.setUseCaches(false);
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Connection", "Keep-Alive");
							conn.setRequestProperty("Content-Type",
									"multipart/form-data;boundary="
											+ boundary);

							dos = new DataOutputStream(conn.getOutputStream());
							// Copies the file in chunks sized by available(), capped at 1 MiB. A
							// 2.5 MiB file goes out as 1 MiB, 1 MiB and 0.5 MiB. Then available()
							// gives 0, the read of zero bytes returns 0, and the loop ends. The
							// bytes are written straight into the body after the headers set
							// above.
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable,
									maxBufferSize);
							buffer = new byte[bufferSize];

							bytesRead = fileInputStream.read(buffer, 0,
									bufferSize);
							while (bytesRead > 0) {
								dos.write(buffer, 0, bufferSize);
								bytesAvailable = fileInputStream
										.available();
								bufferSize = Math.min(bytesAvailable,
										maxBufferSize);
								bytesRead = fileInputStream.read(buffer,
										0, bufferSize);
							}
							// getResponseCode sends the request and waits for the reply. A code
							// other than 200 throws, and the empty catch drops it, so the handler
							// is never notified and the file is kept.
							int code = conn.getResponseCode();
							conn.getResponseMessage().toString();
							fileInputStream.close();
							dos.flush();
							dos.close();
							if (code != HttpURLConnection.HTTP_OK)
								throw new IOException("upload answered " + code);
							// Passes control to the handler, so the cleanup and the follow-up
							// request run on the handler's looper thread, not the upload thread.
							handler.sendEmptyMessage(0);
						} catch (Exception ex) {

						}
					}
				}.start();
			}
		}
	}

	/**
	 * Deletes the uploaded local recording, then sends a GET to UploadFileInfo_Ver2 with
	 * main.cwnum as the sender and targetId as the target, both with the same fixed code. The
	 * toast shows whether that request succeeded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			File baseDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "KTC_TRS");
			String pathToOurFile = baseDir.getAbsolutePath()
					+ "/TRSSendMessage.mp4";
			File sendFile = new File(pathToOurFile);
			if (sendFile != null && sendFile.exists())
				sendFile.delete();
			String url = "http://203.0.113.10:82/CTC3/ApiService/UploadFileInfo_Ver2/myID="
					+ main.cwnum + ",myCode=车主,targetID=" + targetId
					+ ",targetCode=车主";
			v(url);
			fh.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					main.toast("发送成功");
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					main.toast("发送失败");
				}
			});

			super.handleMessage(msg);
		}
	};
}
