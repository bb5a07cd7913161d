/*
 * Lets the user supply a picture from the camera or from the gallery, then shows it in an
 * ImageView, optionally cropped to a circle. showGetPictureDialog opens a two-button dialog that
 * starts one of two activities for result: code 1 for the camera and code 2 for the gallery.
 * setPitcherToImageView must then be handed the resulting requestCode, resultCode and Intent so it
 * can decode, rotate and display the image. Both methods share the decoded bitmap in image_bitmap
 * and the circular flag, and both cast the Context to Activity, so the object must be built with
 * an Activity.
 */
package com.dradario.android.p1.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.drarofen.android.sharedlib.util.ImageUtil;

import java.io.File;
import java.io.IOException;

public class PickPitcher {


    /**
     * Used for resources and the dialog, and cast to Activity to start activities and read their
     * result constants.
     */
    private Context context;

    /**
     * Last decoded picture; it is cleared each time the dialog opens and replaced by the decode
     * and rotation steps in setPitcherToImageView.
     */
    private  Bitmap image_bitmap;
    /**
     * When true, the shown picture is cropped to a circle whose radius is half its shorter side.
     */
    private boolean is_circular_img = false;

    public PickPitcher(Context context)
    {
        this.context = context;
    }


    public void setIsItCircularImg(boolean is_circuler_img)
    {
        this.is_circular_img=is_circuler_img;
    }

    public boolean getIsItCirculasImg()
    {
        return is_circular_img;
    }


    public void showGetPictureDialog()
    {
        try{

            // Clears the previous picture so that a later result whose decode is skipped does not
            // show the old one.
            image_bitmap=null;

            final Dialog dialog = new Dialog(context);
            // Window features must be requested before setContentView, which is why this comes
            // before the layout is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.setContentView(R.layout.choose_photo_to_upload);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            Button btnCamera = (Button) dialog.findViewById(R.id.btnTakePhotoFromCamera);
            btnCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    try {

                        // Folder on external storage built from two string resources;
                        // setPitcherToImageView rebuilds the same path to find the photo, so both
                        // must stay in step.
                        File tempDirectory = new File(Environment.getExternalStorageDirectory()+context.getResources().getString(R.string.Dradario_Gallery_Folder_Name)+context.getResources().getString(R.string.Dradario_Gallery_Images_Folder_Name));
                        if(!tempDirectory.exists())
                        {
                            tempDirectory.mkdirs();
                        }
                        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File tempFile = new File(tempDirectory.getAbsolutePath() + "/temp1.png");
                        // Removes any photo left from an earlier capture and leaves an empty file
                        // at the path the camera is told to write to.
                        tempFile.delete();
                        if (!tempFile.exists()) tempFile.createNewFile();
                        // With EXTRA_OUTPUT the camera writes its photo to this file instead of
                        // returning it in the Intent; request code 1 makes setPitcherToImageView
                        // read it from disk.
                        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        ((Activity)context).startActivityForResult(photoCaptureIntent, 1);
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }

            });

            Button btnUploadFromGallery = (Button) dialog.findViewById(R.id.btnUploadFromGallery);
            btnUploadFromGallery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // setType below clears the data URI set here, so the picker is chosen by the
                    // image MIME type; request code 2 routes the result to the gallery branch.
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    ((Activity)context).startActivityForResult(Intent.createChooser(i,context.getResources().getString(R.string.select_gallery_picture)), 2);
                }

            });

            dialog.show();

        }
        catch(OutOfMemoryError oom_e)
        {
            // Only OutOfMemoryError is caught here, and the dialog is then not shown.
            oom_e.printStackTrace();
        }
    }


    /**
     * Handles an activity result for the two request codes started by showGetPictureDialog; any
     * other code does nothing. In both branches the image is decoded through ImageUtil with 256 by
     * 256 passed as the size, turned upright from its EXIF orientation, and set on base_img_view,
     * circular or not.
     */
    public void setPitcherToImageView(int requestCode, int resultCode, Intent data, ImageView base_img_view)
    {
        int rotate = 0;

        if(requestCode == 1)
        {
            File imgFile = new  File(Environment.getExternalStorageDirectory()+context.getResources().getString(R.string.Dradario_Gallery_Folder_Name)+context.getResources().getString(R.string.Dradario_Gallery_Images_Folder_Name)+ "/"+"temp1.png");
            Activity thisActivity = ((Activity)context);
            // On cancel the bitmap stays null and nothing is shown, but the temp file is still
            // removed below.
            if (resultCode == thisActivity.RESULT_OK)
            {
                if(imgFile.exists())
                {
                    image_bitmap = ImageUtil.decodeSampledBitmapFromResource(imgFile.getAbsolutePath(), 256, 256);
                }
                // Stays null when the file is missing, so the view is then left as it was.
                if(image_bitmap!=null)
                {
                    try
                    {
                        ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
                        final int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        rotate = 0;
                        // Only the four listed EXIF values map to an angle; any other value, such
                        // as a mirrored orientation, keeps rotate at 0 and the bitmap is copied
                        // unrotated.
                        switch (rotation)
                        {
                            case ExifInterface.ORIENTATION_NORMAL:
                                rotate = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }

                        Matrix mat = new Matrix();
                        mat.postRotate(rotate);
                        // Builds a rotated copy; at 90 or 270 degrees width and height swap, so
                        // 256x192 becomes 192x256, and filtering smooths the result.
                        image_bitmap = Bitmap.createBitmap(image_bitmap, 0, 0, image_bitmap.getWidth(), image_bitmap.getHeight(), mat, true);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    if(is_circular_img)
                    {
                        int temp_pixels=0;
                        // Example: a 256x192 bitmap gives temp_pixels 192 and a radius of 96.
                        if(image_bitmap.getWidth()<image_bitmap.getHeight())
                        {
                            temp_pixels = image_bitmap.getWidth();
                        }
                        else
                        {
                            temp_pixels = image_bitmap.getHeight();
                        }
                        base_img_view.setImageBitmap(ImageUtil.getCircularBitmap(image_bitmap,temp_pixels/2));
                    }
                    else
                    {
                        base_img_view.setImageBitmap(image_bitmap);
                    }
                }
            }
            // Runs for any result code, so the temp photo is removed after every camera request.
            if(imgFile.exists())
            {
                imgFile.delete();
            }
        }
        else if (requestCode == 2)
        {
            Activity thisActivity = ((Activity)context);
            if (resultCode == thisActivity.RESULT_OK){

                // The picker returns the chosen image as a content Uri, and its file path is
                // looked up through the DATA column.
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                String picturePath = "";

                Cursor c = context.getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                if(c!=null)
                {
                        // When the cursor is null or has no rows, picturePath stays the empty
                        // string.
                        if(c.moveToFirst())
                        {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndexOrThrow(filePathColumn[0]);
                            picturePath = c.getString(columnIndex);
                            c.close();
                        }
                }

                // picturePath is null when the row has no path; the decode is then skipped and
                // image_bitmap keeps the null set when the dialog opened.
                if(picturePath!=null)
                {
                    image_bitmap = ImageUtil.decodeSampledBitmapFromResource(picturePath, 256, 256);
                }
                if(image_bitmap!=null) {
                    try
                    {
                        ExifInterface exif = new ExifInterface(picturePath);

                        final int rotation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        rotate = 0;

                        switch (rotation)
                        {

                            case ExifInterface.ORIENTATION_NORMAL:
                                rotate = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }

                        Matrix mat = new Matrix();
                        mat.postRotate(rotate);
                        image_bitmap = Bitmap.createBitmap(image_bitmap, 0, 0, image_bitmap.getWidth(), image_bitmap.getHeight(), mat, true);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e)
                    {
                        // When ExifInterface or the rotation throws IllegalArgumentException, the
                        // user sees a short toast and the unrotated bitmap is still shown below.
                        Toast.makeText(context,"No read access, Choose Image from another Folder.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    // Same circular crop as the camera branch.
                    if(is_circular_img)
                    {
                        int temp_pixels=0;
                        if(image_bitmap.getWidth()<image_bitmap.getHeight())
                        {
                            temp_pixels = image_bitmap.getWidth();
                        }
                        else
                        {
                            temp_pixels = image_bitmap.getHeight();
                        }
                        base_img_view.setImageBitmap(ImageUtil.getCircularBitmap(image_bitmap,temp_pixels/2));
                    }
                    else
                    {
                        base_img_view.setImageBitmap(image_bitmap);
                    }
                }
            }
        }
    }
}
