/*
 * Lists the sponsors of one category. newInstance stores the SponsorCategoryItem as a Parcelable
 * argument, and onCreate restores it and loads the "IXBENOR_GAINSECURE" preferences. onCreateView
 * builds a SponsorRecyclerAdapter over the sponsor list only when it has entries. The adapter
 * receives those preferences and the host's OnSponsorSelectedListener, captured in onAttach and
 * cleared in onDetach, so a tapped sponsor is reported to the host activity.
 */
package com.ixbenor.app.ixbenor.fragments;

import adapter.SponsorRecyclerAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;

import datacontract.SponsorCategoryItem;
import datacontract.SponsorItem;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SponsorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SponsorFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_SPONSOR_CATEGORY = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Restored from the arguments in onCreate; null when the fragment was created without them.
     */
    private SponsorCategoryItem sponsorCategory;
    /**
     * Set in onAttach only when the host implements the interface.
     */
    private OnSponsorSelectedListener sponsorSelectedListener;

    /**
     * Loaded together with the category in onCreate and passed to the adapter.
     */
    private SharedPreferences prefs;

    public SponsorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory so the category is kept in the arguments and restored after recreation.
     */
    public static SponsorFragment newInstance(SponsorCategoryItem sponsorCategory) {
        SponsorFragment fragment = new SponsorFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SPONSOR_CATEGORY, sponsorCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sponsorCategory = getArguments().getParcelable(ARG_SPONSOR_CATEGORY);
            prefs = getActivity().getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sponsor, container, false);

        // A null category or an empty sponsor list leaves the RecyclerView without layout manager
        // or adapter.
        if (sponsorCategory != null && sponsorCategory.sponsorList != null && sponsorCategory.sponsorList.size() > 0) {
            RecyclerView rvSponsor = view.findViewById(R.id.rvSponsor);
            rvSponsor.setLayoutManager(new LinearLayoutManager(rvSponsor.getContext()));
            // The adapter receives the listener from onAttach, which is null if the host does not
            // implement OnSponsorSelectedListener.
            rvSponsor.setAdapter(new SponsorRecyclerAdapter(prefs, getContext(), sponsorCategory.sponsorList, sponsorSelectedListener));
            // The list's own size is treated as independent of its adapter contents.
            rvSponsor.setHasFixedSize(true);
            rvSponsor.invalidate();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface is accepted silently, leaving taps unreported.
        if (context instanceof OnSponsorSelectedListener) {
            sponsorSelectedListener = (OnSponsorSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference when the fragment leaves its activity.
        this.sponsorSelectedListener = null;
    }

    /**
     * Implemented by the host to receive the sponsor chosen in the list.
     */
    public interface OnSponsorSelectedListener {
        void sponsorSelected(SponsorItem sponsor);
    }
}
