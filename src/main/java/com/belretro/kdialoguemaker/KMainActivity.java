/*
 * Builds a three-panel dialogue picture: each of three built-in templates gets a caption drawn in
 * a black strip along its bottom, and the three are stacked into one tall image. Each template is
 * kept as a mutable ARGB_8888 copy with its own Canvas, redrawn from the resource before every
 * caption so earlier text disappears. preview stores the stacked image in KApplication and starts
 * KPreviewActivity for request 1. A result of 1 with a "path" extra saves that image, asking first
 * if the file exists; onDestroy releases the shared bitmap.
 */
package com.belretro.kdialoguemaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KMainActivity extends Activity implements View.OnClickListener
{
	private WAYDialog inputBox = null;
	private EditText etInput = null;
	
	
	/**
	 * Index i in images, ivImages, bmps and canvas refers to the same panel.
	 */
	private int images[] = { R.drawable.j1, R.drawable.j2, R.drawable.j3 };

	private ImageView[] ivImages = new ImageView[3];
	private Bitmap[] bmps = new Bitmap[3];
	private Canvas[] canvas = new Canvas[3];

	private float screenWidth = 0;
	private float screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_layout);

		init();
	}

	public void init()
	{
		//获得屏幕尺寸
		initScreen();

		findViewById(R.id.main_tv_name).setOnClickListener(this);

		findViewById(R.id.main_bt_preview).setOnClickListener(this);
		findViewById(R.id.main_tv_preview).setOnClickListener(this);

		ivImages[0] = (ImageView) findViewById(R.id.main_iv_pic1);
		ivImages[1] = (ImageView) findViewById(R.id.main_iv_pic2);
		ivImages[2] = (ImageView) findViewById(R.id.main_iv_pic3);

		ivImages[0].setOnClickListener(this);
		ivImages[1].setOnClickListener(this);
		ivImages[2].setOnClickListener(this);

		initBitmap();

		initImageView();

		initInputBox();
	}

	private void initScreen()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm != null)
		{
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
		}
	}

	private void initBitmap()
	{
		for (int i = 0; i < 3; i++)
		{
			if (bmps[i] != null && !bmps[i].isRecycled())
			{
				bmps[i].recycle();
			}
			bmps[i] = null;

			// BitmapFactory returns an immutable bitmap by default, which a Canvas cannot draw on.
			// It is therefore copied into a new mutable one, and the decoded temp is recycled.
			Bitmap temp = BitmapFactory.decodeResource(getResources(), images[i]);

			bmps[i] = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
			canvas[i] = new Canvas(bmps[i]);
			canvas[i].drawBitmap(temp, 0f, 0f, null);

			if (!temp.isRecycled())
			{
				temp.recycle();
			}
		}
	}

	/**
	 * Does the same work as one loop pass of initBitmap(). make calls it to wipe the previous
	 * caption.
	 */
	private void initBitmap(int index)
	{
		if (bmps[index] != null && !bmps[index].isRecycled())
		{
			bmps[index].recycle();
		}
		bmps[index] = null;

		Bitmap temp = BitmapFactory.decodeResource(getResources(), images[index]);

		bmps[index] = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
		canvas[index] = new Canvas(bmps[index]);
		canvas[index].drawBitmap(temp, 0f, 0f, null);

		if (!temp.isRecycled())
		{
			temp.recycle();
		}

	}

	/**
	 * Fits every panel to the screen width using the first image's aspect ratio for all three. A
	 * 480×270 image on a 1080-px-wide screen gives hwRate 0.5625 and a height of 607.
	 */
	private void initImageView()
	{
		//图片原始尺寸
		float w = bmps[0].getWidth();
		float h = bmps[0].getHeight();
		float hwRate = h / w;

		h = screenWidth * hwRate;
		for (int i = 0; i < 3; i++)
		{
			ViewGroup.LayoutParams params = ivImages[i].getLayoutParams();
			params.width = (int) screenWidth;
			params.height = (int) h;
			ivImages[i].setLayoutParams(params);
		}

	}

	private void make(int index, String name)
	{
		initBitmap(index);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		RectF blackArea = new RectF();
		blackArea.left = 0;
		blackArea.bottom = bmps[index].getHeight();
		blackArea.right = bmps[index].getWidth();
		// The strip covers the bottom ninth: for a 270-px-high image, top is 240, giving a 30-px
		// band.
		blackArea.top = bmps[index].getHeight() * .8888889f;

		canvas[index].drawRect(blackArea, paint);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setFakeBoldText(true);
		p.setAntiAlias(true);

		Paint.FontMetrics fm = p.getFontMetrics();
		// Scales the default text size by band height over glyph height (ascent to descent), so
		// the lettering fills the band; a 15-px glyph in a 30-px band doubles the size.
		float w = Math.abs(fm.ascent - fm.descent);
		p.setTextSize(p.getTextSize() * (blackArea.bottom - blackArea.top) / w);

		fm = p.getFontMetrics();
		w = p.measureText(name);
		// Text is centred horizontally, and its baseline sits one descent above the bottom so
		// descenders stay inside the band.
		canvas[index].drawText(name, blackArea.centerX() - w / 2f, blackArea.bottom - fm.descent, p);
		ivImages[index].setImageBitmap(bmps[index]);
	}

	public void makeAll()
	{
		// Sized from the first panel: with 270-px panels the result is 810 px high, with panels
		// drawn at tops 0, 270 and 540.
		Bitmap bmp = Bitmap.createBitmap(bmps[0].getWidth(), bmps[0].getHeight() * 3, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		float top = 0;
		for (int i = 0; i < bmps.length; i++)
		{
			canvas.drawBitmap(bmps[i], 0, top, null);
			top += bmps[i].getHeight();
		}

		((KApplication) getApplication()).setPreviewBitmap(bmp);
	}

	public void preview()
	{
		makeAll();

		Intent intent = new Intent(this, KPreviewActivity.class);
		startActivityForResult(intent, 1);
	}

	public void showAskDialog(final String name)
	{
		WAYDialog dlg = new WAYDialog(this);
		dlg.setTitle("提示");
		dlg.setMessage(name + " 已经存在，是否覆盖？");

		dlg.enableLeftButton("覆盖", new WAYDialog.OnClickListener()
		{

			@Override
			public void onClick(View v, int which)
			{
				// Overwrite deletes the existing file and saves under the same name. makeAll
				// rebuilds the image first if the shared bitmap has been released.
				File f = new File(name);
				f.delete();

				if (((KApplication) getApplication()).getPreviewBitmap() == null)
				{
					makeAll();
				}

				save(name, ((KApplication) getApplication()).getPreviewBitmap());
			}
		});

		dlg.enableRightButton("不覆盖", new WAYDialog.OnClickListener()
		{

			@Override
			public void onClick(View v, int which)
			{
				// Keep-both inserts "(1)" before the last dot until the name is free: "a.png",
				// then "a(1).png", then "a(1)(1).png". The result always ends in ".png".
				int index = name.lastIndexOf(".");
				String newName = name.substring(0, index) + "(1).png";
				File f = new File(newName);

				while (f.exists())
				{
					index = newName.lastIndexOf(".");
					newName = newName.substring(0, index) + "(1).png";

					f = new File(newName);

				}

				if (((KApplication) getApplication()).getPreviewBitmap() == null)
				{
					makeAll();
				}

				save(newName, ((KApplication) getApplication()).getPreviewBitmap());
			}
		});

		dlg.show();
	}

	public void save(String name, Bitmap bmp)
	{
		File f = new File(name);
		try (FileOutputStream os = new FileOutputStream(f))
		{
			// A false return from compress becomes an exception, so both failure paths show the
			// same failure toast.
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 0, os))
			{
				throw new IOException(name);
			}
			Toast.makeText(this, name + "保存成功", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();

			Toast.makeText(this, name + "保存失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches preview(). Result code 1 with a "path" extra is what
		// KFileExplorer returns on OK.
		if (requestCode == 1 && resultCode == 1)
		{
			String name = data.getStringExtra("path");
			Log.v("name", name);

			File f = new File(name);
			if (f.exists())
			{
				showAskDialog(name);
			}
			else
			{

				if (((KApplication) getApplication()).getPreviewBitmap() == null)
				{
					makeAll();
				}

				save(name, ((KApplication) getApplication()).getPreviewBitmap());
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.main_tv_name:
				finish();
				break;
			case R.id.main_bt_preview:
			case R.id.main_tv_preview:
				preview();
				break;
			case R.id.main_iv_pic1:
				doInputText(0);
				break;
			case R.id.main_iv_pic2:
				doInputText(1);
				break;
			case R.id.main_iv_pic3:
				doInputText(2);
				break;
		}
	}

	/**
	 * Built once and reused. The left button gets no listener, and doInputText attaches the right
	 * button per panel.
	 */
	public void initInputBox()
	{
		inputBox = new WAYDialog(this);
		View v = View.inflate(this, R.layout.inputbox_layout, null);
		inputBox.addContentView(v);
		
		inputBox.enableLeftButton("取消", null);
		etInput = (EditText)v.findViewById(R.id.inptbox_et_text);
	}
	
	public void doInputText(final int index)
	{
		inputBox.setTitle("请输入图片"+(index + 1)+"的台词");
		
		etInput.setText("");
		
		// The listener is replaced on each call so the captured index belongs to the picture just
		// tapped.
		inputBox.enableRightButton("确定", new WAYDialog.OnClickListener(){
			@Override
			public void onClick(View v,int which)
			{
				String input = etInput.getText().toString().trim();
				// After trimming, blank input is ignored and the picture stays unchanged.
				if(input != null && input.length() > 0)
				{
					make(index, input);
				}
			}
		});
		
		inputBox.show();
	}

	@Override
	protected void onDestroy()
	{
		// Clears the shared preview, which setPreviewBitmap recycles.
		super.onDestroy();

		((KApplication) getApplication()).setPreviewBitmap(null);
	}

}
