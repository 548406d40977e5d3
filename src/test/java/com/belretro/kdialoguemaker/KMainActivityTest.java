/*
 * Exercises KMainActivity end to end: captioning its three pictures through WAYDialog, closing,
 * and the preview, choose-location and write path through KPreviewActivity and KFileExplorer.
 * Results that Android routes between activities are handed over by the test, and each screen is
 * built from the intent the previous one started.
 */
package com.belretro.kdialoguemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KMainActivityTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the launcher activity that the manifest names, inside its application. */
    static ActivityController<KMainActivity> start()
    {
        // Starting from the package manager's launch intent checks that the manifest's launcher is
        // KMainActivity before building it.
        Context c = RuntimeEnvironment.getApplication();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        assertEquals(KMainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(KMainActivity.class, launch).setup();
    }

    /**
     * Clicks a picture, types into the dialog that click opened, and confirms with the right-hand
     * button, returning the dialog for further checks.
     */
    static WAYDialog caption(KMainActivity main, int viewId, String text)
    {
        main.findViewById(viewId).performClick();
        WAYDialog dlg = (WAYDialog) ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.inptbox_et_text)).setText(text);
        dlg.findViewById(R.id.way_dialog_bt_yes).performClick();
        return dlg;
    }

    static Bitmap shown(Activity activity, int viewId)
    {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(viewId)).getDrawable()).getBitmap();
    }

    /** A black band over the bottom ninth, with white text in it and none above it. */
    static void assertCaptioned(Bitmap b, int top, int height)
    {
        // First row of the text band. For top 0 and height 360: 360 * 8 / 9 = 320, so band is 321;
        // the checks then read row 359 (black), row 319 (not black) and row 321 + 39 / 2 = 340 for
        // white. For top 360 they read rows 719, 679 and 700.
        int band = top + height * 8 / 9 + 1;
        assertEquals(Color.BLACK, b.getPixel(0, top + height - 1));
        assertTrue(Color.BLACK != b.getPixel(0, band - 2));
        boolean white = false;
        // Any white pixel across the band's middle row counts, since the test does not fix where
        // the text starts.
        for (int x = 0; x < b.getWidth(); x++)
        {
            white |= b.getPixel(x, band + (top + height - band) / 2) == Color.WHITE;
        }
        assertTrue(white);
    }

    @Test
    public void startMakesFolderAndSizesPicturesToScreenWidth()
    {
        KMainActivity main = start().get();
        KApplication app = (KApplication) main.getApplication();
        assertTrue(new File(app.getSdcardPath() + ".kdialoguemaker").isDirectory());

        int width = main.getResources().getDisplayMetrics().widthPixels;
        for (int id : new int[] { R.id.main_iv_pic1, R.id.main_iv_pic2, R.id.main_iv_pic3 })
        {
            ViewGroup.LayoutParams p = main.findViewById(id).getLayoutParams();
            assertEquals(width, p.width);
            // Each picture keeps a 480:360 ratio at full screen width; a 480-pixel-wide screen
            // gives height 360.
            assertEquals((int) (width * 360f / 480f), p.height);
        }
    }

    @Test
    public void captionDrawsBandAndTextBlankAndCancelChangeNothing()
    {
        KMainActivity main = start().get();
        // Text padded with spaces still counts as a caption.
        WAYDialog dlg = caption(main, R.id.main_iv_pic1, "  你好 ");
        assertEquals("请输入图片1的台词", ((TextView) dlg.findViewById(R.id.way_dialog_title_txt)).getText().toString());
        assertFalse(dlg.isShowing());
        assertCaptioned(shown(main, R.id.main_iv_pic1), 0, 360);

        caption(main, R.id.main_iv_pic3, "Hi");
        assertCaptioned(shown(main, R.id.main_iv_pic3), 0, 360);

        Drawable before = ((ImageView) main.findViewById(R.id.main_iv_pic2)).getDrawable();
        // Blank input leaves the very same drawable in place, so nothing is redrawn.
        caption(main, R.id.main_iv_pic2, "   ");
        assertSame(before, ((ImageView) main.findViewById(R.id.main_iv_pic2)).getDrawable());

        main.findViewById(R.id.main_iv_pic2).performClick();
        dlg = (WAYDialog) ShadowDialog.getLatestDialog();
        // Reopening starts with an empty input box, not the earlier text.
        assertEquals("", ((EditText) dlg.findViewById(R.id.inptbox_et_text)).getText().toString());
        ((EditText) dlg.findViewById(R.id.inptbox_et_text)).setText("x");
        // The left button closes the dialog without touching the picture.
        dlg.findViewById(R.id.way_dialog_bt_no).performClick();
        assertFalse(dlg.isShowing());
        assertSame(before, ((ImageView) main.findViewById(R.id.main_iv_pic2)).getDrawable());
    }

    @Test
    public void titleClosesAndDestroyReleasesPreview()
    {
        ActivityController<KMainActivity> controller = start();
        KMainActivity main = controller.get();
        KApplication app = (KApplication) main.getApplication();
        // Clicking the preview label builds the application's preview bitmap, kept here so its
        // release can be checked.
        main.findViewById(R.id.main_tv_preview).performClick();
        Bitmap preview = app.getPreviewBitmap();

        // The name label finishes the activity; only destroy clears and recycles the preview
        // bitmap the application holds.
        main.findViewById(R.id.main_tv_name).performClick();
        assertTrue(main.isFinishing());
        controller.destroy();
        assertNull(app.getPreviewBitmap());
        assertTrue(preview.isRecycled());
    }

    /** Preview, save, the explorer's path handed back to the main screen, as Android delivers it. */
    private String previewAndChoose(KMainActivity main, File folder, String name) throws Exception
    {
        // Request code 1 is the code under which the chosen save path comes back.
        main.findViewById(R.id.main_bt_preview).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, forResult.requestCode);
        KPreviewActivity preview = Robolectric.buildActivity(KPreviewActivity.class, forResult.intent).setup().get();
        Bitmap shown = shown(preview, R.id.preview_view);
        // The three 480 by 360 pictures are stacked vertically, giving 480 by 1080.
        assertEquals(480, shown.getWidth());
        assertEquals(3 * 360, shown.getHeight());

        preview.findViewById(R.id.preview_bt_save).performClick();
        Intent toExplorer = shadowOf(preview).getNextStartedActivity();
        assertTrue((toExplorer.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(preview.isFinishing());
        KFileExplorer explorer = Robolectric.buildActivity(KFileExplorer.class, toExplorer).setup().get();
        KFileExplorerTest.open(explorer, folder);
        ((EditText) explorer.findViewById(R.id.exp_et_name)).setText(name);
        explorer.findViewById(R.id.exp_ok).performClick();

        // The test delivers the explorer's code and intent to the main activity under the original
        // request, where the forwarded result lands.
        shadowOf(main).receiveResult(forResult.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        return shadowOf(explorer).getResultIntent().getStringExtra("path");
    }

    @Test
    public void previewSavesPngAtChosenPath() throws Exception
    {
        KMainActivity main = start().get();
        caption(main, R.id.main_iv_pic2, "保存");
        File folder = tmp.newFolder("out");
        String path = previewAndChoose(main, folder, "pic");

        assertEquals(new File(folder, "pic.png").getCanonicalPath(), new File(path).getCanonicalPath());
        // Success is reported by a toast made of the path and a fixed suffix.
        assertEquals(path + "保存成功", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(480, saved.getWidth());
        assertEquals(3 * 360, saved.getHeight());
        // Picture 2 was captioned, so its band lies in rows 360 to 719 of the saved image.
        assertCaptioned(saved, 360, 360);
    }

    @Test
    public void saveIntoMissingFolderFails()
    {
        KMainActivity main = start().get();
        String path = tmp.getRoot() + "/missing/a.png";
        main.findViewById(R.id.main_bt_preview).performClick();
        Intent toPreview = shadowOf(main).getNextStartedActivityForResult().intent;
        // Skips preview and explorer by feeding result code 1 with a path whose folder does not
        // exist, so the write fails and no file appears.
        shadowOf(main).receiveResult(toPreview, 1, new Intent().putExtra("path", path));
        assertEquals(path + "保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
    }

    @Test
    public void existingFileIsReplacedOrKeptBesideNumberedCopies() throws Exception
    {
        KMainActivity main = start().get();
        File folder = tmp.newFolder("exists");
        File file = new File(folder, "a.png");
        // An empty a.png makes choosing the name "a" hit an existing file.
        new FileOutputStream(file).close();

        String path = previewAndChoose(main, folder, "a");
        WAYDialog ask = (WAYDialog) ShadowDialog.getLatestDialog();
        assertEquals(path + " 已经存在，是否覆盖？", ((TextView) ask.findViewById(R.id.way_dialog_content_msg)).getText().toString());
        // The left button replaces the existing file: the empty file now decodes as a 480-wide
        // image.
        ask.findViewById(R.id.way_dialog_bt_no).performClick();
        assertEquals(480, BitmapFactory.decodeFile(file.getPath()).getWidth());

        // The right button keeps the existing file and writes beside it, adding "(1)" before the
        // extension while the name is taken: a.png gives a(1).png, and with that taken too,
        // a(1)(1).png.
        for (String copy : new String[] { "a(1).png", "a(1)(1).png" })
        {
            previewAndChoose(main, folder, "a");
            ((WAYDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.way_dialog_bt_yes).performClick();
            assertEquals(480, BitmapFactory.decodeFile(new File(folder, copy).getPath()).getWidth());
        }
    }
}
