package cn.lorvaria.diminshingassist.util;

/**
 * Answer of an asynchronous call: success or failure.
 */
public interface WecInterface {
	void success();

	void failed();
}
