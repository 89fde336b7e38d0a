/*
 * Runs one game level screen. A pass or fail tap starts a chain of CountDownTimers that plays
 * character animations and changes the coin and life counts. On every tenth level the chain then
 * shows an interstitial from the first ad network with one ready, and otherwise moves on at once.
 * Game state lives in static fields of variables, reloaded by getencrypted and written back by
 * saveencrypted around most changes. Two 59:59 countdowns grant 50 coins and one life; onStop
 * saves their state and onResume restores it, counting the time spent away. The ad close callbacks
 * share one routing step: levelstatus 1 opens PassedActivity, and 2 finishes the screen.
 */
package com.valvirex.realscapes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is also the Audience Network listener, so the ad built in initFBIntAd reports its
 * dismissal to onInterstitialDismissed below.
 */
public class Level2Activity extends AppCompatActivity implements InterstitialAdListener {

	
	/**
	 * Passed to AdColony.configure in onCreate; ZONE_ID is also the zone for every
	 * requestInterstitial call.
	 */
	private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
	private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	
	private String unityGameID = "YOUR_UNITY_GAME_ID";
	/**
	 * Passed to UnityAds.initialize in onCreate.
	 */
	private Boolean testMode = false;
	/**
	 * The Unity placement that DisplayInterstitialAd checks and shows.
	 */
	private String placementId = "video";
	
	/**
	 * Holds this activity as a Context, set in the constructor; the pass sequence's gohome timer
	 * uses it to build its Intent.
	 */
	private final Context app;
	
	public  static final String PREFS_NAME_MAIN = "mainpref";
	public static final String PREFS_NAME_TIME = "timepref";
	
	/**
	 * Fetched in the constructor; level1pass uses it to record the pass and to check whether any
	 * level is left.
	 */
	final LevelManager levelManager;
	
	/**
	 * The cached AdColony interstitial. It stays null until onRequestFilled runs, and the ad code
	 * checks isExpired before showing it or requesting a new one.
	 */
	private AdColonyInterstitial ad;
	private AdColonyInterstitialListener listener;
	/**
	 * Created in onCreate but loaded only in onStart, and only when levelnumber is a multiple of
	 * ten.
	 */
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
	/**
	 * Created by initFBIntAd in onStart under the same multiple-of-ten rule that lets the
	 * sequences read it; onDestroy destroys it and sets it to null.
	 */
	private InterstitialAd fbIntAd;
	private UnityAdsListener unityAdsListener;
	// The pass and fail sequences' timers, cancelled with the screen in onDestroy.
	private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
	// Set by the first onStart, so a return to the screen counts no new level.
	private boolean levelCounted;

	/**
	 * 3599000 ms is 3599 s, which updateCountDownText shows as 59:59; resetTimer restores it after
	 * each reward.
	 */
	private static final long START_TIME_IN_MILLIS = 3599000;
	private TextView mTextViewCountDown;
	private CountDownTimer mCountDownTimer;
	private boolean mTimerRunning;
	/**
	 * Remaining time, updated on every tick and saved in onStop as millisLeft.
	 */
	private long mTimeLeftInMillis;
	/**
	 * Wall-clock deadline (start time plus remaining time), saved so onResume can subtract the
	 * current time and count the time spent away.
	 */
	private long mEndTime;

	/**
	 * The life countdown's full length, also 59:59, with the same fields and lifecycle as the coin
	 * countdown.
	 */
	private static final long START_TIME_IN_MILLIS_LIFE = 3599000;
	private TextView mTextViewCountDownLife;
	private CountDownTimer mCountDownTimerLife;
	private boolean mTimerRunningLife;
	private long mTimeLeftInMillisLife;
	private long mEndTimeLife;

	/**
	 * Both buttons are hidden as soon as either is tapped, so one tap starts one sequence.
	 */
	Button passButton, failButton;
	ImageView girlidleImage;
	ImageView bombImage;
	ImageView bombexplosionImage;
	ImageView failimage;
	ImageView enemylvl2attackImage;
	ImageView enemylvl2dieImage;
	ImageView enemylvl2idleImage;
	ImageView gasImage;
	ImageView gasmaskImage;
	ImageView gasobjectImage;
	ImageView enemylvl2walkImage;


	/**
	 * Each AnimationDrawable comes from its ImageView after setImageResource. Once an image
	 * resource is replaced, the drawable must be fetched again, as the sequences do.
	 */
	AnimationDrawable girlidleAnimation;
	AnimationDrawable girlwalkanimation;
	AnimationDrawable girl_celebrateanim;
	AnimationDrawable girl_dieanimation;
	AnimationDrawable enemy_lvl2_idleanim;
	AnimationDrawable enemy_lvl2_walkanimation;
	AnimationDrawable enemy_lvl2_attackAnimation;
	AnimationDrawable enemy_lvl2_dieanimation;
	AnimationDrawable bombanimation;
	AnimationDrawable bombexplosionanim;
	AnimationDrawable gas_animation;

	TextView coinbarText;
	TextView lifesbarText;

	/**
	 * Chartboost callbacks. Only didCloseInterstitial acts; the others only log.
	 */
	public ChartboostDelegate delegate = new ChartboostDelegate(){

		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i("Chartboost", "Should request interstitial at ");
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i("Chartboost", "Should display interstitial at ");
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Log.i("Chartboost", "Interstitial cached at " );
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Log.i("Chartboost", "Interstitial failed to load at " );
		}

		@Override
		public void willDisplayInterstitial(String location) {
			Log.i("Chartboost", "Will display interstitial at " );
		}

		@Override
		public void didDismissInterstitial(String location) {
			Log.i("Chartboost", "Interstitial dismissed at " );
		}

		// Runs after the Level Complete interstitial closes. It reloads stored state and writes it
		// back, then routes on levelstatus: 1 (set by level1pass) opens PassedActivity and
		// finishes, 2 (set by level1fail) finishes, and any other value leaves the screen open.
		@Override
		public void didCloseInterstitial(String location) {
			Log.i("Chartboost", "Interstitial closed at ");
			try {
				getencrypted();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				saveencrypted();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(variables.levelstatus==1) {
				Intent intent = new Intent(Level2Activity.this, PassedActivity.class);
				startActivity(intent);
				finish();
			}
			if(variables.levelstatus==2) {
				finish();
			}
		}

		@Override
		public void didClickInterstitial(String location) {
			Log.i("Chartboost", "Interstitial clicked at  " );
		}

		@Override
		public void didDisplayInterstitial(String location) {
			Log.i("Chartboost", "Interstitial displayed at " );
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Log.i("Chartboost", "Failed to record click ");
		}

		@Override
		public void didInitialize() {
			Log.i("Chartboost", "Chartboost SDK is initialized and ready ");
		}
	};



	/**
	 * Runs before onCreate, so only the context reference and the LevelManager lookup happen here.
	 */
	public Level2Activity() {
		this.app = this;
		levelManager = LevelManager.getInstance(this);
	}

	/**
	 * Configures the ad SDKs and their close listeners, loads saved state, then binds the views
	 * and starts the idle animations. getencrypted runs before textupgrade, so the bars show
	 * stored values, and the bar TextViews must be found before textupgrade reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_level2);

		//set listener for adcolony interstitial ad
		AdColonyAppOptions appOptions = new AdColonyAppOptions()
				.setKeepScreenOn(true);
		AdColony.configure(this, appOptions, APP_ID, ZONE_ID );
		// AdColony listener. A filled request caches the ad in ad; an expiring ad triggers a new
		// request with this same listener, so a fresh ad replaces it.
		listener = new AdColonyInterstitialListener() {
			@Override
			public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
				ad = adColonyInterstitial;
				Log.d("Adcolony", "onRequestFilled");
			}
			@Override
			public  void onRequestNotFilled (AdColonyZone zone) {
				Log.d("Adcolony", "onRequestNotFilled");

			}
			@Override
			public void onOpened(AdColonyInterstitial ad) {
				Log.d("Adcolony", "onOpened");
			}

			@Override
			public void onExpiring(AdColonyInterstitial ad) {
				AdColony.requestInterstitial(ZONE_ID, this);
				Log.d("Adcolony", "onExpiring");
			}
			// Shares the close routing of the other networks: status 1 goes to PassedActivity,
			// status 2 finishes.
			@Override
			public void onClosed(AdColonyInterstitial ad) {
				Log.d("Adcolony", "adClosed");
				try {
					getencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					saveencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(variables.levelstatus==1) {
					Intent intent = new Intent(Level2Activity.this, PassedActivity.class);
					startActivity(intent);
					finish();
				}
				if(variables.levelstatus==2) {
					finish();
				}
			}
		};

		//set listener for unity ad
		unityAdsListener = new UnityAdsListener();
		// Registered here and removed either by the listener itself on finish or in onDestroy.
		UnityAds.addListener(unityAdsListener);
		UnityAds.initialize(this, unityGameID, testMode);

		AudienceNetworkAds.initialize(this);
		// Starts Audience Network setup through the helper below, which skips setup if the SDK is
		// already initialized.
		AudienceNetworkInitializeHelper.initialize(this);


		// Loads coin, life, level number and status before the bars are drawn further down.
		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The AdMob interstitial gets only its unit ID here; the ad request is made in onStart on
		// tenth levels.
		mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
		Chartboost.setDelegate(delegate);


		// Only onAdClosed acts: it saves state, then routes on levelstatus like the other close
		// callbacks.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}
			@Override
			public void onAdClosed() {
				try {
					getencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					saveencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(variables.levelstatus==1) {
					Intent intent = new Intent(Level2Activity.this, PassedActivity.class);
					startActivity(intent);
					finish();
				}
				if(variables.levelstatus==2) {
					finish();
				}
			}
		});
		coinbarText = findViewById(R.id.coinbarText);
		lifesbarText = findViewById(R.id.lifesbarText);
		textupgrade();
		LevelManager.getInstance(this);
		passButton = findViewById(R.id.passButton);
		failButton = findViewById(R.id.failButton);


		girlidleImage = findViewById(R.id.girlidleImage);
		// The cast below needs the resource to be an animation list drawable; any other drawable
		// type throws ClassCastException.
		girlidleImage.setImageResource(R.drawable.girl_idleanimation);
		bombImage = findViewById(R.id.bombImage);
		bombImage.setImageResource(R.drawable.bomb_animation);
		// The bomb animation is only fetched here; the pass sequence makes the bomb visible and
		// starts it.
		bombanimation = (AnimationDrawable) bombImage.getDrawable();

		enemylvl2attackImage = findViewById(R.id.enemylvl2attackImage);
		enemylvl2dieImage = findViewById(R.id.enemylvl2dieImage);
		enemylvl2idleImage = findViewById(R.id.enemylvl2idleImage);
		failimage = findViewById(R.id.failimage);

		enemylvl2attackImage.setImageResource(R.drawable.lvl2_enemy_attackanimation);
		enemylvl2dieImage.setImageResource(R.drawable.lvl2_enemy_dieanimation);

		enemylvl2idleImage.setImageResource(R.drawable.lvl2_enemy_idleanimation);
		girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
		girlidleAnimation.start();


		bombexplosionImage = findViewById(R.id.bombexplosionImage);
		bombexplosionImage.setImageResource(R.drawable.bomb_explosion_animation);
		bombexplosionanim = (AnimationDrawable) bombexplosionImage.getDrawable();

		enemy_lvl2_attackAnimation = (AnimationDrawable) enemylvl2attackImage.getDrawable();
		enemy_lvl2_dieanimation = (AnimationDrawable) enemylvl2dieImage.getDrawable();
		enemy_lvl2_idleanim = (AnimationDrawable) enemylvl2idleImage.getDrawable();
		enemy_lvl2_idleanim.start();
		// The die image stays hidden until the pass sequence shows it at the explosion.
		enemylvl2attackImage.setVisibility(View.INVISIBLE);
		enemylvl2dieImage.setVisibility(View.INVISIBLE);

		// These countdown labels are shown only while their timer runs and are hidden again when
		// it finishes.
		mTextViewCountDown = findViewById(R.id.text_view_countdown);
		mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);

		gasImage = findViewById(R.id.gasImage);
		gasImage.setImageResource(R.drawable.gas_animation);
		gas_animation = (AnimationDrawable) gasImage.getDrawable();
		gasmaskImage = findViewById(R.id.gasmaskImage);
		gasobjectImage = findViewById(R.id.gasobjectImage);

		// The walking enemy is prepared here and shown only by the fail sequence.
		enemylvl2walkImage = findViewById(R.id.enemylvl2walkImage);
		enemylvl2walkImage.setImageResource(R.drawable.lvl2_enemy_walkanimation);
		enemy_lvl2_walkanimation = (AnimationDrawable) enemylvl2walkImage.getDrawable();

	}

	/**
	 * Shows the Unity placement only if it is ready, and otherwise does nothing. When a shown ad
	 * closes, UnityAdsListener.onUnityAdsFinish routes the screen.
	 */
	public void DisplayInterstitialAd() {
		if (UnityAds.isReady(placementId)) {
			UnityAds.show(this, placementId);

		}
	}

	/**
	 * Builds a new Audience Network interstitial on each call, with this activity as listener, and
	 * starts loading it. The sequences show it only if it is loaded and not invalidated.
	 */
	private void initFBIntAd() {
		fbIntAd = new InterstitialAd(
				this,
				"YOUR_FB_PLACEMENT_ID");
		InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig()
				.withAdListener(this)
				.build();
		fbIntAd.loadAd(loadAdConfig);
	}

	/**
	 * Handles the pass choice. It reloads state, records the level as passed, sets status 1 and
	 * adds 50 coins (100 becomes 150), then saves and redraws the bars. All its timers start
	 * together at the tap: the girl walks out and back, at 1600 ms she turns and the bomb appears,
	 * 3000 ms later it explodes, and 7000 ms after the bomb, at 8600 ms, the screen shows an ad or
	 * opens PassedActivity.
	 */
	public void level1pass(View view) throws GeneralSecurityException, IOException {
		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Records the pass before status and coins change; the save below then stores the new
		// values.
		levelManager.saveLevelState(Level2Activity.class, true);
		variables.levelstatus = 1;
		variables.coin += 50;

		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		textupgrade();

		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		passButton.setVisibility(View.INVISIBLE);
		failButton.setVisibility(View.INVISIBLE);

		// A null from getRandomLevel is treated as no level left and shown as a toast; the
		// sequence still runs.
		if(levelManager.getRandomLevel() == null) {
			Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
		}

		girlidleAnimation.stop();
		girlidleImage.setImageResource(R.drawable.girl_walkanimation);
		girlwalkanimation = (AnimationDrawable) girlidleImage.getDrawable();
		girlwalkanimation.start();

		// Moves the girl along x from her position to 0.7 of the parent's width, with y unchanged.
		TranslateAnimation girlwalk = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.7f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		girlwalk.setDuration(1600);
		// One repeat in REVERSE mode plays the walk out and back, 2 × 1600 = 3200 ms, which
		// matches girlstop below.
		girlwalk.setRepeatCount(1);
		girlwalk.setRepeatMode(Animation.REVERSE);
		// Keeps the view where the animation ends instead of snapping back when it stops.
		girlwalk.setFillAfter(true);
		girlidleImage.startAnimation(girlwalk);

		// Fires at 3200 ms, when the return leg ends, and turns the girl to face forward again.
		// onTick is empty here and in the other timers; only onFinish matters.
		CountDownTimer girlstop = new CountDownTimer(3200, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				girlidleImage.setRotationY(0);
			}
		};
		sequenceTimers.add(girlstop.start());

		// Fires at 1600 ms, the far end of the walk. It turns the girl, shows the bomb and starts
		// the two nested timers measured from this moment.
		CountDownTimer enemydie = new CountDownTimer(1600, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				enemy_lvl2_dieanimation.stop();
				girlidleImage.setRotationY(180);
				bombImage.setVisibility(View.VISIBLE);
				bombanimation.start();
				try {
					saveencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}


				// At 4600 ms from the tap it swaps the bomb for the explosion and the idle enemy
				// for the dying one, then switches the girl to her celebrate animation.
				CountDownTimer explodebomb = new CountDownTimer(3000, 1000) {
					@Override
					public void onTick(long l) {

					}

					@Override
					public void onFinish() {
						bombImage.setVisibility(View.INVISIBLE);
						bombexplosionImage.setVisibility(View.VISIBLE);
						bombexplosionanim.start();

						enemylvl2idleImage.setVisibility(View.INVISIBLE);
						enemylvl2dieImage.setVisibility(View.VISIBLE);
						enemy_lvl2_dieanimation.start();

						// Removes the finished walk animation, whose fill held the view at its end
						// point, before the drawable is replaced.
						girlidleImage.clearAnimation();
						girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
						girl_celebrateanim = (AnimationDrawable) girlidleImage.getDrawable();
						girl_celebrateanim.start();

					}
				};
				sequenceTimers.add(explodebomb.start());

				// At 8600 ms from the tap. On a tenth level it tries AdMob, then Audience Network,
				// then Chartboost, then AdColony, and shows the first ad that is ready; that ad's
				// close callback then routes with status 1. Level 20 takes this ad path, while
				// level 21 opens PassedActivity at once.
				CountDownTimer gohome = new CountDownTimer(7000, 1000) {
					@Override
					public void onTick(long l) {

					}

					@Override
					public void onFinish() {

						try {
							saveencrypted();
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (variables.levelnumber % 10 == 0) {
							if (mInterstitialAd.isLoaded()) {
								mInterstitialAd.show();
							} else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
								fbIntAd.show();

							} else if (Chartboost.hasInterstitial("Level Complete")) {
								try {
									saveencrypted();
								} catch (GeneralSecurityException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								Chartboost.showInterstitial("Level Complete");

							} else {
								if (ad != null && !ad.isExpired()) {
									ad.show();

								} else {
									// No ad is ready, so the screen moves on at once instead of
									// waiting for a close callback.
									Intent intent = new Intent(app, PassedActivity.class);
									startActivity(intent);
									finish();
								}
							}

						} else {
							Intent intent = new Intent(app, PassedActivity.class);
							startActivity(intent);
							finish();
						}
					}
				};
				sequenceTimers.add(gohome.start());
			}
		};
		sequenceTimers.add(enemydie.start());
	}

	/**
	 * Handles the fail choice. It sets status 2 and takes one life and 50 coins (5 lives and 100
	 * coins become 4 and 50), then saves and redraws the bars. Timers measured from the tap: gas
	 * at 1600 ms, the girl back to idle at 3200, the enemy walking at 4200, the girl's die
	 * animation at 5400, the enemy turning at 5800 and back at 7400, then at 9000 the fail image
	 * and an ad or finish.
	 */
	public void level1fail (View view) throws GeneralSecurityException, IOException {
		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		variables.levelstatus = 2;
		variables.life = variables.life - 1;
		variables.coin = variables.coin - 50;

		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		textupgrade();
		passButton.setVisibility(View.INVISIBLE);
		failButton.setVisibility(View.INVISIBLE);

		girlidleAnimation.stop();
		girlidleImage.setImageResource(R.drawable.girl_walkanimation);
		girlwalkanimation = (AnimationDrawable) girlidleImage.getDrawable();
		girlwalkanimation.start();

		TranslateAnimation girlwalk = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.7f,
				Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f );
		girlwalk.setDuration(1600);
		girlwalk.setRepeatCount(1);
		girlwalk.setRepeatMode(Animation.REVERSE);
		girlwalk.setFillAfter(true);
		girlidleImage.startAnimation(girlwalk);

		// At the far end of the girl's walk she turns and the gas object, mask and cloud appear.
		CountDownTimer girlattack = new CountDownTimer(1600, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				girlidleImage.setRotationY(180);
				gasobjectImage.setVisibility(View.VISIBLE);
				gasmaskImage.setVisibility(View.VISIBLE);
				gasImage.setVisibility(View.VISIBLE);
				gas_animation.start();
			}
		};
		sequenceTimers.add(girlattack.start());

		// At 3200 ms the girl faces forward, drops the walk animation and goes back to a new idle
		// animation. girlidleAnimation now refers to this new drawable, which girlskydive later
		// stops.
		CountDownTimer girlstop = new CountDownTimer(3200, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				girlidleImage.setRotationY(0);
				girlidleImage.clearAnimation();
				girlidleImage.setImageResource(R.drawable.girl_idleanimation);
				girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
				girlidleAnimation.start();
			}
		};
		sequenceTimers.add(girlstop.start());

		// At 4200 ms it hides the gas object and mask, leaving the cloud, and replaces the idle
		// enemy with the walking one.
		CountDownTimer enemyidleattack = new CountDownTimer(4200, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				gasobjectImage.setVisibility(View.INVISIBLE);
				gasmaskImage.setVisibility(View.INVISIBLE);

				enemylvl2walkImage.setVisibility(View.VISIBLE);

				enemy_lvl2_walkanimation = (AnimationDrawable) enemylvl2walkImage.getDrawable();
				enemy_lvl2_walkanimation.start();

				// Moves the enemy leftward by 0.65 of the parent's width and back, 3200 ms in
				// total, ending at 7400 ms from the tap.
				TranslateAnimation enemy1walk = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_PARENT, -0.65f,
						Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_PARENT, 0f );
				enemy1walk.setDuration(1600);
				enemy1walk.setRepeatCount(1);
				enemy1walk.setRepeatMode(Animation.REVERSE);
				enemy1walk.setFillAfter(true);
				enemylvl2walkImage.startAnimation(enemy1walk);
				enemylvl2idleImage.setVisibility(View.INVISIBLE);

				// Fires 1200 ms after the enemy starts walking, 5400 ms from the tap.
				CountDownTimer girlskydive = new CountDownTimer(1200, 1000) {
					@Override
					public void onTick(long l) {

					}

					@Override
					public void onFinish() {
						girlidleAnimation.stop();
						girlidleImage.setImageResource(R.drawable.girl_dieanimation);
						girl_dieanimation = (AnimationDrawable) girlidleImage.getDrawable();
						girl_dieanimation.start();
					}
				};
				sequenceTimers.add(girlskydive.start());

			}
		};
		sequenceTimers.add(enemyidleattack.start());

		// 4200 + 1600 = 5800 ms, the end of the enemy's outward leg, where it turns around.
		CountDownTimer enemyreverse = new CountDownTimer(5800, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				enemylvl2walkImage.setRotationY(180);
			}
		};
		sequenceTimers.add(enemyreverse.start());

		// 4200 + 3200 = 7400 ms, when the enemy is back and faces its first direction again.
		CountDownTimer enemyhome = new CountDownTimer(7400, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				enemylvl2walkImage.setRotationY(0);


			}
		};
		sequenceTimers.add(enemyhome.start());

		// Shows the fail image, then uses the same ad order as the pass sequence. Here a missing
		// ad or a level that is not a multiple of ten only finishes the screen, since status 2
		// makes the close callbacks do the same.
		CountDownTimer point = new CountDownTimer(9000, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				failimage.setVisibility(View.VISIBLE);
				if (variables.levelnumber % 10 == 0) {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					} else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
						fbIntAd.show();

					} else if (Chartboost.hasInterstitial("Level Complete")) {
						try {
							saveencrypted();
						} catch (GeneralSecurityException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						Chartboost.showInterstitial("Level Complete");

					} else {
						if (ad != null && !ad.isExpired()) {
							ad.show();

						} else {
							finish();
						}
					}

				} else {
					finish();
				}
			}
		};
		sequenceTimers.add(point.start());


	}


	/**
	 * Starts the coin countdown from mTimeLeftInMillis and sets the deadline first: 600000 ms left
	 * at time T gives an end time of T + 600000. On finish it reloads state, adds 50 coins, resets
	 * to 59:59 and hides the label without starting again. In this class only onResume calls it,
	 * when the saved flag says the timer was running.
	 */
	private void startTimer() {
		mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

		mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mTimeLeftInMillis = millisUntilFinished;
				mTimerRunning = true;
				mTextViewCountDown.setVisibility(View.VISIBLE);
				updateCountDownText();
			}

			@Override
			public void onFinish() {
				try {
					getencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mTimerRunning = false;
				variables.coin = variables.coin + 50;
				coinbarText.setText("" + variables.coin);
				resetTimer();
				mTextViewCountDown.setVisibility(View.INVISIBLE);
				try {
					saveencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();

		// Set at once, not only on the first tick, so onPause and onStop treat the timer as
		// running right after it starts.
		mTimerRunning = true;
	}

	/**
	 * Same as startTimer for the life countdown; on finish it adds one life instead of coins.
	 */
	private void startTimerLife() {
		mEndTimeLife = System.currentTimeMillis() + mTimeLeftInMillisLife;

		mCountDownTimerLife = new CountDownTimer(mTimeLeftInMillisLife, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mTimeLeftInMillisLife = millisUntilFinished;
				mTimerRunningLife = true;
				mTextViewCountDownLife.setVisibility(View.VISIBLE);
				updateCountDownTextLife();
			}

			@Override
			public void onFinish() {
				try {
					getencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mTimerRunningLife = false;
				variables.life = variables.life + 1;
				lifesbarText.setText("" + variables.life);
				resetTimerLife();
				mTextViewCountDownLife.setVisibility(View.INVISIBLE);
				try {
					saveencrypted();
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();

		mTimerRunningLife = true;
	}

	private void pauseTimer() {
		mCountDownTimer.cancel();
		mTimerRunning = false;
	}

	/**
	 * Restores the full time and redraws the label; it does not start a timer.
	 */
	private void resetTimer() {
		mTimeLeftInMillis = START_TIME_IN_MILLIS;
		updateCountDownText();
	}

	private void resetTimerLife() {
		mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;
		updateCountDownTextLife();
	}


	/**
	 * Loads state, advances the level counter once per instance and saves it. It then reloads, and
	 * if the new number is a multiple of ten it preloads the Chartboost, AdMob and Audience
	 * Network interstitials. A stored 9 becomes 10 and triggers the preload; 10 becomes 11 and
	 * does not.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Loading first makes the increment apply to the stored value. The new number is saved
		// immediately. Only the first start of this activity advances the level counter: a return
		// to the screen plays no new level.
		if (!levelCounted) {
			levelCounted = true;
			variables.levelnumber++;
		}
		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The sequences check the same condition before showing these ads, so an ad is only looked
		// for when a preload was made.
		if(variables.levelnumber%10 ==0) {
			Chartboost.cacheInterstitial("Level Complete");

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			mInterstitialAd.loadAd(adRequestBuilder.build());
			initFBIntAd();

		}
		// Restarts the idle animation, which the system may have paused while the screen was
		// stopped.
		girlidleAnimation.start();

		textupgrade();
	}

	/**
	 * Saves both countdowns' remaining time, running flag and deadline to the images file, then
	 * cancels the timers and saves game state. The null checks are needed because a timer object
	 * exists only after its start method has run.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		try {
			// These six keys are the ones onResume reads back; renaming one here breaks the
			// restore there.
			SharedPreferences.Editor editor = getEncryptedSharedPreferencesTime().edit();
			editor.putLong("millisLeft", mTimeLeftInMillis);
			editor.putBoolean("timerRunning", mTimerRunning);
			editor.putLong("endTime", mEndTime);
			editor.putLong("millisLeftlife", mTimeLeftInMillisLife);
			editor.putBoolean("timerRunninglife", mTimerRunningLife);
			editor.putLong("endTimelife", mEndTimeLife);
			editor.apply();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		if (mCountDownTimerLife != null) {
			mCountDownTimerLife.cancel();
		}

		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works in whole seconds: 3599000 ms gives 3599 s, shown as 59:59, and 61500 ms gives 61 s,
	 * shown as 01:01. Digits follow the default locale.
	 */
	private void updateCountDownText() {
		int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
		int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

		String timeLeftFormatted = String.format(Locale.getDefault(),
				"%02d:%02d", minutes, seconds);

		mTextViewCountDown.setText(timeLeftFormatted);
	}

	/**
	 * Same formatting for the life countdown.
	 */
	private void updateCountDownTextLife() {
		int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
		int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

		String timeLeftFormatted = String.format(Locale.getDefault(),
				"%02d:%02d", minutes, seconds);

		mTextViewCountDownLife.setText(timeLeftFormatted);
	}

	/**
	 * Cancels only the timers marked running; their remaining time stays in the fields for onStop
	 * to save.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (mTimerRunning){
			mCountDownTimer.cancel();
		}
		if (mTimerRunningLife){
			mCountDownTimerLife.cancel();
		}
		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads state, then restores each countdown from the images file. A running countdown gets
	 * its remaining time from its saved deadline: a deadline 10 minutes ahead, checked after 4
	 * minutes away, leaves 6 minutes, and the timer restarts from there.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		textupgrade();


		try {
			mTimeLeftInMillis = getEncryptedSharedPreferencesTime().getLong("millisLeft",START_TIME_IN_MILLIS);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			mTimerRunning = getEncryptedSharedPreferencesTime().getBoolean("timerRunning", false);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		updateCountDownText();

		if (mTimerRunning) {
			try {
				// If the key is missing the default is 0, so the time left comes out negative and
				// the reward path below is taken.
				mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

			// A deadline already passed grants the 50 coins once and resets the label. A result of
			// exactly 0 goes to the else branch, where the timer starts at 0 and grants the coins
			// through its own onFinish.
			if (mTimeLeftInMillis < 0) {
				mTimeLeftInMillis = 0;
				mTimerRunning = false;
				updateCountDownText();

				variables.coin = variables.coin + 50;

				resetTimer();
				mTextViewCountDown.setVisibility(View.INVISIBLE);

			} else {
				mTextViewCountDown.setVisibility(View.VISIBLE);
				startTimer();
				updateCountDownText();
			}
		}

		try {
			mTimeLeftInMillisLife = getEncryptedSharedPreferencesTime().getLong("millisLeftlife",START_TIME_IN_MILLIS_LIFE);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			mTimerRunningLife = getEncryptedSharedPreferencesTime().getBoolean("timerRunninglife", false);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		updateCountDownTextLife();

		if (mTimerRunningLife) {
			try {
				mEndTimeLife = getEncryptedSharedPreferencesTime().getLong("endTimelife", 0);
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mTimeLeftInMillisLife = mEndTimeLife - System.currentTimeMillis();

			if (mTimeLeftInMillisLife < 0) {
				mTimeLeftInMillisLife = 0;
				mTimerRunningLife = false;
				updateCountDownTextLife();

				variables.life = variables.life + 1;

				resetTimerLife();
				mTextViewCountDownLife.setVisibility(View.INVISIBLE);

			} else {
				mTextViewCountDownLife.setVisibility(View.VISIBLE);
				startTimerLife();
				updateCountDownTextLife();
			}
		}
		// A reward granted above is saved at once, so the reload in a pass or fail before the
		// next pause keeps it.
		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		textupgrade();
		// Requests an AdColony ad only when none is cached or the cached one has expired; the
		// listener stores the result.
		if (ad == null || ad.isExpired()) {
			AdColony.requestInterstitial(ZONE_ID, listener);
		}
	}

	/**
	 * Reloads state and redraws the bars when the screen comes back from being stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		textupgrade();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sequences and the Unity listener end with the screen, so nothing navigates from it
		// once it has been left.
		for (CountDownTimer timer : sequenceTimers) {
			timer.cancel();
		}
		UnityAds.removeListener(unityAdsListener);
		// Releases the Audience Network ad, and the null assignment keeps a second call from
		// destroying it twice.
		if (fbIntAd != null) {
			fbIntAd.destroy();
			fbIntAd = null;
		}
		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Writes the in-memory coin and life values to the bars; it does not read storage, so callers
	 * reload first when the stored values matter.
	 */
	private void textupgrade(){
		coinbarText.setText("" + variables.coin);
		lifesbarText.setText("" + variables.life);
	}

	@Override
	public void onBackPressed() {
		// Chartboost gets the back press first; when it returns true the press is consumed and the
		// activity stays open.
		if (!Chartboost.onBackPressed())
			super.onBackPressed();
	}

	/**
	 * Initializes the Audience Network SDK only when it is not already initialized, and logs the
	 * init result.
	 */
	public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

		static void initialize(Context context) {
			if (!AudienceNetworkAds.isInitialized(context)) {
				AudienceNetworkAds
						.buildInitSettings(context)
						.withInitListener(new HealthStoreActivity.AudienceNetworkInitializeHelper())
						.initialize();
			}
		}

		@Override
		public void onInitialized(AudienceNetworkAds.InitResult result) {
			Log.d("FBAudienceNetwork", result.getMessage());
		}
	}

	/**
	 * Only onUnityAdsFinish acts. It removes this listener after handling the close, so one
	 * finished ad routes the screen only once.
	 */
	private class UnityAdsListener implements IUnityAdsListener {

		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

		}

		@Override
		public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
			try {
				getencrypted();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				saveencrypted();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			UnityAds.removeListener(this);
			if(variables.levelstatus==1) {
				Intent intent = new Intent(Level2Activity.this, PassedActivity.class);
				startActivity(intent);
				finish();
			}
			if(variables.levelstatus==2) {
				finish();
			}
		}

		@Override
		public void onUnityAdsReady(String s) {

		}

		@Override
		public void onUnityAdsStart(String s) {

		}

	}


	/**
	 * Opens or creates the encrypted images file that holds the countdown state, with keys
	 * encrypted by AES256-SIV and values by AES256-GCM under a master key from MasterKeys. Each
	 * call builds a new instance, and failures reach the caller, which prints them and keeps its
	 * current field values.
	 */
	public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
		String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

		return EncryptedSharedPreferences.create(
				"images",
				masterKeyAlias,
				this,
				EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
				EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
		);
	}

	/**
	 * Same setup for the animations file, which holds coin, life, levelnumber and levelstatus.
	 */
	public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
		String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

		return EncryptedSharedPreferences.create(
				"animations",
				masterKeyAlias,
				this,
				EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
				EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
		);
	}

	/**
	 * Writes all four game values together with apply, so the static fields and the file hold the
	 * same state.
	 */
	private void saveencrypted() throws GeneralSecurityException, IOException {
		SharedPreferences.Editor editor = getEncryptedSharedPreferences().edit();
		editor.putInt("coin", variables.coin);
		editor.putInt("life", variables.life);
		editor.putInt("levelnumber", variables.levelnumber);
		editor.putInt("levelstatus", variables.levelstatus);
		editor.apply();
	}

	/**
	 * Returns first-run defaults when a key is missing: 100 coins, 5 lives, level 1 and status 0,
	 * which no close callback routes on. Each value reopens the file; if one read throws, the
	 * values read before it are already set.
	 */
	private void getencrypted() throws GeneralSecurityException, IOException {
		variables.coin = getEncryptedSharedPreferences().getInt("coin",100);
		variables.life = getEncryptedSharedPreferences().getInt("life",5);
		variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber",1);
		variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus",0);
	}

	/**
	 * Left empty because the sequences ask fbIntAd for its state with isAdLoaded and
	 * isAdInvalidated instead.
	 */
	@Override
	public void onAdLoaded(Ad ad) {

	}

	@Override
	public void onError(Ad ad, AdError adError) {

	}

	@Override
	public void onAdClicked(Ad ad) {

	}

	@Override
	public void onLoggingImpression(Ad ad) {

	}

	/**
	 * Audience Network close callback, routed like the other networks: status 1 opens
	 * PassedActivity, status 2 finishes.
	 */
	@Override
	public void onInterstitialDismissed(Ad ad) {
		try {
			getencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			saveencrypted();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(variables.levelstatus==1) {
			Intent intent = new Intent(Level2Activity.this, PassedActivity.class);
			startActivity(intent);
			finish();
		}
		if(variables.levelstatus==2) {
			finish();
		}
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {



	}
}
