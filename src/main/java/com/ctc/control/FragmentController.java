/*
 * Keeps one cached FragmentModel per screen key, plus a back stack of keys that decides which
 * screen a back action returns to. Each public getter pushes its key onto fragmentList and returns
 * the cached model from fragmentModelMaps, building it through FragmentBuilder on first use. It
 * also records that model as currentFragment. The channel list getter instead resets the stack to
 * that one key, so it acts as the root. popFragment drops the top key and replays the getter for
 * the key underneath. The stack must hold at least one key before any push or pop, and
 * cleanFragmentList or getChannelListFragmentModel provides it.
 */
package com.ctc.control;

import android.content.Context;
import android.util.Log;

import com.ctc.fragment.CargoListFragment;
import com.ctc.fragment.CargoMyListFragment;
import com.ctc.fragment.CargoTtsFragment;
import com.ctc.fragment.ChannelListFragment;
import com.ctc.fragment.ChatFragment;
import com.ctc.fragment.ComplainFragment;
import com.ctc.fragment.ConfigFragment;
import com.ctc.fragment.ListenBookFragment;
import com.ctc.fragment.MyPosiFragment;
import com.ctc.fragment.NoticeFragment;
import com.ctc.fragment.ReadBookFragment;
import com.ctc.fragment.RegistFragment;
import com.ctc.fragment.TrsFragment;
import com.ctc.fragment.TrsHistoryFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Once created through getInstance, it holds navigation state for the whole process. The public
 * constructor builds a separate instance with its own empty stack and cache.
 */
public class FragmentController {

	/**
	 * Stored from the constructor; through getInstance this is the context given on the first
	 * call.
	 */
	private Context context;

	private static FragmentController instance;

	/**
	 * Maps a screen key to its model. No method here removes entries, so revisiting a screen
	 * returns the same model and fragment instance.
	 */
	private Map<String, FragmentModel> fragmentModelMaps = new HashMap<String, FragmentModel>();
	/**
	 * Back stack of screen keys, with the bottom at index 0 and the current screen last. It starts
	 * empty, and pushFragment and popFragment read its last element, so it must be seeded before
	 * either runs.
	 */
	private List<String> fragmentList = new ArrayList<String>();

	/**
	 * Set by every getter to the model it returns, so it tracks the last screen handed out,
	 * including one reached through popFragment.
	 */
	public FragmentModel currentFragment;

	public static final String CHANNEL_LIST_FRAGMENT = "channelList";

	public static final String CARGO_LIST_FRAGMENT = "cargoLisst";

	public static final String CARGO_TTS_FRAGMENT = "cargoTts";

	public static final String CARGO_MYLIST_FRAGMENT = "cargoMylist";

	public static final String CTC_SETTING_FRAGMENT = "ctcSetting";

	public static final String CTC_TRS_FRAGMENT = "ctcTrs";

	public static final String CTC_READBOOK_FRAGMENT = "ctcRead";

	public static final String CTC_TRSHISTORY_FRAGMENT = "trsHistory";

	public static final String CTC_COMPLAIN_FRAGMENT = "ctcFeedback";

	public static final String CTC_LISTENBOOK_FRAGMENT = "listenBook";

	public static final String CTC_REGIST_FRAGMENT = "regist";

	public static final String CTC_CHAT_FRAGMENT = "chat";
	
	public static final String CTC_NOTICE_FRAGMENT="notice";
	
	public static final String CTC_MYPOSI_FRAGMENT="myPosi";

	/**
	 * Each factory method builds a new fragment paired with its title and does no caching or stack
	 * work; the controller getters add that on top.
	 */
	public static class FragmentBuilder {
		public static FragmentModel getChannelListFragmentModel() {
			ChannelListFragment f = new ChannelListFragment();
			FragmentModel fm = new FragmentModel("CTC物流通", f);

			return fm;
		}

		public static FragmentModel getCargoListFragmentModel() {

			CargoListFragment c = new CargoListFragment();
			FragmentModel fm = new FragmentModel("货物信息", c);
			return fm;
		}

		public static FragmentModel getCargoMyListFragmentModel() {
			CargoMyListFragment c = new CargoMyListFragment();
			FragmentModel fm = new FragmentModel("交易记录", c);
			return fm;
		}

		public static FragmentModel getConfigFragmentModel() {
			ConfigFragment c = new ConfigFragment();
			FragmentModel fm = new FragmentModel("系统设置", c);
			return fm;
		}

		public static FragmentModel getTrsFragmentModel() {
			TrsFragment t = new TrsFragment();
			FragmentModel fm = new FragmentModel("会员聊天", t);
			return fm;
		}

		public static FragmentModel getReadBookFragmentModel() {
			ReadBookFragment r = new ReadBookFragment();
			FragmentModel fm = new FragmentModel("小说阅读", r);
			return fm;
		}

		public static FragmentModel getTrsHistoryFragmentModel() {
			TrsHistoryFragment t = new TrsHistoryFragment();
			FragmentModel fm = new FragmentModel("聊天记录", t);
			return fm;
		}

		public static FragmentModel getComplainFragmentModel() {
			ComplainFragment c = new ComplainFragment();
			FragmentModel fm = new FragmentModel("会员投诉", c);
			return fm;
		}

		public static FragmentModel getCargoTtsFragmentModel() {
			CargoTtsFragment c = new CargoTtsFragment();
			FragmentModel fm = new FragmentModel("朗读货物信息", c);
			return fm;
		}

		public static FragmentModel getListenBookFragmentModel() {
			ListenBookFragment r = new ListenBookFragment();
			FragmentModel fm = new FragmentModel("朗读小说", r);
			return fm;
		}
		
		public static FragmentModel getRegistFragmentModel(){
			RegistFragment r=new RegistFragment();
			FragmentModel fm = new FragmentModel("会员注册", r);
			return fm;
		}
		
		public static FragmentModel getChatFragmentModel(){
			ChatFragment r=new ChatFragment();
			FragmentModel fm = new FragmentModel("聊天", r);
			return fm;
		}

		public static FragmentModel getNoticeFragmentModel() {
			NoticeFragment r=new NoticeFragment();
			FragmentModel fm = new FragmentModel("公告", r);
			return fm;
		}

		public static FragmentModel getMyPosiFragmentModel() {
			MyPosiFragment m=new MyPosiFragment();
			FragmentModel fm = new FragmentModel("我的位置", m);
			return fm;
		}
	}

	public FragmentController(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the single shared controller; being synchronized, two first calls cannot
	 * create two instances. Contexts passed on later calls are ignored.
	 */
	public synchronized static FragmentController getInstance(Context context) {

		if (instance == null) {
			instance = new FragmentController(context);
		}
		return instance;
	}

	/**
	 * Resets the back stack to only the channel list key, making it the root that popFragment
	 * never removes.
	 */
	public void cleanFragmentList() {
		fragmentList.clear();
		fragmentList.add(CHANNEL_LIST_FRAGMENT);
	}

	/**
	 * Adds the key unless it is already on top, so reopening the current screen, or the getter
	 * replayed by popFragment, does not stack a duplicate. Throws IndexOutOfBoundsException if the
	 * stack is empty.
	 */
	private void pushFragment(String key) {
		if (!fragmentList.get(fragmentList.size() - 1).equals(key)) {
			fragmentList.add(key);
		}

	}

	/**
	 * Returns the model for the screen a back action should show. Example: the stack
	 * [CHANNEL_LIST_FRAGMENT, CTC_SETTING_FRAGMENT, CTC_REGIST_FRAGMENT] loses its top, then
	 * getFragmentModeByKey calls getConfigFragmentModel. That push finds CTC_SETTING_FRAGMENT
	 * already on top, leaving [CHANNEL_LIST_FRAGMENT, CTC_SETTING_FRAGMENT].
	 */
	public FragmentModel popFragment() {

		// With only the root left nothing is removed, and the root's model is returned again.
		if (fragmentList.size() > 1) {
			Log.v("FragmentController",fragmentList.toString());
			// 货物相关页面返回时直接回到频道列表
			String fragmentKey = fragmentList.get(fragmentList.size() - 1);
			// Backing out of any of the three cargo screens skips whatever lies below them,
			// because getChannelListFragmentModel resets the stack. For example,
			// [CHANNEL_LIST_FRAGMENT, CTC_TRS_FRAGMENT, CARGO_LIST_FRAGMENT] becomes
			// [CHANNEL_LIST_FRAGMENT].
			if (fragmentKey.equals(CARGO_LIST_FRAGMENT)
					|| fragmentKey.equals(CARGO_TTS_FRAGMENT)
					|| fragmentKey.equals(CARGO_MYLIST_FRAGMENT)) {
				return getChannelListFragmentModel();
			} else {
				fragmentList.remove(fragmentList.size() - 1);
			}
		}
		// Reads the new top of the stack; on an empty stack this throws, so at least one key must
		// be present.
		return getFragmentModeByKey(fragmentList.get(fragmentList.size() - 1));
	}

	/**
	 * Maps a key to its controller getter, so the result is cached, pushed and set as
	 * currentFragment just like a direct call. An unknown key falls through to the channel list,
	 * which also resets the stack.
	 */
	private FragmentModel getFragmentModeByKey(String key) {
		FragmentModel fragmentModel = null;

		fragmentModel = key.equals(CHANNEL_LIST_FRAGMENT) ? getChannelListFragmentModel()
				: key.equals(CARGO_LIST_FRAGMENT) ? getCargoListFragmentModel()
						: key.equals(CARGO_MYLIST_FRAGMENT) ? getCargoMyListFragmentModel()
								: key.equals(CARGO_TTS_FRAGMENT) ? getCargoTtsFragmentModel()
										: key.equals(CTC_SETTING_FRAGMENT) ? getConfigFragmentModel()
												: key.equals(CTC_TRS_FRAGMENT) ? getTrsFragmentModel()
														: key.equals(CTC_READBOOK_FRAGMENT) ? getReadBookFragmentModel()
																: key.equals(CTC_COMPLAIN_FRAGMENT) ? getComplainFragmentModel()
																		: key.equals(CTC_LISTENBOOK_FRAGMENT) ? getListenBookFragmentModel()
																				: key.equals(CTC_TRSHISTORY_FRAGMENT) ? getTrsHistoryFragmentModel()
																				: key.equals(CTC_REGIST_FRAGMENT) ? getRegistFragmentModel()
																				: key.equals(CTC_CHAT_FRAGMENT) ? getChatFragmentModel()
																				: key.equals(CTC_NOTICE_FRAGMENT) ? getNoticeFragmentModel()
																				: key.equals(CTC_MYPOSI_FRAGMENT)?getMyPosiFragmentModel()
																						: getChannelListFragmentModel();
		return fragmentModel;
	}

	/**
	 * Clearing the stack first means all open history is dropped whenever the channel list is
	 * shown, whether it is opened directly or reached through popFragment.
	 */
	public FragmentModel getChannelListFragmentModel() {
		cleanFragmentList();
		// Cache lookup; the model is built only when the key is missing.
		FragmentModel fragmentModel = fragmentModelMaps.get(CHANNEL_LIST_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getChannelListFragmentModel();
			fragmentModelMaps.put(CHANNEL_LIST_FRAGMENT, fragmentModel);
		}

		currentFragment = fragmentModel;
		return fragmentModel;
	}

	/**
	 * Every getter below follows this pattern: push, look up or build and store, then set
	 * currentFragment. The push comes before the lookup, so the stack records the screen on every
	 * call, cached or not.
	 */
	public FragmentModel getCargoListFragmentModel() {
		pushFragment(CARGO_LIST_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CARGO_LIST_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getCargoListFragmentModel();
			fragmentModelMaps.put(CARGO_LIST_FRAGMENT, fragmentModel);
		}

		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getCargoMyListFragmentModel() {
		pushFragment(CARGO_MYLIST_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CARGO_MYLIST_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getCargoMyListFragmentModel();
			fragmentModelMaps.put(CARGO_MYLIST_FRAGMENT, fragmentModel);
		}

		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getConfigFragmentModel() {
		pushFragment(CTC_SETTING_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_SETTING_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getConfigFragmentModel();
			fragmentModelMaps.put(CTC_SETTING_FRAGMENT, fragmentModel);
		}

		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getTrsFragmentModel() {
		pushFragment(CTC_TRS_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_TRS_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getTrsFragmentModel();
			fragmentModelMaps.put(CTC_TRS_FRAGMENT, fragmentModel);
		}

		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getReadBookFragmentModel() {
		pushFragment(CTC_READBOOK_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_READBOOK_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getReadBookFragmentModel();
			fragmentModelMaps.put(CTC_READBOOK_FRAGMENT, fragmentModel);
		}

		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getTrsHistoryFragmentModel() {
		pushFragment(CTC_TRSHISTORY_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_TRSHISTORY_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getTrsHistoryFragmentModel();
			fragmentModelMaps.put(CTC_TRSHISTORY_FRAGMENT, fragmentModel);
		}
		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getComplainFragmentModel() {
		pushFragment(CTC_COMPLAIN_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_COMPLAIN_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getComplainFragmentModel();
			fragmentModelMaps.put(CTC_COMPLAIN_FRAGMENT, fragmentModel);
		}
		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getCargoTtsFragmentModel() {
		pushFragment(CARGO_TTS_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CARGO_TTS_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getCargoTtsFragmentModel();
			fragmentModelMaps.put(CARGO_TTS_FRAGMENT, fragmentModel);
		}
		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getListenBookFragmentModel() {
		pushFragment(CTC_LISTENBOOK_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_LISTENBOOK_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getListenBookFragmentModel();
			fragmentModelMaps.put(CTC_LISTENBOOK_FRAGMENT, fragmentModel);
		}
		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getRegistFragmentModel() {
		pushFragment(CTC_REGIST_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_REGIST_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getRegistFragmentModel();
			fragmentModelMaps.put(CTC_REGIST_FRAGMENT, fragmentModel);
		}
		currentFragment = fragmentModel;
		return fragmentModel;
	}
	
	public FragmentModel getChatFragmentModel() {
		pushFragment(CTC_CHAT_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_CHAT_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getChatFragmentModel();
			fragmentModelMaps.put(CTC_CHAT_FRAGMENT, fragmentModel);
		}
		currentFragment = fragmentModel;
		return fragmentModel;
	}

	public FragmentModel getNoticeFragmentModel() {
		pushFragment(CTC_NOTICE_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_NOTICE_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getNoticeFragmentModel();
			fragmentModelMaps.put(CTC_NOTICE_FRAGMENT, fragmentModel);
		}
		currentFragment = fragmentModel;
		return fragmentModel;
	}
	
	/**
	 * A new screen needs a key constant, a builder method, a getter of this shape and a branch in
	 * getFragmentModeByKey. Without that branch, popFragment returns the channel list in its
	 * place.
	 */
	public FragmentModel getMyPosiFragmentModel() {
		pushFragment(CTC_MYPOSI_FRAGMENT);
		FragmentModel fragmentModel = fragmentModelMaps.get(CTC_MYPOSI_FRAGMENT);
		if (fragmentModel == null) {
			fragmentModel = FragmentBuilder.getMyPosiFragmentModel();
			fragmentModelMaps.put(CTC_MYPOSI_FRAGMENT, fragmentModel);
		}
		currentFragment = fragmentModel;
		return fragmentModel;
	}

}
