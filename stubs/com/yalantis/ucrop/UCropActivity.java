// Stand-in for uCrop UCropActivity: crops the source image at its centre to the aspect ratio (no
// user interaction), scales it down to the maximum size, writes it as JPEG to the destination and
// finishes with RESULT_OK and the output Uri, or with UCrop.RESULT_ERROR and the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike uCrop, no crop screen is shown for the user to move the frame: the centre is cut at once.
 * The result carries only the output Uri, without uCrop's crop ratio, size and offset extras.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(request.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) throw new IOException("The source image could not be decoded");
            int w = source.getWidth(), h = source.getHeight(), cw = w, ch = h;
            float rx = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), ry = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            if (rx > 0 && ry > 0) {
                if (w * ry > h * rx) cw = Math.round(h * rx / ry);
                else ch = Math.round(w * ry / rx);
            }
            int maxW = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), maxH = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            float scale = 1;
            if (maxW > 0) scale = Math.min(scale, (float) maxW / cw);
            if (maxH > 0) scale = Math.min(scale, (float) maxH / ch);
            Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
            cropped = Bitmap.createScaledBitmap(cropped, Math.round(cw * scale), Math.round(ch * scale), true);
            try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("The cropped image could not be written");
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
