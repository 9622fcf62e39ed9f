/*
 * Static helpers used by the browser screens. They build AlertDialogs with fixed button sets,
 * start view and share intents for files, guessing the MIME type from the extension, and reach
 * hidden members by reflection. They also cover clipboard, version code and dp-to-pixel
 * conversions. None of them keeps state between calls.
 */
package com.galvalia.screenshare.premium.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;

/**
 * Small dialogs and file intents shared by the browser screens.
 */
public class DialogHelper {

    /**
     * An OK button with no listener, so OK only dismisses the dialog.
     */
    public static void showAlertDialog(Context context, int iconId, int titleId, int messageId) {
        new AlertDialog.Builder(context)
                .setIcon(iconId)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Yes runs onYes; No has no listener and only dismisses.
     */
    public static void showConfirmDialog(Context context, int iconId, int titleId, int messageId,
                                         DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(context)
                .setIcon(iconId)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.yes, onYes)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public static void showMessage(Context context, int titleId, int messageId) {
        showAlertDialog(context, android.R.drawable.ic_dialog_info, titleId, messageId);
    }

    /** The MIME type of a file, from its extension; any type when unknown. */
    private static String getMimeType(File file) {
        // The type comes from the text after the last dot. Example: "Report.PDF" is looked up as
        // "pdf", and "a.tar.gz" only as "gz".
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return type != null ? type : "*/*";
    }

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void shareFile(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        try {
            // The chooser is titled with the file name and lets the user pick among the apps that
            // accept the guessed type.
            context.startActivity(Intent.createChooser(intent, file.getName()));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The icon of the first application that opens this kind of file, or a plain file icon. */
    public static Drawable getFileIcon(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        // Resolves the same view intent openFile sends, so the icon is that of the first match the
        // PackageManager returns.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if (apps != null && !apps.isEmpty()) {
            return apps.get(0).loadIcon(pm);
        }
        // Falls back to a system drawable when no app handles the type.
        return context.getResources().getDrawable(android.R.drawable.ic_menu_save);
    }

    public static void showDialog(Context context, int iconId, String title, String message,
                                  boolean cancelable) {
        // No listeners, so the dialog shows only an OK button that dismisses it.
        showDialog(context, iconId, title, message, null, null, cancelable);
    }

    /**
     * An OK dialog, with a Cancel button when onOther is given. From a context that is not an
     * activity (a receiver's), the dialog gets its own window above the other apps.
     */
    public static void showDialog(Context context, int iconId, String title, String message,
                                  DialogInterface.OnClickListener onOk,
                                  DialogInterface.OnClickListener onOther, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(iconId)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, onOk);
        if (onOther != null) {
            // The button shows the Cancel label but runs the given onOther listener.
            builder.setNegativeButton(android.R.string.cancel, onOther);
        }
        AlertDialog dialog = builder.create();
        // The window type has to be set between create() and show(). A system-alert window needs
        // the app to hold the permission to draw over other apps.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /**
     * Calls a method by name through reflection, hidden ones included. A Class as target calls a
     * static method of that class.
     */
    public static Object invokeMethod(Object target, String name, Object[] args, Class<?>... types)
            throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException {
        // With a Class as target the lookup runs on that class; getDeclaredMethod finds only
        // methods declared on that exact class, not inherited ones.
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        java.lang.reflect.Method method = cls.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // A static method is invoked with a null receiver, which is why the target is dropped when
        // it is a Class.
        return method.invoke(target instanceof Class ? null : target, args);
    }

    /** Reads a field by name through reflection, hidden ones included. */
    public static Object getField(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        // Looks only at fields declared on the target's runtime class, not on its superclasses.
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Sets a field by name through reflection, hidden ones included. */
    public static void setField(Object target, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A question with Yes (onYes) and No. */
    public static void showInfoDialog(Context context, int iconId, int titleId, int messageId,
                                      DialogInterface.OnClickListener onYes) {
        // Same dialog as the five-argument showAlertDialog: cancelable, with Yes running onYes and
        // No dismissing.
        showAlertDialog(context, iconId, titleId, messageId, onYes, true);
    }

    public static void showAlertDialog(Context context, int iconId, int titleId, int messageId,
                                       DialogInterface.OnClickListener onYes) {
        showAlertDialog(context, iconId, titleId, messageId, onYes, true);
    }

    public static void showAlertDialog(Context context, int iconId, int titleId, int messageId,
                                       DialogInterface.OnClickListener onYes, boolean cancelable) {
        // Yes/No labels, unlike the OK-only overload with the same first four parameters.
        new AlertDialog.Builder(context)
                .setIcon(iconId)
                .setTitle(titleId)
                .setMessage(messageId)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.yes, onYes)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /** An OK dialog with a formatted (e.g. HTML) message. */
    public static void showMessageDialog(Context context, int iconId, int titleId, CharSequence message) {
        new AlertDialog.Builder(context)
                .setIcon(iconId)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * True when there is storage to download to; otherwise false, after an alert when asked for.
     */
    public static boolean showAlertDialogCheck(Context context, boolean showAlert) {
        // Storage counts as present whenever StorageDirs gives a download directory.
        if (StorageDirs.getDownloadDir() != null) {
            return true;
        }
        if (showAlert) {
            showAlertDialog(context, android.R.drawable.ic_dialog_alert,
                    com.galvalia.screenshare.premium.client.R.string.alert_title,
                    com.galvalia.screenshare.premium.client.R.string.download_no_storage);
        }
        return false;
    }

    public static void shareText(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(Context context, String text, String toastMessage) {
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the copied text itself.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(text, text));
        android.widget.Toast.makeText(context, toastMessage, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** The installed version code of this package, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            // Reads this package's own entry; the lookup error case gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static Drawable loadDrawable(Context context, int drawableId) {
        return context.getResources().getDrawable(drawableId);
    }

    /**
     * The lock shown before the address of an https page, or null. With checkPageContent the page
     * must also have shown its certificate.
     */
    public static android.graphics.drawable.BitmapDrawable getSecureIcon(Context context, android.webkit.WebView webView,
                                                                          boolean checkPageContent) {
        String url = webView.getUrl();
        if (url == null || !url.startsWith("https://") || (checkPageContent && webView.getCertificate() == null)) {
            return null;
        }
        return (android.graphics.drawable.BitmapDrawable) loadDrawable(context,
                com.galvalia.screenshare.premium.client.R.drawable.ic_navi_secure);
    }

    public static void recycleBitmap(android.graphics.Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice on one bitmap is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
