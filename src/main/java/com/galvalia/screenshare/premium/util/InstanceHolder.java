/*
 * Holds one shared TabAnimations instance, built when this class first initializes.
 */
package com.galvalia.screenshare.premium.util;

class InstanceHolder
{
	final static TabAnimations instance = new TabAnimations();
}
