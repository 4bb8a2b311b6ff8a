/*
 * Shows the staff of one category as a vertical list. newInstance stores the StaffCategoryItem as
 * a Parcelable argument, and onCreate reads it back. onCreateView then builds a
 * StaffRecyclerAdapter over it when its staff list has entries. The host activity is captured in
 * onAttach as an OnDelegateSelectedListener when it implements that interface. That listener is
 * handed to the adapter so a staff selection can reach the host.
 */
package com.ixbenor.app.ixbenor.fragments;

import adapter.StaffRecyclerAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;

import datacontract.StaffCategoryItem;
import datacontract.StaffItem;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ContactsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_STAFF_CATEGORY = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Restored from the arguments in onCreate; onCreateView reads its staffList.
     */
    private StaffCategoryItem staffCategory;
    /**
     * The host activity when it implements the interface, otherwise null; cleared in onDetach.
     */
    private OnDelegateSelectedListener listener;

    public ContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Always use this factory so the category survives fragment recreation through the arguments
     * Bundle.
     */
    public static ContactsFragment newInstance(StaffCategoryItem staffCategoryItem) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STAFF_CATEGORY, staffCategoryItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            staffCategory = getArguments().getParcelable(ARG_STAFF_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        // With a null or empty staff list the RecyclerView gets no layout manager or adapter and
        // stays empty.
        if (staffCategory.staffList != null && staffCategory.staffList.size() > 0) {
            RecyclerView rvStaff = view.findViewById(R.id.rvStaff);
            rvStaff.setLayoutManager(new LinearLayoutManager(rvStaff.getContext()));
            // onAttach runs before onCreateView, so the listener passed here is already set, or
            // null if the host lacks the interface.
            rvStaff.setAdapter(new StaffRecyclerAdapter(getContext(), staffCategory, listener));
            rvStaff.invalidate();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDelegateSelectedListener) {
            listener = (OnDelegateSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host activity so this fragment holds no reference to it after detaching.
        listener = null;
    }

    /**
     * Implemented by the host activity to receive the staff member chosen in the list.
     */
    public interface OnDelegateSelectedListener {
        void onDelegateSelected(StaffItem staffItem);
    }
}
