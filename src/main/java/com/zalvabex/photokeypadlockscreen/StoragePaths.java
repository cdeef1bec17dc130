/*
 * Resolves the storage roots once, when the class is first loaded, and exposes folder suffixes
 * under one shared top-level folder. basePath points to external storage when its state reads
 * "mounted", and otherwise to the app's private files directory.
 */
package com.zalvabex.photokeypadlockscreen;

import android.os.Environment;

import com.zalvabex.photokeypadlockscreen.gallery.UILApplication;

import java.io.File;

public final class StoragePaths
{

    public static String externalPath;
    public static String internalPath;
    public static String basePath;

    
    public final static String lineSeparator = System.getProperty("line.separator");
    /**
     * Each suffix starts and ends with the separator, so it can be appended straight to basePath
     * and then followed by a file name.
     */
    public final static String imagesDir = File.separator + "UMMoka" + File.separator + "images" + File.separator;
    public final static String voiceDir = File.separator + "UMMoka" + File.separator + "voice" + File.separator;
    public final static String materialDir = File.separator + "UMMoka" + File.separator + "material" + File.separator;
    public final static String logDir = File.separator + "UMMoka" + File.separator + "Log" + File.separator;
    
    static 
    {
    	basePath = "";
        externalPath = Environment.getExternalStorageDirectory().getPath();
        // The application singleton must already be initialised before this class is first
        // touched, or this static block fails.
        internalPath = UILApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        if(Environment.getExternalStorageState().equals("mounted"))
            basePath = externalPath;
        else
            basePath = internalPath;
    }
}
