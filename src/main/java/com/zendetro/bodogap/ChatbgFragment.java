/*
 * Background picker of the one-to-one chat, opened from its menu on the back stack: a tap on a
 * background stores its zero-based index under "Chatbg" (chatbg_1 is 0), the chat shows it, and
 * the picker closes.
 */
package com.zendetro.bodogap;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ChatbgFragment extends Fragment {

    private static final int[] BUTTONS = {R.id.chatbg_btn_1, R.id.chatbg_btn_2, R.id.chatbg_btn_3, R.id.chatbg_btn_4};

    public ChatbgFragment() {
        super(R.layout.fragment_chatbg);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        for (int i = 0; i < BUTTONS.length; i++) {
            final int index = i;
            view.findViewById(BUTTONS[i]).setOnClickListener(v -> pick(index));
        }
        view.findViewById(R.id.close_btn).setOnClickListener(v -> getParentFragmentManager().popBackStack());
    }

    private void pick(int index) {
        requireContext().getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE).edit().putInt("Chatbg", index).apply();
        ((NewChatActivity) requireActivity()).SetChatBackground();
        getParentFragmentManager().popBackStack();
    }
}
