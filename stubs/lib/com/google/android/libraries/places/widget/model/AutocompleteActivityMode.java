package com.google.android.libraries.places.widget.model;

/** Stand-in for the Places SDK's AutocompleteActivityMode (the stand-in screen is always full screen). */
public enum AutocompleteActivityMode { FULLSCREEN }
