/*
 * Launcher with no layout: opens the system picker for any image and hands the chosen content URI
 * to the editor as a string, then always finishes itself.
 */
package com.raltetec.tatoos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: asks the system for an image and opens it in the editor
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or missing data starts nothing; the launcher still closes.
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, BlendEditorActivity.class);
            intent.putExtra("imageUri", data.getData().toString());
            intent.putExtra("isfromBlend", false);
            startActivity(intent);
        }
        finish();
    }
}
