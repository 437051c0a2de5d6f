package com.obvonor.vinylplayer;

public final class BuildConfig 
{
    public static final boolean DEBUG = true;
}
