/*
 * Answers HTTP authentication challenges from a WebView with the user name and password embedded
 * in the given URL. This happens only when the challenging host matches the URL's host; in every
 * other case the request is cancelled.
 */
package com.lanrozo.view.elements;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

public class WebClient extends WebViewClient
{
	private URL url;

	public WebClient(URL url)
	{
		this.url = url;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
	{
		if (url != null && host != null && host.equalsIgnoreCase(url.getHost()))
		{
			String authInfo = url.getUserInfo();
			if (url.getUserInfo() != null)
			{
				// User info "user:pass" splits into two parts; if there is no colon, or more than
				// one, the check below fails and the request is cancelled.
				String[] userPass = authInfo.split(":");
				if (userPass.length == 2)
				{
					handler.proceed(userPass[0], userPass[1]);
					return;
				}
			}
		}
		handler.cancel();
	}
}
