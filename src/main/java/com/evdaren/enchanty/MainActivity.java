/*
 * Drives a single-screen calculator where the user picks a material and a tool from icon lists,
 * enters a level, and sees a list of named percentages produced by a Calculation object. Two list
 * dialogs choose the material and the tool, and each choice may reset the other spinner so that
 * the pair stays one the result header can show. The calculate button starts an AsyncTask: a
 * progress dialog runs on the UI thread, Calculation.calc runs off it, and the UI thread then
 * fills the result header and list and swaps the input layout for the result layout. Tapping a
 * result row parses its text back into a key for a description dialog, and a shared preference
 * controls whether the first row's description opens automatically. Ringer mode decides whether
 * the two MediaPlayer sounds play.
 */
package com.evdaren.enchanty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity owns all state shared by its handlers and inner classes: the resources, both
 * spinners and their backing lists, the chosen level, and the sound flag and players.
 */
public class MainActivity extends Activity {
	private Spinner spinner1, spinner2;
	Resources res;
	Spinner mSpinner, tSpinner;
	String[] materials, tools;
	ArrayList<String> arMaterials, arTools;
	AdView myAdView;
	/**
	 * Written by the calculate button only after a successful parse, and read later by CalcAT off
	 * the UI thread and again in onPostExecute for the level caption.
	 */
	int level;
	AudioManager am;
	/**
	 * Created once per onCreate and released in onDestroy; the dialog handlers and onPostExecute
	 * only call start on them.
	 */
	MediaPlayer orbSound, levelUpSound;
	/**
	 * True only when the ringer is in normal mode; recomputed before every sound or calculation so
	 * a ringer change made while the screen is open takes effect.
	 */
	boolean playSound;
	
	/**
	 * Builds the whole screen in a fixed order: fonts and title, ad, sounds, layouts, buttons,
	 * then the spinner lists, and last the two dialogs that the spinner touch listeners show,
	 * since those listeners capture the already built dialogs.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Loads the font from the app's assets; the four views below must exist in R.layout.main
        // or the setTypeface calls throw.
        Typeface font = Typeface.createFromAsset(getAssets(), "volter_goldfish.ttf");

        TextView tv1 = findViewById(R.id.textView1);
        TextView tv2 = findViewById(R.id.textView2);
        TextView tv3 = findViewById(R.id.textView3);
        TextView tv5 = findViewById(R.id.textView5);

        tv1.setTypeface(font);
        tv2.setTypeface(font);
        tv3.setTypeface(font);
        tv5.setTypeface(font);
       
        res = this.getResources();
        setTitle(res.getString(R.string.calculator));
        
        // Requests one ad when the screen is created; no later code touches the ad view again.
        myAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        myAdView.loadAd(adRequest);
        
        // Both players are prepared here so the dialog handlers and onPostExecute can start them
        // without any setup of their own.
        orbSound = MediaPlayer.create(this, R.raw.orb);
        levelUpSound = MediaPlayer.create(this, R.raw.levelup);
        playSound = false;
        am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        
        // Silent and vibrate leave playSound false; only RINGER_MODE_NORMAL turns it on. The same
        // three-way check is repeated in each handler below.
        switch (am.getRingerMode()){
		    case AudioManager.RINGER_MODE_SILENT:
		    	playSound = false;
		        break;
		    case AudioManager.RINGER_MODE_VIBRATE:
		    	playSound = false;
		        break;
		    case AudioManager.RINGER_MODE_NORMAL:
		    	playSound = true;
		        break;
        }
        
        // The input layout starts visible and the result layout hidden; onPostExecute and the back
        // button flip these two views between each other.
        final RelativeLayout layout1 = findViewById(R.id.relativeLayout1);
        final RelativeLayout layout2 = findViewById(R.id.relativeLayout2);
        layout1.setVisibility(RelativeLayout.VISIBLE);
        layout2.setVisibility(RelativeLayout.INVISIBLE);
        
        Button cButton = findViewById(R.id.button1);
        Button bButton = findViewById(R.id.button2);
        final EditText maxLevel = findViewById(R.id.editText1);
                
        // The filter is given the bounds as strings; the click handler still checks 1 to 30 itself
        // before it starts a calculation.
        maxLevel.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "30")});
        
        // Each valid press starts a new CalcAT, and the result screen appears only when that task
        // finishes.
        cButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {	 
		    	// Empty or non-numeric text throws NumberFormatException, and the early return
		    	// leaves level at its previous value with no calculation started.
		    	try {
		    		level = Integer.parseInt(maxLevel.getText().toString());
		    	} catch (NumberFormatException e) {
		    		return;
		    	}
		    	
		    	// Values outside 1 to 30 are dropped silently; for example 45 parses fine but
		    	// starts nothing.
		    	if (level >= 1 && level <= 30){
			    	am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			    	
			    	// Reset first so a ringer mode matching none of the three cases leaves sound
			    	// off.
			    	playSound = false;
			    	switch (am.getRingerMode()){
			    	    case AudioManager.RINGER_MODE_SILENT:
			    	    	playSound = false;
			    	        break;
			    	    case AudioManager.RINGER_MODE_VIBRATE:
			    	    	playSound = false;
			    	        break;
			    	    case AudioManager.RINGER_MODE_NORMAL:
			    	    	playSound = true;
			    	        break;
			    	}
			    	
			    	// Both spinners hold an item from the start because their adapters are filled
			    	// from the string arrays below, so getSelectedItem is expected to be non-null
			    	// here.
			    	String mat= mSpinner.getSelectedItem().toString();
			        String tool= tSpinner.getSelectedItem().toString();
			        
			        // The pair is passed as execute parameters and arrives in doInBackground as
			        // params[0] and params[1], in that order.
			        new CalcAT().execute(mat, tool);
		    	}
		    }
		});
        
        // Returns from the results to the input screen; the result views keep their contents until
        // the next calculation rewrites them.
        bButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	RelativeLayout layout1 = findViewById(R.id.relativeLayout1);
		    	RelativeLayout layout2 = findViewById(R.id.relativeLayout2);
		    	
		    	layout1.setVisibility(RelativeLayout.VISIBLE);
		        layout2.setVisibility(RelativeLayout.INVISIBLE);
		    }
		});
        
        // The arrays are copied into ArrayLists because both adapter classes take an ArrayList and
        // read labels from it by position.
        materials = getResources().getStringArray(R.array.materials);
        arMaterials = new ArrayList<String>();
        
        for (int i=0; i<materials.length; i++) {
        	arMaterials.add(materials[i]);
        }
        
        tools = getResources().getStringArray(R.array.tools);
        arTools = new ArrayList<String>();
        
        for (int i=0; i<tools.length; i++){
        	arTools.add(tools[i]);
        }
        
        // The spinners are made non-clickable so the touch listeners below, which open the list
        // dialogs, take the place of the spinner's own dropdown.
        mSpinner = findViewById(R.id.spinner1);        
        mSpinner.setClickable(false);
        mSpinner.setAdapter(new MyCustomAdapter(MainActivity.this, R.layout.row, arMaterials));
        
        tSpinner = findViewById(R.id.spinner2);
        tSpinner.setClickable(false);
        tSpinner.setAdapter(new MyCustomAdapter(MainActivity.this, R.layout.row, arTools));
        
        // The material dialog uses the same list as the material spinner, so the tapped index
        // which is a valid position in mSpinner as well.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder( MainActivity.this);
        mBuilder.setTitle(res.getString(R.string.material));
        mBuilder.setAdapter(new MyCustomListAdapter(MainActivity.this, R.layout.row, arMaterials), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// The new selection is set before the spinner is read again below, so mat holds
				// the item just tapped.
				mSpinner.setSelection(which);
				
				am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				
				playSound = false;
		    	switch (am.getRingerMode()){
		    	    case AudioManager.RINGER_MODE_SILENT:
		    	    	playSound = false;
		    	        break;
		    	    case AudioManager.RINGER_MODE_VIBRATE:
		    	    	playSound = false;
		    	        break;
		    	    case AudioManager.RINGER_MODE_NORMAL:
		    	    	playSound = true;
		    	        break;
		    	}
		    	
		    	// orbSound is started only when the ringer is normal; the same player is reused on
		    	// every tap.
		    	if (playSound){
		    		orbSound.start();
		    	}
		    	
		    	// The tool is read after the material changes; the branches below then compare the
		    	// pair against the string resources.
		    	String mat= mSpinner.getSelectedItem().toString();
		        String tool= tSpinner.getSelectedItem().toString();
		        
		        // Switch the tool to one that fits the chosen material
		        if (tool.equals(res.getString(R.string.bow)) || tool.equals(res.getString(R.string.fishingrod))) {
		        	// Bow or fishing rod stays only with wood; for any other material the tool
		        	// moves to index 3 for leather or chain, index 9 for book, and index 8
		        	// otherwise.
		        	if (!mat.equals(res.getString(R.string.wood))) {
		        		if (mat.equals(res.getString(R.string.leather)) || mat.equals(res.getString(R.string.chain))) {
		        			tSpinner.setSelection(3);
		        		}
		        		else {
		        			if (mat.equals(res.getString(R.string.book))){
		        				tSpinner.setSelection(9);
		        			}
		        			else {
		        				tSpinner.setSelection(8);
		        			}
		        		}
		        	}	
		        }
		        else {
		        	// A book tool with any material other than book moves the tool to index 3 for
		        	// leather or chain, and to index 8 otherwise.
		        	if (tool.equals(res.getString(R.string.book)) && !mat.equals(res.getString(R.string.book))){
		        		if (mat.equals(res.getString(R.string.leather)) || mat.equals(res.getString(R.string.chain))) {
		        			tSpinner.setSelection(3);
		        		}
		        		else{
		        			tSpinner.setSelection(8);
		        		}
		        	}
		        	else{
		        		// Choosing the book material with any non-book tool forces the tool to
		        		// index 9.
		        		if (mat.equals(res.getString(R.string.book)) && !tool.equals(res.getString(R.string.book))){
		        			tSpinner.setSelection(9);
		        		}
		        		else {
		        			// For the four armour tools, only leather, iron, gold, diamond and
		        			// chain keep the tool; any other material moves it to index 8.
		        			if (tool.equals(res.getString(R.string.boots)) || tool.equals(res.getString(R.string.leggings)) || tool.equals(res.getString(R.string.chestplate)) || tool.equals(res.getString(R.string.helmet))) {
		        				if (
		        					!mat.equals(res.getString(R.string.leather)) && 
		        					!mat.equals(res.getString(R.string.iron)) && 
		        					!mat.equals(res.getString(R.string.gold)) && 
		        					!mat.equals(res.getString(R.string.diamond)) && 
		        					!mat.equals(res.getString(R.string.chain))
		        				) {
		        					tSpinner.setSelection(8);
		        				}
		        			}
		        			else {
		        				// For axe, sword, pickaxe and shovel, only iron, gold, diamond,
		        				// stone and wood keep the tool; any other material moves it to
		        				// index 3. A tool matching none of these names is left alone.
		        				if (tool.equals(res.getString(R.string.axe)) || tool.equals(res.getString(R.string.sword)) || tool.equals(res.getString(R.string.pickaxe)) || tool.equals(res.getString(R.string.shovel))) {
		        					if (
		        						!mat.equals(res.getString(R.string.iron)) && 
		        						!mat.equals(res.getString(R.string.gold)) && 
		        						!mat.equals(res.getString(R.string.diamond)) && 
		        						!mat.equals(res.getString(R.string.stone)) && 
		        						!mat.equals(res.getString(R.string.wood))
		        					) {
		        						tSpinner.setSelection(3);
		        					}
		        				}
		        			}
		        		}
		        	}
		        }
			}
		});
        // Created once and reused; each touch of the material spinner shows this same dialog
        // again.
        final AlertDialog mAlert = mBuilder.create();
        
        // Mirrors the material dialog: choosing a tool may reset the material spinner instead of
        // the tool.
        AlertDialog.Builder tBuilder = new AlertDialog.Builder(MainActivity.this);
        tBuilder.setTitle(res.getString(R.string.tool));
        tBuilder.setAdapter(new MyCustomListAdapter(MainActivity.this, R.layout.row, arTools), new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// As in the material dialog, the selection is set first so the tool read below is
				// the tapped item.
				tSpinner.setSelection(which);
				
				am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				
				playSound = false;
		    	switch (am.getRingerMode()){
		    	    case AudioManager.RINGER_MODE_SILENT:
		    	    	playSound = false;
		    	        break;
		    	    case AudioManager.RINGER_MODE_VIBRATE:
		    	    	playSound = false;
		    	        break;
		    	    case AudioManager.RINGER_MODE_NORMAL:
		    	    	playSound = true;
		    	        break;
		    	}
		    	
		    	if (playSound){
		    		orbSound.start();
		    	}
		    	
		    	String mat= mSpinner.getSelectedItem().toString();
		        String tool= tSpinner.getSelectedItem().toString();
		        
		        // Switch the material to one that fits the chosen tool
		        if (tool.equals(res.getString(R.string.bow)) || tool.equals(res.getString(R.string.fishingrod))) {
		        	// Bow and fishing rod keep only wood; any other material jumps to index 6 of
		        	// the material list.
		        	if (!mat.equals(res.getString(R.string.wood))) {
		        		mSpinner.setSelection(6);
		        	}	
		        }
		        else {
		        	// A book tool moves the material to index 7 unless it is already book.
		        	if (tool.equals(res.getString(R.string.book)) && !mat.equals(res.getString(R.string.book))){
		        		mSpinner.setSelection(7);
		        	}
		        	else{
		        		// An armour tool keeps only leather, iron, gold, diamond or chain;
		        		// otherwise the material goes to index 0.
		        		if (tool.equals(res.getString(R.string.boots)) || tool.equals(res.getString(R.string.leggings)) || tool.equals(res.getString(R.string.chestplate)) || tool.equals(res.getString(R.string.helmet))) {
		        			if (
		        				!mat.equals(res.getString(R.string.leather)) && 
		        				!mat.equals(res.getString(R.string.iron)) && 
		        				!mat.equals(res.getString(R.string.gold)) && 
		        				!mat.equals(res.getString(R.string.diamond)) && 
		        				!mat.equals(res.getString(R.string.chain))
		        			) {
		        				mSpinner.setSelection(0);
		        			}
		        		}
		        		else {
		        			// A tool such as axe, sword, pickaxe or shovel keeps only iron, gold,
		        			// diamond, stone or wood; otherwise the material goes to index 0 as
		        			// well.
		        			if (tool.equals(res.getString(R.string.axe)) || tool.equals(res.getString(R.string.sword)) || tool.equals(res.getString(R.string.pickaxe)) || tool.equals(res.getString(R.string.shovel))) {
		        				if (
		        					!mat.equals(res.getString(R.string.iron)) && 
		        					!mat.equals(res.getString(R.string.gold)) && 
		        					!mat.equals(res.getString(R.string.diamond)) && 
		        					!mat.equals(res.getString(R.string.stone)) && 
		        					!mat.equals(res.getString(R.string.wood))
		        				) {
		        					mSpinner.setSelection(0);
		        				}
		        			}
		        		}
		        	}
		        }
			}
		});
        // Built after both handlers exist; the touch listener below shows it by reference.
        final AlertDialog tAlert = tBuilder.create();
        
        // Returning false leaves the event unconsumed; with the spinner not clickable, the dialog
        // rather than the dropdown presents the choices.
        mSpinner.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mAlert.show();				
				return false;
			}
		});
        
        // Same pattern for the tool spinner, showing tAlert.
        tSpinner.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tAlert.show();				
				return false;
			}
		});        
    }
	
	/**
	 * Inflates R.menu.main; returning true makes the menu appear.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);
	    return true;
	}
	
	/**
	 * Returns true for every item, including ids not matched by the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    super.onOptionsItemSelected(item);
	    // Rate and donate share the same pattern, passing null because neither launcher reads its
	    // View parameter.
	    switch (item.getItemId()) {
	        case R.id.rate:
	        	launchRate(null);
	            break;
	        case R.id.donate:
	        	launchDonate(null);
	            break;
	        case R.id.more_apps:
	        	// Opens a market search URI with ACTION_VIEW; startActivity throws if no installed
	        	// app handles the market scheme.
	        	startActivity(new Intent(Intent.ACTION_VIEW, 
						         Uri.parse("market://search?q=pub:ExampleDev")));
	            break;
	    }
	    return true;
	}
	
	/**
	 * Takes a View so it can also serve as a layout onClick handler; the parameter is never read.
	 */
	public void launchRate(View view){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=com.example.enchanty"));
		startActivity(i);
    }

	/**
	 * Same as launchRate but points at a different package id.
	 */
	public void launchDonate(View view){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("market://details?id=com.example.enchanty.pro"));
		startActivity(i);
	}
	
	/**
	 * Backs both spinners; it builds each row from R.layout.row and picks the icon by comparing
	 * the label with string resources.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
        ArrayList<String> elements;
        
        /**
         * The list is kept in elements so getCustomView can read labels by position; the
         * constructor's layout id goes only to the superclass.
         */
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
         super(context, textViewResourceId, objects);
         elements = objects;
         // The dropdown resource is set, but getDropDownView below returns the custom row, so this
         // layout isn't used for rows drawn here.
         setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
         return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
         return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row on every call and ignores convertView, so no recycled state carries
         * over between positions.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

         // Uses the activity's inflater so the row picks up the activity theme; inflating with
         // attachToRoot false keeps the parent's layout params.
         LayoutInflater inflater = getLayoutInflater();
         View row = inflater.inflate(R.layout.row, parent, false);        
         TextView label = row.findViewById(R.id.elements);
         label.setText(elements.get(position));
        
         ImageView icon = row.findViewById(R.id.icon);
         
         // The label is compared with each name resource in turn; the first match picks the icon.
         if (elements.get(position).equals(res.getString(R.string.diamond))) {
         	icon.setImageResource(R.drawable.diamond);
         }
         else if (elements.get(position).equals(res.getString(R.string.gold))) {
         	icon.setImageResource(R.drawable.gold);
         }
         else if (elements.get(position).equals(res.getString(R.string.iron))) {
         	icon.setImageResource(R.drawable.iron);
         }
         else if (elements.get(position).equals(res.getString(R.string.chain))) {
         	icon.setImageResource(R.drawable.chain);
         }
         else if (elements.get(position).equals(res.getString(R.string.leather))) {
        	icon.setImageResource(R.drawable.leather);
         }
         else if (elements.get(position).equals(res.getString(R.string.stone))) {
          icon.setImageResource(R.drawable.cobblestone);
         }
         else if (elements.get(position).equals(res.getString(R.string.wood))) {
         	icon.setImageResource(R.drawable.stick);
         }
         else if (elements.get(position).equals(res.getString(R.string.axe))) {
         	icon.setImageResource(R.drawable.axe);
         }
         else if (elements.get(position).equals(res.getString(R.string.boots))) {
         	icon.setImageResource(R.drawable.boots);
         }
         else if (elements.get(position).equals(res.getString(R.string.bow))) {
         	icon.setImageResource(R.drawable.bow);
         }
         else if (elements.get(position).equals(res.getString(R.string.chestplate))) {
         	icon.setImageResource(R.drawable.chestplate);
         }
         else if (elements.get(position).equals(res.getString(R.string.helmet))) {
         	icon.setImageResource(R.drawable.helmet);
         }
         else if (elements.get(position).equals(res.getString(R.string.leggings))) {
         	icon.setImageResource(R.drawable.leggings);
         }
         else if (elements.get(position).equals(res.getString(R.string.pickaxe))) {
         	icon.setImageResource(R.drawable.pickaxe);
         }
         else if (elements.get(position).equals(res.getString(R.string.shovel))) {
         	icon.setImageResource(R.drawable.shovel);
         }
         else if (elements.get(position).equals(res.getString(R.string.sword))) {
         	icon.setImageResource(R.drawable.sword);
         }
         else if (elements.get(position).equals(res.getString(R.string.book))) {
         	icon.setImageResource(R.drawable.book);
         }
         else if (elements.get(position).equals(res.getString(R.string.fishingrod))) {
         	icon.setImageResource(R.drawable.fishingrod);
         }
         else {
        	// Any label matching none of the names gets the iron icon, so every row shows some
        	// image.
        	icon.setImageResource(R.drawable.iron);
         }
         
         return row;
        }
    }
	
	/**
	 * Feeds both list dialogs; unlike MyCustomAdapter it reuses convertView and caches its child
	 * views in a ViewHolder stored in the view's tag.
	 */
	public class MyCustomListAdapter extends ArrayAdapter<String> {

        ViewHolder holder;
       
        ArrayList<String> elements;
        Drawable icon;

        public MyCustomListAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
         super(context, textViewResourceId, objects);
         elements = objects;
         setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
         return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
         return getCustomView(position, convertView, parent);
        }

        /**
         * Reuses the view when one is passed in, so icon and title are always set again for the
         * current position.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

          // This inflater comes from the application context, so rows inflated here use the
          // application's theme rather than the activity's.
          LayoutInflater inflater = (LayoutInflater) getApplicationContext()
            .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

          // A new row gets its holder created and stored as its tag; a reused row's holder is read
          // back from the tag.
          if (convertView == null) {
           convertView = inflater.inflate(R.layout.row, null);

           holder = new ViewHolder();

           holder.icon = convertView.findViewById(R.id.icon);
           holder.title = convertView.findViewById(R.id.elements);

           convertView.setTag(holder);
          } else {
           holder = (ViewHolder) convertView.getTag();
          }

          // The title is always reset so a recycled row never shows the previous item's text.
          holder.title.setText(elements.get(position));
          
          // The chain runs like MyCustomAdapter's, but with no final else, so a label matching
          // none of the names leaves the icon as it was.
          if (elements.get(position).equals(res.getString(R.string.diamond))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.diamond));
          }
          else if (elements.get(position).equals(res.getString(R.string.gold))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.gold));
          }
          else if (elements.get(position).equals(res.getString(R.string.chain))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.chain));
          }
          else if (elements.get(position).equals(res.getString(R.string.iron))) {
           	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.iron));
          }
          else if (elements.get(position).equals(res.getString(R.string.leather))) {
           	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.leather));
          }
          else if (elements.get(position).equals(res.getString(R.string.stone))) {
           	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.cobblestone));
          }
          else if (elements.get(position).equals(res.getString(R.string.wood))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.stick));
          }
          else if (elements.get(position).equals(res.getString(R.string.axe))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.axe));
          }
          else if (elements.get(position).equals(res.getString(R.string.boots))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.boots));
          }
          else if (elements.get(position).equals(res.getString(R.string.bow))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.bow));
          }
          else if (elements.get(position).equals(res.getString(R.string.chestplate))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.chestplate));
          }
          else if (elements.get(position).equals(res.getString(R.string.helmet))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.helmet));
          }
          else if (elements.get(position).equals(res.getString(R.string.leggings))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.leggings));
          }
          else if (elements.get(position).equals(res.getString(R.string.pickaxe))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.pickaxe));
          }
          else if (elements.get(position).equals(res.getString(R.string.shovel))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.shovel));
          }
          else if (elements.get(position).equals(res.getString(R.string.sword))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.sword));
          }
          else if (elements.get(position).equals(res.getString(R.string.book))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.book));
          }
          else if (elements.get(position).equals(res.getString(R.string.fishingrod))) {
          	holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.fishingrod));
          }
          
          return convertView;
        }

        /**
         * Holds the two child views found once per inflated row, so later binds skip findViewById.
         */
        class ViewHolder {

         TextView title;
         ImageView icon;
        }
    }
	
	/**
	 * Runs one calculation: a progress dialog before, Calculation.calc in the background, then the
	 * result screen. Its fields carry the inputs and the Calculation from doInBackground to
	 * onPostExecute.
	 */
	public class CalcAT extends AsyncTask<String, Void, Integer> {
		
		/**
		 * Created in onPreExecute and dismissed in onPostExecute; the two run on the UI thread
		 * around the background step.
		 */
		ProgressDialog pd;
		Calculation c;
		String mat, tool;
		
		/**
		 * Indeterminate because the background step reports no progress.
		 */
		@Override
		 protected void onPreExecute() {
		          pd = new ProgressDialog(MainActivity.this);		         
		          pd.setIndeterminate(true);
		          pd.setTitle(res.getString(R.string.calculating));
		          pd.setMessage(res.getString(R.string.pleasewait));   
		          pd.show();
		}
		
		/**
		 * Runs off the UI thread; it reads the activity's level field as set by the click handler
		 * before execute.
		 */
		@Override
		protected Integer doInBackground(String... params) {
		        mat = params[0];
		        tool = params[1];
		       
		        // The Calculation is kept in c because onPostExecute reads its names and
		        // percentages after calc has filled them.
		        c = new Calculation(MainActivity.this);
		        
		        c.calc(mat, tool, level);
		        // The returned value is fixed and onPostExecute never reads it.
		        return 1;
		}
		
		/**
		 * Runs on the UI thread after calc finishes: it closes the dialog, plays the sound, fills
		 * the header and list, and then shows the result layout.
		 */
		@Override
	    protected void onPostExecute(Integer result) {
			// Checked first so dismiss runs only while the dialog is still showing.
			if (pd.isShowing()){pd.dismiss();}
			
        	// playSound was set by the click handler that started this task, unless onDestroy
        	// cleared it since.
        	if (playSound){
        		levelUpSound.start();
        	}
			
			// These views sit in the result layout and keep what an earlier run wrote wherever a
			// branch below sets nothing.
			TextView tvResult = findViewById(R.id.textView5);
			ImageView imResult = findViewById(R.id.imageView3);
			
			TextView tvLevel = findViewById(R.id.textView6);
			// Builds a caption from the atlevel string, one space and the level, for example level
			// 30 gives that string then " 30".
			tvLevel.setText(res.getString(R.string.atlevel) + " " + level);
			
			// Bow, fishing rod and book show the tool alone; every other tool picks its name and
			// image by material.
			if (tool.equals(res.getString(R.string.bow))) {
				tvResult.setText(res.getString(R.string.bow));
				imResult.setImageResource(R.drawable.bow32);
			}
			
			else if (tool.equals(res.getString(R.string.fishingrod))) {
				tvResult.setText(res.getString(R.string.fishingrod));
				imResult.setImageResource(R.drawable.fishingrod32);
			}
			
			else if (tool.equals(res.getString(R.string.book))) {
				tvResult.setText(res.getString(R.string.book));
				imResult.setImageResource(R.drawable.book32);
			}
			
			else if (tool.equals(res.getString(R.string.pickaxe))) {
					// Each tool's branch covers five materials; a pair with no matching branch
					// leaves the header text and image from the previous run.
					if (mat.equals(res.getString(R.string.wood))) {
						tvResult.setText(res.getString(R.string.pickaxe_wood));
						imResult.setImageResource(R.drawable.pickaxe_wood);
					}
					else if (mat.equals(res.getString(R.string.stone))) {
						tvResult.setText(res.getString(R.string.pickaxe_stone));
						imResult.setImageResource(R.drawable.pickaxe_stone);
					}
					else if (mat.equals(res.getString(R.string.iron))) {
						tvResult.setText(res.getString(R.string.pickaxe_iron));
						imResult.setImageResource(R.drawable.pickaxe_iron);
					}
					else if (mat.equals(res.getString(R.string.gold))) {
						tvResult.setText(res.getString(R.string.pickaxe_gold));
						imResult.setImageResource(R.drawable.pickaxe_gold);
					}
					else if (mat.equals(res.getString(R.string.diamond))) {
						tvResult.setText(res.getString(R.string.pickaxe_diamond));
						imResult.setImageResource(R.drawable.dp);
					}
				}
			
			else if (tool.equals(res.getString(R.string.shovel))) {			
					if (mat.equals(res.getString(R.string.wood))) {		
						tvResult.setText(res.getString(R.string.shovel_wood));
						imResult.setImageResource(R.drawable.shovel_wood);
					}				
					else if (mat.equals(res.getString(R.string.stone))) {
						tvResult.setText(res.getString(R.string.shovel_stone));
						imResult.setImageResource(R.drawable.shovel_stone);
					}			
					else if (mat.equals(res.getString(R.string.iron))) {		
						tvResult.setText(res.getString(R.string.shovel_iron));
						imResult.setImageResource(R.drawable.shovel_iron);
					}				
					else if (mat.equals(res.getString(R.string.gold))) {
						tvResult.setText(res.getString(R.string.shovel_gold));
						imResult.setImageResource(R.drawable.shovel_gold);
					}				
					else if (mat.equals(res.getString(R.string.diamond))) {
						tvResult.setText(res.getString(R.string.shovel_diamond));
						imResult.setImageResource(R.drawable.shovel_diamond);
					}				
				}
			
			else if (tool.equals(res.getString(R.string.axe))) {			
					if (mat.equals(res.getString(R.string.wood))) {
						tvResult.setText(res.getString(R.string.axe_wood));
						imResult.setImageResource(R.drawable.axe_wood);
					}		
					else if (mat.equals(res.getString(R.string.stone))) {
						tvResult.setText(res.getString(R.string.axe_stone));
						imResult.setImageResource(R.drawable.axe_stone);
					}		
					else if (mat.equals(res.getString(R.string.iron))) {
						tvResult.setText(res.getString(R.string.axe_iron));
						imResult.setImageResource(R.drawable.axe_iron);
					}	
					else if (mat.equals(res.getString(R.string.gold))) {
						tvResult.setText(res.getString(R.string.axe_gold));
						imResult.setImageResource(R.drawable.axe_gold);
					}	
					else if (mat.equals(res.getString(R.string.diamond))) {
						tvResult.setText(res.getString(R.string.axe_diamond));
						imResult.setImageResource(R.drawable.axe_diamond);
					}
				
				}
			
			else if (tool.equals(res.getString(R.string.sword))) {
					if (mat.equals(res.getString(R.string.wood))) {
						tvResult.setText(res.getString(R.string.sword_wood));
						imResult.setImageResource(R.drawable.sword_wood);
					}
					else if (mat.equals(res.getString(R.string.stone))) {
						tvResult.setText(res.getString(R.string.sword_stone));
						imResult.setImageResource(R.drawable.sword_stone);
					}
					else if (mat.equals(res.getString(R.string.iron))) {
						tvResult.setText(res.getString(R.string.sword_iron));
						imResult.setImageResource(R.drawable.sword_iron);
					}	
					else if (mat.equals(res.getString(R.string.gold))) {
						tvResult.setText(res.getString(R.string.sword_gold));
						imResult.setImageResource(R.drawable.sword_gold);
					}	
					else if (mat.equals(res.getString(R.string.diamond))) {
						tvResult.setText(res.getString(R.string.sword_diamond));
						imResult.setImageResource(R.drawable.sword_diamond);
					}	
				}
			
			else if (tool.equals(res.getString(R.string.helmet))) {
					if (mat.equals(res.getString(R.string.leather))) {
						tvResult.setText(res.getString(R.string.helmet_leather));
						imResult.setImageResource(R.drawable.helmet_leather);
					}			
					else if (mat.equals(res.getString(R.string.chain))) {
						tvResult.setText(res.getString(R.string.helmet_chain));
						imResult.setImageResource(R.drawable.helmet_chainmail);
					}			
					else if (mat.equals(res.getString(R.string.iron))) {
						tvResult.setText(res.getString(R.string.helmet_iron));
						imResult.setImageResource(R.drawable.helmet_iron);
					}			
					else if (mat.equals(res.getString(R.string.gold))) {
						tvResult.setText(res.getString(R.string.helmet_gold));
						imResult.setImageResource(R.drawable.helmet_gold);
					}			
					else if (mat.equals(res.getString(R.string.diamond))) {
						tvResult.setText(res.getString(R.string.helmet_diamond));
						imResult.setImageResource(R.drawable.helmet_diamond);
					}			
				}
			
			else if (tool.equals(res.getString(R.string.chestplate))) {
					if (mat.equals(res.getString(R.string.leather))) {
						tvResult.setText(res.getString(R.string.chestplate_leather));
						imResult.setImageResource(R.drawable.chest_leather);
					}			
					else if (mat.equals(res.getString(R.string.chain))) {
						tvResult.setText(res.getString(R.string.chestplate_chain));
						imResult.setImageResource(R.drawable.chest_chainmail);
					}			
					else if (mat.equals(res.getString(R.string.iron))) {
						tvResult.setText(res.getString(R.string.chestplate_iron));
						imResult.setImageResource(R.drawable.chest_iron);
					}		
					else if (mat.equals(res.getString(R.string.gold))) {
						tvResult.setText(res.getString(R.string.chestplate_gold));
						imResult.setImageResource(R.drawable.chest_gold);
					}		
					else if (mat.equals(res.getString(R.string.diamond))) {
						tvResult.setText(res.getString(R.string.chestplate_diamond));
						imResult.setImageResource(R.drawable.chest_diamond);
					}
				
				}
			
			else if (tool.equals(res.getString(R.string.leggings))) {
					if (mat.equals(res.getString(R.string.leather))) {
						tvResult.setText(res.getString(R.string.leggings_leather));
						imResult.setImageResource(R.drawable.pants_leather);
					}
					else if (mat.equals(res.getString(R.string.chain))) {
						tvResult.setText(res.getString(R.string.leggings_chain));
						imResult.setImageResource(R.drawable.pants_chainmail);
					}
					else if (mat.equals(res.getString(R.string.iron))) {
						tvResult.setText(res.getString(R.string.leggings_iron));
						imResult.setImageResource(R.drawable.pants_iron);
					}						
					else if (mat.equals(res.getString(R.string.gold))) {
						tvResult.setText(res.getString(R.string.leggings_gold));
						imResult.setImageResource(R.drawable.pants_gold);
					}
					else if (mat.equals(res.getString(R.string.diamond))) {
						tvResult.setText(res.getString(R.string.leggings_diamond));
						imResult.setImageResource(R.drawable.pants_diamond);
					}			
				}
			
			else if (tool.equals(res.getString(R.string.boots))) {
					if (mat.equals(res.getString(R.string.leather))) {
						tvResult.setText(res.getString(R.string.boots_leather));
						imResult.setImageResource(R.drawable.boots_leather);
					}
					else if (mat.equals(res.getString(R.string.chain))) {
						tvResult.setText(res.getString(R.string.boots_chain));
						imResult.setImageResource(R.drawable.boots_chainmail);
					}
					else if (mat.equals(res.getString(R.string.iron))) {
						tvResult.setText(res.getString(R.string.boots_iron));
						imResult.setImageResource(R.drawable.boots_iron);
					}
					else if (mat.equals(res.getString(R.string.gold))) {
						tvResult.setText(res.getString(R.string.boots_gold));
						imResult.setImageResource(R.drawable.boots_gold);
					}
					else if (mat.equals(res.getString(R.string.diamond))) {
						tvResult.setText(res.getString(R.string.boots_diamond));
						imResult.setImageResource(R.drawable.boots_diamond);
					}
				}
			
        	// Each row is built from a name and its percentage at the same index, so getProb must
        	// hold at least as many entries as getNames.
        	ArrayList<String> results = new ArrayList<String>();
	        
        	// Both lists come from the same Calculation instance, filled by calc in
        	// doInBackground.
        	ArrayList<String> enchNameArray = c.getNames();
	        ArrayList<Float> enchProbArray = c.getProb();
	        
	        for (int i = 0; i<enchNameArray.size(); i++) {
	        	// Truncates to one decimal by flooring ten times the value: 12.57 becomes 125.7,
	        	// floors to 125, then 12.5; the result is written back with set.
	        	enchProbArray.set(i, (float) (Math.floor(enchProbArray.get(i)*10)/10));
	        	
	        	String aux;
	        	
	        	// A truncated value below 0.1 becomes a "< 0.1%" row; for example 0.08 floors to
	        	// 0.0 and shows as name plus " < 0.1%".
	        	if (enchProbArray.get(i).floatValue() < 0.1) {
	        		aux = enchNameArray.get(i) + " < 0.1%";
	        	}
	        	else{
	        		aux = enchNameArray.get(i) + " - " + enchProbArray.get(i).toString()+"%";	        		
	        	}
	        	
	        	results.add(aux);
        	}
	        
        	// A new adapter replaces the previous run's list on every calculation.
        	ListView lv = findViewById(R.id.listView1);
    		
        	// Each row uses R.layout.listresults with the text placed in the R.id.list_content
        	// view.
        	ArrayAdapter<String> myarrayAdapter = 
    		        new ArrayAdapter<String>(MainActivity.this, R.layout.listresults, R.id.list_content ,results);

    		lv.setAdapter(myarrayAdapter);
    		// Enables the ListView's text filter over these rows.
    		lv.setTextFilterEnabled(true);
    		
    		// The listener captures results, so a tap reads this run's row text, not a later one.
    		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    		  // The row text is parsed back into a name in enchantDesc.
    		  enchantDesc(results.get(position));
    		  
    		  // Committed synchronously so the flag is stored before the next calculation reads
    		  // it.
    		  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
    		  SharedPreferences.Editor edit = prefs.edit();
    		  edit.putBoolean("SeeDesc1", true);
    		  edit.commit();
    		    
    		  }
    		});
    		
    		// Uses the default shared preferences, the same file the row listener writes SeeDesc1
    		// to.
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
    		boolean seedesc = prefs.getBoolean("SeeDesc1", false);
    		// First-run hint: the description of the first row opens automatically until any
    		// result has been tapped once, which sets SeeDesc1. An empty result opens nothing.
    		if (!seedesc && !results.isEmpty()) {enchantDesc(results.get(0));}
	        
	        // Shown last so the result layout appears only after its list and header are filled.
	        final RelativeLayout layout1 = findViewById(R.id.relativeLayout1);
	    	final RelativeLayout layout2 = findViewById(R.id.relativeLayout2);
	    	
	    	layout1.setVisibility(RelativeLayout.INVISIBLE);
	        layout2.setVisibility(RelativeLayout.VISIBLE);
		
		}
	}
	
	/**
	 * Turns one result row's text back into a name and shows that name's description in a dialog;
	 * the row format comes from onPostExecute.
	 */
	public void enchantDesc(String ench) {		
		// The map is rebuilt on each call from string resources, so both keys and texts follow the
		// current locale.
		Map<String, String> mapa = new HashMap<String, String>();
		mapa.put(res.getString(R.string.efficiency), res.getString(R.string.efficiency_desc));
		mapa.put(res.getString(R.string.unbreaking), res.getString(R.string.unbreaking_desc));
		mapa.put(res.getString(R.string.fortune), res.getString(R.string.fortune_desc));
		mapa.put(res.getString(R.string.silktouch), res.getString(R.string.silktouch_desc));
		mapa.put(res.getString(R.string.protection), res.getString(R.string.protection_desc));
		mapa.put(res.getString(R.string.fireprotection), res.getString(R.string.fireprotection_desc));
		mapa.put(res.getString(R.string.blastprotection), res.getString(R.string.blastprotection_desc));
		mapa.put(res.getString(R.string.projectileprotection), res.getString(R.string.projectileprotection_desc));
		mapa.put(res.getString(R.string.featherfalling), res.getString(R.string.featherfalling_desc));
		mapa.put(res.getString(R.string.respiration), res.getString(R.string.respiration_desc));
		mapa.put(res.getString(R.string.aquaaffinity), res.getString(R.string.aquaaffinity_desc));
		mapa.put(res.getString(R.string.thorns), res.getString(R.string.thorns_desc));
		mapa.put(res.getString(R.string.sharpness), res.getString(R.string.sharpness_desc));
		mapa.put(res.getString(R.string.smite), res.getString(R.string.smite_desc));
		mapa.put(res.getString(R.string.baneofarthropods), res.getString(R.string.baneofarthropods_desc));
		mapa.put(res.getString(R.string.knockback), res.getString(R.string.knockback_desc));
		mapa.put(res.getString(R.string.fireaspect), res.getString(R.string.fireaspect_desc));
		mapa.put(res.getString(R.string.looting), res.getString(R.string.looting_desc));
		mapa.put(res.getString(R.string.power), res.getString(R.string.power_desc));
		mapa.put(res.getString(R.string.punch), res.getString(R.string.punch_desc));
		mapa.put(res.getString(R.string.flame), res.getString(R.string.flame_desc));
		mapa.put(res.getString(R.string.infinity), res.getString(R.string.infinity_desc));
		mapa.put(res.getString(R.string.luckofthesea), res.getString(R.string.luckofthesea_desc));
		mapa.put(res.getString(R.string.lure), res.getString(R.string.lure_desc));
		mapa.put(res.getString(R.string.depthstrider), res.getString(R.string.depthstrider_desc));
		
		// Keeps its initial value when the space count below falls outside 1 to 4.
		String actualEnchant = "";
		
		String separators = "<";
		// Treats "<" like "-" so both row formats split at the same point, and tokens[0] is the
		// name part; a name that itself contains "-" would be cut short there.
		String[] tokens = ench.replaceAll(separators, "-").split( "-" );		
		
		// Trimming drops the space left before " - " or " < ", so the spaces counted next lie only
		// between words.
		String s = tokens[0].trim();
		
		// Counts spaces as the length lost when they are removed; "Bane of Arthropods II" loses
		// three spaces, so count is 3.
		int count = s.length() - s.replaceAll(" ", "").length();
		
		// Keeps as many words as there are spaces, which drops the last word: "Efficiency III" has
		// one space and keeps "Efficiency", while "Bane of Arthropods II" keeps "Bane of
		// Arthropods".
		switch(count) {
			case 1:
				actualEnchant = (s.split(" ")[0]);
				break;
			case 2:
				actualEnchant = (s.split(" ")[0] + " " + s.split(" ")[1]);
				break;
			case 3:
				actualEnchant = (s.split(" ")[0] + " " + s.split(" ")[1] + " " + s.split(" ")[2]);
				break;
			case 4:
				actualEnchant = (s.split(" ")[0] + " " + s.split(" ")[1] + " " + s.split(" ")[2] + " " + s.split(" ")[3]);
				break;
		}
		
		// The key must match a name resource exactly; a name with no entry returns null from the
		// map.
		String desc = mapa.get(actualEnchant);
		
        // The dialog title is the parsed name, and its message is whatever the lookup returned.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(actualEnchant);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(desc);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
        builder.show();
	}
	
	/**
	 * Starts the tracker's session for this activity; onStop ends it, so the two calls stay
	 * paired.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Ends what onStart began, once the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // onCreate makes new players, so each old pair is released here. A calculation that ends
	    // after this must not start a released player.
	    playSound = false;
	    if (orbSound != null) orbSound.release();
	    if (levelUpSound != null) levelUpSound.release();
	}
}
