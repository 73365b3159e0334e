/*
 * Declares three requests, for plain data, lists and comments, each taking a two-dimensional
 * string parameter array, a GetDataBackcall receiver and an Android Context.
 */
package cn.lorvaria.diminshingassist.webinterface;

import android.content.Context;

public interface DataGeterAsy {
	/** 实现数据请求 */
	public void getData(String[][] params, GetDataBackcall dataBack, Context context);

	/** 列表请求 */
	public void getListData(String[][] params, GetDataBackcall dataBack, Context context);
	
	/** 获取评论 */
	public void getCommentData(String[][] params, GetDataBackcall dataBack, Context context);
}
