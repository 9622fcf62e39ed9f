/*
 * Edits a single bookmark. onCreate fills the title and URL fields from the starting intent and
 * records the bookmark id. The OK listener calls saveBookmark, which writes through
 * BookmarkProvider and, when the shared connection is up, sends the same bookmark to the peer as
 * command -673.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;

/**
 * An Activity that is used to add a new bookmark or edit an existing
 * bookmark.
 */
public class EditBookmarkActivity extends Activity {
    /**
     * Taken from BrowserApplication.instance in onCreate, so the application must already have
     * built its connection.
     */
    private com.galvalia.screenshare.client.ScreenShareClient connection;
    private EditText titleEdit;
    private EditText urlEdit;
    private Button okButton;
    private Button cancelButton;
    /**
     * -1 marks a new bookmark and selects the add title. When extras are present, it is replaced
     * by whatever EXTRA_ID_BOOKMARK_ID holds.
     */
    private long bookmarkId = -1;

    final void saveBookmark() {
        BookmarkProvider.saveBookmark(getContentResolver(), 
                bookmarkId,
                titleEdit.getText().toString(),
                urlEdit.getText().toString(),
                true);
        
        // The message format matches what BrowserApplication.onCommand parses for -673, which
        // splits at the first newline. An empty title makes the receiver drop it, and the receiver
        // saves with id -1 whatever id was used here.
        if (connection.isConnected()) {
            // Send the bookmark to the other side.
            final String message =
                String.format("%s\n%s", titleEdit.getText().toString(), 
                        urlEdit.getText().toString());

            connection.sendData(-673, message.getBytes());
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        connection = BrowserApplication.instance.connection;
        
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.edit_bookmark_activity);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_input_add);

        titleEdit = (EditText) findViewById(R.id.EditBookmarkActivity_TitleValue);
        urlEdit = (EditText) findViewById(R.id.EditBookmarkActivity_UrlValue);
        okButton = (Button) findViewById(R.id.EditBookmarkActivity_BtnOk);
        cancelButton = (Button) findViewById(R.id.EditBookmarkActivity_BtnCancel);

        okButton.setOnClickListener(new SaveBookmarkClickListener(this));
        cancelButton.setOnClickListener(new CancelBookmarkClickListener(this));

        // Extras (may be null) of the intent that started this activity.
        Bundle bookmarkBundle = this.getIntent().getExtras();
        if (null != bookmarkBundle) {
            final String bookmarkTitle = bookmarkBundle.getString(
                    "EXTRA_ID_BOOKMARK_TITLE");
            if (null != bookmarkTitle && bookmarkTitle.length() > 0) {
                titleEdit.setText(bookmarkTitle);
            }

            final String bookmarkUrl = bookmarkBundle.getString(
                    "EXTRA_ID_BOOKMARK_URL");
            if (null != bookmarkUrl && bookmarkUrl.length() > 0) {
                urlEdit.setText(bookmarkUrl);
            } else {
                // The hint is only shown, not stored, so saving with an untouched URL field writes
                // empty text.
                urlEdit.setHint("http://");
            }

            // Bundle.getLong returns 0 when the key is absent. Extras without an id therefore give
            // 0, not -1, and the add title is not shown.
            bookmarkId = bookmarkBundle.getLong("EXTRA_ID_BOOKMARK_ID");
        }

        if (-1 == bookmarkId) {
            setTitle(R.string.EditBookmarkActivity_TitleAdd);
        }
    }
}
