/*
 * Lets the user pick photos for an ad, either by ticking JPEG images in a device gallery grid or
 * by taking one camera shot that is then cropped square. Storage permissions are checked first,
 * and init builds the buttons and the grid only once they are held. The camera path runs in three
 * hops that share the imageUri field: the capture button creates a MediaStore row,
 * onActivityResult reads the photo back and hands it to UCrop, and the crop result is forwarded
 * alone to AdPreviewActivity. Whether a post_id extra is present decides if the selection opens
 * AdPreviewActivity for a new ad or GlobalLoading for an existing post.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.GalleryPickerRecyclerViewAdapter;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;

public class MultiPhotoSelectActivity extends MainActivity {

    /**
     * Request code matched in onActivityResult to tell the camera result apart from the crop
     * result.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * MediaStore row created just before the camera starts; the camera writes the full photo into
     * it and onActivityResult reads it back, so it must be set before that result arrives.
     */
    Uri imageUri;
    ContentValues values;
    /**
     * Base name of the crop output file in the cache directory; every crop targets the same
     * SampleCropImage.jpg.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";

    private GalleryPickerRecyclerViewAdapter imageAdapter;
    /**
     * Gallery file paths, newest first, limited to names ending in .jpg; filled in init and handed
     * to the adapter.
     */
    private ArrayList<String> imageUrls;
    private final static int SELECT_PHOTO = 12345;
    private static final int PLACE_PICKER_REQUEST = 999;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_grid);
        // Title and description given to each empty MediaStore row the capture button inserts;
        // filled once here, before any click can happen.
        values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        // The grid and buttons are built only once both storage permissions are held; otherwise
        // the request below, with code 1, leads to onRequestPermissionsResult, which calls init or
        // closes the activity.
        if (check_required_permissions()) {
            init();
        } else {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // Only grantResults[0], the read-storage answer, decides; a denied or empty result
                // shows the toast and closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                }
                else {
                    Toast.makeText(this, R.string.u_cant_continue_witout_perm, Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

        }
    }
    /**
     * Saves the bitmap as a new MediaStore image and parses the content URI string MediaStore
     * returns; the camera branch uses it to give UCrop a source URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop finished: the cropped file's path becomes a one-element pics array, so
        // AdPreviewActivity receives exactly one picture, with market_id passed on (-1 if this
        // activity had none).
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (data != null) {
                Log.e("GOTCHA ", "yes");
                Uri resultUri = UCrop.getOutput(data);
                try{
                    String path = resultUri.getPath();
                    Intent intent=new Intent(this,AdPreviewActivity.class);
                    String[] selectedPictures = new String[1];
                    selectedPictures[0]=path;
                    intent.putExtra("pics",selectedPictures);
                    intent.putExtra("market_id",getIntent().getIntExtra("market_id",-1));
                    startActivity(intent);
                }
                catch (Exception e){
                    Toast.makeText(this,"error",Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Camera finished: the photo stored at imageUri is decoded, saved again as a new
        // MediaStore image and sent to UCrop, whose result returns to the branch above. Any
        // exception is only printed and the user stays on the grid.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);


                // The crop is locked to a square (3:3) and capped at 1280x1280, so a 4000x3000
                // photo yields at most a 1280x1280 image.
                UCrop.of(getImageUri(getApplicationContext(),bitmap), Uri.fromFile(new File(getCacheDir(), SAMPLE_CROPPED_IMAGE_NAME + ".jpg")))
                        .withAspectRatio(3, 3)
                        .withMaxResultSize(1280, 1280)
                        .start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void init(){
        Button button=(Button)findViewById(R.id.button2);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh MediaStore row is inserted on each tap, so every capture gets its own
                // target URI.
                imageUri= getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
               startActivityForResult(intent, CAMERA_REQUEST);
            }
        });
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        // Queries all external images, newest DATE_TAKEN first; _ID is fetched, but only the DATA
        // path column is read below.
        final Cursor cursor = getApplicationContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

            imageUrls = new ArrayList<>();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int imageLocationIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String str=cursor.getString(imageLocationIdx);
            // The suffix test is case-sensitive, so a file named photo.JPG, or any .png, is left
            // out of the grid.
            if(str.endsWith(".jpg")) {
                imageUrls.add(cursor.getString(imageLocationIdx));
            }
        }
        final String post_id = getIntent().getStringExtra("post_id");
        // No post_id means a new ad: up to 25 picks, continuing to AdPreviewActivity.
        if (post_id == null) {
            imageAdapter = new GalleryPickerRecyclerViewAdapter(this,
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC),
                    imageUrls, 25);
            if(imageAdapter.mSparseBooleanArray!=null){
                imageAdapter.mSparseBooleanArray = null;
            }

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview3);
            // Four thumbnails per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
            recyclerView.setAdapter(imageAdapter);

            button = (Button) findViewById(R.id.button1);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    ArrayList<String> selectedItems = imageAdapter.getCheckedItems();

                    // With nothing ticked, the user is warned and stays here to choose.
                    if (selectedItems.size() == 0) {
                        Toast.makeText(MultiPhotoSelectActivity.this, R.string.u_need_atleast_one_pic, Toast.LENGTH_SHORT).show();
                    } else {

                        String[] selectedPictures = new String[selectedItems.size()];


                        for (int i = 0; i < selectedItems.size(); ++i) {
                            selectedPictures[i] = selectedItems.get(i);
                        }
                        // This activity is not finished, so Back from the preview returns to the
                        // grid.
                        Intent intent=new Intent(MultiPhotoSelectActivity.this,AdPreviewActivity.class);
                        intent.putExtra("pics",selectedPictures);
                        intent.putExtra("market_id",getIntent().getIntExtra("market_id",-1));
                        startActivity(intent);
                    }

                }
            });
        } else {
            //get max from previous activity
            imageAdapter = new GalleryPickerRecyclerViewAdapter(this,
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC),
                    imageUrls, getIntent().getIntExtra("max",25));
            // In this branch the adapter is built with the caller's max extra (25 if absent) as
            // its limit; the rest mirrors the new-ad branch except for what the button does.
            if(imageAdapter.mSparseBooleanArray!=null){
                imageAdapter.mSparseBooleanArray = null;
            }

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview3);
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
            recyclerView.setAdapter(imageAdapter);

            button = (Button) findViewById(R.id.button1);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    ArrayList<String> selectedItems = imageAdapter.getCheckedItems();

                    // Here an empty selection counts as done: a toast is shown and the activity
                    // closes without sending anything.
                    if (selectedItems.size() == 0) {
                        Toast.makeText(MultiPhotoSelectActivity.this, R.string.no_pics_selected, Toast.LENGTH_SHORT).show();
                        MultiPhotoSelectActivity.this.finish();
                    } else {
                        String[] selectedPictures = new String[selectedItems.size()];
                        for (int i = 0; i < selectedItems.size(); ++i) {
                            selectedPictures[i] = selectedItems.get(i);
                        }
                        // Selected paths go to GlobalLoading with w set to 5 and the post_id, and
                        // this activity finishes so Back skips the picker.
                        Intent intent = new Intent(MultiPhotoSelectActivity.this, GlobalLoading.class);
                        intent.putExtra("w", 5);
                        intent.putExtra("pics", selectedPictures);
                        intent.putExtra("post_id", post_id);
                        startActivity(intent);
                        MultiPhotoSelectActivity.this.finish();
                    }

                }
            });
        }
    }

    /**
     * True only when both read and write external storage are granted; if either is missing,
     * onCreate requests both.
     */
    private boolean check_required_permissions() {
        int r_ext_permission = getApplicationContext().checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int w_ext_permission = getApplicationContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean permission_granted = r_ext_permission == PackageManager.PERMISSION_GRANTED;
        permission_granted = permission_granted && w_ext_permission == PackageManager.PERMISSION_GRANTED;

        return permission_granted;

    }
}
