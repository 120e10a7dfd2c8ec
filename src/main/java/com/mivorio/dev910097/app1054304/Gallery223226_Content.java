/*
 * Shows the bundled asset photos in a swipeable pager, one PhotoViewerFragment per page built from
 * three parallel string arrays, and lets the user toggle captions, share the current photo or set
 * it as wallpaper. Sharing copies the asset into internal files and passes it through a
 * FileProvider Uri in a chooser. Wallpaper goes through a storage-permission check, copies the
 * asset into public Pictures, finds or inserts a MediaStore row and offers an ACTION_ATTACH_DATA
 * chooser, with WallpaperManager as the last resort. The captionsShown flag is shared by the
 * adapter, the page callbacks and the options menu, and is kept across recreation under
 * "CaptionState". The wallpaperPending flag ties the direct wallpaper path to the receiver that
 * shows the success toast; that receiver lives from onCreate to onDestroy.
 */
package com.mivorio.dev910097.app1054304;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev910097.app1054304.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery223226_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{

    /**
     * Static, so one navigator serves every instance; only isParentReachable reads it.
     */
    private static ParentNavigator parentNavigator = new ParentNavigator();

    /**
     * Both are assigned in onCreate; every menu, page and permission handler below dereferences
     * them and so depends on onCreate having run.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    /**
     * Set to 2 before the rationale dialog can request the permission, so the request code matches
     * case 2 in onRequestPermissionsResult.
     */
    private int storageRequestCode;


    int selectedPosition = -1;

    /**
     * When true, onCreate opens the pager at the "index_position" extra instead of the first page.
     */
    private boolean useIntentIndex       = true;
    /**
     * Evaluated once when the activity object is built; when false the wallpaper menu entries are
     * not offered and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled     = !DeviceCapabilities.disallowsWallpaper();
    private boolean shareEnabled         = true;

    /**
     * When false the captions item is removed from the options menu.
     */
    private boolean captionsAvailable    = true;

    private final BroadcastReceiver wallpaperReceiver
            = new WallpaperChangeReceiver();

    /**
     * True only between the start of a direct WallpaperManager.setStream call and the next
     * wallpaper-changed broadcast or an IOException, so the toast belongs to that path alone.
     */
    private boolean wallpaperPending = false;

    /**
     * Field initializers run in declaration order, so captionsAvailable already holds its value
     * here.
     */
    private boolean captionsShown = captionsAvailable;

    /**
     * Stays null until onCreate, which runs before the adapter asks for any page.
     */
    private ImageCache imageLoader = null;

    private Uri copyToPictures(int position, boolean forWallpaper)
    {
        String filePath = getPhotoPath(position);
        Uri copyUri = null;
        File copyFile = null;

        if (filePath != "")
        {

            Uri assetUri = Uri.parse(filePath);
            if (assetUri != null)
            {
                String fileName = assetUri.getLastPathSegment();

                // Extension keeps the dot, e.g. "sunset.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                // For wallpaper the base name is replaced and the asset's extension kept, so
                // "sunset.png" becomes wallpaper.png, or wallpaper1.png when that file already
                // exists.
                if (forWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else if (fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    extension = ".jpg";
                }
                File dirPath = null;
                // From Froyo on the public Pictures directory comes from the platform API; older
                // releases build the same path from the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dirPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                  File.separator +  "Allah Wallpaper");
                }
                else
                {
                    dirPath = new File(Environment
                                    .getExternalStorageDirectory()
                                    + File.separator
                                    + "Pictures"
                                    + File.separator
                                    + "Allah Wallpaper");
                }

                // mkdirs also creates any missing parent directories.
                if (!dirPath.exists())
                {
                    dirPath.mkdirs();
                }
                String uriString = dirPath.getAbsolutePath();
                if (uriString != null)
                {
                    uriString = buildUniqueFileUri(uriString, fileName, extension);
                }
                if (uriString != null)
                {
                    copyUri =  Uri.parse(uriString);
                    if (copyUri != null)
                    {
                        copyFile = new File(copyUri.getPath());
                    }
                }
                if (copyFile != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed in the APK; a
                        // compressed one makes it throw an IOException, handled by the catch
                        // below.
                        AssetFileDescriptor afd = getResources().getAssets()
                                .openFd(filePath);
                        copyAssetToFile(afd, copyFile);
                        // The scan gets the new file into MediaStore, where setAsWallpaper looks
                        // for it next.
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copyUri);
                        sendBroadcast(intent);
                        return copyUri;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A partial copy is deleted, so the caller finds no file to offer.
                        copyFile.delete();
                    }
                }
            }
        }
        return  copyUri;
    }

    private static String buildUniqueFileUri(String basePath, String fileName,
                                            String extension)
    {
        String uniqueFileName = fileName + extension;
        File fullPath = new File(basePath, uniqueFileName);

        for (int index = 1; fullPath.exists(); index++)
        {
            uniqueFileName = fileName + index + extension;
            fullPath = new File(basePath, uniqueFileName);
        }

        return "file://" + basePath + File.separator + uniqueFileName;
    }

    /**
     * Gates wallpaper on WRITE_EXTERNAL_STORAGE. When granted it sets the current page at once;
     * otherwise it either shows a rationale dialog whose OK button asks for the permission or asks
     * at once, and the answer arrives in onRequestPermissionsResult, which calls setAsWallpaper on
     * a grant.
     */
    private void setWallpaperWithPermission()
    {
        storageRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener onDialogButtonClickListener =
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i)
                            {
                                // Only the positive button asks for the permission; Cancel just
                                // dismisses the dialog.
                                switch (i)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Gallery223226_Content.this,
                                                new String[]
                                                        { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                storageRequestCode);
                                        break;
                                }
                            }
                        };

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onDialogButtonClickListener)
                        .setNegativeButton(android.R.string.cancel, onDialogButtonClickListener).create().show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            setAsWallpaper(pager.getCurrentItem());
        }
    }




    /**
     * Listens for the system wallpaper-changed broadcast and shows the success toast only while
     * wallpaperPending is set, then clears it so one change yields one toast; changes made through
     * the chooser or outside the app stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                               Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Creates a PhotoViewerFragment for each page and keeps weak references to the fragments it
     * hands out, keyed by position, so the captions toggle can reach pages that already exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * Weak references keep the map from holding destroyed fragments in memory; the map itself
         * is read directly by onOptionsItemSelected.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the key, so readers must null-check ref.get().
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
                ref.clear();
        }

        @Override
        public int getCount()
        {
            // Page count is the length of the files array; getItem indexes the titles and captions
            // arrays by the same position, so they need at least as many entries.
            return getResources().getStringArray(
                    R.array.Gallery223226_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null)
            {
                String[] photoFiles = res
                        .getStringArray(R.array.Gallery223226_photo_files);
                String[] photoTitles = res
                        .getStringArray(R.array.Gallery223226_photo_titles);
                String[] photoCaptions = res
                        .getStringArray(R.array.Gallery223226_photo_captions);
                if (photoFiles != null && photoTitles != null
                        && photoCaptions != null)
                {

                    // Same folder prefix as getPhotoPath, so paging and sharing or wallpaper
                    // resolve the same asset.
                    String photoPath = "Gallery223226/gallery_1054304_910097_223226/" + photoFiles[position];

                    // New pages take the caption state in force when they are created, so pages
                    // built after a toggle already match it.
                    fragment = PhotoViewerFragment.newInstance(photoPath,
                            photoTitles[position], photoCaptions[position],
                            captionsShown, imageLoader);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass returns the fragment it already has for this position, or calls
            // getItem to make one; the cast below expects every page to be a PhotoViewerFragment.
            Object obj = super.instantiateItem(container, position);
            if (obj != null)
            {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;

                // An earlier reference for the same position is cleared before the new one
                // replaces it.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                    ref.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }

    /**
     * Applies the caption state to one page; an index outside 0..count-1, such as pageIndex + 1 on
     * the last page, is ignored. instantiateItem fetches the existing fragment or creates one.
     */
    private void setFragmentState(int index, boolean showCaptions,
                                  boolean animate)
    {
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
                    .instantiateItem(pager, index);
            if (fragment != null)
            {
                fragment.setCaptionsVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Copies the asset through an 8 KB buffer until read returns -1, prints and rethrows any
     * IOException, and closes the input and then the output stream in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor inAssetFile,
                                        File outFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            in = new BufferedInputStream(inAssetFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
               {
                    out.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }

        }
    }

    /**
     * Copies the asset into the app's internal files directory under the current time in
     * milliseconds plus the asset's extension, e.g. <millis>.jpg, then exposes it through a
     * FileProvider Uri whose authority is the package name plus ".provider". Returns null when
     * sharing is off, the path is empty, or any exception occurs while copying or building the
     * Uri.
     */
    private Intent buildShareIntent(int index)
    {
        if (shareEnabled)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String filePath = getPhotoPath(index);
            if (filePath != "")
            {
                String extension = filePath.substring(filePath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;

                File f = new File(getFilesDir(), fileName);
                try
                {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    InputStream ins = getAssets().open(filePath);
                    FileOutputStream fos = null;
                    try
                    {
                        fos = new FileOutputStream(f);
                        // The copy stops when read returns 0 or -1.
                        while ((len = ins.read(buffer, 0, buffer.length)) > 0)
                        {
                            fos.write(buffer, 0, len);
                        }
                    }
                    finally
                    {
                        if (fos != null)
                        {
                            fos.close();
                        }
                        ins.close();
                    }
                    Uri uri =
                        FileProviderWrapper.getUriForFile(getApplicationContext(),getPackageName() +
                                    ".provider", f);
                    // Lets the app chosen by the user open the content Uri without its own storage
                    // permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                catch(Exception e)
                {
                    shareIntent = null;
                }
            }
            else
            {
                shareIntent = null;
            }
            return shareIntent;
        }
        else
            return null;

    }

    /**
     * Wraps the share intent in a chooser; a null from buildShareIntent comes back as null, and
     * callers then start nothing.
     */
    private Intent createShareChooser(int index)
    {
        if (shareEnabled)
        {
            Intent shareIntent = buildShareIntent(index);
            if (shareIntent != null)
            {
                return Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page position to its asset path, e.g. an entry "a.jpg" becomes
     * "Gallery223226/gallery_1054304_910097_223226/a.jpg". An out-of-range position or an empty
     * entry yields "", which callers treat as "no photo".
     */
    private String getPhotoPath(int position)
    {
        String filePath = "";
        String[] photoFiles = getResources().getStringArray(
                R.array.Gallery223226_photo_files);
        if (position >= 0 && position < photoFiles.length)
        {
            String photoFile = photoFiles[position];
            if (!"".equals(photoFile))
            {

                filePath = "Gallery223226/gallery_1054304_910097_223226/" + photoFile;
            }
        }
        return filePath;
    }

    /**
     * On Gingerbread and later, or when WallpaperSupport.isAttachDataSupported(), the photo is
     * copied to Pictures and offered to other apps through an ACTION_ATTACH_DATA chooser with a
     * MediaStore content Uri. Otherwise, or when no app can take the chooser and the wallpaper
     * settings cannot be opened, the asset is passed straight to WallpaperManager.
     */
    private void setAsWallpaper(int index)
    {
        if (wallpaperEnabled)
        {
            String filePath = getPhotoPath(index);
            // set the stream directly when no chooser can be used
            boolean setDirectly = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || WallpaperSupport.isAttachDataSupported())
            {
                if (filePath != "")
                {
                    // wallpaperEnabled is true inside this branch, so the copy is saved under the
                    // "wallpaper" base name.
                    Uri contentUri = copyToPictures(index,
                            wallpaperEnabled);
                    File copyFile = new File(contentUri.getPath());
                    String fullFilePath = copyFile.getAbsolutePath();

                    ContentResolver cr = getContentResolver();

                    // Looks for the MediaStore row whose DATA column equals the copy's absolute
                    // path.
                    String [] projection ={MediaStore.Images.Media._ID};
                    String [] selectionArgs = {fullFilePath};
                    String selection = MediaStore.Images.Media.DATA + "=? ";
                    Cursor cursor = cr.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);

                    if ((cursor != null) && cursor.moveToFirst())
                    {
                        int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);


                        int id = cursor.getInt(idColumnIndex);
                        // The row id turns into a content Uri of the form
                        // EXTERNAL_CONTENT_URI/<id>, which other apps can open.
                        contentUri =  Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (copyFile.exists())
                    {
                        // With no row yet but the file on disk, a row is inserted directly so a
                        // content Uri is still available.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, fullFilePath);
                        contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    else
                    {
                        // With neither a row nor a file, no chooser is started and setDirectly
                        // stays false, so nothing is set.
                        contentUri = null;
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    if (contentUri != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grants let the app that takes the chooser open the MediaStore Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try
                        {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            // When nothing can handle the chooser, wallpaper settings are opened
                            // if possible; otherwise the direct path below runs.
                            if (WallpaperSupport.canOpenSettings())
                            {
                                WallpaperSupport
                                        .openSettings(Gallery223226_Content.this);
                            }
                            else
                            {
                                setDirectly = true;
                            }

                        }
                    }
                }
            }
            else
            {
                setDirectly = true;
            }
            try
            {
                if (setDirectly && filePath != "")
                {
                    try
                    {
                        // Set before setStream so the wallpaper-changed broadcast finds it true.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(filePath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        finally
                        {
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        // Reset so a later, unrelated wallpaper change shows no success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch(NullPointerException exc)
            {
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * While dragging, the current page and the next one are both on screen, so both receive the
     * caption state without animation.
     */
    @Override
    public void onPageScrolled(int pageIndex, float offset, int offsetPixels)
    {
        setFragmentState(pageIndex, captionsShown, false);
        setFragmentState(pageIndex + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int pageIndex)
    {
        pager.pendingPage = null;
        setFragmentState(pageIndex, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery223226_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Swaps each of the two Unpinned detail styles for its Pinned counterpart; any other style id
     * passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int overridesId = super.getDetailOverridesResId();
        if (overridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            overridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (overridesId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            overridesId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesId;
    }


    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentNavigator.canNavigate(this,"material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the entries added in onCreateContextMenu for the current page. Group 2 is consumed
     * without any action, and any other group, or a pager with no current item, goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = pager.getCurrentItem();
        if (index == -1)
        {
            return super.onContextItemSelected(item);
        }

        boolean handled = false;

        // context menu groups: 1 = wallpaper, 3 = share
        switch (item.getGroupId())
        {
            case 3:
                if (shareEnabled)
                {
                    Intent shareIntent = createShareChooser(index);
                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;
            case 2:
                handled = true;
                break;
            case 1:
                if (wallpaperEnabled)
                {
                    setWallpaperWithPermission();
                }
                handled = true;
                break;
        }

        if (!handled)
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Caption state and imageLoader are settled before the adapter is attached, because getItem
     * reads both when building the first pages. The receiver registered here is removed in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery223226_activity_title);

        if (savedInstanceState != null)
        {
            captionsShown = savedInstanceState
                    .getBoolean("CaptionState", true);
        }
        else
        {
            captionsShown = captionsAvailable;
        }
        imageLoader = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels for the screen, e.g. 32 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex)
        {
            // Set the initial page using intent
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                // A missing extra or a value of -1 leaves the pager on its first page;
                // setCurrentItem with false jumps without animating.
                position = extras.getInt("index_position", -1);
            }
            if (position != -1)
            {
                pager.setCurrentItem(position, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);
    }

    /**
     * Group ids 1 and 3 are the ones onContextItemSelected dispatches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0,
                    R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0,
                    R.string.photo_context_menu_share);
        }
    }

    /**
     * Items for unavailable features are removed from the inflated menu, and the share action is
     * added in code with the R.id.share id that onOptionsItemSelected matches.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsAvailable)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem shareItem = menu.add(0, R.id.share,0, R.string.options_menu_share);
            if(shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Loads the content ad into the same container that onCreate uses.
        LinearLayout contentAdLayout =(LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean handled = false;

        switch (item.getItemId())
        {
            // The current page animates its captions; other pages still held in fragmentRefs
            // switch without animation, and pages not yet created pick up the flag in getItem.
            case R.id.captions:
                captionsShown = !captionsShown;
                int pageIndex = pager.getCurrentItem();
                setFragmentState(pageIndex, captionsShown, true);
                for (int index = 0; index < pagerAdapter.getCount(); ++index)
                {
                    Fragment cached = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(index);
                    if (ref != null)
                        cached = ref.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (index != pageIndex && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                handled = true;
                break;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareChooser(pager.getCurrentItem());
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                handled = true;
                break;
        }

        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            // Case 2 answers the storage request made in setWallpaperWithPermission; an empty
            // result array, as from a cancelled request, does nothing.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break ;
            default :super.onRequestPermissionsResult(requestCode, permissions, grantResults) ;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // The captions default to shown when the key is absent.
        if (savedInstanceState != null)
        {
            captionsShown = savedInstanceState
                    .getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Written under the same key that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        // The layout must hold the pager and contentAdLayout views that onCreate looks up by id.
        setContentView(R.layout.photo_main);
    }
}
