package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvalia.screenshare.ServiceResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;

/**
 * The tablet's side (the client variant, started as the app starts): the phone's refusal of
 * another version reaches the tablet's screen with its reason.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class ConnClientRefusalTest extends ConnTablet {

	@Test
	public void refusalOfAnotherVersionReachesTheScreen() throws Exception {
		ScreenShareManager.getInstance().requestConnect("phone-id");
		try (Socket socket = phone.accept()) {
			socket.setSoTimeout(15000);
			ConnPeer.readFrame(socket.getInputStream(), 16);
			ConnPeer.sendJson(socket.getOutputStream(), "{\"result\":3,\"reason\":2}");
			assertTrue(ConnPeer.await(() -> ServiceResources.getVersionNotMatch().equals(ShadowToast.getTextOfLatestToast())));
		}
		assertEquals(1, ScreenShareManager.getInstance().getServiceState());
	}
}
