// Stand-in for the crop screen of CropImageIntentBuilder (not served by the registry): shows the
// source image (a file Uri) cut to the asked aspect around its centre and scaled to the output
// size; Save writes it as a JPEG to the output Uri (a file) and hands RESULT_OK back, Cancel
// hands RESULT_CANCELED back.
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap source = BitmapFactory.decodeFile(getIntent().getData().getPath());
        if (source == null) {
            finish();
            return;
        }
        int outputX = getIntent().getIntExtra("outputX", source.getWidth());
        int outputY = getIntent().getIntExtra("outputY", source.getHeight());
        // the largest part of the source with the output's aspect, around its centre
        int width = Math.min(source.getWidth(), source.getHeight() * outputX / outputY);
        int height = width * outputY / outputX;
        Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        final Bitmap cropped = Bitmap.createScaledBitmap(part, outputX, outputY, true);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        screen.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = new FileOutputStream(output.getPath())) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
        screen.addView(save);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        screen.addView(cancel);
        setContentView(screen);
    }
}
