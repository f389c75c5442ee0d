/*
 * Checks for a newer app release. getLastVersion fetches a JSON description from a fixed server
 * address and parses it; getCurrentVersion reads the installed versionName. showUpdateDialog takes
 * the text and address from the former and asks before opening that address in a browser. Both
 * static lookups return null on any failure instead of throwing.
 */
package com.jalnebex.service.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jalnebex.gui.R;

import org.json.JSONObject;

/**
 * 版本更新：取得服务器上的最新版本与当前版本，并提示下载
 */
public class SysUpdate {

	private static final String VERSION_URL = "http://" + CommonData.HAO224_HOST + "/m_version.php";

	private Context context;

	public SysUpdate(Context context) {
		this.context = context;
	}

	/**
	 * 服务器上的最新版本；网络或解析失败时返回null
	 */
	public static VersionInfo getLastVersion(Context context) {
		try {
			// Any exception lands in the catch and yields null: a network failure, a body that is
			// not JSON, or a missing versionName or appUrl. Only updateContent is optional, and
			// optString gives an empty string when it is absent.
			JSONObject json = new JSONObject(NetWorkUtils.getResponseStr(context, VERSION_URL));
			return new VersionInfo(json.getString("versionName"), json.optString("updateContent"),
					json.getString("appUrl"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 当前安装的版本，取自manifest的versionName
	 */
	public static VersionInfo getCurrentVersion(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Only the name is known locally, so the text and address are left null.
			return new VersionInfo(versionName, null, null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 提示新版本，确定后用浏览器打开下载地址
	 */
	public void showUpdateDialog(String updateContent, final String appUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage(updateContent);
		builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
			}
		});
		builder.setNegativeButton(R.string.dialog_btn_cancel, null);
		builder.create().show();
	}

	public static class VersionInfo {
		private String versionName;
		private String updateContent;
		private String appUrl;

		public VersionInfo(String versionName, String updateContent, String appUrl) {
			this.versionName = versionName;
			this.updateContent = updateContent;
			this.appUrl = appUrl;
		}

		public String getVersionName() {
			return versionName;
		}

		public String getUpdateContent() {
			return updateContent;
		}

		public String getAppUrl() {
			return appUrl;
		}
	}
}
