/*
 * Shows one of eight guns (name, description text and picture) and lets the user step through them
 * with next and previous arrows that wrap around at both ends. The gunNumber field is the shared
 * state: it is read from the fragment arguments, rewritten by changeGunInfo on each step, and read
 * again by the arrow handlers and by getImageId when the picture is tapped. Tapping the picture
 * asks the hosting MainMenu to change fragment using a view id mapped from that index. Bitmaps are
 * decoded in onResume and released in onStop, so each return to the foreground decodes them again.
 */
package com.weldevo.bestgun.guns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevo.bestgun.DecodeBitmap;
import com.weldevo.bestgun.Globals;
import com.weldevo.bestgun.MainMenu;
import com.weldevo.bestgun.R;

public class GunsDescription extends Fragment
{
	private TextView gunNameTv;
	private TextView gunDescription;
	public static final String MyPREFERENCES = "settings";
	ImageView background;
	Bitmap bmp;
	SharedPreferences sharedpreferences;
	private ImageView gunImage;
	private ImageView nextDescription;
	private ImageView previousDescription;
	private LinearLayout infoLayout;
	/**
	 * Index of the gun on screen, kept in 0..7 by changeGunInfo.
	 */
	private int gunNumber = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The fragment must be created with an arguments bundle holding "gunNumber"; if
		// getArguments() returns null, this line throws a NullPointerException. It is read here so
		// that onActivityCreated and onResume already have the starting index.
		gunNumber = getArguments().getInt("gunNumber");
		return inflater.inflate(R.layout.fragment_guns_info, container, false);
	}    
	
	@Override
	public void onAttach(Activity activity) 
	{
	    super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	    	    
	    // Views are looked up through the activity, whose hierarchy contains the inflated fragment
	    // layout by this callback.
	    gunNameTv = getActivity().findViewById(R.id.gunNameTv_info);   
	    gunDescription = getActivity().findViewById(R.id.gunDescription);
	    background = getActivity().findViewById(R.id.background_info);
	    gunImage = getActivity().findViewById(R.id.gunImage);
	    nextDescription = getActivity().findViewById(R.id.nextDescription);
	    previousDescription = getActivity().findViewById(R.id.previousDescription);
	    infoLayout = getActivity().findViewById(R.id.globalLayoutInfo);
		
	    gunNameTv.setTypeface(Globals.myTypeface);
	    // Text size is in raw pixels taken from the screen height, e.g. 1000 px tall gives 1000 *
	    // 0.23 * 0.5 = 115 px.
	    gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight * 0.23f * 0.5f);
	    // Placeholder only; onResume calls changeGunInfo, which replaces it with the real name.
	    gunNameTv.setText(gunNumber + "");
	    gunDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight * 0.12f * 0.42f);
	    
		sharedpreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
				
		// vertical is always false here, so only the horizontal margin branches of setWeight run
		// from this call.
		if(sharedpreferences.getBoolean("hold_right_menu", false))
		{
			setWeight(true, false);
		}
		else
		{
			setWeight(false, false);
		}
		
		nextDescription.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				nextGunInfo();
			}
		});
		
		previousDescription.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				previousGunInfo();
			}
		});
		
		gunImage.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				((MainMenu)getActivity()).changeFragment(getImageId());
			}
		});
	}
	
	/**
	 * Maps gun indices 0..7 to the ids bron1..bron8; any other value yields 0.
	 */
	private int getImageId()
	{
		int id = 0;
		
		switch (gunNumber) 
		{
			case 0:  id = R.id.bron1;
			break;
			case 1:  id = R.id.bron2;
			break;
			case 2:  id = R.id.bron3;
			break;
			case 3:  id = R.id.bron4;
			break;
			case 4:  id = R.id.bron5;
			break;
			case 5:  id = R.id.bron6;
			break;
			case 6:  id = R.id.bron7;
			break;
			case 7:  id = R.id.bron8;
			break;
			default: break;
		}
		
		return id;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Image views are cleared before recycle so they do not keep drawing a recycled bitmap.
		background.setImageBitmap(null);
		gunImage.setImageBitmap(null);
		
		if(bmp != null)
		{
			bmp.recycle();
			bmp = null;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Rebuilds name, text and picture from the current index, decoding a fresh bmp after
		// onStop recycled the old one.
		changeGunInfo(gunNumber);
		
		loadBitmaps();
	}	
	
	/**
	 * The wrap check only covers 8 and -1, the only out-of-range values that a single next or
	 * previous step from 0..7 can produce; e.g. gunNumber 7 plus next gives 8, which becomes 0.
	 * Any other value falls to default: the texts become empty, and bmp and gunNumber keep their
	 * old values.
	 */
	public void changeGunInfo(int index)
	{
		String gunName = "";
		String description = "";
		
		// wrap around at both ends of the gun list
		if(index == 8)
		{
			index = 0;
		}
		else if (index == -1)
		{
			index = 7;
		}
		
		switch (index) 
		{
			case 0:  gunName = getString(R.string.colt1911_name);
					description = getString(R.string.colt1911_description);
					bmp = DecodeBitmap.decodeSampledBitmapFromResource(this.getResources(), R.drawable.colt1911_pistol_small, Globals.screenWidth, Globals.screenWidth);
					// Each case stores the normalised index so later steps start from the wrapped
					// value, not from 8 or -1.
					gunNumber = 0;
					break;
			case 1:  gunName = getString(R.string.colt_python_name);
					description = getString(R.string.colt_python_description);
					bmp = DecodeBitmap.decodeSampledBitmapFromResource(this.getResources(), R.drawable.colt_python_pistol_small, Globals.screenWidth, Globals.screenWidth);
					gunNumber = 1;
					break;
			case 2:  gunName = getString(R.string.acr_rifle_name);
					description = getString(R.string.acr_rifle_description);
					bmp = DecodeBitmap.decodeSampledBitmapFromResource(this.getResources(), R.drawable.acr_rifle_pistol_small, Globals.screenWidth, Globals.screenWidth);
					gunNumber = 2;
					break;
			case 3:  gunName = getString(R.string.thompson_name);
					description = getString(R.string.thomson_description);
					bmp = DecodeBitmap.decodeSampledBitmapFromResource(this.getResources(), R.drawable.m1_thompson_pistol_small, Globals.screenWidth, Globals.screenWidth);
					gunNumber = 3;
					break;
			case 4:  gunName = getString(R.string.lefaucheux_name);
					description = getString(R.string.lefaucheux_description);
					bmp = DecodeBitmap.decodeSampledBitmapFromResource(this.getResources(), R.drawable.revolver_lefaucheux_pistol_small, Globals.screenWidth, Globals.screenWidth);
					gunNumber = 4;
					break;
			case 5:  gunName = getString(R.string.m60_name);
					description = getString(R.string.m60_description);
					bmp = DecodeBitmap.decodeSampledBitmapFromResource(this.getResources(), R.drawable.m60_pistol_small, Globals.screenWidth, Globals.screenWidth);
					gunNumber = 5;
					break;
			case 6:  gunName = getString(R.string.sig_516_name);
					description = getString(R.string.sig_516_description);
					bmp = DecodeBitmap.decodeSampledBitmapFromResource(this.getResources(), R.drawable.sig_516_pistol_small, Globals.screenWidth, Globals.screenWidth);
					gunNumber = 6;
					break;
			case 7:  gunName = getString(R.string.uzi_name);
					description = getString(R.string.uzi_description);
					bmp = DecodeBitmap.decodeSampledBitmapFromResource(this.getResources(), R.drawable.uzi_pistol_small, Globals.screenWidth, Globals.screenWidth);
					gunNumber = 7;
					break;

			default: break;
		}
		
		gunNameTv.setText(gunName);
		gunDescription.setText(description);
		gunImage.setImageBitmap(bmp);
	}
	
	public void setWeight(boolean menu, boolean vertical)
	{
		// Margin unit of 15% of screen width, e.g. 1080 px wide gives 162 px.
		int shadowSize = (int)(0.15f * Globals.screenWidth);
		
		// infoLayout is null until onActivityCreated runs, so a call before then changes nothing.
		if(	infoLayout != null )
		{
			RelativeLayout.LayoutParams relLP = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
			
			// menu with vertical gives left, top and right margins; menu alone gives only a left
			// margin; neither gives zero. With !menu and vertical, no branch matches and the
			// existing params are set back unchanged.
			if(menu && vertical)
			{
				gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight * 0.23f * 0.4f);
				relLP.setMargins(shadowSize, shadowSize, shadowSize, 0);

			}
			else if(menu && !vertical)
			{
				gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight * 0.23f * 0.4f);
				relLP.setMargins(shadowSize, 0, 0, 0);	
			}
			else if(!menu && !vertical)
			{
				gunNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Globals.screenHeight * 0.23f * 0.4f);
				relLP.setMargins(0, 0, 0, 0);	
			}
			
			infoLayout.setLayoutParams(relLP);
		}
	}
	
	private void loadBitmaps()
	{
		// The background is decoded at full screen size on every onResume; onStop only detaches it
		// from the view.
		background.setImageBitmap(DecodeBitmap.decodeSampledBitmapFromResource(getResources(),
				R.drawable.description_background, Globals.screenWidth, Globals.screenHeight));
	}
	
	public void nextGunInfo()
	{
		// No bounds check is needed here because changeGunInfo wraps 8 back to 0.
		changeGunInfo(gunNumber + 1);
	}
	
	private void previousGunInfo()
	{
		changeGunInfo(gunNumber - 1);
	}
}
