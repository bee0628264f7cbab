/*
 * Shows a single-choice list and reports the picked item to a Handler as one message.
 */
package cn.eldario.sz.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import cn.eldario.sz.R;

/**
 * @info: 对话框操作类
 * 
 */
public class DialogUtil {

	public static void showAlertDialog(Context context, final String array[], String title, int selectPosition, final Handler mhandler, final int mymsg) {
		// Dialog对话框的创建、监听处理
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				// 对话框的标题
				.setSingleChoiceItems(array, selectPosition, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The message has what set to mymsg, and its obj joins the label and
						// index; with array {"A","B"}, picking B sends "B_1".
						mhandler.obtainMessage(mymsg, array[which] + "_" + which).sendToTarget();
						dialog.dismiss();
					}

				})
				// 设置几个选项以及选中某项时的监听事件
				.setNegativeButton(context.getString(R.string._n_thre_close), new DialogInterface.OnClickListener() {

					// The close button does nothing in its listener, because AlertDialog already
					// closes itself when a button is clicked.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				}).create();
		alertDialog.show();
	}

}
