/*
 * Shows the activities of one day or one track of the current conference, depending on the
 * conference's event type. newInstance stores a pager position and a selected day index in the
 * arguments, and onCreate reads them along with the "IXBENOR_GAINSECURE" preferences. onCreateView
 * looks up the conference from those preferences by SharedResources.currentConferenceIndex and
 * uses the event type to turn the two indices into a day and a track. The track's activity list is
 * then shown through an ActivityRecyclerAdapter. Selections go to the host through
 * OnActivitySelectedListener, captured in onAttach.
 */
package com.ixbenor.app.ixbenor.fragments;

import adapter.ActivityRecyclerAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbenor.app.ixbenor.R;

import datacontract.ActivityItem;
import datacontract.DayItem;

import helper.ConferencesHelper;
import helper.SharedResources;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DayFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_POSITION = "param1";
    /**
     * Read only by event type 4, where it selects the day while position selects the track.
     */
    private static final String ARG_CURRENT_DATE_INDEX = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Index into the pager; means a day for event types 1 and 3 and a track for types 2 and 4.
     */
    private int position;
    private int currentDateIndex;

    private OnFragmentInteractionListener mListener;
    /**
     * Host activity if it implements OnActivitySelectedListener; passed to the adapter and cleared
     * in onDetach.
     */
    private OnActivitySelectedListener listener;
    /**
     * Loaded in onCreate only when arguments exist; onCreateView needs it to find the conference.
     */
    private SharedPreferences prefs;

    public DayFragment() {
        // Required empty public constructor
    }

    /**
     * position is the pager position and currentDateIndex the selected day. Only event type 4
     * reads currentDateIndex.
     */
    public static DayFragment newInstance(int position, int currentDateIndex) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_CURRENT_DATE_INDEX, currentDateIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            currentDateIndex = getArguments().getInt(ARG_CURRENT_DATE_INDEX);
            // Conference data is read from these preferences rather than passed in the arguments.
            prefs = getActivity().getSharedPreferences("IXBENOR_GAINSECURE", Context.MODE_PRIVATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_day, container, false);

        ArrayList<ActivityItem> activityList = null;
        DayItem day = null;

        // The event type decides whether the position selects a day or a track
        switch (ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).eventType)
        {
            // Type 1: position picks the day, and that day's first track is shown.
            case 1:
                day = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(position);
                if(day != null && day.trackList != null && day.trackList.size() > 0){
                    activityList = day.trackList.get(0).activityList;
                }
                break;
            // Type 2: always the first day, with position picking the track; e.g. position 2 shows
            // dayList[0].trackList[2].
            case 2:
                day = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(0);
                if(day != null && day.trackList != null && day.trackList.size() > 0){
                    activityList = day.trackList.get(position).activityList;
                }
                break;
            // Type 3 resolves the same way as type 1: day by position, first track.
            case 3:
                day = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(position);
                if(day != null && day.trackList != null && day.trackList.size() > 0){
                    activityList = day.trackList.get(0).activityList;
                }
                break;
            // Type 4 uses both indices: currentDateIndex 1 and position 3 show
            // dayList[1].trackList[3]. Any other event type leaves activityList null and the view
            // empty.
            case 4:
                day = ConferencesHelper.getConference(prefs, SharedResources.currentConferenceIndex).dayList.get(currentDateIndex);
                if(day != null && day.trackList != null && day.trackList.size() > 0){
                    activityList = day.trackList.get(position).activityList;
                }
                break;
        }

        // Only a non-empty list sets up the RecyclerView; day is non-null here because
        // activityList is only assigned inside the day != null checks.
        if (activityList != null && activityList.size() > 0) {
            RecyclerView rvDayActivity = view.findViewById(R.id.rvDay);
            rvDayActivity.setLayoutManager(new LinearLayoutManager(rvDayActivity.getContext()));
            // The day's name and date go to the adapter alongside the list so selections can
            // report them.
            rvDayActivity.setAdapter(new ActivityRecyclerAdapter(prefs, getContext(), activityList, day.name, day.date ,listener));
            rvDayActivity.invalidate();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only OnActivitySelectedListener is captured here; a host without it leaves listener
        // null.
        if (context instanceof OnActivitySelectedListener) {
            listener = (OnActivitySelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Receives the selected activity together with its day's date and name.
     */
    public interface OnActivitySelectedListener {
        void onActivitySelected(ActivityItem activityItem, String date, String dayName);
    }
}
