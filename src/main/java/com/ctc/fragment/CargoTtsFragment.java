/*
 * Streams cargo listings from a remote service one at a time and reads each one aloud with a
 * speech synthesizer, showing the spoken item on screen. setList fetches the next entry relative
 * to the current item's order number, and requestSuccess parses it into newObject. setContent
 * starts speech only when the player is stopped, and it promotes newObject to oldObject. When
 * speech begins, the item is shown and the following entry is prefetched; when speech ends, the
 * prefetched entry is played or another fetch is made. Buttons pause or resume speech, skip
 * forward or back, dial the owner, or register the shown item as an order.
 */
package com.ctc.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ctc.constant.Constant;
import com.ctc.control.FragmentController;
import com.ctc.control.MainActivity;
import com.ctc.objects.CargoItem;
import com.iflytek.record.PcmPlayer;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

import java.util.HashMap;
import java.util.Map;

import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CargoTtsFragment extends CustomFragment {
	private View view = null;
	private MainActivity main;
	private FragmentController fc;
	private FinalHttp fh;

	private Button btnCall, btnJoin, btnNext, btnFront, btnState, btnCargolist;
	private TextView txtLoacity, txtEtc, txtPhone;

	/**
	 * oldObject is the item currently shown and spoken, and it is the one the call and join
	 * buttons use; its order number anchors the next fetch. newObject holds the latest fetched
	 * result, waiting to be played. Both are created in onCreate, so setList and the call button
	 * can read them before any fetch succeeds.
	 */
	private CargoItem newObject, oldObject;
	/**
	 * True while automatic playback runs; changeState flips it together with the state button
	 * label.
	 */
	private boolean isAuto = true;
	/* p:下一条,b:上一条,o:自动 */
	private String BP = "O";
	/**
	 * Counts consecutive failed or empty fetches; it is reset by any successful fetch and after
	 * giving up at 10.
	 */
	private int failCount = 0;
	private SynthesizerPlayer tts;

	public static final String STATE_1 = "开始", STATE_0 = "暂停";

	/**
	 * Aliases of the player states, compared against tts.getState() in changeState and setContent.
	 */
	public static final PcmPlayer.PLAY_STATE PLAYING = PcmPlayer.PLAY_STATE.PLAYING;
	public static final PcmPlayer.PLAY_STATE PAUSE = PcmPlayer.PLAY_STATE.PAUSED;
	public static final PcmPlayer.PLAY_STATE STOPED = PcmPlayer.PLAY_STATE.STOPED;
	public static final PcmPlayer.PLAY_STATE BUFFERING = PcmPlayer.PLAY_STATE.BUFFERING;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = (MainActivity) getActivity();
		fc = FragmentController.getInstance(main);
		fh = Constant.getFinalHttp();
		newObject = new CargoItem();
		oldObject = new CargoItem();
		// The player is replaced again in onResume, which destroys this one first.
		tts = SynthesizerPlayer.createSynthesizerPlayer(getActivity(),
				"appid=YOUR_APP_ID,timeout=15000");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.all_cargotts_c, null);
		initView();
		initListener();
		// Fetching starts as soon as the view exists, in auto mode with BP still O.
		setList();
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btnCall = (Button) view.findViewById(R.id.btn_callowner);
		btnJoin = (Button) view.findViewById(R.id.btnRegist);
		btnNext = (Button) view.findViewById(R.id.btnBack);
		btnFront = (Button) view.findViewById(R.id.btnFront);
		btnState = (Button) view.findViewById(R.id.btnState);
		btnCargolist = (Button) view.findViewById(R.id.btnList);
		txtLoacity = (TextView) view.findViewById(R.id.txtRegist1);
		txtEtc = (TextView) view.findViewById(R.id.txtRegist2);
		txtPhone = (TextView) view.findViewById(R.id.txtRegist3);
		// The label names the action the button will take, so it shows pause while automatic
		// playback runs.
		btnState.setText(STATE_0);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The phone number is read from getCarryquantity and must be longer than two
				// characters, so "12" is refused with a toast while "110" opens the dialer.
				if (oldObject != null
						&& oldObject.getCarryquantity() != null
						&& oldObject.getCarryquantity().length() > 2) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:"
									+ oldObject.getCarryquantity().toString()));
					startActivity(intent);
				} else {
					main.toast("该货主未提供联系电话，请查看货物信息或寻找其他货物");
				}
			}
		});

		btnJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				requestOrder();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Next and previous both cancel current speech and refetch in the chosen
				// direction; setList resets BP to O once the URL is built.
				BP = "P";
				changeStateBp();
			}
		});

		btnFront.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BP = "B";
				changeStateBp();
			}
		});
		btnState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BP = "O";
				changeState();
			}
		});
		btnCargolist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				main.switchContent(fc.getCargoListFragmentModel());
			}
		});
	}

	/**
	 * Registration is attempted only when a wifi or mobile connection exists; otherwise the user
	 * is asked to check the network.
	 */
	private void requestOrder() {
		boolean flag = InternetChech();
		if (flag) {
			if (oldObject != null) {
				RegOrder();
			}
		} else {
			main.toast("网络连接失败 ，请检查您的网络设置");
		}
	}

	private void RegOrder() {
		// The request carries the user number and the order number of the shown item, not the
		// prefetched one.
		String url = "http://203.0.113.10:82/CTC3/ApiService/CargoStore/" + "cwnum=" + main.cwnum + ","
				+ "carordnum=" + oldObject.getCarordnum();
		v("请求接口:" + url);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				v("返回结果:" + t.toString());
				regOrderSuccess(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				main.toast("非常抱歉，加入失败，请检查网络设置或稍后再试");
			}
		});
	}

	/**
	 * Only a rtnValue of "0" counts as success. A missing key leaves an empty string, which falls
	 * into the already-added message like any other value.
	 */
	private void regOrderSuccess(String result) {
		Map<String, String> map = new HashMap<String, String>();
		map = Constant.DomParse(result, "Common");
		String rtnValue = "";
		if (map.containsKey("rtnValue")) {
			rtnValue = map.get("rtnValue").toString();
		}
		if (rtnValue.equals("0")) {
			main.toast("添加成功\n 请联系货主或删除交易记录");
		} else {
			main.toast("该货物信息已被添加，请选择其他货物信息");
		}
	}

	/**
	 * Returns true if either the wifi or the mobile network is connected; a null NetworkInfo for a
	 * type counts as not connected.
	 */
	public boolean InternetChech() {
		boolean isWifiConn = false;
		boolean isMobileConn = false;
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiConn = ni != null && ni.isConnected();
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		isMobileConn = ni != null && ni.isConnected();
		boolean rtnValue = (isWifiConn || isMobileConn) ? true : false;
		return rtnValue;
	}

	/**
	 * 改变状态
	 */
	private void changeState() {
		// Pausing keeps the current item. Resuming restarts the fetch loop if the player had
		// stopped, resumes if it was paused, and does nothing while it is playing or buffering.
		if (isAuto) {
			btnState.setText(STATE_1);
			isAuto = false;
			tts.pause();
		} else {
			btnState.setText(STATE_0);
			isAuto = true;
			if (tts.getState().equals(STOPED)) {
				setList();
			} else if (tts.getState().equals(PAUSE)) {
				tts.resume();
			}
		}
	}

	/**
	 * 前，后一条的状态
	 */
	private void changeStateBp() {
		// Current speech is cancelled, and the text fields show loading until the requested item
		// starts playing.
		tts.cancel();
		setTxtLoading();
		setList();
	}

	public void setList() {
		// BP is sent once and then reset to O, so retries after a failed next or previous request
		// ask for the automatic entry.
		String url = "http://203.0.113.10:82/CTC3/ApiService/KtcCarTTS/" + "cwnum=" + main.getCwnum() + ","
				+ "BP=" + BP + "," + "ordernum=" + oldObject.getOrdernum();
		BP = "O";
		v("请求接口:" + url);

		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				v("返回结果:" + t.toString());
				requestSuccess(t.toString());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				requestAgain();
			}
		});
	}

	/**
	 * A parsed entry without etc is treated like a failed request and retried.
	 */
	private void requestSuccess(String result) {
		Map<String, String> map = Constant.DomParse(result, "OrderList");
		newObject = new CargoItem(map);
		if (newObject.getEtc() != null) {
			failCount = 0;
			setContent();
		} else {
			requestAgain();
		}
	}

	/**
	 * Each failure increments failCount and fetches again. The 10th consecutive failure stops the
	 * loop, so at most 10 requests are made before the user is told loading failed.
	 */
	private void requestAgain() {
		failCount++;
		if (failCount < 10) {
			setList();
		} else {
			failCount = 0;
			main.toast("非常抱歉，加载失败，请检查网络设置或稍后再试");
		}
	}

	private void setContent() {
		// Results that arrive while speech is playing, paused or buffering only update newObject;
		// onEnd plays them later.
		if (tts.getState().equals(STOPED)) {
			oldObject = newObject;
			tts.playText("出发地：" + oldObject.getLoacity() + "货物信息："
					+ oldObject.getEtc() + "联系电话："
					+ oldObject.getCarryquantity(), "tts_buffer_time="
					+ 1000 * 5, new SynthesizerPlayerListener() {

				@Override
				public void onPlayResumed() {
				}

				@Override
				public void onPlayPercent(int arg0, int arg1, int arg2) {
				}

				@Override
				public void onPlayPaused() {
				}

				@Override
				public void onPlayBegin() {
					// The item is shown only once speech starts, and the next entry is fetched
					// while this one is spoken.
					setTxt();
					setList();
				}

				@Override
				public void onEnd(SpeechError arg0) {
					// newObject holds the last fetch. If the prefetch has not returned, it is
					// still the item just spoken, since oldObject and newObject then refer to the
					// same object.
					setTxtLoading();
					if (newObject.getEtc() != null) {
						setContent();
					} else {
						setList();
					}
				}

				@Override
				public void onBufferPercent(int arg0, int arg1, int arg2) {
				}
			});
		}
	}

	private void setTxt() {
		txtLoacity.setText(oldObject.getLoacity());
		txtEtc.setText(oldObject.getEtc());
		txtPhone.setText(oldObject.getCarryquantity());
	}

	private void setTxtLoading() {
		txtLoacity.setText("loading...");
		txtEtc.setText("loading...");
		txtPhone.setText("loading...");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any existing player is destroyed and a new one is created each time the fragment
		// resumes; onPause destroys it again.
		stopTTS();
		tts = SynthesizerPlayer.createSynthesizerPlayer(getActivity(),
				"appid=YOUR_APP_ID,timeout=15000");
	}

	@Override
	public void onPause() {
		super.onPause();
		stopTTS();
	}

	private void stopTTS() {
		if (tts != null)
			tts.destory();
	}

	/**
	 * Verbose log under the class name tag, used to trace request URLs and responses.
	 */
	private void v(String msg) {
		Log.v("CargoTtsFragment", msg);
	}
}
