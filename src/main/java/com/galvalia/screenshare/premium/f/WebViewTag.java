/*
 * Declares no members; BrowserWebView holds one in its tag field, initially null.
 */
package com.galvalia.screenshare.premium.f;

public class WebViewTag {
}
