package com.ctc.wheel;

/**
 * Оповещение об изменении списка
 */
public interface OnWheelChangedListener {
	/**
	 * Метод вызывается после изменения списка
	 * @param wheel список
	 * @param oldValue старое значение
	 * @param newValue новое значение
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
