/*
 * Shows one image file as a pager page, taking its path and one-based position from the arguments
 * that ImagePagerAdapter sets. The image is decoded at a power-of-two reduction chosen for a 1024
 * by 1024 target.
 */
package com.evlafen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ImagePageFragment extends android.support.v4.app.Fragment {
    TouchImageView imageView;
    String path,position;

    /**
     * Doubles the factor while both halved sides, divided by it, stay at or above the request.
     * Example: 4000x3000 with 1024x1024 halves to 2000x1500, doubles to 2, then stops at 2000/2 =
     * 1000 < 1024, so the decode is 2000x1500. An image no larger than the request on either side
     * gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            height /= 2;
            width /= 2;
            while (height / inSampleSize >= reqHeight && width / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. decodeFile
        // returns null when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_image_view_page_2, viewGroup, false);
        imageView = view.findViewById(R.id.image_view_page);
        imageView.setMaxZoom(3);
        Bundle arguments = getArguments();
        path = arguments.getString("path");
        position=arguments.getString("position");
        Log.v("finalHeight, finalWidth", imageView.getHeight()+"  "+imageView.getWidth());
        Bitmap bitmap = decodeSampledBitmap(path, 1024, 1024);
        imageView.setImageBitmap(bitmap);

        return view;
    }
   @Override
   public void onStart() {
        super.onStart();
        if(isAdded() && isVisible() && getUserVisibleHint())
        Log.v("ippo evdeariyoo@frag",position);
    }
}
