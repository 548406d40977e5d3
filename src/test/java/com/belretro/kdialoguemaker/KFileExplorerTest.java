/*
 * Drives KFileExplorer through its grid, header title, back button, Back key and OK and exit
 * buttons, checking listing order, navigation and the result it sets. Helpers find grid entries by
 * name through the adapter, so the tests depend only on real folders made under a temporary
 * directory.
 */
package com.belretro.kdialoguemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KFileExplorerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Finds the first adapter entry whose name matches and clicks that position, failing the test
     * if the current folder does not list it.
     */
    static void tap(KFileExplorer explorer, String name)
    {
        GridView grid = (GridView) explorer.findViewById(R.id.exp_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
        {
            if (((EXPFileInfo) grid.getAdapter().getItem(i)).getName().equals(name))
            {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " is not listed");
    }

    /** Taps from "/" down to the folder, one folder at a time. */
    static void open(KFileExplorer explorer, File folder) throws Exception
    {
        // The canonical path resolves symbolic links and relative parts, so its segments match the
        // names the explorer lists. Dropping the leading slash avoids an empty first segment:
        // "/tmp/x/tree" taps "tmp", "x", then "tree".
        for (String name : folder.getCanonicalPath().substring(1).split("/"))
        {
            tap(explorer, name);
        }
    }

    static String title(KFileExplorer explorer)
    {
        return ((TextView) explorer.findViewById(R.id.exptvTitle)).getText().toString();
    }

    static void pressBack(KFileExplorer explorer)
    {
        explorer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        explorer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Builds a fresh cell for the position, asserts its name is drawn in black, and returns the
     * icon's top-left pixel to tell which drawable it shows.
     */
    static int iconColour(GridView grid, int pos)
    {
        View cell = grid.getAdapter().getView(pos, null, grid);
        assertEquals(Color.BLACK, ((TextView) cell.findViewById(R.id.tvExpFileName)).getCurrentTextColor());
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.ivExpIcon)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void browsesFoldersBeforeFilesAndGoesBackToRoot() throws Exception
    {
        File root = tmp.newFolder("tree");
        // Files and folders are created interleaved, so a folders-first listing cannot come from
        // creation order alone.
        new File(root, "b.txt").createNewFile();
        new File(root, "sub").mkdir();
        new File(root, "a.txt").createNewFile();
        new File(root, "sub2").mkdir();
        new File(root, "sub/inner").mkdir();
        String path = root.getCanonicalPath();

        KFileExplorer explorer = Robolectric.buildActivity(KFileExplorer.class).setup().get();
        assertEquals("/", title(explorer));
        open(explorer, root);
        assertEquals(path + "/", title(explorer));

        GridView grid = (GridView) explorer.findViewById(R.id.exp_grid);
        // The adapter is fetched once; the later count and item checks rely on the explorer
        // refilling this same adapter.
        ListAdapter list = grid.getAdapter();
        assertEquals(4, list.getCount());
        int folder = BitmapFactory.decodeResource(explorer.getResources(), R.drawable.folder).getPixel(0, 0);
        int file = BitmapFactory.decodeResource(explorer.getResources(), R.drawable.file1).getPixel(0, 0);
        // The two icons must differ in their first pixel, or the per-cell colour check below could
        // not tell folders from files.
        assertTrue(folder != file);
        for (int i = 0; i < 4; i++)
        {
            // The two folders must come first, then the two files.
            assertEquals(i < 2, ((EXPFileInfo) list.getItem(i)).isDir());
            assertEquals(i < 2 ? folder : file, iconColour(grid, i));
        }

        // Tapping a file leaves the current folder and its four entries unchanged.
        tap(explorer, "a.txt");
        assertEquals(path + "/", title(explorer));
        assertEquals(4, list.getCount());

        tap(explorer, "sub");
        assertEquals(path + "/sub/", title(explorer));
        assertEquals("inner", ((EXPFileInfo) list.getItem(0)).getName());

        explorer.findViewById(R.id.exp_back).performClick();
        // Going up with the back button shows the parent path without the trailing slash that
        // tapping adds.
        assertEquals(path, title(explorer));
        assertEquals(4, list.getCount());

        pressBack(explorer);
        // The Back key also goes up one level, here from the tree folder to the temporary folder
        // holding it.
        assertEquals(root.getParent(), title(explorer));

        while (!title(explorer).equals("/"))
        {
            explorer.findViewById(R.id.exp_back).performClick();
        }
        // At "/" neither the back button nor the Back key goes higher or closes the explorer.
        explorer.findViewById(R.id.exp_back).performClick();
        pressBack(explorer);
        assertEquals("/", title(explorer));
        assertFalse(explorer.isFinishing());
    }

    @Test
    public void okNeedsNameAndReturnsPngPathExitReturnsNothing() throws Exception
    {
        File root = tmp.newFolder("dest");
        KFileExplorer explorer = Robolectric.buildActivity(KFileExplorer.class).setup().get();
        open(explorer, root);

        // OK with an empty name only shows a toast and keeps the explorer open.
        explorer.findViewById(R.id.exp_ok).performClick();
        assertEquals("请输入正确的文件名", ShadowToast.getTextOfLatestToast());
        assertFalse(explorer.isFinishing());

        ((EditText) explorer.findViewById(R.id.exp_et_name)).setText("dialogue");
        explorer.findViewById(R.id.exp_ok).performClick();
        assertTrue(explorer.isFinishing());
        assertEquals(1, shadowOf(explorer).getResultCode());
        // The "path" extra is the current folder, a slash, the typed name and ".png".
        assertEquals(root.getCanonicalPath() + "/dialogue.png", shadowOf(explorer).getResultIntent().getStringExtra("path"));

        KFileExplorer exit = Robolectric.buildActivity(KFileExplorer.class).setup().get();
        exit.findViewById(R.id.exp_exit).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        assertNull(shadowOf(exit).getResultIntent());
    }
}
