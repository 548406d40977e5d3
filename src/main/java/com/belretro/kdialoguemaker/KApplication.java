/*
 * Holds app-wide state that the activities share: the current preview bitmap and a cache directory
 * created at startup. getSdcardPath picks external storage when it is mounted, otherwise the app's
 * internal cache directory, and remembers the choice. initDir builds the ".kdialoguemaker" folder
 * under that path. The cacheImage methods write a bitmap there as PNG and return its path, or null
 * on any failure, and removeCacheImage deletes such a file.
 */
package com.belretro.kdialoguemaker;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class KApplication extends Application
{
    /**
     * setPreviewBitmap recycles the bitmap it replaces, so callers must not keep drawing from one
     * they have swapped out.
     */
    public Bitmap previewBitmap = null;
    public String sdcardPath = null;

    public String cachePath = null;

    @Override
    public void onCreate()
    {
        super.onCreate();

        initDir();
    }

    public Bitmap getPreviewBitmap()
    {
        return previewBitmap;
    }

    /**
     * Passing null releases the current bitmap without installing a new one.
     */
    public void setPreviewBitmap(Bitmap bmp)
    {
        if (previewBitmap != null && !previewBitmap.isRecycled())
        {
            previewBitmap.recycle();
            previewBitmap = null;

        }

        previewBitmap = bmp;
    }

    public void initDir()
    {
        String sdcard = getSdcardPath();
        if (sdcard == null)
        {
            return;
        }
        // The base path already ends in "/", so "/storage/emulated/0/" gives
        // "/storage/emulated/0/.kdialoguemaker". If the base path is null, cachePath stays null
        // and both cacheImage methods return null.
        cachePath = sdcard + ".kdialoguemaker";
        File f = new File(cachePath);
        if (!f.exists())
        {
            f.mkdir();
        }

    }

    public String getSdcardPath()
    {
        if (sdcardPath != null)
        {
            return sdcardPath;
        }

        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED))
        {
            sdcardPath = getCacheDir().getAbsolutePath();

        }
        else
        {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // Ensures a trailing slash so callers can append names directly.
        if (sdcardPath.lastIndexOf("/") != sdcardPath.length() - 1)
        {
            sdcardPath += "/";
        }

        return sdcardPath;
    }

    public String cacheImage()
    {
        String retVal = null;
        if (cachePath == null)
        {
            return null;
        }

        // cachePath has no trailing slash, hence the "/". A random 0–99 integer is appended to the
        // millisecond time, so time 12345 and 42 give "1234542.png".
        String name = cachePath + "/" + System.currentTimeMillis() + ((int) (100 * Math.random())) + ".png";

        Log.v("name", name);

        File f = new File(name);
        try (FileOutputStream fos = new FileOutputStream(f))
        {
            // PNG is lossless, so the quality argument 0 is ignored. A false return leaves retVal
            // null.
            boolean success = previewBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            if (success)
            {
                retVal = name;
            }

        }
        catch (Exception e)
        {
            retVal = null;
        }

        return retVal;
    }

    public String cacheImage(Bitmap bmp)
    {
        String retVal = null;
        if (cachePath == null)
        {
            return null;
        }

        String name = cachePath + "/" + System.currentTimeMillis() + ((int) (100 * Math.random()));

        File f = new File(name);
        try (FileOutputStream fos = new FileOutputStream(f))
        {
            boolean success = bmp.compress(Bitmap.CompressFormat.PNG, 0, fos);
            if (success)
            {
                retVal = name;
            }

        }
        catch (Exception e)
        {
            retVal = null;
        }

        return retVal;
    }

    public void removeCacheImage(String name)
    {
        File f = new File(name);
        if (f.exists())
        {
            f.delete();
        }
    }
}
