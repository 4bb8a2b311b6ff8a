/*
 * Shows one page of a four-page landing tutorial and reports presses of its Next button to the
 * host. newInstance stores the page number in the arguments, and onCreateView picks one of four
 * layouts from it. onAttach requires the host to implement changeTutorialView, so every click can
 * be forwarded to it with the page number.
 */
package com.ixbenor.app.ixbenor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ixbenor.app.ixbenor.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TutorialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TutorialFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_SECTION_NUMBER = "tutorial_page_number";

    /**
     * Set in onAttach, which throws if the host does not implement the interface, and cleared in
     * onDetach.
     */
    private TutorialFragment.changeTutorialView mListener;

    public TutorialFragment() {
        // Required empty public constructor
    }

    /**
     * Page numbers 0 to 2 choose the first three screens; any other value shows the fourth.
     */
    public static TutorialFragment newInstance(int pageNumber) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The arguments must come from newInstance, since they are read here without a null check.
        if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
            rootView = inflater.inflate(R.layout.landing_screen_1, container, false);
        } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {
            rootView = inflater.inflate(R.layout.landing_screen_2, container, false);
        } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
            rootView = inflater.inflate(R.layout.landing_screen_3, container, false);
        } else {
            // Reached for page 3 and also for any number outside 0 to 2, e.g. 7 or -1.
            rootView = inflater.inflate(R.layout.landing_screen_4, container, false);
        }

        // Each of the four landing layouts must contain a btnNext view for this to work.
        Button nextButton = rootView.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host gets the current page number and decides which page follows.
                mListener.onTutorialViewInteraction(getArguments().getInt(ARG_SECTION_NUMBER));
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TutorialFragment.changeTutorialView) {
            mListener = (TutorialFragment.changeTutorialView) context;
        } else {
            // Attaching to a host without changeTutorialView fails at once instead of on the first
            // click.
            throw new RuntimeException(context.toString()
                    + " must implement changeTutorialView");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host to receive the page whose Next button was pressed.
     */
    public interface changeTutorialView {
        void onTutorialViewInteraction(int pageNumber);
    }
}
