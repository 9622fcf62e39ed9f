/*
 * A format pattern with two %s slots around a fixed X11 Linux x86_64 token.
 */
package com.galvalia.screenshare.premium.util;

public class UserAgentConfig {
	public static String userAgentFormat = "%s (X11; Linux x86_64) %s";
}
