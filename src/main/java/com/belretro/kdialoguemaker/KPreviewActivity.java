/*
 * Displays the shared preview image with one Save button, whose click replaces this screen with
 * the file explorer.
 */
package com.belretro.kdialoguemaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows KApplication's preview bitmap. Save opens the file explorer and hands this activity's
 * result on to it, so the chosen path goes back to KMainActivity under request code 1.
 */
public class KPreviewActivity extends Activity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_layout);

		((ImageView) findViewById(R.id.preview_view)).setImageBitmap(((KApplication) getApplication()).getPreviewBitmap());
		findViewById(R.id.preview_bt_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(this, KFileExplorer.class);
		// Forwarding moves this activity's pending result target to the explorer, so the
		// explorer's setResult reaches KMainActivity directly.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		// Finishing here takes the preview off the stack, so leaving the explorer returns to the
		// main screen.
		finish();
	}
}
