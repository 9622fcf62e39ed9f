/*
 * Three int constants with consecutive values, 2131230720 to 2131230722.
 */
package com.galvalia.screenshare.resources;

public final class ServiceItemIds {
	public static final int ss_service_mediaType = 2131230720;
	public static final int ss_service_connectedItem = 2131230721;
	public static final int ss_service_rememberedItem = 2131230722;
}
