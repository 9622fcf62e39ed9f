package com.galvalia.screenshare.service;

import java.util.UUID;

public class ServiceConfig {

	/**
	 * Package-private, so only classes in this package can set it. ServiceApplication sets it at
	 * construction.
	 */
	static boolean debug = false;
	public static boolean isSharingFlag() {
		return sharingFlag;
	}
	public static void setSharingFlag(boolean sharingFlag) {
		ServiceConfig.sharingFlag = sharingFlag;
	}
	public static void setWifiMode(boolean wifiMode) {
		ServiceConfig.wifiMode = wifiMode;
	}
	private static boolean sharingFlag = false;

	/**
	 * 包名前缀（将.变成_）
	 */
	private static String packagePrefix = "packageName";
	
	// 模式：WIFI还是BT
	private static boolean wifiMode = true;
	
	public static boolean isWifiMode() {
		return wifiMode;
	}

	/**
	 * For package "a.b", the name becomes "a_b_ScreenShareServiceUuidNameFirst". Before
	 * setPackagePrefix runs, the literal prefix "packageName" is used.
	 */
	private static String firstUuidName = "_ScreenShareServiceUuidNameFirst";
	public static String getFirstUuidName() {
		return packagePrefix + firstUuidName;
	}
	
	private static String secondUuidName = "_ScreenShareServiceUuidNameSecond";
	public static String getSecondUuidName() {
		return packagePrefix + secondUuidName;
	}
	
	/**
	 * These ports default to 8884 to 8888, and the setters store any int as given.
	 */
	private static int controlPort = 8887;
	public static int getControlPort() {
		return controlPort;
	}
	
	private static int dataPort = 8888;
	public static int getDataPort() {
		return dataPort;
	}
	
	private static int discoveryPort = 8886;
	public static int getDiscoveryPort() {
		return discoveryPort;
	}
	
	private static int pairPort = 8885;
	public static int getPairPort() {
		return pairPort;
	}
	
	private static int fallbackPort = 8884;
	public static int getFallbackPort() {
		return fallbackPort;
	}
	
	public static void setPairPort(int pairPort) {
		ServiceConfig.pairPort = pairPort;
	}
	
	public static void setDiscoveryPort(int discoveryPort) {
		ServiceConfig.discoveryPort = discoveryPort;
	}
	
	public static void setPackagePrefix(String packageName) {
		if (packageName == null) {
			return;
		}
		// replaceAll takes a regex, so the dot is escaped. A null name keeps the previous prefix.
		ServiceConfig.packagePrefix = packageName.replaceAll("\\.", "_");
	}
	
	public static void setFallbackPort(int fallbackPort) {
		ServiceConfig.fallbackPort = fallbackPort;
	}
	
	public static void setControlPort(int controlPort) {
		ServiceConfig.controlPort = controlPort;
	}
	
	public static void setDataPort(int dataPort) {
		ServiceConfig.dataPort = dataPort;
	}
	
	/**
	 * The major version 3 here is what compareVersion compares against.
	 */
	public static String getVersion() {
		return "3.0.5";
	}
	
	private static UUID serviceUuid = UUID.fromString("3a8c25d0-48a3-11e1-bfc2-0800200c9a67");
	public static UUID getServiceUuid() {
		return serviceUuid;
	}

	public static void setServiceUuid(String serviceUuid) {
		// A malformed string throws IllegalArgumentException and keeps the old UUID.
		ServiceConfig.serviceUuid = UUID.fromString(serviceUuid);
	}
	
	private static UUID serviceUuidSecond = UUID.fromString("3a8c25d0-48a3-11e1-bfc2-0800200c9a8a");

	public static UUID getServiceUuidSecond() {
		return serviceUuidSecond;
	}

	public static void setServiceUuidSecond(String serviceUuidSecond) {
		ServiceConfig.serviceUuidSecond = UUID.fromString(serviceUuidSecond);
	}
}
