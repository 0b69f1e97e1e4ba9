/*
 * Shows a single image, whose path comes from the "imagePath" argument, in a zoomable image view,
 * and closes the host activity when the image is tapped. onCreateView inflates the layout and
 * reads the argument before binding the view, so initViews already has the path.
 */
package com.syletro.smarttianyu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syletro.smarttianyu.R;
import com.syletro.smarttianyu.widget.TouchImageView;

public class GalleryFragment extends BaseFragment {

    private View rootView;

    private TouchImageView galleryImage;

    private String imagePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.page_gallery, null);

        readArguments();
        initViews();

        return rootView;
    }

    private void readArguments(){
        Bundle bundle = getArguments();
        if(bundle != null){
            // With no arguments, imagePath stays null, and that null is what the image loader
            // receives.
            imagePath = bundle.getString("imagePath");
        }
    }

    private void initViews(){
        galleryImage = (TouchImageView)rootView.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(imagePath, galleryImage);

        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image ends the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

    }
}
