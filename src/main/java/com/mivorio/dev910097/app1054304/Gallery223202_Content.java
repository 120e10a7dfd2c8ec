/*
 * Full-screen pager over a gallery of images bundled in the app's assets, whose file names, titles
 * and captions come from parallel string arrays. Each page is a PhotoViewerFragment built by
 * PhotoPagerAdapter; the activity keeps one caption visibility flag, pushes it to live fragments
 * as pages scroll or the user toggles it, and saves it across recreation. Share copies the asset
 * into internal storage and sends it through a FileProvider URI inside a chooser. Set-as-wallpaper
 * first checks the storage permission; it either exports the image to the public Pictures folder,
 * registers it with MediaStore and offers an ATTACH_DATA chooser, or streams the asset to
 * WallpaperManager. A receiver registered in onCreate and removed in onDestroy reports success for
 * the direct route.
 */
package com.mivorio.dev910097.app1054304;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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

public class Gallery223202_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by every instance of this screen; it is only consulted by
     * isParentReachable with the key "material".
     */
    private static ParentNavigator parentNavigator = new ParentNavigator();

    PhotoPagerAdapter pagerAdapter;
    int currentIndex = -1;
    /**
     * When true, onCreate jumps the pager to the page given by the "index_position" intent extra.
     */
    private boolean applyIntentIndex = true;
    /**
     * Computed once when the activity is constructed; it gates the options menu item, the context
     * menu entry and setWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.disallowsWallpaper();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Final so that the same instance passed to registerReceiver in onCreate is the one passed to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperSetReceiver =
            new WallpaperSetReceiver();
    /**
     * Set just before WallpaperManager.setStream and cleared on IOException or by the receiver, so
     * the success toast appears only for wallpapers set directly here, not for changes made
     * through the chooser or by other apps.
     */
    private boolean wallpaperInProgress = false;

    /**
     * Caption visibility applied to every page; it starts from captionsEnabled and is restored
     * from the "CaptionState" key when the activity is recreated.
     */
    private boolean captionState = captionsEnabled;
    PhotoViewPager viewPager;
    /**
     * Obtained in onCreate and handed to every fragment the adapter creates, so pages share one
     * cache.
     */
    private ImageCache imageCache = null;

    private Uri exportImage(int index, boolean setAsWallpaper) {
        String assetPath = getAssetPath(index);
        String folderName = "Allah Wallpaper";
        Uri outputUri = null;
        File outFile = null;
        if (assetPath != "") {
            Uri imageUri = Uri.parse(assetPath);
            if (imageUri != null) {
                String fileName = imageUri.getLastPathSegment();
                String baseFileName = fileName;
                // lastIndexOf keeps only the final extension with its dot, so "a.b.png" yields
                // ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (setAsWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        baseFileName = "wallpaper";
                    } else {
                        baseFileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    baseFileName = "image";
                    fileExtension = ".jpg";
                }

                File picturesFolder;
                // API 8 and later ask the platform for the public Pictures directory; older builds
                // build the same path by hand under the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folderName);
                } else {
                    String picturesDirectory = Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + folderName;
                    picturesFolder = new File(picturesDirectory);
                }

                if (!picturesFolder.exists()) {
                    // Creates the folder and any missing parent folders on the first export.
                    picturesFolder.mkdirs();
                }

                String outputPath = picturesFolder.getAbsolutePath();
                if (outputPath != null) {
                    outputPath = uniqueFilePath(outputPath, baseFileName, fileExtension);
                }

                if (outputPath != null) {
                    outputUri = Uri.parse(outputPath);
                    if (outputUri != null) {
                        outFile = new File(outputUri.getPath());
                    }
                }

                if (outFile != null) {
                    try {
                        // AssetManager.openFd works only on assets stored uncompressed in the APK.
                        // An IOException here is logged and not rethrown, and outputUri is still
                        // returned; a partial copy is deleted, so callers find no file there.
                        AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyDescriptorToFile(fileDescriptor, outFile);

                        // ask the media scanner to index the new file
                        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(scan);

                    } catch (IOException e) {
                        e.printStackTrace();
                        outFile.delete();
                    }
                }
            }
        }
        return outputUri;
    }

    private static String uniqueFilePath(String folderPath, String baseFileName,
                                         String extension) {
        int suffix = 0;
        boolean nameIsUnique = false;
        String candidateFileName = baseFileName + extension;
        File candidateFile = new File(folderPath, candidateFileName);

        // The loop ends at the first free name; each pass bumps the numeric suffix by one.
        while (!nameIsUnique) {
            if (!candidateFile.exists()) {
                nameIsUnique = true;
            } else {
                nameIsUnique = false;
                suffix++;
                candidateFileName = baseFileName + suffix + extension;
                candidateFile = new File(folderPath, candidateFileName);
            }
        }

        return "file://" + folderPath + File.separator + candidateFileName;
    }

    /**
     * With WRITE_EXTERNAL_STORAGE already granted this sets the current page as wallpaper at once;
     * otherwise it requests the permission, showing a rationale dialog first when the platform
     * advises one. A grant comes back through onRequestPermissionsResult under code 2, which then
     * calls setWallpaper; a denial ends the flow silently.
     */
    private void checkWallpaperPermission() {
        boolean rationaleNeeded = false;
        // Must match case 2 in onRequestPermissionsResult; the dialog listener below reads this
        // field when it fires.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // True when the user has denied the permission before without choosing not to be asked
            // again.
            rationaleNeeded = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (rationaleNeeded) {
                String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel and any other button return without asking; only the positive
                        // button goes on to the permission request.
                        switch (which) {
                            default:
                                return;
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery223202_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                        }
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery223202_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the unpinned style variants to their pinned counterparts, so this detail screen
        // always uses a pinned layout; any other style passes through unchanged.
        int value = super.getDetailOverridesResId();
        if (value == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            value = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (value == R.style.DetailOverrides_UnpinnedNoImage) {
            value = R.style.DetailOverrides_PinnedNoImage;
        }
        return value;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery223202_Content.parentNavigator.canNavigate(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private int permissionRequestCode;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = this.viewPager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // The flag is checked again here as well as when the menu was built.
                    if (wallpaperEnabled) {
                        checkWallpaperPermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent share = createShareChooser(index);
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    return true;
            }
            return super.onContextItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The caption flag is settled before the adapter exists, so the first fragments getItem
        // creates already show the right caption state.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery223202_activity_title);

        if (savedInstanceState != null) {
            // Defaults to true when the bundle lacks the key.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for ACTION_WALLPAPER_CHANGED to confirm the direct WallpaperManager route; this
        // registration is undone in onDestroy.
        registerReceiver(wallpaperSetReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // pixels.
        int marginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(marginPx);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // A missing extra or a value of -1 leaves the pager on its first page; false skips the
        // scroll animation so the chosen photo appears at once.
        if (applyIntentIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // The same ad slot is loaded again in onDelayedAdLoad.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids here are the ones onContextItemSelected dispatches on, so both places must
        // change together.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem share = menu.add(
                    Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperSetReceiver);
    }

    /**
     * Toggling captions animates the change on the current page and applies it instantly to every
     * other page the adapter still holds; the new state is also what later pages receive from
     * getItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.captions:
                captionState = !captionState;
                int currentIndex = viewPager.getCurrentItem();
                setFragmentCaptions(currentIndex, captionState, true);
                PhotoViewerFragment currentFragment;
                // Walks the weak-reference map rather than calling instantiateItem, so pages that
                // are not alive are not created just to receive the flag.
                for (int i=0; i < pagerAdapter.getCount(); i++) {
                    // only touch fragments the adapter has already created
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    currentFragment = (PhotoViewerFragment) fragment;
                    // The current page was already updated with animation above, so it is skipped
                    // here.
                    if (i != currentIndex && currentFragment != null) {
                        currentFragment.setCaptionsVisible(captionState, false);
                    }
                }
                result = true;
                break;
            case R.id.set_as_wallpaper:
                checkWallpaperPermission();
                result = true;
                break;
            case R.id.share:
                result = true;
                // A null chooser, from sharing being disabled or the copy failing, leaves the
                // screen unchanged.
                Intent shareChooser = createShareChooser(this.viewPager.getCurrentItem());
                if (shareChooser != null) {
                    this.startActivity(shareChooser);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPageScrollStateChanged(int position) {}

    @Override
    public void onPageScrolled(int position, float percentOffset, int offsetPixels) {
        setFragmentCaptions(position, captionState, false);
        setFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's pendingPage once a page has settled as selected.
        this.viewPager.pendingPage = null;
        setFragmentCaptions(position, captionState, false);
    }

    /**
     * Returns quietly for positions outside the adapter range. instantiateItem hands back the
     * existing fragment or makes one through getItem, and records it in the adapter's
     * weak-reference map either way.
     */
    private void setFragmentCaptions(int position, boolean enable,
                                     boolean animate) {
        int count = pagerAdapter.getCount();
        if (position < 0 || position >= count) {
            return;
        }
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
        if (fragment != null) {
            fragment.setCaptionsVisible(enable, animate);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Copies the asset at index into internal storage under a millisecond-timestamp name that
     * keeps the extension, for example "12345.png", then exposes it through FileProviderWrapper
     * using the authority packageName + ".provider". The send intent carries a read grant so the
     * receiving app can open the URI. Any exception during copy or URI creation returns null, and
     * so does an empty asset path.
     */
    private Intent buildShareIntent(int index) {
        Intent sendIntent = null;
        if (shareEnabled) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            String assetPath = getAssetPath(index);
            String fileExtension = "";
            String tempFileName = "";
            if (assetPath != "") {
                fileExtension = assetPath.substring(assetPath.lastIndexOf("."));
                tempFileName = System.currentTimeMillis() + fileExtension;
                File tempFile = new File(getFilesDir(), tempFileName);
                try {
                    InputStream inputStream = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(tempFile);
                        // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the
                        // loop.
                        while ((size = inputStream.read(buffer, 0, 1024)) > 0) {
                            fileOutputStream.write(buffer, 0, size);
                        }
                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        inputStream.close();
                    }

                    String fileProviderAuthority = getPackageName() + ".provider";
                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), fileProviderAuthority, tempFile);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return sendIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private Intent createShareChooser(int index) {
        // Returns null when sharing is disabled or the share intent could not be built; both
        // callers check for null before starting it.
        Intent result = null;
        Intent sendIntent = null;
        if (shareEnabled) {
            sendIntent = buildShareIntent(index);
            if (sendIntent != null) {
                result = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return result;
    }

    private String getAssetPath(int index) {
        // An out-of-range index or an empty array entry yields "", which every caller treats as no
        // image. Index 3 with entry "d.jpg" yields
        // "Gallery223202/gallery_1054304_910097_223202/d.jpg"; getItem builds the same prefix, so
        // the two must change together.
        String[] fileNames = getResources().getStringArray(R.array.Gallery223202_photo_files);
        String assetPath = "";
        if (index >= 0 && index < fileNames.length && !"".equals(fileNames[index])) {
            assetPath = "Gallery223202/gallery_1054304_910097_223202/" + fileNames[index];
        }
        return assetPath;
    }

    /**
     * Two routes. On GINGERBREAD and later, or where WallpaperSupport reports ATTACH_DATA support,
     * the image is exported to a public file, matched to a MediaStore row and offered to wallpaper
     * apps through a chooser. Otherwise the asset is streamed straight into WallpaperManager and
     * the receiver confirms success.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isAttachDataSupported()) {
                String assetPath = getAssetPath(index);
                Uri imageUri;
                if (assetPath != "") {
                    // wallpaperEnabled is true on this path, so the export uses the "wallpaper"
                    // base name.
                    imageUri = exportImage(index, wallpaperEnabled);

                    Uri imgUri = null;
                    File imageFile = new File(imageUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    String sqlMediaId = MediaStore.Images.Media._ID;
                    // Looks up the MediaStore row whose DATA column equals the exported file's
                    // absolute path; a hit gives a content URI built from its _ID.
                    Cursor imageCursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{sqlMediaId},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        int mediaId = imageCursor.getInt(imageCursor.getColumnIndex(sqlMediaId));
                        imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                    } else {
                        // When the media scan has not indexed the file yet, a row is inserted
                        // directly, but only if the export actually left a file on disk.
                        if (imageFile.exists()) {
                            ContentValues imageValues = new ContentValues();
                            imageValues.put(MediaStore.Images.Media.DATA, filePath);

                            imgUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
                        }
                    }
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                    if (imgUri != null) {
                        // Wallpaper apps receive a content URI with read and write grants; the
                        // extra "mimeType" repeats the type given to setDataAndType.
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(imgUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // no app handles ATTACH_DATA: fall back to setting the wallpaper directly
                            if (WallpaperSupport.canOpenSettings()) {
                                WallpaperSupport.openSettings(this);
                            } else {
                                try {

                                    if (assetPath != "") {
                                        try {
                                            // Raised before setStream so the WALLPAPER_CHANGED
                                            // broadcast that follows shows the success toast.
                                            wallpaperInProgress = true;
                                            InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                            } finally {
                                                wallpaperStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioException) {
                                            // On failure the flag is lowered so a later unrelated
                                            // wallpaper change does not produce a success toast.
                                            wallpaperInProgress = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Same direct WallpaperManager route as the fallback above, used when ATTACH_DATA
                // is not available.
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    try {
                        wallpaperInProgress = true;
                        InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioException) {
                        wallpaperInProgress = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Copies the descriptor's bytes into out in 8 KB blocks until read returns -1. Failures are
     * printed and rethrown so exportImage can delete the partial file. Closing the buffered output
     * flushes its last bytes, so a failure while closing is rethrown as well.
     */
    private static void copyDescriptorToFile(AssetFileDescriptor src, File out) throws IOException {
        InputStream currentFileInputStream = null;
        OutputStream newFileOutputStream = null;
        try {
            byte[] buf = new byte[8192];
            int len;
            currentFileInputStream = new BufferedInputStream(src.createInputStream());
            newFileOutputStream = new BufferedOutputStream(new FileOutputStream(out));
            while ((len = currentFileInputStream.read(buf)) != -1) {
                newFileOutputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (currentFileInputStream != null) {
                    currentFileInputStream.close();
                }
                if (newFileOutputStream != null) {
                    newFileOutputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter creates pages through getItem and discards fragments for distant
     * pages while keeping their saved state. The fragments map lets the activity reach live pages
     * by position; weak references keep it from holding fragments the pager has let go.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry stays after destroyItem, but its reference is cleared, so lookups get
            // null until the page is instantiated again.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public int getCount() {
            // Reads the same string array as getAssetPath on every call, so the page count always
            // equals the number of listed files.
            return getResources().getStringArray(R.array.Gallery223202_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery223202_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery223202_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery223202_photo_captions);
                if (files != null && titles != null && captions != null) {
                    fragment = PhotoViewerFragment.newInstance(
                            "Gallery223202/gallery_1054304_910097_223202/" + files[position]
                                    , titles[position], captions[position], captionState, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns either a fragment the FragmentManager still holds or a new
            // one from getItem; either way the map entry for this position is replaced with a
            // fresh reference.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> reference = fragments.get(position);
                if (reference != null) {
                    reference.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperInProgress flag; a wallpaper
     * change while the flag is down produces no toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperInProgress = false;
            }
        }
    }

}
