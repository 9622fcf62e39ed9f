/*
 * Pairs the tablet with the scripted phone, which accepts at once, then taps the service slip
 * button off. The phone must get a type 5 frame while the tablet leaves the socket open for the
 * phone to close. The service then ends off, with state 1 on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.service.activity.MainActivity;
import com.galvalia.screenshare.service.activity.SlipButton;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.Socket;

/**
 * The tablet's side (the client variant, started as the app starts): its user slides the service
 * off while linked to a scripted phone; the phone is told and closes the link itself.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class ConnClientTurnOffTest extends ConnTablet {

	@Test
	public void turnOffIsLeftForThePhoneToClose() throws Exception {
		MainActivity screen = (MainActivity) AppHost.open(AppHost.intent(MainActivity.class.getName(), null), 500);
		ScreenShareManager.getInstance().requestConnect("phone-id");
		try (Socket link = phone.accept()) {
			link.setSoTimeout(15000);
			// The tablet's auth request is type 16; result 1 links it without waiting for the
			// phone's user.
			ConnPeer.readFrame(link.getInputStream(), 16);
			ConnPeer.sendJson(link.getOutputStream(), "{\"result\":1,\"reason\":0}");
			assertEquals(1, ConnPeer.readInt(link.getInputStream(), 18));
			// The tablet sends byte 1 and the phone answers 2, as in linkRememberedTablet.
			assertEquals(1, link.getInputStream().read());
			link.getOutputStream().write(2);
			assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 3));

			SlipButton slip = screen.findViewById(ServiceResources.getServiceStatusId());
			long t = SystemClock.uptimeMillis();
			// A down and an up at the same time and point make one tap.
			slip.onTouch(slip, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
			slip.onTouch(slip, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1, 0));
			ConnPeer.readFrame(link.getInputStream(), 5);
			// This fails if the tablet ends the stream within 1 s; otherwise the phone closes the
			// link itself.
			ConnPeer.closeOpenLink(link);
		}
		assertTrue(ConnPeer.await(() -> !ScreenShareManager.getInstance().isOn()
				&& AppHost.visibleTexts(screen).contains(StateNames.stateName(1))));
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
	}
}
