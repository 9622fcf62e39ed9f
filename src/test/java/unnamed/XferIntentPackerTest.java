/*
 * Round-trips intents through IntentPacker.packIntent and parseIntent and compares the rebuilt
 * intent field by field: action, category, data, type, component, flags and extras of two kinds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The remote intent's JSON form: what one side packs, the other rebuilds.
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class XferIntentPackerTest {

    @Test
    public void packedIntentComesBackWithTypeDataAndExtras() {
        Intent intent = new Intent("com.example.SHOW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.parse("http://x/y.png"), "image/png");
        intent.setComponent(new ComponentName("com.example.viewer", "com.example.viewer.Show"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("startup", 1);
        intent.putExtra("title", "a picture");

        Intent back = IntentPacker.parseIntent(IntentPacker.packIntent(intent));

        assertEquals("com.example.SHOW", back.getAction());
        assertTrue(back.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals("image/png", back.getType());
        assertEquals(Uri.parse("http://x/y.png"), back.getData());
        assertEquals(new ComponentName("com.example.viewer", "com.example.viewer.Show"), back.getComponent());
        // Flags are compared exactly, so the round trip must carry them unchanged and add none.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags());
        assertEquals(1, back.getIntExtra("startup", 0));
        assertEquals("a picture", back.getStringExtra("title"));
    }

    @Test
    public void typeAloneSurvivesWithoutData() {
        // setType clears any data, so this intent carries a type with no data, and the round trip
        // must keep the data null rather than inventing one.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

        Intent back = IntentPacker.parseIntent(IntentPacker.packIntent(intent));

        assertEquals("text/plain", back.getType());
        assertEquals(null, back.getData());
    }
}
