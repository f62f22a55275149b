/*
 * Starts the Baidu map engine and a Baidu location client when the process starts, and keeps the
 * latest position in public fields. onCreate sets the static instance first, then initializes the
 * map manager, then starts location updates. The listener writes each fix into locData and addr,
 * which other code can read through getInstance(). The map engine callback updates m_bKeyRight
 * from the permission result. Network errors and a failed engine start show a toast.
 */
package ktc.CTC_Driver;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;

/**
 * 程序入口类
 */
public class CtcApplication extends Application {
	
	// 定位
	public LocationClient locClient;
	/**
	 * Set in onCreate and still null before then, so getInstance() returns null until the
	 * application has been created.
	 */
	private static CtcApplication instance = null;
	public MyLocationListener mMyLocationListener;
	/**
	 * 30000 * 4 = 120000 ms, passed to setScanSpan as the interval between location requests.
	 */
	private final int INTERVAL = 30000 * 4; // 120秒

	/**
	 * 百度授权Key是否正确
	 */
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;// 百度初始化
	public LocationData locData = null;
	/**
	 * 定位所得地址名
	 */
	public String addr = "未知位置";

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initEngineManager, because its failure toast and MyGeneralListener's
		// callbacks reach this object through getInstance().
		instance = this;
		/**
		 * 百度规定，必须先在 程序入口处 初始化 BMapManager
		 */
		initEngineManager(this);
		/**
		 * 项目开始 初始化 百度定位
		 */
		initLocClient();
	}

	/**
	 * 百度规定，必须先在 程序入口处 初始化 BMapManager
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// init runs even when the manager already existed. A failure only shows a toast and leaves
		// mBMapManager set.
		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(CtcApplication.getInstance().getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	// 公开实例化
	public static CtcApplication getInstance() {
		return instance;
	}

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误
			if (iError == 2) {
				Toast.makeText(CtcApplication.getInstance().getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any nonzero permission code marks the key as wrong. A later zero sets it back to
			// true.
			if (iError != 0) {
				CtcApplication.getInstance().m_bKeyRight = false;
			} else {
				CtcApplication.getInstance().m_bKeyRight = true;
			}
		}
	}

	/**
	 * 初始化百度定位等
	 */
	public void initLocClient() {
		// The null check makes repeat calls do nothing, so only one client and one listener are
		// ever registered.
		if (locClient == null) {
			logMessage("初始化BaiduMap");
			locClient = new LocationClient(this);
			locData = new LocationData();
			mMyLocationListener = new MyLocationListener();
			locClient.registerLocationListener(mMyLocationListener);
			LocationClientOption locOption = new LocationClientOption();
			locOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式: 省电
			locOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度

			locOption.setScanSpan(INTERVAL);// 设置发起定位请求的间隔时间为120秒
			locOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			locOption.setNeedDeviceDirect(false);// 返回的定位结果不含手机机头的方向
			locClient.setLocOption(locOption);
			locClient.start();
		}
	}

	// 日志输出
	private void logMessage(String msg) {
		Log.v("CtcApplication", msg);
	}

	// 监听 接口回调部分
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				logMessage("返回null");
				return;
			}
			try {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				addr = location.getAddrStr();
				// A coordinate equal to Double.MIN_VALUE is treated as missing and stored as 0.
				if (locData.latitude == Double.MIN_VALUE) {
					locData.latitude = 0;
				}
				if (locData.longitude == Double.MIN_VALUE) {
					locData.longitude = 0;
				}
				if (TextUtils.isEmpty(addr)) {
					addr = "未知位置";
				} else {
					// All commas are stripped. An address made only of commas becomes empty and
					// falls back to "未知位置".
					addr = addr.replace(",", "");
					if (TextUtils.isEmpty(addr))
						addr = "未知位置";
				}
			} catch (Exception e) {
				// If an exception happens partway, the fields keep whatever was assigned before
				// it, and the log line below still runs.
				e.printStackTrace();
			}

			logMessage(new StringBuilder().append(locData.longitude).append(",").append(locData.latitude).append("addr:").append(addr).toString());
		}
	}

}
