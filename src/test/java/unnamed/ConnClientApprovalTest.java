package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The tablet's side (the client variant, started as the app starts) of a pairing the phone asks
 * for over Wi-Fi: the tablet's control port answers, its user presses OK on the request dialog and
 * both ends are linked.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class ConnClientApprovalTest {

	@Test
	public void answersThePhonesRequestOnTheUsersOk() throws Exception {
		ConnPeer.wifiOn("02:00:00:00:00:02");
		AppHost.startServiceProcess();
		ConnPeer.sendDatagram("127.0.0.1", 8880, ConnPeer.datagram("Phone", "phone-id", ConnPeer.VERSION, false));
		assertTrue(ConnPeer.await(() -> DeviceManager.getInstance().fetchDeviceInfo("phone-id") != null));

		try (Socket link = ConnPeer.dial("127.0.0.1")) {
			InputStream in = link.getInputStream();
			OutputStream out = link.getOutputStream();
			ConnPeer.sendAuthRequest(out, 5, ConnPeer.VERSION);
			assertEquals(2, ConnPeer.readJson(in).getInt("result"));
			ConnPeer.sendInt(out, 19, 1);
			// the device list opens with "Connection request"; the user presses OK
			Intent started = ConnPeer.startedRequest(AppHost.app());
			// a device shows the dialog within the service's 2 s check; the host's first screen takes longer
			ServiceApplication.instance.coreManager.setBusy(true);
			MainActivity screen = (MainActivity) AppHost.open(started, 100);
			AlertDialog request = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get();
			request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ConnPeer.idle();
			assertEquals(1, ConnPeer.readAnswer(in));
			ConnPeer.sendJson(out, "{\"confirmAuthReqResult\":3}");
			assertEquals(1, in.read());
			out.write(2);
			assertTrue(ConnPeer.await(() -> ScreenShareManager.getInstance().getServiceState() == 3));
			assertEquals("phone-id", DeviceManager.getInstance().getSelectedDeviceId());
			assertTrue(ConnPeer.await(() -> AppHost.visibleTexts(screen).contains(ServiceResources.getDeviceStatusConnected())));
		}
	}
}
