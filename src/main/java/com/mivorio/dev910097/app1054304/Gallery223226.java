/*
 * Shows bundled asset photos as a square-thumbnail grid, opens a detail screen on tap, and offers
 * set-as-wallpaper and share from a long-press context menu. The wallpaper path runs through a
 * storage-permission check, then setAsWallpaper, which has exportPhoto copy the asset into a
 * public Pictures subfolder under a unique name, finds or inserts its MediaStore row, and offers
 * an attach-data chooser. If no activity can handle the chooser, it opens wallpaper settings or
 * writes the asset straight to WallpaperManager. The wallpaperPending flag is shared between those
 * direct writes and a receiver registered in onCreate and unregistered in onDestroy, which reports
 * success when the system announces a wallpaper change. Sharing sends a content URI built from the
 * asset path, so it needs no export.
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
import android.content.res.AssetManager;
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

public class Gallery223226 extends MivorioActivity implements ItemClickListener {
        /**
         * Created in onCreate only when the recycler view exists in the layout.
         */
        PhotoAdapter adapter;
        /**
         * -1 means no theme resolved yet; onCreate resolves it once and keeps it.
         */
        int themeId = -1;
        
        /**
         * Set just before a direct WallpaperManager write, cleared when that write fails or when
         * WallpaperReceiver reports success.
         */
        private boolean wallpaperPending = false;
        /**
         * Static, so it is computed once per class load from DeviceCapabilities; it gates both the
         * context menu entry and setAsWallpaper.
         */
        private static boolean wallpaperEnabled = !DeviceCapabilities.disallowsWallpaper();
        /**
         * Together with wallpaperEnabled, decides whether each thumbnail registers a context menu
         * listener.
         */
        private static boolean shareEnabled = true;
        /**
         * Holds the long-pressed position across the asynchronous permission request so
         * onRequestPermissionsResult can resume with the same photo.
         */
        private int selectedPosition;
        private int lastIndex = -1;
        /**
         * Registered in onCreate and unregistered in onDestroy; the pair must stay balanced or
         * unregisterReceiver throws.
         */
        private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
        /**
         * Static and shared by all instances; only isParentReachable uses it.
         */
        private static MivorioActivity.ParentNavigator navigationHelper = new MivorioActivity.ParentNavigator();
            /**
             * Assigned in onCreate according to layoutType.
             */
            protected RecyclerView.LayoutManager layoutManager;

    private Uri exportPhoto(int position, boolean isWallpaper) {
        String assetPhotoPath = getPhotoAssetPath(position);
        // An empty path means the resource array entry at this position is blank.
        if (assetPhotoPath == "") return null;

        Uri photoUri = Uri.parse(assetPhotoPath);
        if (photoUri != null) {
            String originalFileName = photoUri.getLastPathSegment();
            String fileName = originalFileName;
            // The extension keeps its dot and starts at the last one, so "a.b.jpg" yields ".jpg".
            String fileExtension = originalFileName.substring(originalFileName.lastIndexOf("."));
            if (isWallpaper) {
                if (originalFileName != null && !"".equals(originalFileName)) {
                    fileExtension = originalFileName.substring(originalFileName.lastIndexOf("."));
                } else {
                    fileExtension = ".jpg";
                }
                // A fixed base name makes repeated wallpaper exports come out as wallpaper,
                // wallpaper1, wallpaper2 and so on.
                fileName = "wallpaper";
            } else {
                if (originalFileName == null || "".equals(originalFileName)) {
                    fileName = "image";
                    fileExtension = ".jpg";
                } 
            }
            
            File outputDir;
            // API 8 and later ask the platform for the public Pictures directory; older builds
            // assemble the same path under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator+"Allah Wallpaper");
            } else {
                outputDir = new File(Environment.getExternalStorageDirectory()+File.separator+ "Pictures"+File.separator+ "Allah Wallpaper");
            }
            // Creates the folder and any missing parents before the unique-name search looks
            // inside it.
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            String outputFile = outputDir.getAbsolutePath();
            if (outputFile != null) {
                outputFile = buildUniqueFilePath(outputFile, fileName, fileExtension);
            }
            File file = null;
            Uri uri = null;
            if (outputFile != null) {
                uri = Uri.parse(outputFile);
                if (uri != null) {
                    file = new File(uri.getPath());
                }
            }
            if (file != null) {
                try {
                    AssetManager assetManager = getResources().getAssets();
                    // openFd throws FileNotFoundException, an IOException caught below, for assets
                    // stored compressed in the package.
                    AssetFileDescriptor assetFd = assetManager.openFd(assetPhotoPath);
                    copyAssetToFile(assetFd, file);
                    // The scan broadcast lets the media store index the new file, which the DATA
                    // lookup in setAsWallpaper relies on.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (IOException e) {
                    e.printStackTrace();    
                    // A partial copy is deleted, so the caller finds no file to offer.
                    file.delete();
                }
            }
            return uri;
        }
        
        return null;
    }

    private static String buildUniqueFilePath(String dir, String fileName, String fileExtension) {
        File file = new File(dir, fileName + fileExtension);
        int index = 0;
        while (file.exists()) {
            index++;
            file = new File(dir, fileName + index + fileExtension);
        }
        return "file://" + dir + File.separator + file.getName();
    }

    /**
     * Streams the asset into targetFile in 8 KB chunks, logging and rethrowing any IOException.
     * Closing the buffered output stream flushes its last buffered bytes, so the file is complete
     * only after the finally block runs. The caller keeps ownership of assetFd.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File targetFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            final int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            int readCount;
            // read returns -1 at end of stream, and a short read writes only readCount bytes, so
            // the last partial chunk is not padded.
            while ((readCount = in.read(buffer)) != -1) {
                out.write(buffer, 0, readCount);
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
     * Maps a grid position to an asset path through R.array.Gallery223226_photo_files, prefixing
     * the gallery's asset folder. position must lie within that array, or the lookup throws
     * ArrayIndexOutOfBoundsException. A blank entry gives "".
     */
    private String getPhotoAssetPath(int position) {
        String[] photos = getResources().getStringArray(R.array.Gallery223226_photo_files);
        String path = "";
        if (!"".equals(photos[position])) {
            path = "Gallery223226/gallery_1054304_910097_223226/"+photos[position];
        }
        return path;
    }


    /**
     * Does nothing unless wallpaperEnabled. On API 9 and later, or when WallpaperSupport reports
     * attach support, it exports the photo, resolves a MediaStore content Uri and offers an
     * attach-data chooser. If no activity handles the chooser, it opens wallpaper settings when
     * possible, otherwise writes the asset to WallpaperManager. Other devices skip the export and
     * write the asset directly.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                WallpaperSupport.isAttachDataSupported())
            {
                String selectedPhotoPath = getPhotoAssetPath(position);
                if (selectedPhotoPath != "") {
                    // wallpaperEnabled is true inside this branch, so the export always uses the
                    // wallpaper file name.
                    Uri uri = exportPhoto(position, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String imageFilePath = file.getAbsolutePath();
                    
                    ContentResolver contentResolver = getContentResolver();
                    // Looks the exported file up by absolute path in the DATA column to reuse a
                    // row the media scanner has already made.
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { imageFilePath }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Builds the row's content Uri by appending its _ID to the external images
                        // collection.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imageFilePath);
                            // When the scanner has not yet indexed the file, a row is inserted
                            // with just its path so there is still a content Uri to hand over.
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            // No row and no file leaves nothing to offer, so the chooser step
                            // below is skipped.
                            uri = null;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                
                        // The grant flags let whichever app is picked read the content Uri without
                        // holding storage permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperSupport.canOpenSettings()) {
                                WallpaperSupport.openSettings(this);
                            } else {
                                try {
                                    if (selectedPhotoPath != "") {
                                        try {
                                            // Set before setStream so a WALLPAPER_CHANGED
                                            // broadcast that arrives after the write finds it true
                                            // and shows the success toast.
                                            wallpaperPending = true;
                                            AssetManager assets = getResources().getAssets();
                                            InputStream inputStream = assets.open(selectedPhotoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            } finally {
                                                // Closed in finally, so the asset stream is released
                                                // whether or not setStream throws.
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException exc) {
                                            // Cleared on failure so a later, unrelated wallpaper
                                            // change does not produce a success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Devices without attach support get the direct write: no export, no MediaStore
                // row and no chooser.
                String selectedPhotoPath = getPhotoAssetPath(position);
                try {
                    if (selectedPhotoPath != "") {
                        wallpaperPending = true;
                        AssetManager assets = getResources().getAssets();
                        InputStream inputStream = assets.open(selectedPhotoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }



        /**
         * Resolves the detail activity by class name at run time and passes the tapped cell as
         * "index_position". CLEAR_TOP removes activities stacked above an existing instance in the
         * task. If the class cannot be found, the tap is ignored.
         */
        @Override
        public final void onPhotoClick(int cellPosition) {
            try {
                final Class<?> contentClass = Class.forName("com.mivorio.dev910097.app1054304.Gallery223226_Content");
                Intent intent = new Intent(this, contentClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index_position", cellPosition);
                ActivityLauncher.launch(this, intent);
            } catch (final ClassNotFoundException e) {
            }
        }

        @Override
        protected String getActivityTitleForAnalytics() {
            return getString(R.string.Gallery223226_activity_title);
        }

        @Override
        protected boolean getHandleCustomWindowColor() {
            return false;
        }
        
        @Override
        protected String getActivityTypeForAnalytics() {
            return "Photo Index";
        }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.canNavigate(this,
                "material");
    }

        @Override
        public String[] getParentClassNamesArray() {
            return getResources().getStringArray(R.array.activity_000_classes);
        }

        @Override
        protected void onPause() {
            super.onPause();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
        }

        @Override
        protected boolean isDetailActivity() {
            return false;
        }

        @Override     
        protected void onStart() {
            super.onStart();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }

            
            /**
             * Binds square thumbnails loaded through ImageCache for each entry in the index photo
             * array; getItemCount equals that array's length.
             */
            public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {
                private final LayoutInflater inflater;
                    private ImageCache imageCache = null;
                    Resources resources;
            /**
             * A different array from the one getPhotoAssetPath reads, yet the adapter's positions
             * are passed to getPhotoAssetPath as indexes into that other array.
             */
            int photoArrayId = R.array.Gallery223226_photo_index_files;
            String[] photoFiles;

                private int thumbnailSize;
                private ItemClickListener listener;

                public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
                    inflater = LayoutInflater.from(context);
                    imageCache = ImageCache.getInstance(context);
                    resources = context.getResources();
                    photoFiles = resources.getStringArray(photoArrayId);
                    thumbnailSize = thumbSize;
                    this.listener = listener;
                }

                @Override
                public final int getItemCount() {
                    return photoFiles.length;
                }

                @Override
                public final void onBindViewHolder(ThumbnailHolder holder, int position) {
                    if (holder != null && holder.thumbnail != null) {
                        String photoPath = "Gallery223226/gallery_1054304_910097_223226/"+photoFiles[position];
                        ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, photoPath);
                        holder.thumbnail.setTag(photoPath);
                        BitmapDrawable image = imageCache.getDrawable(photoPath, callback);
                        if (image != null) {
                            holder.thumbnail.setImageDrawable(image);
                            holder.thumbnail.setTag(null);
                        }
                    }
                }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry,
                            parent, false);
            return new ThumbnailHolder(view, thumbnailSize, listener);
        }
            
                public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements
                        View.OnClickListener, View.OnCreateContextMenuListener {
                    ImageView thumbnail = null;
                    private ItemClickListener listener;

                    public ThumbnailHolder(View itemView, int size, ItemClickListener listener) {
                        super(itemView);
                        this.listener = listener;
                        itemView.setOnClickListener(this);
                        // Long press gets a context menu only when at least one of the two actions
                        // could be added.
                        if (wallpaperEnabled || shareEnabled) {
                            itemView.setOnCreateContextMenuListener(this);
                        }
                        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                        if (thumbnail != null) {
                            // Forces a size-by-size square whatever the layout file specifies.
                            thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                        }
                    }

                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while
                            // the layout updates; it is passed on unchanged.
                            int position = getAdapterPosition();
                            listener.onPhotoClick(position);
                        }
                    }
            
                    @Override
                    public final void onCreateContextMenu(ContextMenu contextMenu, View v,
                            ContextMenu.ContextMenuInfo contextMenuInfo) {
                        // The position is stored as the item id, and onContextItemSelected reads
                        // it back from there. Group 1 marks the wallpaper action and group 3 the
                        // share action.
                        int position = getAdapterPosition();
                        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                        if (wallpaperEnabled) {
                            contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                        }
                        if (shareEnabled) {
                            contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                        }
                    }
                }
            }
            
            /**
             * Non-static, so it can read and clear the activity's wallpaperPending. This limits
             * the success toast to one per pending direct write and suppresses it for wallpaper
             * changes made elsewhere.
             */
            private final class WallpaperReceiver extends BroadcastReceiver {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (wallpaperPending) {
                        Toast.makeText(context, R.string.wallpaper_set_successfully,
                                Toast.LENGTH_LONG).show();
                        wallpaperPending = false;
                    }
                }
            }

        @Override
        protected void setContentView() {
            setContentView(R.layout.photo_index_main);
        }

        @Override
        public void onDelayedAdLoad() {
            super.onDelayedAdLoad();
            AdLoader.loadAd(this,
                    (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
        }

            /**
             * Both values are filled in by onCreate from the display size.
             */
            private int thumbnailSize = 0;
            private int spanCount = 0;
            /**
             * Fixed at 1, which selects the grid; 0 or any other value selects a vertical list.
             */
            private int layoutType = 1;
            protected RecyclerView recyclerView;

            @Override
            protected boolean isToolbarEnabled() {
                return true;
            }
        
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        
                IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
                registerReceiver(wallpaperReceiver, filter);
        
                if (themeId == -1) {
                    themeId = ThemeResolver.resolveId(this);
                }
        
                setToolbarTitle(R.string.Gallery223226_activity_title);
                recyclerView = (RecyclerView) findViewById(R.id.recycler);
                if (recyclerView != null) {
                    // Starts from a third of the shorter display side, rounds the column count up,
                    // then divides the width evenly. For example, a 1000x1800 display gives
                    // min(333, 600) = 333, 1000 / 333 = 3, which is below 3.003 and so becomes 4
                    // columns, then 1000 / 4 = 250 px cells. On a 1080x1920 display, 360 divides
                    // the width exactly, so 3 columns of 360 px.
                    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                    thumbnailSize = Math.min(display.getWidth()/3,  display.getHeight()/3);
                    spanCount = display.getWidth() / thumbnailSize;
                    if (spanCount < (double) display.getWidth() / thumbnailSize) {
                        spanCount = spanCount + 1;
                    }
                    thumbnailSize = display.getWidth() / spanCount;
                    // Lets RecyclerView skip remeasuring itself when items change, since its own
                    // size does not depend on the content.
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
                    }
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new PhotoAdapter(this, thumbnailSize, this);
                    if (layoutType == 1) {
                        // The spacing decoration is added only in grid mode.
                        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
                    }
            recyclerView.setAdapter(adapter);
                }
        
                // Loaded once at creation; onDelayedAdLoad loads into the same container again
                // later.
                AdLoader.loadAd(this,
                        (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
            }
        
          /**
           * Request code used by the rationale dialog's OK button; it is set to 2 so the result
           * reaches the case 2 branch in onRequestPermissionsResult.
           */
          int permissionRequestCode;
          @Override
          public boolean onContextItemSelected(MenuItem item) {
              int position = item.getItemId();
              if (position == -1) {
                  return super.onContextItemSelected(item);
              }
              switch (item.getGroupId()) {
                  case 1:
                      if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        // Saved before any permission prompt so that both the direct grant path
                        // and the later callback set the same photo.
                        selectedPosition = position;
                        if (ContextCompat.checkSelfPermission(this,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                  PackageManager.PERMISSION_GRANTED) {
                      // When a rationale is due, a dialog explains the request first. OK triggers
                      // the permission request. Cancel only closes the dialog, because the
                      // listener handles the positive button alone.
                      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                  String message = getString(R.string.file_save_permission_request);
                  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                      @Override
                      public final void onClick(DialogInterface dialog, int which) {
                          switch(which){
                              case DialogInterface.BUTTON_POSITIVE:
                                      ActivityCompat.requestPermissions(Gallery223226.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                                  break;
                          }
                      }
                  };
                        new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
                        return true;
          }
                      // Requests the permission with code 2 and returns; setAsWallpaper then runs
                      // from onRequestPermissionsResult once the user grants it.
                      ActivityCompat.requestPermissions(this,
                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						  2);
                      return true;
          }
                      // Reached only when the permission is already granted.
                      setAsWallpaper(selectedPosition);
              }
              break;
              case 2:
                  break;
              case 3:
                  Intent sendIntent = null;
                  if (shareEnabled) {
                      sendIntent = new Intent(Intent.ACTION_SEND);
                      sendIntent.setType("image/jpeg");
                      String photoPath = getPhotoAssetPath(position);
                      if (photoPath != "") {
                          // The share Uri is the provider authority followed by the asset path, so
                          // the receiving app reads straight from the provider.
                          sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev910097.app1054304.provider.FileAssetProvider/"+photoPath));
                          sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                      } else {
                          sendIntent = null;
                      }
                  }
                  if (sendIntent != null) {
                      startActivity(sendIntent);
                      return true;
                  }
                  break;
              default:
                  return super.onContextItemSelected(item);
          }
          return true;
      }
        
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            return super.onCreateOptionsMenu(menu);
        }
        
        @Override
        protected void onStop() {
            super.onStop();
        }
        
        @Override
        protected void onResume() {
            super.onResume();
        }
        
        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(wallpaperReceiver);
        }
        
            @Override
            public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
          switch (requestCode) {
              case 2:
                  if (grantResults.length > 0
                                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                      setAsWallpaper(selectedPosition);
                  }
                  break;
              default:
                  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                  break;
                
            }
        }
            
        }
