/*
 * Viewer for a finished picture: decodes the file named in the imageUri extra and shows it.
 */
package com.raltetec.tatoos;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.raltetec.movie.effect.photo.maker.R;

/**
 * Shows the saved image whose path comes in the imageUri extra
 */
public class ViewCreatedImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewcreatedimage);
        ImageView createdImage = findViewById(R.id.ivCreated);
        // Decodes the extra as a file path; an unreadable path gives null and an empty view.
        createdImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imageUri")));
    }
}
