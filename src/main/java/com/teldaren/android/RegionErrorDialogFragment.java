package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Simple dialog to show a region error with a retry option
 */
public final class RegionErrorDialogFragment extends DialogFragment {
	
    private final static String ARG_REGION_NAME = "ARG_REGION_NAME";
    private final static String ARG_ERROR_MESSAGE = "ARG_ERROR_MESSAGE";

    /**
     * Set only while attached; RetryRegionListener reads it when retry is clicked.
     */
    RegionRetryHandler host;
    
    /** Create a new dialog fragment with a region error message
     * 
     * @param regionName Name of the region to use
     * @param errMessage Use this error message as the dialog message
     */
    public static RegionErrorDialogFragment newInstance(String regionName, String errMessage) {        	
        RegionErrorDialogFragment fragment = new RegionErrorDialogFragment();
        // Values go in the arguments bundle rather than fields, so they survive the fragment being
        // recreated.
        Bundle bundle = new Bundle();
        bundle.putString(ARG_REGION_NAME, regionName);
        bundle.putString(ARG_ERROR_MESSAGE, errMessage);
		fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public final void onAttach(Activity activity) {
    	/*
    	 * The hosting activity must implement RegionRetryHandler.
    	 */
    	super.onAttach(activity);
    	// The cast throws ClassCastException if the activity does not implement it.
    	this.host = (RegionRetryHandler)activity;    	
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// get parameters passed in
    	String regionName = getArguments().getString(ARG_REGION_NAME);
    	// Both values come from newInstance; a fragment created another way has no arguments here.
    	String errMessage = getArguments().getString(ARG_ERROR_MESSAGE);
    	
    	/*
    	 * Provide a retry button and dismiss button.
    	 */    	
        return new AlertDialog.Builder(getActivity())
        		.setMessage(errMessage)
        		.setPositiveButton(R.string.common_retry,
        				new RetryRegionListener(this, regionName))
        		.setNeutralButton(R.string.common_dismiss,
        				new DismissDialogListener(this))
        		.create();
    }
    
    @Override
    public final void onDetach() {
    	super.onDetach();
    	// Drop the reference to the detached activity
    	this.host = null;
    }
    
}
