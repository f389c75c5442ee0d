package com.jalnebex.service.common.location;

import android.location.Location;

/**
 * GeoLocation<br>
 * 地理坐标＆地址信息
 */
public class GeoLocation extends Location {

	/** 位置 */
	private double location;
	/** 海拔精度 */
	private double altitudeAccuracy;
	/** 地址 */
	private Address address;

	/**
	 * Construct a new Location with the given provider.
	 * 
	 * @param provider
	 */
	public GeoLocation(String provider) {
		// The added fields start as 0.0 and null until their setters are called.
		super(provider);
	}

	/**
	 * Construct a new Location object that is copied from an existing one.
	 * 
	 * @param l
	 */
	public GeoLocation(Location l) {
		// Only what Location holds is copied; location, altitudeAccuracy and address start empty
		// even if the argument is a GeoLocation.
		super(l);
	}

	/**
	 * @return the location
	 */
	public double getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(double location) {
		this.location = location;
	}

	/**
	 * @return the altitudeAccuracy
	 */
	public double getAltitudeAccuracy() {
		return altitudeAccuracy;
	}

	/**
	 * @param altitudeAccuracy
	 *            the altitudeAccuracy to set
	 */
	public void setAltitudeAccuracy(double altitudeAccuracy) {
		this.altitudeAccuracy = altitudeAccuracy;
	}

	/**
	 * @return the address
	 */
	public Address getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(Address address) {
		this.address = address;
	}

}
