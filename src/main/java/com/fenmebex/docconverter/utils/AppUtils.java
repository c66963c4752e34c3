/*
 * Static helpers used across the app: number and date formatting, version-dependent UI tweaks,
 * bitmap sample sizes, a connectivity check, and bookkeeping over FileItem lists. The FileItem
 * helpers match items by name and work with integer status codes, which updateFileStatuses writes
 * and getStatusMessage turns into text. generateUniqueFileName gets the app directory from
 * ConversionClient and adds "(n)" to the name until it matches no existing file. The only shared
 * state is the two SimpleDateFormat fields, which formatDateTime and formatDateWithoutYear both
 * use; startServiceCompat is the one instance method, so it needs an AppUtils object.
 */
package com.fenmebex.docconverter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.fenmebex.docconverter.R;
import com.fenmebex.docconverter.activities.HomeActivity;
import com.fenmebex.docconverter.data.ConversionClient;
import com.fenmebex.docconverter.database.models.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class AppUtils {

    /**
     * Built with the default locale, so month abbreviations follow the device language;
     * formatDateWithoutYear relies on the four-digit year being the last four characters of its
     * output.
     */
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM dd, yyyy");
    /**
     * KK is the hour from 0 to 11, shown with the a marker, so hour 13 prints as 01 followed by
     * PM; the vertical bar is printed as is.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd yyyy | KK:mm a");

    /**
     * Takes max before min: clamp(5, 3, 0) gives max(5, 0) = 5, then min(5, 3) = 3. If min is
     * greater than max, the result is always max.
     */
    public static float clamp(float value, float max, float min) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Context.getColor exists from API 23 (M); older versions go through Resources.getColor.
     */
    public static int getColorCompat(Context context, int resId) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(resId) : context.getResources().getColor(resId);
    }

    /**
     * The cast needs the parent to be a View; getLocationInWindow writes the parent's window
     * coordinates into the array, and the second slot is returned.
     */
    public static float getViewYInWindow(View view){
        int[] location = { 0, (int)view.getY() };
        ((View)view.getParent()).getLocationInWindow(location);

        return location[1];
    }

    /**
     * Integer division truncates, so 1536 gives "1 KB" and 5,000,000 gives "4 MB"; negative sizes
     * fall into the bytes branch.
     */
    public static String formatFileSize(long fileSize) {
        if(fileSize < 1024)
            return fileSize + " bytes";
        else if(1024 <= fileSize && fileSize < 1024*1024)
            return fileSize / 1024 + " KB";
        else
            return fileSize / (1024*1024) + " MB";
    }

    public static void tintCheckBox(Context context, CheckBox cb, int color) {
        // Only need to tint for pre-lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // ColorStateList uses the first entry that matches, so unchecked boxes get grey and
        // checked boxes get the given color.
        int[][] states = {{-android.R.attr.state_checked}, {android.R.attr.state_checked}};
        int[] colors = {AppUtils.getColorCompat(context, R.color.grey), color};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cb.setButtonTintList(colorStateList);
        } else {
            // Wrapping the checkbox drawable lets DrawableCompat apply the tint list on versions
            // before Lollipop; the wrapped drawable then replaces the box's button image.
            Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(cb.getContext(), R.drawable.abc_btn_check_material));
            DrawableCompat.setTintList(wrappedDrawable, colorStateList);
            cb.setButtonDrawable(wrappedDrawable);
        }
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String formatDateTime(long timeInMilliseconds) {
        return dateTimeFormat.format(timeInMilliseconds);
    }

    /**
     * If the last four characters equal currentYear, the last six (comma, space, year) are
     * removed, leaving only month and day. currentYear must be exactly the four-digit year string,
     * or the full date is returned.
     */
    public static String formatDateWithoutYear(long timeInMilliseconds, String currentYear) {
        String formattedDate = shortDateFormat.format(timeInMilliseconds);

        if(formattedDate.substring(formattedDate.length()-4, formattedDate.length()).equals(currentYear)) {
            return formattedDate.substring(0, formattedDate.length()-6);
        }
        return formattedDate;
    }

    /**
     * options must already hold outWidth and outHeight, usually from a bounds-only decode. For a
     * 4000x3000 image and 500x500 requested, the halves are 2000x1500; the factor goes 1 to 2 to
     * 4, then stops because 2000/4 = 500 is not above 500. The result is 4, which decodes to
     * 1000x750, still no smaller than requested in either direction.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the logical density; e.g. a density of 2 turns 10 dp into 20 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Returns the part of str2 that follows the prefix it shares with str1: "abc" and "abXYZ"
     * share 2 characters, so the result is "XYZ". If one argument is null, the other is returned.
     */
    public static String getSuffixAfterCommonPrefix(String str1, String str2) {
        if(str1 == null) {
            return str2;
        }

        if(str2 == null) {
            return str1;
        }

        int commonPrefixLength = commonPrefixLength(str1, str2);

        // -1 means both strings are the same object or have equal contents, so nothing follows the
        // prefix.
        if(commonPrefixLength == -1) {
            return "";
        }
        else {
            return str2.substring(commonPrefixLength);
        }
    }

    private static int commonPrefixLength(CharSequence cs1, CharSequence cs2) {
        // The same object, or both null, counts as fully equal and gets the -1 sentinel.
        if (cs1 == cs2) {
            return -1;
        }
        if (cs1 == null || cs2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < cs1.length() && i < cs2.length(); ++i) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                break;
            }
        }


        // Both strings ran out with no mismatch, so they are equal. Returning -1 keeps this case
        // apart from a real prefix length, such as 2 for "ab" and "abc".
        if(i >= cs2.length() && i >= cs1.length()) {
            return -1;
        }

        return i;
    }

    /**
     * Fixes the requested orientation to the one currently in use; any other configuration value
     * leaves the request unchanged.
     */
    public static void setActivityOrientation(HomeActivity ctx){
        int orientation = ctx.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Returns false when there is no application context or no ConnectivityManager, and true only
     * when the active network reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) return false;
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * A new formatter is made on each call; d has no leading zero and MMMM gives the full month
     * name.
     */
    public static String formatLongDate(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy");
        return dateFormat.format(date);
    }

    /**
     * Returns the first item whose name equals name, or null for null or empty input or no match.
     * equals is called on each item's name, so names in the list must not be null.
     */
    public static FileItem findFileItemByName(String name, ArrayList<FileItem> fileItems){
        if(name == null || fileItems == null || fileItems.size()<=0)
            return null;

        for (int i = 0; i < fileItems.size(); i++) {
            if(fileItems.get(i).getName().equals(name))
                return fileItems.get(i);
        }
        return null;
    }

    /**
     * Matching is by name, not by object, so a different item with the same name counts as
     * present. Both arguments must be non-null.
     */
    public static boolean containsFileItem(ArrayList<FileItem> fileItems, FileItem fileItem){
        boolean isInList = false;
        for (int i = 0; i < fileItems.size(); i++) {
            if(fileItems.get(i).getName().equals(fileItem.getName())){
                isInList = true;
                break;
            }
        }
        return isInList;
    }

    /**
     * filename must contain a "." or the substring call throws. Returns null when no app directory
     * is available. Only names already in the directory are checked, and no file is created.
     */
    public static String generateUniqueFileName(String filename, FileItem fileItem, Context context) {
        String extension = ConversionClient.getFileExtension(fileItem);
        String name = filename.substring(0, filename.lastIndexOf("."));
        String newName = filename;

        File appDir = ConversionClient.getAppDirectory(context.getApplicationContext());

        if(appDir==null)
            return null;

        //initial getFiles list
        File[] files = appDir.listFiles();

        ArrayList<String> fileNames = new ArrayList<>();
        // listFiles can return null; that case is treated like an empty directory.
        if (files!=null && files.length != 0) {
            for (File file1 : files) {
                fileNames.add(file1.getName());
            }
        }

        boolean unique = false;

        int uniqueExtension = 1;
        // A matching name is renamed at once and the scan goes on, so a later entry can trigger
        // another rename in the same pass. For example, "report.pdf" becomes name "(1)" plus the
        // extension, and then "(2)" if that also exists. The loop ends after a full pass with no
        // match.
        while (!unique) {
            boolean matches = false;
            //check if the filename is in the array
            for (int i = 0; i < fileNames.size(); i++) {
                if (newName.equals(fileNames.get(i))) {
                    newName = name + "(" + uniqueExtension + ")" + extension;
                    uniqueExtension++;
                    matches = true;
                }
            }
            if (!matches) unique = true;
        }

        return newName;
    }

    /**
     * Changes the items in place and returns true if any status changed. An item with no path is
     * set to 6 whatever its status; an item with a path changes only when it is 4 and the path is
     * not a regular file.
     */
    public static boolean updateFileStatuses(ArrayList<FileItem> mFileItems){
        if(mFileItems == null)
            return false;

        boolean updated = false;

        // status 4 = ready, 6 = file not found
        for(int i=0;i<mFileItems.size();i++){
            if(mFileItems.get(i).getFilePath() != null) {
                File file = new File(mFileItems.get(i).getFilePath());
                // isFile is false both for missing paths and for directories.
                if (mFileItems.get(i).getStatus() == 4 && !file.isFile()) {
                    mFileItems.get(i).setStatus(6);
                    updated = true;
                    continue;
                }
            }
            else {
                mFileItems.get(i).setStatus(6);
                updated = true;
                continue;
            }
        }

        return updated;
    }

    /**
     * Copies every listed field through its setter, the id included, so the target takes on the
     * source's identity. It does nothing if either item is null.
     */
    public static void copyFileItemFields(FileItem srcFileItem, FileItem trgFileItem){
        if(srcFileItem!=null && trgFileItem!=null) {
            trgFileItem.setStatus(srcFileItem.getStatus());
            trgFileItem.setDownloadUrl(srcFileItem.getDownloadUrl());
            trgFileItem.setCreatedAt(srcFileItem.getCreatedAt());
            trgFileItem.setFilePath(srcFileItem.getFilePath());
            trgFileItem.setFileSize(srcFileItem.getFileSize());
            trgFileItem.setProgress(srcFileItem.getProgress());
            trgFileItem.setName(srcFileItem.getName());
            trgFileItem.setThumbnailPath(srcFileItem.getThumbnailPath());
            trgFileItem.setPageCount(srcFileItem.getPageCount());
            trgFileItem.setConvertedAt(srcFileItem.getConvertedAt());
            trgFileItem.setId(srcFileItem.getId());
            trgFileItem.setConvertedSize(srcFileItem.getConvertedSize());
            trgFileItem.setJobId(srcFileItem.getJobId());
            trgFileItem.setExtension(srcFileItem.getExtension());
            trgFileItem.setConversionType(srcFileItem.getConversionType());
            trgFileItem.setOutputPath(srcFileItem.getOutputPath());
            trgFileItem.setResultUrl(srcFileItem.getResultUrl());
            trgFileItem.setSourceUri(srcFileItem.getSourceUri());
        }
    }

    public static String generateUniqueId(){
        // The standard UUID string is 36 characters, so the third UUID only sets the cut at 18;
        // the result is 36 + 1 + 18 = 55 characters.
        return UUID.randomUUID().toString() + "-" + UUID.randomUUID().toString().substring(0, UUID.randomUUID().toString().length()/2);
    }

    /**
     * Code 4 returns a fixed "Ready" instead of a string resource, and codes 1 and 10 share the
     * uploading message. Codes not listed here, and a null application context, give an empty
     * string.
     */
    public static String getStatusMessage(int status, Context context) {
        Context appContext = context.getApplicationContext();
        if(appContext != null) {
            switch (status) {
                case 4:
                    return "Ready";
                case 1:
                    return appContext.getString(R.string.file_is_uploading);
                case 2:
                    return appContext.getString(R.string.file_is_converting);
                case 3:
                    return appContext.getString(R.string.file_is_downloading);
                case 8:
                    return appContext.getString(R.string.upload_failed);
                case 9:
                    return appContext.getString(R.string.download_failed_c);
                case 5:
                    return appContext.getString(R.string.conversion_failed_c);
                case 6:
                    return appContext.getString(R.string.file_not_found);
                case 10:
                    return appContext.getString(R.string.file_is_uploading);
                case 7:
                    return appContext.getString(R.string.conversion_cancelled);
            }
        }

        return "";
    }

    public static String getConversionType(FileItem fileItem) {
        // A conversion type already set to PDF2JPEG takes priority over the extension. Both
        // getConversionType and getExtension must be non-null.
        if(fileItem.getConversionType().equals("PDF2JPEG")) return "PDF2JPEG";

        // Extensions are lowercased before comparison, so "DOCX" maps to DOC2PDF like "docx". Any
        // extension not listed falls through to TXT2PDF.
        if (fileItem.getExtension().toLowerCase().equals("doc") || fileItem.getExtension().toLowerCase().equals("docx")) {
            return "DOC2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("xls") || fileItem.getExtension().toLowerCase().equals("xlsx")) {
            return "XLS2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("ppt") || fileItem.getExtension().toLowerCase().equals("pptx") || fileItem.getExtension().toLowerCase().equals("pps")) {
            return "PPTX2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("odt")) {
            return "ODT2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("odp")) {
            return "ODP2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("ods")) {
            return "ODS2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("txt")) {
            return "TXT2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("log")) {
            return "LOG2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("rtf")) {
            return "RTF2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("mht")) {
            return "MHT2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("mhtml")) {
            return "MHTML2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("pub")) {
            return "PUB2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("xps")) {
            return "XPS2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("bmp")) {
            return "BMP2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("jpg") || fileItem.getExtension().toLowerCase().equals("jpeg")) {
            return "JPG2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("gif")) {
            return "GIF2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("gif")) {
            return "GIF2PDF";
        }
        else if (fileItem.getExtension().toLowerCase().equals("tiff") || fileItem.getExtension().toLowerCase().equals("tif")) {
            return "TIFF2PDF";
        }

        //default
        return "TXT2PDF";
    }

    /**
     * On Lollipop and later, the window draws its own system bar backgrounds and the translucent
     * status flag is cleared; on older versions nothing changes.
     */
    public static void makeStatusBarTransparent(Activity activity) {
        if(isLollipopOrLater()) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * From Android O the intent is started as a foreground service, and the service must then call
     * startForeground. Any exception from either start call is caught and only printed, so callers
     * get no signal that it failed.
     */
    public void startServiceCompat(Context context, Intent intent){
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                // Pre-O behavior.
                context.startService(intent);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
