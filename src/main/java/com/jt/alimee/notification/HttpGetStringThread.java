/*
 * Downloads a URL's text on its own thread and posts the result to a Handler as message what 0. On
 * a 200 reply each line is URL-decoded and the lines are joined without breaks, so lines a%20b and
 * c+d give a bc d. Any other status sends an empty string. An IOException sends a message with no
 * object, so the handler can spot a failure by a null obj.
 */
package com.jt.alimee.notification;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class HttpGetStringThread extends Thread {
	
	private Handler mHandler;
	private String mHttpUrl;
	
	public HttpGetStringThread(Handler handler, String httpUrl) {
		mHandler = handler;
		mHttpUrl = httpUrl;
	}
	
	public void run() {
        StringBuffer stringBuffer = new StringBuffer();
		try {
			//-- https 주소는 역슬래시를 슬래시로 변경
			if(mHttpUrl.contains("https")){
				// Any URL containing https anywhere has its backslashes turned into forward
				// slashes before it is parsed.
				mHttpUrl = mHttpUrl.replaceAll("\\\\", "/");
			}

			URL httpUrl =new URL(mHttpUrl);
			HttpURLConnection httpUrlConnection =(HttpURLConnection)httpUrl.openConnection();
			if(httpUrlConnection != null) {
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setConnectTimeout(10000);

				if(httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream(), "UTF-8"));

					while (true) {
						String line = bufferedReader.readLine();
						if (line == null) {
							break;
						}

						stringBuffer.append(URLDecoder.decode(line, "UTF-8"));
					}

					bufferedReader.close();
				}

				httpUrlConnection.disconnect();

				Message msg = mHandler.obtainMessage(0, stringBuffer.toString());
				mHandler.sendMessage(msg);

			}
		} catch(IOException e) {
			mHandler.sendEmptyMessage(0);
		}
	}

}
