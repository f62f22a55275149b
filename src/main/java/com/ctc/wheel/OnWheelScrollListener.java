package com.ctc.wheel;

/**
 * Интерфейс прослушивания прокрутки колеса
 */
public interface OnWheelScrollListener {
	/**
	 * Вызывается, когда прокрутка начинается
	 * @param wheel колесо
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Вызывается, когда прокрутка заканчивается
	 * @param wheel колесо
	 */
	void onScrollingFinished(WheelView wheel);
}
