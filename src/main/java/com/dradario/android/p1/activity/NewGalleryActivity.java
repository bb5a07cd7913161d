/*
 * Shows the images stored in a folder on external storage as a grid, and lets the user add images
 * to that folder with the camera or by picking one from the media store. onCreate creates the
 * folder if needed, wires the upload button to a chooser dialog, and fills the grid. Each choice
 * in the dialog starts an activity for a result. onActivityResult copies the chosen file into the
 * folder under a timestamp name, then rebuilds the adapter from the folder listing. A Picasso
 * instance with its own memory cache is shared with the adapter, and that cache is cleared on
 * pause.
 */
package com.dradario.android.p1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.GalleryImageAdapter;
import com.facebook.Session;
import com.facebook.SessionState;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewGalleryActivity extends BaseActivity {
    private static final String TAG = NewGalleryActivity.class.getName();
    private ArrayList<String> filePaths;
    private GalleryImageAdapter adapter;
    private GridView grid;
    private File galleryDirectory;
    private Button btnUploadPhoto, btnUploadFromGallery, btnCamera;
    private Context context;
    private Uri outputFileUri;
    /**
     * Request codes that let onActivityResult tell the camera result apart from the media-store
     * pick.
     */
    private static int CAMERA_ACTIVITY_CODE = 20,
            RESULT_LOAD_IMAGE = 21;
    private TextView appNotificationCountTextView;
    private LocalBroadcastManager localBroadcastManager;
    private Cache memoryCache;
    private Picasso picasso;
    /**
     * Request code for returning from the zoomed-image screen; an OK result there reloads the
     * grid.
     */
    protected static final int REQUEST_CODE_SHOW_ZOOMED_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_gallery);
        context = this;
        // Picasso is built around an LruCache kept in a field so that onPause can empty the same
        // cache the adapter's loads fill.
        Picasso.Builder picassoBuilder = new Picasso.Builder(context);
        memoryCache = new LruCache(context);
        picassoBuilder.memoryCache(memoryCache);
        picasso = picassoBuilder.build();


        // When storage is not mounted, only the toast runs: galleryDirectory and grid stay unset
        // and the upload button gets no listener.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            showToast(context.getString(R.string.no_sd_card_found));
        } else {
            //Create Gallery Folder in External Storage.
            galleryDirectory = new File(Environment
                    .getExternalStorageDirectory()
                    + getResources().getString(
                    R.string.Dradario_Gallery_Folder_Name)
                    + getResources().getString(
                    R.string.Dradario_Gallery_Images_Folder_Name));
            if (!galleryDirectory.exists()) {
                // mkdirs also creates any missing parent folders, such as the outer app folder.
                galleryDirectory.mkdirs();
            }

            //Get Take Photograph Button.
            btnUploadPhoto = (Button) findViewById(R.id.btnTakePhotograph);
            //Opens the chooser between camera and gallery.
            btnUploadPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    choosePhotoToShare();
                }
            });

            // setImageAdapter is what assigns grid, so it has to run before the two grid calls
            // below.
            setImageAdapter();

            grid.setDrawingCacheEnabled(true);
            grid.setSmoothScrollbarEnabled(true);
        }
    }

    private void choosePhotoToShare() {
        final Dialog dialog = new Dialog(context);
        // requestFeature must be called before setContentView, or the platform rejects it once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        dialog.setContentView(R.layout.choose_photo_to_upload);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        btnCamera = (Button) dialog.findViewById(R.id.btnTakePhotoFromCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intCamera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The pattern gives eight date digits, an underscore and six time digits, so two
                // captures in the same second get the same name.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss", Locale.ENGLISH);
                String currentDateandTime = sdf.format(new Date());
                File file = new File(galleryDirectory + "/" + currentDateandTime + ".png");
                // The URI is kept in a field because the camera writes to EXTRA_OUTPUT, and
                // onActivityResult later reads the target from this field.
                outputFileUri = Uri.fromFile(file);
                intCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(intCamera, CAMERA_ACTIVITY_CODE);

            }
        });

        btnUploadFromGallery = (Button) dialog
                .findViewById(R.id.btnUploadFromGallery);
        btnUploadFromGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Picks from external-storage images; the chosen URI is resolved to a file path in
                // onActivityResult.
                Intent intGallery = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intGallery, RESULT_LOAD_IMAGE);
            }
        });
        
        dialog.show();
    }

    /**
     * Lists the folder again on every call, so newly copied files appear. It replaces the adapter
     * instead of updating it. File.listFiles gives no guaranteed order.
     */
    private void setImageAdapter() {

        File[] gallerImageFiles = galleryDirectory.listFiles();

        filePaths = new ArrayList<String>();
        for (int i = 0; i < gallerImageFiles.length; i++) {
            filePaths.add(gallerImageFiles[i].getAbsolutePath());
        }

        grid = (GridView) findViewById(R.id.gridview);
        adapter = new GalleryImageAdapter(context, filePaths, picasso);
        grid.setAdapter(adapter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a gallery pick, the returned content URI is queried for its DATA column to get a
        // file path. That path is copied into the folder and the grid is rebuilt.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK
                && data != null) {
            outputFileUri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(outputFileUri,
                    filePathColumn, null, null, null);
            // Only the first row is read; a single picked image yields one row.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            copyfile(picturePath);
            cursor.close();
            setImageAdapter();
        } else {
            if (requestCode == CAMERA_ACTIVITY_CODE
                    && resultCode == Activity.RESULT_OK) {

                // outputFileUri here is the value set by the camera button before the capture
                // started.
                if (outputFileUri != null) {
                    copyfile(outputFileUri.toString());
                    setImageAdapter();
                }
            } else {
                if (requestCode == REQUEST_CODE_SHOW_ZOOMED_IMAGE && resultCode == RESULT_OK) {
                    setImageAdapter();
                }
            }
        }
    }

    /**
     * Copies the file at the given path into the gallery folder under a fresh timestamp name. If
     * the source does not exist, nothing is written. Any exception is printed and swallowed, so
     * callers always go on to rebuild the grid.
     */
    private void copyfile(String souceImagePath) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss", Locale.ENGLISH);
            String currentDateandTime = sdf.format(new Date());
            File destination = new File(galleryDirectory + "/" + currentDateandTime + ".png");
            File source = new File(souceImagePath);
            if (source.exists()) {
                FileChannel src = new FileInputStream(source).getChannel();
                FileChannel dst = new FileOutputStream(destination).getChannel();
                // Transfers the whole source, from position 0 for src.size() bytes, into the new
                // destination file.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Session callback whose body is empty, so session state changes cause no action here.
     */
    Session.StatusCallback callback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the cached bitmaps while the screen is not visible; the adapter's Picasso loads
        // fill the cache again when images are shown.
        memoryCache.clear();
    }



}
