/*
 * Shows a static rules layout whose close button pops the activity's fragment back stack.
 */
package com.zendetro.bodogap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class RulesFragment extends Fragment {
    @Override public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rules,container,false);
        view.findViewById(R.id.close_btn).setOnClickListener(v -> handleCloseClick(v));
        return view;
    }
    private void handleCloseClick(View v) {
        // Uses the activity's fragment manager, so closing depends on this fragment having a
        // back-stack entry there.
        requireActivity().getSupportFragmentManager().popBackStack();
    }
}
