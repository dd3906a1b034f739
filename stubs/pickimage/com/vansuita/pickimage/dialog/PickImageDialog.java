/*
 * Stand-in for the image picker library com.vansuita.pickimage, which no registry here serves:
 * only the members this app calls, written for this app.
 */
package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Offers Camera and Gallery. Gallery asks the system for an image (ACTION_GET_CONTENT, image/*),
 * Camera for a photo written to a file in the cache dir (ACTION_IMAGE_CAPTURE). The image that
 * comes back is decoded and handed to the listener with its file path.
 */
public class PickImageDialog extends DialogFragment {

    private static final int CAMERA = 1, GALLERY = 2;
    private PickSetup setup;
    private IPickResult onPickResult;
    private File cameraFile;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        dialog.setup = setup;
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    public PickImageDialog show(FragmentManager fragmentManager) {
        show(fragmentManager, "PickImageDialog");
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(setup.getButtonOrientation());
        layout.addView(button("Camera", setup.getCameraIcon(), CAMERA));
        layout.addView(button("Gallery", setup.getGalleryIcon(), GALLERY));
        return layout;
    }

    private Button button(String text, int icon, final int source) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(source);
            }
        });
        return button;
    }

    private void pick(int source) {
        Intent intent;
        if (source == GALLERY) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        } else {
            cameraFile = new File(requireContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        startActivityForResult(intent, source);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = requestCode == CAMERA ? Uri.fromFile(cameraFile) : data.getData();
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                onPickResult.onPickResult(new PickResult(bitmap, requestCode == CAMERA ? cameraFile.getPath() : uri.getPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        dismiss();
    }
}
