/*
 * The main game screen: an activity that keeps all player progress (level, XP, cash, weed, desk
 * piles, item counts, task flags) in the default SharedPreferences through static getters and
 * setters, and redraws the dashboard, task board, desk and watering bar from those values. Every
 * change to cash, weed or XP goes through transaction, which checks balances, moves the totals and
 * schedules the level-complete animation once XP reaches the current level's threshold. A
 * self-rescheduling handler runnable brings random clients to three door slots and sends them
 * away; onResume starts it and onPause stops it. The static fields (preferences, dialogs, scroll
 * views) are set in onCreate, so onCreate must run before anything reads them.
 */
package com.quatabex.weedfarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Most state is static, so dialogs and views can reach it through the class without holding the
 * activity.
 */
public class Game extends GameActivity
{
	public static final String TAG = "WeedFarm";

    public static final int RC_REQUEST = 10001;
	
	/**
	 * Number of plots; getFreeSlot scans plot keys 1 to 12.
	 */
	public static final int    WEED_SLOTS    = 12;
	public static final int [] SEEDS_YEILD   = { 10, 15, 20, 25, 30 };
	public static final int [] VINYL_SPEED   = { 2, 4, 8 };
    /**
     * Keys into the default SharedPreferences that other classes share with this one.
     */
    public static final String PREF_BOX          = "box";
    public static final String PREF_SAFE		  = "safe";
    public static final String PREF_PLAYER		  = "player";
    public static final String PREF_CLIENT_COMES = "client_comes";
	public static final String PREF_VINYL_PLAYING= "vinyl_playing";
	public static final String PREF_VINYL_TIME   = "vinyl_time";
	public static final String PREF_APP_RUNS     = "app_runs";
	public static final String PREF_LAST_BONUS   = "last_bonus";
	public static final String PREF_SHARE_TIME   = "share_time";
	public static final String PREF_SHARE_NUM    = "share_num";
	public static final String PREF_RATED        = "rated";
	public static final String PREF_UNLOCKED     = "unlocked_";
	
	public static final String CASH = " cash";
	public static final String XP   = " xp";
	public static final String WEED = " weed";

	/**
	 * Set in onCreate from the display metrics; updateDesk multiplies dp sizes by it to get
	 * pixels.
	 */
	public static float density;
		
	public static SoundManager soundManager;

	/**
	 * Carries updateClients, the level-up polling and delayed sounds; levelComplete clears every
	 * pending callback on it at once.
	 */
	public static Handler handler = new Handler();
	
	/**
	 * Assigned in onCreate; every static getter and setter below dereferences it, so calling them
	 * earlier throws a NullPointerException.
	 */
	public static SharedPreferences preferences;

	public static RoomScrollView roomScrollView;
	public static WeedScrollView weedScrollView;

	public static Cash cashDialog;
    public static Shop shopDialog;
    public static Client clientDialog;
    public static Popup popupDialog;
    public static Blackboard blackboardDialog;

	/**
	 * Names double as resource and preference keys: "photo_" + name for the portrait, name for the
	 * string array and the joint flag. jointsCompleted leaves out the last two, giving six
	 * countable clients.
	 */
	public enum Clients { ryan, mike, ian, jane, mary, lee, mr_malone, jesus_jhamal };
	/**
	 * The client who most recently left a door; updateClients will not bring the same one straight
	 * back.
	 */
	public static Clients lastClient;
	
	/**
	 * The stored "level" int is an ordinal of this enum, and getLevelLevel indexes values() with
	 * it, so it must stay within 0 to 8.
	 */
	public enum Levels { intro, shop, vinyl, joints, gangsters, safe, police, jane, end };
	
	/**
	 * XP threshold, hint text and hint image per level; for example at intro the level completes
	 * at 30 XP. levelComplete only shows the image of the level just reached (shop or later), so
	 * intro's null image is never displayed.
	 */
	public static final Map<Levels, Level> LEVELS = new HashMap<Levels, Level>()
	{{		
		put( Levels.intro,	    new Level( 30,   R.string.level_intro,     null) );
		put( Levels.shop,       new Level( 100,  R.string.level_shop,      R.drawable.shop)                );
		put( Levels.vinyl,      new Level( 140,  R.string.level_vinyl,     R.drawable.btn_buyaplayer)      );
		put( Levels.joints,     new Level( 210,  R.string.level_joints,    R.drawable.btn_rollajoint)      );
		put( Levels.gangsters,  new Level( 300,  R.string.level_gangsters, R.drawable.photo_jesus_jhamal)  );
		put( Levels.safe,       new Level( 500,  R.string.level_safe,      R.drawable.btn_buyasafe)        );
		put( Levels.police,     new Level( 700,  R.string.level_police,    R.drawable.photo_mrmalone)      );
		put( Levels.jane,       new Level( 3000, R.string.level_jane,      R.drawable.btn_lapdance)        );
		put( Levels.end,        new Level( 10000,R.string.level_end,       R.drawable.vinyl_0)             );
	}};
	
	/**
	 * Declaration order is priority order: updateTasks walks values() and shows the first two
	 * eligible, unfinished tasks.
	 */
	public enum Tasks { grow, sell, seed, pot, usd_1000, player, vinyl, play, weed_200, 
		joints, watering_2, usd_5000, gangsters, lee, safe, usd_10000, malone, lapdance, usd_50000, end }
	
	/**
	 * XP granted by taskComplete and the text shown on the blackboard for each task.
	 */
	public static final Map<Tasks, Task> TASKS = new HashMap<Tasks, Task>()
	{{		
		put( Tasks.grow,    new Task(10, R.string.task_grow)     );
		put( Tasks.sell,    new Task(20, R.string.task_sell)     );
		put( Tasks.seed,    new Task(15, R.string.task_seed)     );
		put( Tasks.pot,     new Task(20, R.string.task_pot)      );
		put( Tasks.usd_1000,new Task(30, R.string.task_usd_1000) );
		put( Tasks.player,  new Task(30, R.string.task_player)   );
		put( Tasks.vinyl,   new Task(40, R.string.task_vinyl)    );
		put( Tasks.play,    new Task(30, R.string.task_play)     );
		put( Tasks.weed_200,new Task(30, R.string.task_weed_200) );
		put( Tasks.joints,  new Task(50, R.string.task_joint)    );
		put( Tasks.watering_2, new Task(40, R.string.task_watering_2) );
		put( Tasks.usd_5000,new Task(50, R.string.task_usd_5000) );
		put( Tasks.gangsters, new Task(70, R.string.task_gangsters) );
		put( Tasks.lee,     new Task(60, R.string.task_lee)      );
		put( Tasks.safe,    new Task(50, R.string.task_safe)     );
		put( Tasks.usd_10000,new Task(100, R.string.task_usd_10000) );
		put( Tasks.malone,  new Task(130, R.string.task_malone)  );
		put( Tasks.lapdance,new Task(500, R.string.task_lapdance));
		put( Tasks.usd_50000,new Task(1000, R.string.task_usd_50000) );
		put( Tasks.end,     new Task(2000, R.string.task_end)    );
	}};
	
	/**
	 * The two tasks on the board, rebuilt by updateTasks; null when fewer than two are eligible.
	 */
	public static Tasks task1;
	public static Tasks task2;
	
	public static String task1String = "";
	public static String task2String = "";

    /**
     * Five deals per listed client; mr_malone and jesus_jhamal have no entry, so a lookup for them
     * returns null.
     */
    public static final Map<Clients, Deal[]> DEALS = new HashMap<Clients, Deal[]>()
    {{
        //                                Deal 1       Deal 2      Deal 3      Deal 4      Deal 5
        put(Clients.mike,      new Deal[]{ new Deal(100, 2), new Deal(200, 5), new Deal(0, 0), new Deal(400, 10), new Deal(50, 1) } );
        put(Clients.jane,      new Deal[]{ new Deal(50, 1),  new Deal(80, 2),  new Deal(0, 0), new Deal(160, 5),  new Deal(380, 7) } );
        put(Clients.ryan,      new Deal[]{ new Deal(30, 1),  new Deal(0, 0),   new Deal(50, 1),new Deal(70, 2),   new Deal(100, 6) } );
        put(Clients.mary,      new Deal[]{ new Deal(40, 1),  new Deal(80, 2),  new Deal(0, 0), new Deal(30, 1),   new Deal(20, 1) } );
        put(Clients.ian,       new Deal[]{ new Deal(90, 2),  new Deal(400, 10),new Deal(0, 0), new Deal(150, 4),  new Deal(50, 1) } );
        put(Clients.lee,       new Deal[]{ new Deal(200, 5), new Deal(0, 0),   new Deal(100, 2),new Deal(50, 1),   new Deal(350, 9) } );
    }};

    /**
     * Each sku is both the preference key of its count and the id name of its button in
     * updateWateringItems. The fourth argument is a level, compared with getLevel for watering_2.
     * Index 2 has no counter: consumeItem turns it into six watering_1.
     */
    public static final ShopItem[] WATERING = new ShopItem[]
    {
        new ShopItem("watering_0", R.string.watering_0_name, R.string.watering_0_descr, 0, 10),
        new ShopItem("watering_1", R.string.watering_1_name, R.string.watering_1_descr, 3, 20),
        new ShopItem("watering_2", R.string.watering_2_name, R.string.watering_2_descr, 5, 100),
        new ShopItem("watering_3", R.string.watering_3_name, R.string.watering_3_descr, 7, 50),
    };

    /**
     * Counts live under each sku key; consumeItem adds one per purchase or prize.
     */
    public static final ShopItem[] SEEDS = new ShopItem[]
    {
        new ShopItem("seeds_0", R.string.seeds_0_name, R.string.seeds_0_descr, 0, 50),
        new ShopItem("seeds_1", R.string.seeds_1_name, R.string.seeds_1_descr, 2, 80),
        new ShopItem("seeds_2", R.string.seeds_2_name, R.string.seeds_2_descr, 4, 110),
        new ShopItem("seeds_3", R.string.seeds_3_name, R.string.seeds_3_descr, 6, 150),
        new ShopItem("seeds_4", R.string.seeds_4_name, R.string.seeds_4_descr, 8, 180),
    };

    /**
     * The array index is the pot type passed to setPotType, so reordering changes which pot is
     * planted.
     */
    public static final ShopItem[] POTS = new ShopItem[]
    {
        new ShopItem("pots_0", R.string.pots_0_name, R.string.pots_0_descr, 0, 500),
        new ShopItem("pots_1", R.string.pots_1_name, R.string.pots_1_descr, 4, 1000),
        new ShopItem("pots_2", R.string.pots_2_name, R.string.pots_2_descr, 6, 4000),
    };

    /**
     * These skus are the keys onSelectVinyl reads to count records.
     */
    public static final ShopItem[] VINYL = new ShopItem[]
    {
        new ShopItem("vinyl_0", R.string.vinyl_0_name, R.string.vinyl_0_descr, 3, 100),
        new ShopItem("vinyl_1", R.string.vinyl_1_name, R.string.vinyl_1_descr, 5, 200),
        new ShopItem("vinyl_2", R.string.vinyl_2_name, R.string.vinyl_2_descr, 7, 300),
    };
	
	public static String googlePlayUrl = "http://play.google.com/store/apps/details?id=com.quatabex.weedfarm";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		initDisplay();
		
		density = getResources().getDisplayMetrics().density;
		
		// Must come before anything that reads game state, including the static getters.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		    	
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.game);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
     
		roomScrollView = (RoomScrollView) findViewById(R.id.room_scroll_view);
       	weedScrollView = (WeedScrollView) findViewById(R.id.weed_scroll_view);	
       	
       	// Created once per activity and kept statically so other classes can reach them.
       	clientDialog = new Client(this);
       	shopDialog   = new Shop(this);
       	cashDialog   = new Cash(this);
		blackboardDialog = new Blackboard(this);
		popupDialog  = new Popup(this);
		
		soundManager = new SoundManager(this);
		soundManager.load();
		// Restarts the theme only if the player was bought and nothing is playing yet.
		if(!soundManager.isPlaying() && preferences.getBoolean(Game.PREF_PLAYER, false))
			soundManager.playMusic(R.raw.theme_harmonica);
	
		preferences.edit().putInt(PREF_APP_RUNS, preferences.getInt(PREF_APP_RUNS, 0) + 1).commit();
		
		// First launch only: grants four basic waterings and clears the flag so this never
		// repeats.
		if(preferences.getBoolean("tutorial_init", true))
		{
			preferences.edit()
				.putBoolean("tutorial_init", false)
				.putInt(WATERING[0].sku, 4).commit();
		}
		
		// The slide hint stays visible while tutorial_slide is still true.
		if(preferences.getBoolean("tutorial_slide", true))
			findViewById(R.id.hint_slide).setVisibility(View.VISIBLE);
		
		// Launches the intro comic on top of the game each time onCreate runs.
		startActivity(new Intent(getApplicationContext(),	ComixIntro.class));		
	}
	
	@Override
	public void onDestroy()
    {
		super.onDestroy();
		// Releases sounds before the dialogs are dismissed; the billing helper is disposed only
		// when it exists.
		soundManager.release();
		if(cashDialog.mHelper != null)
		{
			cashDialog.mHelper.dispose();
		}
		shopDialog.dismiss();
		clientDialog.dismiss();
    }
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    // Visitor cycle runs only while the screen is visible; onPause removes it.
	    handler.post(updateClients);
	    soundManager.resume();
	    
	    updateDashboard();
	    updateTasks();
	    updateDesk();
	    updateWateringItems();
	    // The daily bonus is checked on every resume, not just at start-up.
	    updateDailyBonus();
	}
	
	@Override
	public void onPause() 
	{
	    super.onPause();
	    handler.removeCallbacks(updateClients);
	    soundManager.pause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    initDisplay();
	    // Re-inflating the layout resets every view, so the scroll-view statics and visual state
	    // are restored below.
	    setContentView(R.layout.game);
	    // The new layout's views take the place of the old ones and show the game as it is.
	    roomScrollView = (RoomScrollView) findViewById(R.id.room_scroll_view);
	    weedScrollView = (WeedScrollView) findViewById(R.id.weed_scroll_view);
	    if(preferences.getBoolean("tutorial_slide", true))
	    	findViewById(R.id.hint_slide).setVisibility(View.VISIBLE);
	    // The playing record is shown again only if music is still running.
	    if(soundManager.isPlaying())
	    	roomScrollView.showPlayingVinyl();
	    updateDashboard();
	    updateTasks();
	    updateDesk();
	    updateWateringItems();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (!cashDialog.mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	/**
	 * Click handlers for layout buttons; each receives the tapped view.
	 */
	public void onBlackboard(View v)
	{
		blackboardDialog.show();
	}

	public void onCash(View v)
	{
		cashDialog.show();
	}
	
	/**
	 * Scrolls back to x = 0 at about 4 px per ms: the timer lasts scrollX/4 ms and each tick
	 * scrolls to remaining*4. For scrollX 800 the timer runs 200 ms; with 100 ms left it sits at
	 * 400.
	 */
	public void onDesk(View v)
	{
		soundManager.play(R.raw.scroll);
	   	new CountDownTimer(weedScrollView.getScrollX()/4, 10)
	   		{
				@Override public void onTick(long millisUntilFinished)
				{
					weedScrollView.scrollTo((int)millisUntilFinished*4, 0);
				}
				@Override public void onFinish()
				{
					// Ticks rarely land on zero exactly, so the finish snaps to 0.
					weedScrollView.scrollTo(0, 0);
				}
			}.start(); 
	}
	
	/**
	 * Scrolls toward the door end at the same 4 px per ms: duration (width - scrollX)/4, position
	 * width - remaining*4. With width 2000 and scrollX 400 it runs 400 ms from 400 to 2000; with
	 * no snap in onFinish, the last tick's position stays.
	 */
	public void onDoor(View v)
	{
		soundManager.play(R.raw.scroll);
		int width = findViewById(R.id.weed_holder).getWidth();
	   	new CountDownTimer((width - weedScrollView.getScrollX())/4, 10)
	   		{
				@Override public void onTick(long millisUntilFinished)
				{
					weedScrollView.scrollTo(width - (int)millisUntilFinished*4, 0);
				}
				@Override public void onFinish(){}
			}.start(); 
	}
	
	public void onShop(View v)
	{
		shopDialog.show();
	}
	
	public void onClient(View v)
	{
		// A door photo carries its Clients tag only while a client stands there; taps on an empty
		// slot are ignored.
		if(v.getTag() != null)
			clientDialog.showClient((Clients)v.getTag());
	}
	
	/**
	 * Opens the shop directly on the vinyl tab and hides the "no vinyl" notice.
	 */
	public void onBuyVinyl(View v)
	{
		shopDialog.show();
		shopDialog.setCurrentTab("vinyl");
		findViewById(R.id.no_vinyl).setVisibility(View.GONE);
	}
	
	/**
	 * Shows one button per record type with its stored count, or the "no vinyl" notice when all
	 * counts are zero. Afterwards the box stops being clickable and tutorial_box is cleared so
	 * updateDesk no longer shows its hint.
	 */
	public void onSelectVinyl(View v)
	{
		TextButton vinyl0 = (TextButton)findViewById(R.id.vinyl_0);
		TextButton vinyl1 = (TextButton)findViewById(R.id.vinyl_1);
		TextButton vinyl2 = (TextButton)findViewById(R.id.vinyl_2);
 		int num;
 		
 		num = preferences.getInt("vinyl_0", 0);
		if(num > 0)
		{
			vinyl0.setVisibility(View.VISIBLE);
			vinyl0.setText(String.valueOf(num));
		}
		else vinyl0.setVisibility(View.GONE);
		
		num = preferences.getInt("vinyl_1", 0);
		if(num > 0)
		{
			vinyl1.setVisibility(View.VISIBLE);
			vinyl1.setText(String.valueOf(num));
		}
		else vinyl1.setVisibility(View.GONE);
		
		num = preferences.getInt("vinyl_2", 0);
		if(num > 0)
		{
			vinyl2.setVisibility(View.VISIBLE);
			vinyl2.setText(String.valueOf(num));
		}
		else vinyl2.setVisibility(View.GONE);

		if(vinyl0.getVisibility() == View.GONE && 
		   vinyl1.getVisibility() == View.GONE && 
		   vinyl2.getVisibility() == View.GONE)
			findViewById(R.id.no_vinyl).setVisibility(View.VISIBLE);
		else
		{
			findViewById(R.id.vinyl_holder).setVisibility(View.VISIBLE);
			soundManager.play(R.raw.take);
		}
		
		findViewById(R.id.box).setClickable(false);
		preferences.edit().putBoolean("tutorial_box", false).commit();
		findViewById(R.id.hint_box).setVisibility(View.GONE);
	}
	
	public void onSelectWatering(View v)
	{
		soundManager.play(R.raw.take);
		// Stores the button's resource entry name, which matches a WATERING sku;
		// updateWateringItems compares against it to draw the selection.
		String name = getApplicationContext().getResources().getResourceEntryName(v.getId());
		preferences.edit().putString("selected_watering", name).commit();
		updateWateringItems();
	}

	private void levelComplete()
	{
		// The stored level is used as an index into Levels.values() here and in getLevelLevel, so
		// the last level is never left.
		if(getLevel() == Levels.end.ordinal())
			return;
		// Clears every pending handler task, including the visitor cycle and duplicate level-up
		// retries; updateClients is posted again only after the player taps the joint.
		handler.removeCallbacksAndMessages(null);
		soundManager.play(R.raw.lighter);
		soundManager.play(R.raw.level_complete);
		
		// Raises the level, resets XP to zero and refreshes the shop before the animations start.
		setLevel(getLevel() + 1);
		setXP(0);
		shopDialog.update();
		
		final RelativeLayout mjJoint = (RelativeLayout)findViewById(R.id.mj_joint);
		Animation joint_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_joint_in);
		mjJoint.startAnimation(joint_in);
		mjJoint.setVisibility(View.VISIBLE);
		
		final ImageView mjCharcoal = (ImageView)findViewById(R.id.mj_charcoal);
		final Animation charcoal = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_charcoal);
		// The listener restarts the same animation when it ends, so the charcoal glow loops with a
		// sound each cycle.
		charcoal.setAnimationListener(new Animation.AnimationListener()
		{
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation)
			{
				mjCharcoal.startAnimation(charcoal);
				soundManager.play(R.raw.charcoal);
			}
		});
		mjCharcoal.startAnimation(charcoal);
		
		RelativeLayout mjSmoke = (RelativeLayout)findViewById(R.id.mj_smoke);
		Animation smoke_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_smoke_in);
		mjSmoke.startAnimation(smoke_in);
		mjSmoke.setVisibility(View.VISIBLE);
				
		LinearLayout mjSmokeTile = (LinearLayout)findViewById(R.id.mj_smoke_tile);
		// The smoke tile is two room heights tall with a negative bottom margin of one height; the
		// animation below shifts it up by exactly one height every 7 seconds, repeating forever.
		RelativeLayout.LayoutParams layoutParams = 
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
						                        roomScrollView.getHeight() * 2);
		layoutParams.setMargins(0, 0, 0, -roomScrollView.getHeight());
		mjSmokeTile.setLayoutParams(layoutParams);
		
		TranslateAnimation smokeMove = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
	            Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -roomScrollView.getHeight()
				);
		smokeMove.setDuration(7000);
		smokeMove.setInterpolator(new LinearInterpolator());
		smokeMove.setRepeatCount(Animation.INFINITE);
		mjSmokeTile.startAnimation(smokeMove);
		
		Animation mj_text = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_text);
		findViewById(R.id.mj_text).startAnimation(mj_text);
		
		Animation smoke_bg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_smoke_bg);
		findViewById(R.id.mj_smoke_bg).startAnimation(smoke_bg);
		
		Animation mjFlash = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_flash);
		findViewById(R.id.mj_flash).startAnimation(mjFlash);
		
		final Animation mjHintIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_hint_in);
		// The joint becomes tappable only once the hint has finished sliding in.
		mjHintIn.setAnimationListener(new Animation.AnimationListener()
		{
			@Override public void onAnimationStart(Animation animation){}
			@Override public void onAnimationRepeat(Animation animation){}
			@Override public void onAnimationEnd(Animation animation)
			{
				mjJoint.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						// Removing the listener first makes a second tap do nothing while the exit
						// animations run.
						v.setOnClickListener(null);
						findViewById(R.id.mj_tap_here).setVisibility(View.GONE);
						soundManager.play(R.raw.tap);
						Animation mj_joint_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_joint_out);
						mj_joint_out.setAnimationListener(new Animation.AnimationListener()
						{
							@Override public void onAnimationStart(Animation animation){}
							@Override public void onAnimationRepeat(Animation animation){}
							@Override public void onAnimationEnd(Animation animation){ v.setVisibility(View.GONE); }
						});
						v.startAnimation(mj_joint_out);
						RelativeLayout mjHint = (RelativeLayout)findViewById(R.id.mj_hint);
						Animation mjHintOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_hint_out);
						mjHint.startAnimation(mjHintOut);
						final RelativeLayout mjSmoke = 
								(RelativeLayout)findViewById(R.id.mj_smoke);
						final Animation smoke_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mj_smoke_out);
						mjSmoke.startAnimation(smoke_out);
						smoke_out.setAnimationListener(new Animation.AnimationListener()
						{
							@Override public void onAnimationStart(Animation animation){}
							@Override public void onAnimationRepeat(Animation animation){}
							@Override public void onAnimationEnd(Animation animation)
							{
								mjSmoke.setVisibility(View.GONE);
								// Resumes the visitor cycle that the handler clear at the start of
								// levelComplete stopped.
								handler.post(updateClients);
							}
						});
					}
				});
				findViewById(R.id.mj_tap_here).setVisibility(View.VISIBLE);
				// Redraws with the new level's threshold and its newly eligible tasks.
				updateDashboard();
				updateTasks();
			}
		});
		findViewById(R.id.mj_hint).startAnimation(mjHintIn);
		
		// Plays a sound 10 seconds after the level-up starts.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				soundManager.play(R.raw.magic);
			}
		}, 10000);
	
		((TextViewNormal)findViewById(R.id.mj_hint_text)).setText(LEVELS.get(Levels.values()[getLevel()]).stringId);
		((ImageView)findViewById(R.id.mj_hint_img)).setImageResource(LEVELS.get(Levels.values()[getLevel()]).imageId);
	}

	/**
	 * Only tasks currently on the board count; completing any other task has no effect in
	 * taskComplete.
	 */
	public static boolean taskInProgress(Tasks task)
	{
		return (task1 == task || task2 == task);
	}
	
	/**
	 * Strikes through the matching blackboard line, stores "task_<name>" as done, grants its XP
	 * through transaction (which may start a level-up) and refills the board.
	 */
	public void taskComplete(final Tasks task)
	{
        if(taskInProgress(task))
        {
	        blackboardDialog.show();
	        
	        TextViewChalk taskView;
	        if(task == task1)
	        	taskView = (TextViewChalk)blackboardDialog.findViewById(R.id.task1);
	        else
	        	taskView = (TextViewChalk)blackboardDialog.findViewById(R.id.task2);
	        taskView.setPaintFlags(taskView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        
	    	// The done flag must be saved before updateTasks, or the same task would be picked
	    	// again.
	    	preferences.edit().putBoolean("task_"+ task.toString(), true).commit();
			transaction(TASKS.get(task).xp, 0, 0);
			updateTasks();
        }
	}
	
    /**
     * Applies signed deltas; returns false and changes nothing when cash or weed would go below
     * zero. Cash is checked first: with 80 cash and a change of -100 the cash dialog opens even if
     * weed is also short.
     */
    public boolean transaction(int xp, int cash, int weed)
    {
		if(getCash() + cash < 0)
		{
			cashDialog.show();
			return false;
		}
		else if(getWeed() + weed < 0)
		{
			popupDialog.showOk(R.string.not_enough_weed);
			soundManager.play(R.raw.fail);
			return false;
		}
		else
		{
			setCash(getCash() + cash);
			setWeed(getWeed() + weed);
			setXP(getXP() + xp);
			// The desk piles move by the same deltas; their setters clamp at zero, so desk cash 50
			// after paying 100 becomes 0.
			setDeskCash(getDeskCash() + cash);
			setDeskWeed(getDeskWeed() + weed);
	
			// XP is capped at the threshold, and the level-up waits 2 seconds, retrying every 2
			// seconds while any dialog is open. Each transaction at the cap posts another retry,
			// but the first levelComplete clears the rest from the handler.
			if(getXP() >= getLevelLevel().xp)
			{
				setXP(getLevelLevel().xp);
				handler.postDelayed(new Runnable()
				{
					@Override public void run()
					{
						if(Client.isShowing || Shop.isShowing || blackboardDialog.isShowing() || cashDialog.isShowing() || popupDialog.isShowing() )
							handler.postDelayed(this, 2000);
						else
							levelComplete();
					}
				}, 2000);
			} 
			updateDashboard();
			updateDesk();
			// Earn or pay sound by sign of cash; zero cash plays neither.
			if(cash > 0)
				soundManager.play(R.raw.earn);
			if(cash < 0)
				soundManager.play(R.raw.pay);
			return true;
		}
    }
	
	/**
	 * Rebuilds the two board tasks from scratch, then writes their text and the level label.
	 */
	public void updateTasks()
	{		
		task1 = null;
		task2 = null;
		task1String = task2String = "";
		
		// Progress suffix such as "  3/6": joints done out of the six non-special clients.
		String jointsString = "  " + jointsCompleted() +"/"+ (Clients.values().length - 2);

    	for(Tasks task: Tasks.values())
    	{
    	    // Each clause reads "not this task, or its condition holds": done tasks are skipped,
    	    // gated tasks need the given level, player drops out once a player is owned, lee once
    	    // a safe is owned, and watering_2 needs level 5 (the fourth argument of WATERING[2]).
    	    if(!preferences.getBoolean("task_"+ task.toString(), false) &&
    			(task != Tasks.joints || getLevel() >= Levels.joints.ordinal()) &&
    			(task != Tasks.gangsters || getLevel() >= Levels.gangsters.ordinal()) &&
    			(task != Tasks.player || !preferences.getBoolean(PREF_PLAYER, false)) &&
    			((task != Tasks.player && task != Tasks.play && task != Tasks.vinyl) || getLevel() >= Levels.vinyl.ordinal()) &&
    			(task != Tasks.lee || !preferences.getBoolean(PREF_SAFE, false)) &&
				((task != Tasks.lee && task != Tasks.safe) || getLevel() >= Levels.safe.ordinal()) &&
    			(task != Tasks.malone || getLevel() >= Levels.police.ordinal()) &&
    			((task != Tasks.lapdance && task != Tasks.usd_50000) || getLevel() >= Levels.jane.ordinal()) &&
				(task != Tasks.watering_2 || getLevel() >= WATERING[2].level) &&
    			(task != Tasks.end || getLevel() >= Levels.end.ordinal())
				)
    		{
	            if(task1 == null)
	            {
	            	task1 = task;
	    			task1String = getResources().getString(TASKS.get(task1).resId) + (task1==Tasks.joints ? jointsString : "") +
	    					"   +"+ TASKS.get(task1).xp +"XP";
	            }
	            else if(task2 == null)
	            {
	            	task2 = task;
	            	task2String = getResources().getString(TASKS.get(task2).resId) + (task2==Tasks.joints ? jointsString : "") +
	            			"   +"+ TASKS.get(task2).xp +"XP";
	            	// Stops at the second match, so later tasks wait for an earlier one to be
	            	// completed.
	            	break;
	            }
	        }
	    };
    	
	    ((TextViewChalk)roomScrollView.findViewById(R.id.task1)).setText(task1String);
		((TextViewChalk)roomScrollView.findViewById(R.id.task2)).setText(task2String);
		
		((TextViewNormal)findViewById(R.id.level)).setText("level " + getLevel());
		// The XP hint shows only at level 1.
		if(getLevel() > 0 && getLevel() < 2)
			findViewById(R.id.hint_xp).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.hint_xp).setVisibility(View.GONE);
	}
	
	/**
	 * Fills the XP bar in proportion to XP over the threshold, at 136 dp when full.
	 */
	public void updateDashboard()
	{
		((TextViewNormal)findViewById(R.id.weed_value)).setText(getWeed() + "");
		((TextViewNormal)findViewById(R.id.cash_value)).setText(getCash() + "");
		
		((TextViewNormal)findViewById(R.id.xp_value)).setText(String.valueOf(getXP()));
		((TextViewNormal)findViewById(R.id.xp_max)).setText(String.valueOf(getLevelLevel().xp));
		
		float density = getResources().getDisplayMetrics().density;
		
		// For example 50 of 100 XP at density 2 gives 0.5 * 136 * 2 = 136 px.
		int width  = (int)((getXP() / (float)getLevelLevel().xp) * 136 * density);
		int height = (int)( 64 * density);
		RelativeLayout.LayoutParams xpParams = new RelativeLayout.LayoutParams(width, height);
		findViewById(R.id.xp_holder).setLayoutParams(xpParams);
	} 
	
	/**
	 * Draws the cash pile and scales the weed pile from the desk totals, then reveals bought
	 * furniture; nothing here hides it again.
	 */
	public void updateDesk()
	{
	    int deskHeight = getResources().getDisplayMetrics().heightPixels / 2;

	    int COLS = 5;
	    int ROWS = 10;
	    int columnStep = (int) ( 10 * density);
	    int rowStep = (int) ( 10 * density);
		
		RelativeLayout deskCash = (RelativeLayout)findViewById(R.id.desk_cash_holder);
		// Old bills are removed first so each redraw starts from an empty pile.
		deskCash.removeAllViews();
		deskCash.setPadding((int) (150 * density), (int) (deskHeight - 90 * density), 0, 0);
		int cash = getDeskCash();
		// Bill count approaches but never reaches 50 (5 columns by 10 rows); desk cash 500 gives
		// (1 - e^-1) * 50 = 31.6, so 31 bills.
		int num  = (int)((1 - Math.exp(-0.002 * cash)) * (COLS * ROWS));
		for (int i = 0; i < num; i++)
		{
		    ImageView iv = new ImageView(this);
		    iv.setImageResource(R.drawable.desk_cash);
		    RelativeLayout.LayoutParams params = 
		    		new RelativeLayout.LayoutParams((int) (50 * density), (int) (50 * density));
		    // Column is i % 5; rows fill upward from the bottom as i grows, and odd bills sit 5 px
		    // lower to break the grid.
		    params.setMargins(i % COLS * columnStep, (ROWS-i/COLS) * rowStep + i % 2 * 5, 0, 0);
		    deskCash.addView(iv, params);
		}
		
		RelativeLayout deskWeed = (RelativeLayout)findViewById(R.id.desk_weed_holder);
		deskWeed.setPadding((int) (218 * density), (int) (deskHeight - 16 * density), 0, 0);
		// Scale approaches 1 the same way; desk weed 40 gives 1 - e^-1, about 0.63.
		float scale = (float)(1 - Math.exp(-0.025 * getDeskWeed()));
		// A zero-duration animation with fillAfter keeps the scale applied, pivoting on the middle
		// near the bottom of the pile.
		ScaleAnimation animation = new ScaleAnimation(0.0f, scale, 0.0f, scale, 
						               Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
		animation.setFillAfter(true);
		animation.setDuration(0);
		findViewById(R.id.desk_weed).startAnimation(animation);

		if(preferences.getBoolean(PREF_PLAYER, false))
			findViewById(R.id.player).setVisibility(View.VISIBLE);

		if(preferences.getBoolean(PREF_BOX, false))
		{
			findViewById(R.id.box).setVisibility(View.VISIBLE);
			if(preferences.getBoolean("tutorial_box", true))
				findViewById(R.id.hint_box).setVisibility(View.VISIBLE);
		}

		if(preferences.getBoolean(PREF_SAFE, false))
		{
			findViewById(R.id.safe).setVisibility(View.VISIBLE);
			if(preferences.getBoolean("tutorial_safe", true))
				findViewById(R.id.hint_safe).setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Shows each owned watering type with its count and frames the selected one; index 2 is
	 * skipped because it has no stored count of its own.
	 */
	public void updateWateringItems()
	{
		for(int i=0; i < WATERING.length; i++)
		{
			if(i != 2)
			{
		        String sku =  WATERING[i].sku;
		        int num = preferences.getInt(sku, 0);

				// The button id name equals the sku, so a new WATERING entry needs a matching view
				// id.
				TextButton btn  = (TextButton)findViewById(getResources().getIdentifier(sku, "id", getPackageName()));
				if(num > 0)
				{
					btn.setVisibility(View.VISIBLE);
					if(i == 3)
						btn.setText(String.valueOf(num)+"    ");
					else
						btn.setText(String.valueOf(num));
					// With nothing stored, watering_0 counts as selected.
					if(preferences.getString("selected_watering", WATERING[0].sku).equals(sku))
					{
						Drawable select_left  = getResources().getDrawable(R.drawable.select_left);
						Drawable select_right = getResources().getDrawable(R.drawable.select_right);
						btn.setCompoundDrawablesWithIntrinsicBounds(select_left, null, select_right, null);
					}else{
						btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				}else{
					btn.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Awards one random shop item per 24 hours on resume. The very first call only records the
	 * time, so the first prize comes a day later.
	 */
	private void updateDailyBonus()
	{
		if(preferences.getLong(PREF_LAST_BONUS, 0) > System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
			return;
		
		if(preferences.getLong(PREF_LAST_BONUS, 0) > 0)
		{
			Random rnd = new Random();

            ArrayList<ShopItem> allItems = new ArrayList<>();
            allItems.addAll(Arrays.asList(WATERING));
            allItems.addAll(Arrays.asList(SEEDS));
            // Pots join the prize pool only while a plot is free for them.
            if(getFreeSlot() > 0)
                allItems.addAll(Arrays.asList(POTS));
            // Records join from the joints level upward; at level 2 with a free plot the pool is 4
            // + 5 + 3 = 12 items, each drawn with chance 1/12.
            if(getLevel() > Levels.vinyl.ordinal())
                allItems.addAll(Arrays.asList(VINYL));

            ShopItem win = allItems.get(rnd.nextInt(allItems.size()));

            soundManager.play(R.raw.bonus);
			popupDialog.showDailyItem(win);
            consumeItem(win);
        }
		
		// Stored after any prize, starting the next 24-hour wait.
		preferences.edit().putLong(PREF_LAST_BONUS, System.currentTimeMillis()).commit();
	}

	/**
	 * Skips the first and last child of the plot row and treats every other child as a WeedItem.
	 */
	void hideAllBuyWater()
	{
		LinearLayout weedHolder = (LinearLayout)weedScrollView.findViewById(R.id.weed_holder);
		for(int i=1; i < weedHolder.getChildCount() - 1; i++)
		{
			WeedItem weedItem = (WeedItem)weedHolder.getChildAt(i);
			weedItem.hideBuyWater();
		}
	}

	void hideBuySeeds()
	{
		LinearLayout weedHolder = (LinearLayout)weedScrollView.findViewById(R.id.weed_holder);
		for(int i=1; i < weedHolder.getChildCount() - 1; i++)
		{
			WeedItem weedItem = (WeedItem)weedHolder.getChildAt(i);
			weedItem.hideBuySeeds();
		}
	}

	// Clients
	public Runnable updateClients = new Runnable()
	{
		@Override
		public void run()
		{
			// Each run toggles one random door slot: an empty slot may receive a client, an
			// occupied one is emptied.
			final Random rnd = new Random();
			
			// Rescheduled first, every 3 to 8 seconds, so the early returns below still keep the
			// cycle going.
			handler.postDelayed(this, 3_000 + rnd.nextInt(5_000));
			
			// Slot number 1 to 3, used to build the door view id names.
			final int index = rnd.nextInt(3) + 1;
			final ImageButton photo = (ImageButton)findViewById(getResources().getIdentifier(
									  "door_photo_" + index, "id", getPackageName()));
			final TextViewScript text = (TextViewScript)findViewById(getResources().getIdentifier(
										"door_text_" + index, "id", getPackageName()));
			
			if(photo.getTag() == null)
			{
				int sound;
				Clients client = Clients.values()[rnd.nextInt(Clients.values().length)];

				// A client never stands at two doors, and the one who just left is not brought
				// back immediately.
				if( roomScrollView.findViewWithTag(client) == null && lastClient != client )
				{
					// The visit counter grows before the special checks, so the two special
					// clients appear only when this attempt makes it a multiple of 4, such as 8.
					preferences.edit().putInt(PREF_CLIENT_COMES, preferences.getInt(PREF_CLIENT_COMES, 0) + 1).commit();
					
					switch(client)
					{
						case  mike:
						case  lee:
							sound = R.raw.knock_hard_1; break; 
						case jane:  
						case mary:
							sound = R.raw.knock_soft; break;
						case mr_malone:
							// The police arrive only from the police level, with at least 1000
							// cash and plot 3 at state 4 or higher; otherwise the slot stays empty
							// this round.
							if(getLevel() < Levels.police.ordinal() || getCash() < 1000 || 
                                    preferences.getInt(PREF_CLIENT_COMES, 0) % 4 != 0 ||
                                    ((WeedItem) weedScrollView.findViewWithTag(String.valueOf(3))).getState() < 4)
								return;
							sound = R.raw.knock_hard_2; break; 
						case jesus_jhamal: 
							// The burglar needs the gangsters level and at least 700 cash.
							if(getLevel() < Levels.gangsters.ordinal() || getCash() < 700 ||
                                    preferences.getInt(PREF_CLIENT_COMES, 0) % 4 != 0) 
								return;
							sound = R.raw.knock_hard_2; break; 
						default: 
							sound = R.raw.knock_medium; break;
					}
					
					soundManager.play(sound);
					photo.setTag(client);
					text.setTag(client.name()+"_text");
					photo.setImageResource(getResources().getIdentifier(
										"photo_" + client.name(), "drawable", getPackageName()));
					// The door text is the second entry of the string array named after the
					// client.
					text.setText(getResources().getStringArray(getResources().getIdentifier(
										client.name(), "array", getPackageName()))[1]);
																		
					final Animation door_photo_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.door_photo_in);
					final Animation door_text_in  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.door_text_in);
					photo.startAnimation(door_photo_in);
					text.startAnimation(door_text_in);
					photo.setVisibility(View.VISIBLE);
					text.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// Remembered so the next arrival skips this client.
				lastClient = (Clients)photo.getTag();
				final Animation door_photo_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.door_photo_out);
				final Animation door_text_out  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.door_text_out);
				door_photo_out.setAnimationListener(new Animation.AnimationListener()
				{
					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation)
					{	
						// The burglary or police comic starts only after the exit animation, then
						// the slot is cleared for reuse.
						if(photo.getTag() == Clients.jesus_jhamal)
							burglary();
						if(photo.getTag() == Clients.mr_malone)
							police();
						photo.setVisibility(View.GONE);
						text.setVisibility(View.GONE);
						photo.setTag(null);
						text.setTag(null);
					}
				});
				photo.startAnimation(door_photo_out);
				text.startAnimation(door_text_out);
			}
		}
	};
	
	/**
	 * Grants a bought or won item, dispatching on words contained in its sku.
	 */
	public void consumeItem(ShopItem item)
	{
        if(item.sku.contains("watering"))
        {
            // watering_2 is a bundle: six watering_1 are added and selected, and its task
            // completes.
            if(item.sku.equals("watering_2"))
            {
                preferences.edit().putInt("watering_1", preferences.getInt("watering_1", 0) + 6).commit();
                preferences.edit().putString("selected_watering", "watering_1").commit();
                taskComplete(Tasks.watering_2);
            }else{
                preferences.edit().putInt(item.sku, preferences.getInt(item.sku, 0) + 1).commit();
                preferences.edit().putString("selected_watering", item.sku).commit();
            }
            updateWateringItems();
            hideAllBuyWater();
        }
        else if(item.sku.contains("seeds"))
        {
            preferences.edit().putInt(item.sku, preferences.getInt(item.sku, 0) + 1).commit();
            hideBuySeeds();
        }
        else if(item.sku.contains("pots"))
        {
            // The pot goes into the first free plot; its type is the item's index in POTS, and the
            // plot moves to the pot state stamped with the current time.
            WeedItem weedItem = (WeedItem) weedScrollView.findViewWithTag(String.valueOf(Game.getFreeSlot()));
            for(int i = 0; i < POTS.length; i++)
            {
                if(item.sku.equals(POTS[i].sku)) weedItem.setPotType(i);
            }
            weedItem.setState(WeedItem.STATE_POT, System.currentTimeMillis());
            taskComplete(Tasks.pot);
        }
        else if(item.sku.contains("vinyl"))
        {
            preferences.edit().putInt(item.sku, preferences.getInt(item.sku, 0) + 1).commit();
            taskComplete(Tasks.vinyl);
        }
    }
	
	/**
	 * First plot from 1 to 12 whose stored state is below STATE_POT, or 0 when every plot has a
	 * pot.
	 */
	static int getFreeSlot()
	{
		for(int i=1; i <= WEED_SLOTS; i++)
			if(preferences.getInt(WeedItem.PREF_STATE_ + i, WeedItem.STATE_NONE) < WeedItem.STATE_POT)
				return i;
		return 0;
	}

	/**
	 * Counts clients whose name flag is true, leaving out the two special visitors, so the result
	 * is at most 6.
	 */
	public int jointsCompleted()
	{
        int joints = 0;
        for(Clients client: Clients.values())
        {
            if(preferences.getBoolean(client.name(), false) && client != Clients.jesus_jhamal && client != Clients.mr_malone)
            {
            	joints++;
            }
        }
        return joints;
    }
	
	/**
	 * Comic activities started when a special visitor leaves.
	 */
	public void burglary()
	{
		startActivity(new Intent(getApplicationContext(), ComixBurglary.class));
	}

	public void police()
	{
		startActivity(new Intent(getApplicationContext(), ComixPolice.class));
	}
	
	public void lapdance()
	{
		startActivity(new Intent(getApplicationContext(), LapDance.class));
	}
	
	/**
	 * Stored level ordinal, 0 before any level-up.
	 */
	public static int getLevel()
	{
		return (preferences.getInt("level", 0));
	}

	/**
	 * LEVELS entry for the stored level; an out-of-range stored value throws on the array index.
	 */
	public static Level getLevelLevel()
	{
		return (LEVELS.get(Levels.values()[preferences.getInt("level", 0)]));
	}
	
	public static int getXP()
	{
		return (preferences.getInt("xp", 0));
	}
	public static int getCash()
	{
		return (preferences.getInt("cash", 0));
	}
	public static int getWeed()
	{
		return (preferences.getInt("weed", 0));
	}
	public static int getDeskCash()
	{
		return (preferences.getInt("desk_cash", 0));
	}
	public static int getDeskWeed()
	{
		return (preferences.getInt("desk_weed", 0));
	}

	public static void setLevel(int value)
	{
		preferences.edit().putInt("level", value).commit();
	}
	/**
	 * XP is stored unclamped; transaction caps it at the threshold.
	 */
	public static void setXP(int value)
	{
		preferences.edit().putInt("xp", value).commit();
	}

	/**
	 * The cash, weed and desk setters clamp negative values to zero.
	 */
	public static void setCash(int value)
	{
		preferences.edit().putInt("cash", value <= 0 ? 0 : value).commit();
	}
	
	public static void setWeed(int value)
	{
		preferences.edit().putInt("weed", value <= 0 ? 0 : value).commit();
	}

	public static void setDeskCash(int value)
	{
		preferences.edit().putInt("desk_cash", value <= 0 ? 0 : value).commit();
	}
	
	public static void setDeskWeed(int value)
	{
		preferences.edit().putInt("desk_weed", value <= 0 ? 0 : value).commit();
	}
}
