/*
 * Shows an input layout with a clickable image, and defines a background callback that logs in
 * with fixed credentials and turns the reply into a status code. login posts a form through the
 * shared HttpConnection, reads returnCode and session_id from the JSON reply, and returns them
 * joined by "#". doInBackground splits that string and checks whether the first part is "0000".
 */
package com.example.theessenceof;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.theessenceof.dialog.MyOnProcessListener;
import com.example.theessenceof.http.HttpConnection;
import com.example.theessenceof.util.NetworkStateReceiver;
import com.zalvivel.lfys.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DialogActivity extends Activity {

	ImageView img;
	List<Map<String, String>> list;
	Map<String, String> map;
	NetworkStateReceiver network;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_input_money);
		img = (ImageView) this.findViewById(R.id.img);

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/** 回调对象：登陆处理 */
	private MyOnProcessListener loginOnProcessListener = new MyOnProcessListener() {
		@Override
		public int doInBackground() {
			int retour = -1;
			System.out.println("1111111111111122222222222222222222222");
			// When login fails, returnCode stays empty, so the string is "#11111111111" and splits
			// into ["", "11111111111"]; part 0 is not "0000", which gives status 1.
			String[] retourStr = login("11", "22").split("#");
			if (retourStr != null) {
				if (retourStr[0].equals("0000")) {
					retour = 0;
				} else {
					retour = 1;
				}
			} else {
				retour = 2;
			}

			return retour;
		}

		@Override
		public void OnComplete(int retour) {

		}
	};

	/**
	 * If the request throws or returns no data, returnCode stays empty and session_id keeps its
	 * initial value. If returnCode is parsed but session_id is missing, getString throws after
	 * returnCode was already set, so the parsed code is still returned.
	 */
	public static String login(String user_name, String password) {

		String returnCode = "";
		String session_id = "11111111111";

		String url = "https://shop.example/index.php?app=appMember&act=login";
		// The values are inserted as given, with no URL encoding applied.
		String form = "user_name=" + user_name + "&password=" + password;

		byte[] data = null;
		try {

			data = HttpConnection.getHttpConnection().doHttpRequest(
					HttpConnection.POST, url, form.getBytes("UTF-8"));

			if (data != null) {
				String str = new String(data, "UTF-8");
				System.out.println("str=" + str.getBytes());
				JSONObject jsonObject = new JSONObject(str);
				returnCode = jsonObject.getString("returnCode");
				session_id = jsonObject.getString("session_id");
				System.out.println("flag=====" + returnCode);
			}

		} catch (Exception e) {

			System.out.println("yichang=============" + e.toString());
		}

		return returnCode + "#" + session_id;

	}
}
