/*
 * Checks KApplication's image cache and its choice of storage root, using the single application
 * instance the runner creates, so both tests share its fields.
 */
package com.belretro.kdialoguemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KApplicationTest
{
    private final KApplication app = (KApplication) RuntimeEnvironment.getApplication();

    @Test
    public void cacheImageWritesPngsAndRemoveDeletes()
    {
        // With no preview bitmap set, cacheImage has nothing to write and returns null.
        assertNull(app.cacheImage());

        Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        app.setPreviewBitmap(red);
        String name = app.cacheImage();
        // The no-argument form writes the preview bitmap as cachePath, a digits-only name and
        // ".png"; quote keeps any regex characters in cachePath literal.
        assertTrue(name.matches(Pattern.quote(app.cachePath) + "/\\d+\\.png"));
        // Pixel (3, 2) is the bottom-right corner of the 4 by 3 image, so the decoded file must
        // keep the size and the colour out to that corner.
        assertEquals(Color.RED, BitmapFactory.decodeFile(name).getPixel(3, 2));
        app.removeCacheImage(name);
        assertFalse(new File(name).exists());

        // Given a bitmap directly, cacheImage writes it under a digits-only name with no
        // extension, and it still decodes as an image.
        String plain = app.cacheImage(red);
        assertTrue(plain.matches(Pattern.quote(app.cachePath) + "/\\d+"));
        assertEquals(4, BitmapFactory.decodeFile(plain).getWidth());
    }

    @Test
    public void sdcardPathFallsBackToCacheDirWhenNotMounted()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getSdcardPath keeps its first answer in sdcardPath, so the field is cleared before each
        // state change to force a fresh choice.
        app.sdcardPath = null;
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/", app.getSdcardPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        app.sdcardPath = null;
        assertEquals(app.getCacheDir().getAbsolutePath() + "/", app.getSdcardPath());
    }
}
