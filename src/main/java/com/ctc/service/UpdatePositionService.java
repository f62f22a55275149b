/*
 * Reports the device's latest position and address to a server every ten minutes. Each start
 * command creates the HTTP client once, takes the location client held by the application object
 * (asking the application to create it if absent), and creates the handler once. The handler posts
 * a runnable that sends an empty message and then reposts itself. Each message reads the
 * application's latest location data and address plus the stored "cwnum" value, and sends them in
 * a GET URL. onDestroy stops the location client and drops pending handler work, which ends the
 * loop.
 */
package com.ctc.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.ctc.constant.Constant;

import ktc.CTC_Driver.CtcApplication;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 反馈经纬度服务类
 * @ClassName: UpdatePositionService  
 * @Description: {经纬度反馈服务类(Services Content)}  
 */
public class UpdatePositionService extends Service {

	// 异步处理handler
	private Handler handler;
	// 地图百度定位 / PositionListener类
	private LocationData locData = null;
	// httpclient类
	private FinalHttp fh = null;
	// 百度位置定位类
	public LocationClient locClient;
	// 位置反馈间隔时间 设置为 10分钟
	private final int INTERVAL = 10 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A repeated start command does not start a second reporting loop, because fh and handler are
	 * created only while they are null.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Http 处理类
		if (fh == null)
			fh = new FinalHttp();
		// 初始化百度定位
		initLocClient();
		// 初始化handler
		initHandler();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (locClient != null)
			locClient.stop();
		// Passing null removes both the rescheduling runnable and any queued report message, so no
		// report fires after the service is destroyed.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化位置定位类
	 */
	private void initLocClient() {
		// The client comes from the application, so the service and the rest of the app share one
		// instance.
		locClient = ((CtcApplication) getApplication()).locClient;
		if (locClient != null)
			return;
		else
			((CtcApplication) getApplication()).initLocClient();
		// Read again because the application's initLocClient stores the new client in the same
		// field.
		locClient = ((CtcApplication) getApplication()).locClient;
	}

	/**
	 * 初始化handler(通过异步调用反馈方法)
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String addr = "";
					try {
						// 获取最新的位置
						locData = ((CtcApplication) getApplication()).locData;
						// 获取最新的地址
						addr = ((CtcApplication) getApplication()).addr;
						// A coordinate equal to Double.MIN_VALUE is sent as 0 instead of 4.9E-324.
						// The change is written into the location object held by the application.
						if (locData.latitude == Double.MIN_VALUE)
							locData.latitude = 0;
						if (locData.longitude == Double.MIN_VALUE)
							locData.longitude = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 读取当前车牌
					String cwnum = getSharedPreferences("KTC_Driver",
							MODE_PRIVATE).getString("cwnum", "0");
					// 打印：当前经纬度
					v(locData.longitude + "," + locData.latitude + "addr:"
							+ addr);

					// 上传位置url
					String url = "http://203.0.113.10:82/CTC3/ApiService/KtcCarPositionUpdate/"
							+ "cwnum=" + cwnum + ",poix=" + locData.longitude
							+ ",poiy=" + locData.latitude + ",address=" + Constant.encode(addr);
					// All parameters sit comma-joined in one path segment, with longitude as poix
					// and latitude as poiy. For example, with no stored cwnum and zeroed
					// coordinates, the tail reads cwnum=0,poix=0.0,poiy=0.0,address= followed by
					// the encoded address.
					v("上传位置:" + url);
					// 上传当前位置
					fh.get(url, new AjaxCallBack<Object>() {
						// The failure callback is empty, so a failed upload is dropped and the
						// next attempt comes with the next tick.
						@Override
						public void onFailure(Throwable arg0, int errorNo,
								String strMsg) {
						}
					});
					super.handleMessage(msg);
				}

			};
			// 通过handler每10分钟定时获取经纬度、经纬度文字 反馈给服务器(异步处理)
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The first report is sent at once on start, then one every INTERVAL (600000
					// ms) while the runnable keeps reposting itself.
					handler.sendEmptyMessage(0);
					handler.postDelayed(this, INTERVAL);
				}
			});
		}
	}

	/**
	 * 打印的简化
	 * 
	 * @param msg
	 *            打印的String内容
	 */
	private void v(String msg) {
		Log.v("BaiduMapService", msg);
	}
}
