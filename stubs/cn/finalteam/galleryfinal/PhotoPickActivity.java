// Stand-in part of GalleryFinal: a screen without a view that starts Android's camera
// (ACTION_IMAGE_CAPTURE into a PhotoProvider file) or gallery (ACTION_GET_CONTENT, image/*), and
// hands the resulting files to the request's callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoPickActivity extends Activity {

    private static final int PICK = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("photo");
            photo = path == null ? null : new File(path);
            return;
        }
        Intent intent;
        if (GalleryFinal.camera) {
            photo = new File(PhotoProvider.folder(this), "IMG_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, PhotoProvider.uriFor(this, photo))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, GalleryFinal.maxSize > 1);
        }
        try {
            startActivityForResult(intent, PICK);
        } catch (ActivityNotFoundException e) {
            finishWith(null, GalleryFinal.camera ? "没有可用的相机" : "没有可用的相册");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photo != null) {
            outState.putString("photo", photo.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finishWith(null, "已取消");
            return;
        }
        List<PhotoInfo> photos = new ArrayList<>();
        try {
            if (GalleryFinal.camera) {
                if (photo != null && photo.length() > 0) {
                    photos.add(new PhotoInfo(photo.getAbsolutePath()));
                }
            } else if (data != null) {
                // Pictures past GalleryFinal.maxSize are dropped here without a word, while
                // GalleryFinal's own picker stops the user from selecting more than that number.
                for (Uri uri : picked(data)) {
                    if (photos.size() < GalleryFinal.maxSize) {
                        // Each gallery pick reaches the callback as a copy in the cache folder,
                        // not as the picture's own path, which GalleryFinal's picker, listing
                        // files from the media store, would give.
                        photos.add(new PhotoInfo(copy(uri).getAbsolutePath()));
                    }
                }
            }
        } catch (IOException e) {
            finishWith(null, "读取图片失败");
            return;
        }
        finishWith(photos, photos.isEmpty() ? "没有图片" : null);
    }

    private static List<Uri> picked(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** Copies a picked picture into the cache folder, so it has a file path. */
    private File copy(Uri uri) throws IOException {
        File file = new File(PhotoProvider.folder(this), "PICK_" + System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private void finishWith(List<PhotoInfo> photos, String error) {
        finish();
        GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.callback;
        GalleryFinal.callback = null;
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onHanlderSuccess(GalleryFinal.requestCode, photos);
        } else {
            callback.onHanlderFailure(GalleryFinal.requestCode, error);
        }
    }
}
