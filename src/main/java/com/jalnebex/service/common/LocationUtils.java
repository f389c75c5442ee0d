/*
 * Finds the device position in one of two ways: the last known fix of the best enabled provider,
 * or a cell-tower lookup. The cell path reads the GSM cell id, area code and operator codes into a
 * CellInfo. invokeGear then posts them as JSON to CommonData.GOOGLE_GEAR_URI with a client from
 * NetWorkUtils and parses the reply into a GeoLocation with an Address. The GPS helpers are
 * instance methods, while the cell lookup is static and is the one CommonData calls.
 */
package com.jalnebex.service.common;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.jalnebex.service.common.location.Address;
import com.jalnebex.service.common.location.GeoLocation;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtils {

	/**
	 * Reports only whether the GPS provider is enabled, not whether it has a fix.
	 */
	public boolean isGPSOpen(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void openGPSSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
		context.startActivity(intent);
	}

	/**
	 * Returns only the last known fix of the best enabled provider, which may be stale or null, and
	 * null when no provider is enabled; no location updates are requested.
	 */
	public Location getLocationInfoByGPS(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = locationManager.getBestProvider(criteria, true);
		Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
		return location;
	}

	/**
	 * Returns null on non-GSM phones or when no cell location is available. Otherwise the result
	 * comes from invokeGear and is a GeoLocation, which callers cast to, and lookup failures
	 * propagate as RuntimeException.
	 */
	public static Location getLocationInfoByCell(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Location location = null;
		int type = tm.getPhoneType();
		CellInfo cellInfo = new CellInfo();
		if (type == TelephonyManager.PHONE_TYPE_GSM) {
			GsmCellLocation gcl = (GsmCellLocation) tm.getCellLocation();
			if (gcl != null) {
				cellInfo.cellId = gcl.getCid();
				cellInfo.locAreaCode = gcl.getLac();
				// network operator is MCC (3 digits) followed by MNC
				cellInfo.mobileCountryCode = tm.getNetworkOperator().substring(0, 3);
				cellInfo.mobileNetworkCode = tm.getNetworkOperator().substring(3, 5);
				cellInfo.radioType = "gsm";
				location = invokeGear(context, cellInfo);
			}
		}
		return location;
	}

	/**
	 * Returns null when the service answers with any status other than 200. Any failure, including
	 * a missing JSON field, is logged and rethrown as RuntimeException, so callers must catch it.
	 */
	private static Location invokeGear(Context context, CellInfo cell) {
		GeoLocation location = null;
		HttpClient httpClient = NetWorkUtils.getHttpClient(context);
		HttpPost httpPost = new HttpPost(CommonData.GOOGLE_GEAR_URI);
		JSONObject invokeAttr = new JSONObject();
		try {
			// The request names the home network and asks for an address in Chinese as well as the
			// coordinates.
			invokeAttr.put("version", "1.1.0");
			invokeAttr.put("host", "maps.google.com");
			invokeAttr.put("home_mobile_country_code", cell.mobileCountryCode);
			invokeAttr.put("home_mobile_network_code", cell.mobileNetworkCode);
			invokeAttr.put("radio_type", cell.radioType);
			invokeAttr.put("request_address", true);
			invokeAttr.put("address_language", "zh_CN");
			JSONArray cellArray = new JSONArray();
			JSONObject cellTowerInfo = new JSONObject();
			cellTowerInfo.put("cell_id", cell.cellId);
			cellTowerInfo.put("location_area_code", cell.locAreaCode);
			cellTowerInfo.put("mobile_country_code", cell.mobileCountryCode);
			cellTowerInfo.put("mobile_network_code", cell.mobileNetworkCode);
			// Only one tower is sent, with fixed age, signal and timing values rather than
			// measured ones.
			cellTowerInfo.put("age", 0);
			cellTowerInfo.put("signal_strength", -60);
			cellTowerInfo.put("timing_advance", 5555);
			cellArray.put(cellTowerInfo);
			invokeAttr.put("cell_towers", cellArray);
			StringEntity se = new StringEntity(invokeAttr.toString());
			httpPost.setEntity(se);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				JSONObject resultJson = new JSONObject(EntityUtils.toString(entity));
				JSONObject json4Location = resultJson.getJSONObject("location");
				location = new GeoLocation("network");
				location.setLatitude(json4Location.getDouble("latitude"));
				location.setLongitude(json4Location.getDouble("longitude"));
				// Accuracy is read as a string and then parsed, so a non-numeric value throws into
				// the catch below.
				location.setAccuracy(Float.parseFloat(json4Location.getString("accuracy")));
				// The fix is stamped with the local clock, not with a time from the service.
				location.setTime(System.currentTimeMillis());
				JSONObject json4Address = json4Location.getJSONObject("address");
				Address address = new Address();
				address.street = json4Address.getString("street");
				address.city = json4Address.getString("city");
				address.region = json4Address.getString("region");
				address.country = json4Address.getString("country");
				address.countryCode = json4Address.getString("country_code");
				location.setAddress(address);
			}
		} catch (Exception e) {
			Log.e("LocationUtils", e.getMessage());
			throw new RuntimeException(e);
		} finally {
			// The client is made for this one request, so its connections are released here.
			httpClient.getConnectionManager().shutdown();
		}
		return location;
	}

	/**
	 * Plain holder that getLocationInfoByCell fills and invokeGear reads; radioType is always
	 * "gsm" there.
	 */
	public static class CellInfo {
		public int cellId;
		public int locAreaCode;
		public String mobileCountryCode;
		public String mobileNetworkCode;
		public String radioType;
	}
}
