/* Stand-in for the telecom billing SDK's check service: it does nothing. */
package cn.play.dserv;

import android.content.Context;

public class CheckTool {

	public static void init(Context context) {
	}
}
