/*
 * Shows a grid of image assets as square thumbnails, opens a detail screen when one is tapped, and
 * offers a long-press menu to set the image as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and attaches a PhotoAdapter. Its view holders send taps to
 * onPhotoClick and build context menus in which the group id picks the action and the item id
 * carries the adapter position; onContextItemSelected reads both. The wallpaper route may first
 * ask for storage permission and resume in onRequestPermissionsResult through selectedPosition.
 * setAsWallpaper then either streams the asset to WallpaperManager or exports it to public storage
 * and offers an ATTACH_DATA chooser. wallpaperInProgress is shared with WallpaperReceiver,
 * registered in onCreate and unregistered in onDestroy, which shows a success toast after a
 * wallpaper change this activity started.
 */
package com.mivorio.dev910097.app1054304;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class Gallery223202 extends MivorioActivity implements ItemClickListener {

    /**
     * Static so the static PhotoViewHolder can read it when it decides whether to attach a context
     * menu and add the share entry.
     */
    private static boolean shareEnabled = true;
    /**
     * Fixed once when the class loads; when false, no wallpaper menu entry is added and
     * setAsWallpaper does nothing.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.disallowsWallpaper();
    /**
     * One navigator shared by every instance; only isParentReachable uses it.
     */
    private static MivorioActivity.ParentNavigator navigationHelper = new MivorioActivity.ParentNavigator();
    /**
     * -1 means not yet resolved, and onCreate asks ThemeResolver only in that case.
     */
    int themeId = -1;
    /**
     * Holds the position picked in the context menu so the same image can be used after the
     * asynchronous permission request returns in onRequestPermissionsResult.
     */
    private int selectedPosition;
    private int selectedIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager.setStream call, and cleared either on
     * IOException or by WallpaperReceiver once it has shown the success toast.
     */
    private boolean wallpaperInProgress = false;
    /**
     * A single final instance, so the object unregistered in onDestroy is the same one registered
     * in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private int thumbnailSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
     * Nothing in this class changes it, so the grid is used.
     */
    private int layoutType = 1;
    /**
     * Read by the rationale dialog's OK handler; it is set to 2 to match the case that
     * onRequestPermissionsResult handles.
     */
    int permissionRequestCode;


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id is the adapter position and the group id is the action (1 wallpaper, 3 share),
     * both set in PhotoViewHolder.onCreateContextMenu; group 2 is consumed and does nothing, and
     * other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int index = item.getItemId();
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has no
        // position, and such items are left to the superclass.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) {
                    permissionRequestCode = 2;
                    selectedPosition = index;
                    // WRITE_EXTERNAL_STORAGE is needed because the wallpaper route exports the
                    // asset into the public Pictures directory; when it is already granted, the
                    // wallpaper is set at once.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The rationale shows only after an earlier refusal; OK asks again with
                        // permissionRequestCode, while Cancel or any other button just returns, so
                        // no wallpaper is set.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String strMessage = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    switch (which) {
                                        default:
                                            return;
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery223202.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            return;
                                    }
                                }
                            };
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            alertDialogBuilder.setMessage(strMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                            AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                        } else {
                            // The literal 2 equals permissionRequestCode, so both request paths
                            // end in the same onRequestPermissionsResult case.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        setAsWallpaper(this.selectedPosition);
                    }
                }
                break;
            }
            case 2: {

                break;
            }
            case 3: {
                if (shareEnabled) {
                    Intent chooserIntent = null;
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    final String assetPath = getAssetPath(index);
                    // getAssetPath returns its "" literal for an empty array entry. In that case
                    // no chooser is built, nothing is started, and the selection is still reported
                    // as handled.
                    if (assetPath != "") {
                        // The stream Uri is the app's content provider authority followed by the
                        // asset path, so the receiving app reads the image through that provider.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev910097.app1054304.provider.FileAssetProvider/" + assetPath));
                        chooserIntent = Intent.createChooser(intent, getString(R.string.share_using));
                    }

                    if (chooserIntent != null) {
                        startActivity(chooserIntent);
                    }
                    return true;
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before any wallpaper can be set from this screen, so it never
        // misses its own change broadcast.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        if (themeId == -1) {
            themeId = ThemeResolver.resolveId(this);
        }
        setToolbarTitle(R.string.Gallery223202_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example: on a 1000x1800 display, min(333, 600) gives 333. 1000/333 is 3, but
            // 3 < 3.003, so spanCount becomes 4 and thumbnailSize becomes 1000/4 = 250. On a
            // 1080x1920 display it gives 360, 3 columns and 360 px.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / thumbnailSize;

            // Rounding the column count up, then dividing the width by it, makes the cells fill
            // the width without a partial column left over.
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                spanCount += 1;
            }
            thumbnailSize = display.getWidth() / spanCount;

            // The item count comes from a fixed resource array, so the list size does not change
            // while the screen is shown.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as both the Context and the ItemClickListener, so thumbnail
            // taps come back to onPhotoClick.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }

            recyclerView.setAdapter(adapter);
        }

        // Loads the content ad into the layout's contentAdLayout container; onDelayedAdLoad
        // repeats the same call.
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; one register and one unregister per
        // activity instance.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults array or a denial leaves the wallpaper unset, with no
                // message to the user.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.selectedPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Uri exportImage(final int photoIndex, boolean isWallpaper) {

        Uri targetUri = null;
        final String assetPath = getAssetPath(photoIndex);
        File targetFile = null;
        if (assetPath != "") {
            final Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                // The file name is the last path segment of the asset path. For example
                // "dir/photo.png" gives the name "photo.png", and the extension keeps the dot, as
                // ".png".
                String name = assetUri.getLastPathSegment();
                String extension = name.substring(name.lastIndexOf("."));

                // For wallpapers the base name is replaced and the extension kept, so "photo.png"
                // is saved as "wallpaper.png", or as "wallpaper1.png" if that file exists.
                if (isWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else {

                    if (name == null || "".equals(name)) {
                        name = "image";
                        extension = ".jpg";
                    }
                }

                File baseDir;
                // From Froyo on, the public Pictures directory comes from the platform API; on
                // older versions the same location is built from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    baseDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Allah Wallpaper");
                } else {
                    baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Allah Wallpaper");
                }

                if (!baseDir.exists()) {
                    baseDir.mkdirs();
                }
                String filePath = baseDir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, name, extension);
                }

                if (filePath != null) {
                    targetUri = Uri.parse(filePath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(assetPath), targetFile);
                        // The scan broadcast lets MediaStore index the new file, which
                        // setAsWallpaper then looks up by its path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is deleted, so the caller finds no file to offer.
                        targetFile.delete();
                    }
                }
            }
        }
        return targetUri;
    }

    private static String uniqueFilePath(final String imageDir, final String imageName, final String imageExtension) {
        String filePath = imageName + imageExtension;
        File file = new File(imageDir, filePath);
        int i = 0;
        while (file.exists()) {
            i++;
            filePath = imageName + i + imageExtension;
            file = new File(imageDir, filePath);
        }
        return "file://" + imageDir + File.separator + filePath;
    }

    /**
     * Copies the asset bytes to targetFile in 8 KB chunks until read returns -1. Any IOException
     * is printed and rethrown, so exportImage can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor inputStream, final File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(inputStream.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Indexes the photo_files array by position and adds the gallery's asset folder prefix. The
     * adapter reads a different array, photo_index_files, so the two arrays are matched entry by
     * entry by position.
     */
    private String getAssetPath(int photoIndex) {
        final String[] imagePaths = getResources().getStringArray(R.array.Gallery223202_photo_files);
        String assetPath = "";
        // An empty array entry yields the "" literal itself, which the callers compare against to
        // skip the action.
        if (!"".equals(imagePaths[photoIndex])) {
            assetPath = "Gallery223202/gallery_1054304_910097_223202/" + imagePaths[photoIndex];
        }
        return assetPath;
    }

    /**
     * Uses one of two routes. Before Gingerbread, when attach-data is not supported, the asset is
     * streamed straight into WallpaperManager. Otherwise the image is exported, given a MediaStore
     * content Uri and offered to other apps through an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(final int photoIndex) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isAttachDataSupported()) {
                final String assetPath = getAssetPath(photoIndex);
                if (assetPath != null && assetPath != "") {
                    try {
                        // The flag is raised before setStream so the WALLPAPER_CHANGED broadcast
                        // that follows makes WallpaperReceiver show the success toast.
                        wallpaperInProgress = true;
                        final InputStream in = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperInProgress = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                String assetPath = getAssetPath(photoIndex);
                if (assetPath != "") {
                    // wallpaperEnabled is true in this branch, so the export is named "wallpaper"
                    // plus the original extension.
                    Uri imageUri = exportImage(photoIndex, wallpaperEnabled);
                    Uri setAsImageUri = null;
                    File imageFile = new File(imageUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    // Looks up the MediaStore row whose DATA column equals the exported path; if
                    // the scan has already indexed it, the row id is reused instead of inserting a
                    // duplicate.
                    Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] { filePath }, null);

                    if (cur != null && cur.moveToFirst()) {
                        int imageId = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        // For example, row id 42 gives EXTERNAL_CONTENT_URI followed by "/42".
                        setAsImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else {
                        // Inserts a row only when the file really exists; if the copy failed and
                        // the file was deleted, setAsImageUri stays null and no chooser is shown.
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();

                            values.put(MediaStore.Images.Media.DATA, filePath);
                            setAsImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                    }
                    if (cur != null) {
                        cur.close();
                    }

                    if (setAsImageUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                        intent.setDataAndType(setAsImageUri, "image/*");
                        // The "mimeType" extra repeats the Intent's type for receivers that read
                        // it from the extras.
                        intent.putExtra("mimeType", "image/*");

                        // The grant flags let the chosen app open the MediaStore Uri.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK is added to the chooser Intent before it is started.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException ex) {

                            // If no app handles ATTACH_DATA, the code either opens the wallpaper
                            // settings or falls back to setting the wallpaper from the asset stream.
                            if (WallpaperSupport.canOpenSettings()) {
                                WallpaperSupport.openSettings(this);
                            } else {
                                try {

                                    if (assetPath != null && assetPath != "") {
                                        try {
                                            wallpaperInProgress = true;
                                            final InputStream in = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperInProgress = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClick(final int position) {
        try {
            Class<?> contentClazz = Class.forName("com.mivorio.dev910097.app1054304.Gallery223202_Content");
            Intent contentIntent = new Intent(this, contentClazz);
            // CLEAR_TOP makes an existing detail activity in the back stack come to the front
            // instead of a second copy being stacked.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            contentIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, contentIntent);
        } catch (ClassNotFoundException ignored) {
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery223202_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(
                R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation depends on the shared navigator, checked with the "material" key.
        return navigationHelper.canNavigate(this, "material");
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * These three are created in onCreate and stay null when the layout has no recycler view.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * An inner class, so it reads and clears the activity's wallpaperInProgress. Wallpaper changes
     * made through the chooser, or by other apps while the flag is down, produce no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperInProgress = false;
            }
        }
    }

    /**
     * Reads the thumbnail file names once at construction; its item count is that array's length.
     * Each bind asks ImageCache for a drawable, passing a callback for images not yet available.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        String[] photoFiles;
        /**
         * Position i here stands for the same photo as entry i of the photo_files array read by
         * getAssetPath.
         */
        int photoArrayId = R.array.Gallery223202_photo_index_files;
        private int thumbnailSize;
        Resources resources;
        private ImageCache imageCache = null;

        private ItemClickListener clickListener;


        public PhotoAdapter(final Context context, final int thumbnailSize, final ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }


        /**
         * Sends taps to the ItemClickListener and builds the long-press menu whose ids
         * onContextItemSelected decodes.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(final View itemView, int thumbnailSize, final ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;

                itemView.setOnClickListener(this);
                // With both actions disabled no context menu listener is attached, so a long press
                // opens nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail is a square of the size onCreate computed, so the grid
                    // columns line up.
                    final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(params);
                }
            }


            @Override
            public final void onClick(final View v) {

                if (clickListener != null) {
                    // The position can be -1 while the item is being removed, and it is passed on
                    // unchanged.
                    final int pos = getAdapterPosition();
                    clickListener.onPhotoClick(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) {
                // Group 1 is wallpaper and group 3 is share, and the item id is the position;
                // these numbers must match the cases in onContextItemSelected.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder phViewHolder = (PhotoViewHolder) holder;
            if (phViewHolder != null) {
                if (phViewHolder.thumbnail != null) {
                    // The same folder prefix as getAssetPath, applied to the photo_index_files
                    // entry for this position.
                    final String filePath = "Gallery223202/gallery_1054304_910097_223202/" + photoFiles[position];
                    final ImageLoadCallback callback = new ImageLoadCallback(phViewHolder.thumbnail, filePath);
                    // The tag holds the requested path while a load may be pending and is cleared
                    // to null when the cache returns a drawable at once.
                    phViewHolder.thumbnail.setTag(filePath);
                    final BitmapDrawable drawable = imageCache.getDrawable(filePath, callback);

                    // When getDrawable returns null the view is left as it is here, with the tag
                    // still set to this path, and the callback built with this view and path has
                    // been handed to the cache.
                    if (drawable != null) {
                        phViewHolder.thumbnail.setImageDrawable(drawable);
                        phViewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }


    }

}
