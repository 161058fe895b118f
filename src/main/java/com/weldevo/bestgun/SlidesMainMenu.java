package com.weldevo.bestgun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the eight guns as slides, one picture and name at a time. A tap on the picture steps to
 * the next gun, and the button goes back to MainMenu.
 */
public class SlidesMainMenu extends Activity {

	/* in the order of Globals.gunsIconsId, whose pictures the slides show */
	private static final int[] NAMES = {R.string.colt1911_name, R.string.colt_python_name,
			R.string.acr_rifle_name, R.string.thompson_name, R.string.lefaucheux_name,
			R.string.m60_name, R.string.sig_516_name, R.string.uzi_name};

	private int slide = 0;
	private ImageView slideImage;
	private TextView slideName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slides_main_menu);
		slideImage = findViewById(R.id.slideImage);
		slideName = findViewById(R.id.slideName);
		showSlide();

		slideImage.setOnClickListener(v -> {
			slide = (slide + 1) % NAMES.length;
			showSlide();
		});
		findViewById(R.id.slidesBack).setOnClickListener(v -> {
			startActivity(new Intent(SlidesMainMenu.this, MainMenu.class));
			finish();
		});
	}

	private void showSlide() {
		slideImage.setImageResource(Globals.gunsIconsId[slide]);
		slideName.setText(NAMES[slide]);
	}
}
