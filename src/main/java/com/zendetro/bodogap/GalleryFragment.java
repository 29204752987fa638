/*
 * Full-screen gallery over another user's profile, opened on the back stack by a tap on the
 * avatar. Arguments: "img_array" the image URLs and "item" the one shown first; the close button
 * goes back to the profile.
 */
package com.zendetro.bodogap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class GalleryFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        String[] images = requireArguments().getStringArray("img_array");
        ViewPager pager = root.findViewById(R.id.gallery_pager);
        pager.setAdapter(new ImagePagerAdapter((ProfileActivity) requireActivity(), images));
        pager.setCurrentItem(requireArguments().getInt("item"));
        root.findViewById(R.id.gallery_close_btn).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return root;
    }
}
