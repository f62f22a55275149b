package net.tsz.afinal.http;

/**
 * Stand-in for the afinal library's AjaxCallBack (not served by any registry): the callbacks
 * FinalHttp calls on the main thread; every method is empty until a caller overrides it.
 */
public abstract class AjaxCallBack<T> {

	/** Called while the body arrives: count is the expected length (-1 if unknown), current the bytes read. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status for a non-2xx answer, else 0. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
