/*
 * List adapter that renders each File in the downloaded-files list as one text row: an icon, the
 * bold name, a readable size and the full path. It holds the fragment's own list object, so the
 * fragment's additions and removals show up after notifyDataSetChanged.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.util.DialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

class DownloadedFileAdapter extends BaseAdapter {

    final DownloadedFilesFragment fragment;
    private Context context;
    /**
     * The same list instance the fragment passes in; the adapter reads it by index and never
     * copies it.
     */
    private List files;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");


    public DownloadedFileAdapter(DownloadedFilesFragment fragment, Context context, List files) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.files = files;
    }


    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so a given id can refer to a different file after the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // A recycled row is reused when one is passed in; a new row is inflated otherwise.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.file_list_item, null);
        }

        File file = (File) files.get(position);
        TextView tv = (TextView) v.findViewById(R.id.DownloadRow_FileInfo);
        Drawable res = DialogHelper.getFileIcon(context, file);
        tv.setCompoundDrawablesWithIntrinsicBounds(res, null, null, null);

        // get the file size
        String sizeText;
        long size = file.length();
        // Sizes above 1048576 bytes show one decimal in MB, e.g. 1572864 gives 1.5 MB. Sizes above
        // 1024 show whole kB by integer division, e.g. 1536 gives 1 kB. Anything smaller shows in
        // bytes, so exactly 1024 shows as 1024 B.
        if (size > 1048576L) { // MB

            float f = ((float) size / (float) 1024 / (float) 1024);
            sizeText = String.format("%.1f MB", f);

        } else if (size > 1024) { // KB
            long l = size / 1024;
            sizeText = String.format("%d kB", l);

        } else sizeText = size + " B";

        // The row text is parsed as HTML: the bold name first, then the size and the full path on
        // separate lines.
        tv.setText(Html.fromHtml(String.format("<b>%s</b><br>%s<br>%s", file.getName(), sizeText, file.getPath())));

        return v;
    } //getView
}
