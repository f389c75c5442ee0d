package com.jalnebex.service.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetWorkUtils {

	/**
	 * True if any network is both available and connected; any error reading connectivity state
	 * counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] infos = cm.getAllNetworkInfo();
				if (infos != null) {
					for (NetworkInfo ni : infos) {
						if (ni.isAvailable() && ni.isConnected()) {
							result = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static void openNetworkCfg(Context context) {
		Intent mIntent = new Intent("/");
		ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
		mIntent.setComponent(comp);
		mIntent.setAction("android.intent.action.VIEW");
		context.startActivity(mIntent);
	}

	/**
	 * Returns null for any non-200 response; the caller must handle that. Connection failures are
	 * rethrown unchecked.
	 */
	public static InputStream getInputByURL(Context context, String urlStr) {
		InputStream input = null;
		try {
			HttpURLConnection conn = getNetworkConn(context, urlStr);
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// Gzip is requested, so the body is wrapped in a GZIPInputStream whenever the server
			// says it compressed it; other encodings are passed through raw.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() == HttpStatus.SC_OK) {
				String encodeType = conn.getHeaderField("Content-Encoding");
				input = conn.getInputStream();
				if (encodeType != null && encodeType.equalsIgnoreCase("gzip")) {
					input = new GZIPInputStream(input);
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return input;
	}

	/**
	 * Lines are joined with no separators, so newlines in the body are lost. A null stream from a
	 * non-200 response makes the reader throw, which is rethrown. The reader and its stream are
	 * closed either way.
	 */
	public static String getResponseStr(Context context, String urlStr) {
		StringBuffer inputBuf = new StringBuffer();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(NetWorkUtils.getInputByURL(context, urlStr), "utf-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				inputBuf.append(line);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return inputBuf.toString();
	}

	public static HttpURLConnection getNetworkConn(Context ctx, String urlStr) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Throws when no network is active, since ninfo is then null.
		NetworkInfo ninfo = cm.getActiveNetworkInfo();
		try {
			HttpURLConnection conn;
			if (ninfo.getType() == ConnectivityManager.TYPE_MOBILE && "cmwap".equals(ninfo.getExtraInfo())) {
				// cmwap goes through the carrier gateway; the real host is passed in X-Online-Host
				UrlInfo urlInfo = parseUrl(urlStr);
				StringBuffer urlBuf = new StringBuffer();
				urlBuf.append("http://");
				urlBuf.append(CommonData.CMWAP_PROXY_HOST);
				// Only the path and query are kept; the gateway receives the original host through
				// the header below.
				urlBuf.append(urlInfo.getPath());
				URL url = new URL(urlBuf.toString());
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("X-Online-Host", urlInfo.getHost());
			} else {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
			}
			return conn;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * On cmwap the client routes through the carrier proxy on port 80; on other networks, or with
	 * none active, it connects directly.
	 */
	public static HttpClient getHttpClient(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ninfo = cm.getActiveNetworkInfo();
		HttpClient httpClient = new DefaultHttpClient();
		if (ninfo != null && ninfo.getType() == ConnectivityManager.TYPE_MOBILE && "cmwap".equals(ninfo.getExtraInfo())) {
			HttpHost proxy = new HttpHost(CommonData.CMWAP_PROXY_HOST, CommonData.CMWAP_PROXY_PORT);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return httpClient;
	}

	public static UrlInfo parseUrl(String url) {
		UrlInfo info;

		// Groups are scheme, host (up to the first '/') and everything up to a '#'. Returns null
		// for a string with no scheme separator.
		Pattern p = Pattern.compile("([a-zA-Z]+)://([^/]+)([^#]*)");
		Matcher mat = p.matcher(url);
		if (mat.find()) {
			info = new UrlInfo();
			info.setProtocal(mat.group(1));
			info.setHost(mat.group(2));
			info.setPath(mat.group(3));
		} else {
			info = null;
		}
		return info;
	}

	public static class UrlInfo {
		private String protocal;
		private String host;
		private String path;

		public String getProtocal() {
			return protocal;
		}

		public void setProtocal(String protocal) {
			this.protocal = protocal;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

	}
}
