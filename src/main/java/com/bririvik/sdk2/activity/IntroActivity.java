/*
 * Full-screen intro screen run in one of two modes, chosen by an intent extra written by the two
 * static launchers that start it from PictoSDK's main activity. Logo mode inflates a layout and
 * sizes the main logo and an optional agency logo as fractions of the display. It then plays a
 * fade-in/fade-out set, after which either a studio logo gets a second fade or the intro ends at
 * once. Ratings mode shows an age-rating icon and text plus one icon per content flag bit, then
 * ends after 1.5 seconds. Every ending sends a finish message to PictoSDK's main handler before
 * calling finish().
 */
package com.bririvik.sdk2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.def.HandlerMsgWhat;
import com.bririvik.sdk2.util.LogUtil;

public class IntroActivity extends Activity implements DontProguard {
    
    /**
     * Values of the EXT_INTRO_TYPE extra; onCreate builds no view for anything else, including the
     * default 0 when the extra is missing.
     */
    private static final int INTRO_TYPE_LOGO = 1;
    private static final int INTRO_TYPE_RATINGS = 2;
    
    private static final String EXTRA_INTRO_TYPE = "EXT_INTRO_TYPE";

    private static final String EXTRA_AGENCY_TYPE = "EXT_AGENCY_TYPE";
    private static final String EXTRA_ST_LOGO_RES = "EXT_ST_LOGO_RES";
    private static final String EXTRA_ST_LOGO_W_WEIGHT = "EXT_ST_LOGO_W_WEIGHT";
    private static final String EXTRA_ST_LOGO_H_WEIGHT = "EXT_ST_LOGO_H_WEIGHT";
    
    private static final String EXTRA_AGE_TYPE = "EXT_AGE_TYPE";
    private static final String EXTRA_CONTENTS_FLAGS = "EXT_CONTENTS_FLAGS";
    
    private ImageView studioLogoView;
    private ImageView koccaLogoView;
    private TextView versionText;
    private LinearLayout logoLayout;
    private FrameLayout animationLayer;
    private TextView ratingsText;
    private ImageView ratingsIcon;
    
    private int introType;
    
    /**
     * Set in setupLogoIntro from the display size and reused later by showStudioLogo, which runs
     * from a delayed handler.
     */
    private boolean isPortrait;
    /**
     * Fractions of display width and height used for the main logo in logo mode.
     */
    private float logoWidthRatio;
    private float logoHeightRatio;
    
    /**
     * 0 means no agency logo; 1 and 5 select picto_kocca_logo (5 its _en variant), 2
     * picto_gdca_logo, 3 picto_gdca_ktmedia_logo with a notice text, 4 picto_sba_logo; other
     * values leave that image as the layout has it.
     */
    private int agencyType;
    /**
     * Drawable id of the studio logo; 0 skips it, and the intro ends after the first animation.
     */
    private int studioLogoRes;
    /**
     * Fractions of the display size for the studio logo, e.g. 0.5 on a 720-pixel-wide display
     * gives 360 pixels.
     */
    private float studioLogoWidthWeight;
    private float studioLogoHeightWeight;
    private TextView agencyText;
    
    /**
     * PictoSDK must already hold a main activity, since it serves as the intent's context and
     * starts this screen.
     */
    public static void showIntroLogoActivity(int nAgencyType, int nStudioLogoResId, float fStudioLogoWidthWeight, float fStudioLogoHeightWeight) {
        Intent intent = new Intent(PictoSDK.getInstance().getMainActivity(), IntroActivity.class);
        intent.putExtra(EXTRA_INTRO_TYPE, INTRO_TYPE_LOGO);
        
        intent.putExtra(EXTRA_AGENCY_TYPE, nAgencyType);
        intent.putExtra(EXTRA_ST_LOGO_RES, nStudioLogoResId);
        intent.putExtra(EXTRA_ST_LOGO_W_WEIGHT, fStudioLogoWidthWeight);
        intent.putExtra(EXTRA_ST_LOGO_H_WEIGHT, fStudioLogoHeightWeight);
        
        PictoSDK.getInstance().getMainActivity().startActivity(intent);
    }
    
    /**
     * strRatingsAgeType is used as the name of both a drawable and a string resource;
     * nRatingsContentsFlags is a bit set over the seven content categories in setupRatingsIntro.
     */
    public static void showIntroRatingsActivity(String strRatingsAgeType, int nRatingsContentsFlags) {
        Intent intent = new Intent(PictoSDK.getInstance().getMainActivity(), IntroActivity.class);
        intent.putExtra(EXTRA_INTRO_TYPE, INTRO_TYPE_RATINGS);
        
        intent.putExtra(EXTRA_AGE_TYPE, strRatingsAgeType);
        intent.putExtra(EXTRA_CONTENTS_FLAGS, nRatingsContentsFlags);
        
        PictoSDK.getInstance().getMainActivity().startActivity(intent);
    }
    
    /**
     * 액티비티 초기화
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Ends at once, before any window feature or view is set, when PictoSDK reports its
        // settings as not loaded.
        if (!PictoSDK.getInstance().isSettingLoaded()){
            LogUtil.e("sdk2.activity.IntroLogoActivity", "PictoSDK setting is not loaded!!! finish activity!!!");
            finish();
            return;
        }
        
        // A window feature must be requested before content is added, which is why this precedes
        // both setup methods.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Hides the status bar unless PictoSDK says it should stay visible.
        if ( ! PictoSDK.getInstance().isShowTopStatusBar()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        introType = getIntent().getIntExtra(EXTRA_INTRO_TYPE, 0);
        
        if (introType == INTRO_TYPE_LOGO){
            setupLogoIntro();
        } else if (introType == INTRO_TYPE_RATINGS){
            setupRatingsIntro();
        }
    }
    
    private void setupLogoIntro() {
        
        agencyType = getIntent().getIntExtra(EXTRA_AGENCY_TYPE, 0);
        
        studioLogoRes = getIntent().getIntExtra(EXTRA_ST_LOGO_RES, 0);
        
        studioLogoWidthWeight = getIntent().getFloatExtra(EXTRA_ST_LOGO_W_WEIGHT, 0);
        
        studioLogoHeightWeight = getIntent().getFloatExtra(EXTRA_ST_LOGO_H_WEIGHT, 0);
        
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE );
        Display disp = wm.getDefaultDisplay();
        
        int dispWidth = disp.getWidth();
        int dispHeight = disp.getHeight();
        
        // Orientation is inferred from the raw display size, not from the configuration, so a
        // square display counts as portrait.
        if( dispWidth > dispHeight ) {
            LogUtil.d("sdk2.activity.IntroLogoActivity", "landscape ");        
            isPortrait = false;
            
            logoWidthRatio    = 0.5312f;
            logoHeightRatio = 0.1638f;
            
            
        } else {
            LogUtil.d("sdk2.activity.IntroLogoActivity", "portrait ");    
            isPortrait = true;
            
            logoWidthRatio    = 0.7277f;
            logoHeightRatio = 0.0710f;
        }
        
        // Layout and view ids are looked up by name at runtime in the host app's resources; a
        // missing name yields 0.
        int layoutId = getResources().getIdentifier("picto_kocca_intro_logo_with_studio_logo", "layout",
                getPackageName());
        int versionTextId = getResources().getIdentifier("picto_txt_version", "id",
                getPackageName());
        int logoImageId = getResources().getIdentifier("picto_logo_imgview", "id",
                getPackageName());
        int koccaLogoImageId = getResources().getIdentifier("picto_kocca_logo_imgview", "id",
                getPackageName());
        int agencyTextId = getResources().getIdentifier("picto_txt_agency", "id",
                getPackageName());
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(layoutId, null);
               
        
        addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        
        // A transparent window background lets whatever lies behind show through transparent parts
        // of the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        animationLayer = (FrameLayout) layout.findViewById(getResources().getIdentifier("fl_animation", "id",
                getPackageName()));
        
        logoLayout = (LinearLayout)layout.findViewById(getResources().getIdentifier("ll_picto_kocca_logo",
                "id", getPackageName()));
        
        studioLogoView = (ImageView) layout.findViewById(logoImageId);
        koccaLogoView = (ImageView) layout.findViewById(koccaLogoImageId);
        versionText = (TextView) layout.findViewById(versionTextId);
        agencyText = (TextView) layout.findViewById(agencyTextId);
        
        // Appends a new line "Common Module v" plus the SDK version to the layout's existing
        // version text, then " / Billing Module v" plus that version only when it is non-null.
        String billingModuleVersion = PictoSDK.getInstance().getBillingModuleVersion();
        versionText.setText(versionText.getText()+"\nCommon Module v"+PictoSDK.getInstance().getSDKVer());
        if (billingModuleVersion != null){
            versionText.setText(versionText.getText() + " / Billing Module v" + billingModuleVersion);
        }
        
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) studioLogoView.getLayoutParams();
        // In landscape with an agency logo, the main logo is lifted by a sixth of the display
        // height, e.g. -120 on a 720-pixel-high display; showStudioLogo later resets this margin
        // to 0.
        if( ! isPortrait ) {
            if( agencyType != 0 )
                params.topMargin = 0 - dispHeight / 6;
        }
        // Portrait 720x1280 example: 720*0.7277 = 523.9 truncates to 523 wide, and 1280*0.0710 =
        // 90.88 truncates to 90 high.
        params.width = (int) (dispWidth * logoWidthRatio);
        params.height = (int) (dispHeight * logoHeightRatio);
        
        studioLogoView.setLayoutParams(params);
        
        
        // The agency image is configured only when the layout has that view and an agency type is
        // set; each branch sizes it from the display and pushes it down by half the display
        // height.
        if( koccaLogoView != null && agencyType != 0 ) {
            if( agencyType == 1 || agencyType == 5 ) {
                int img_res = getResources().getIdentifier("picto_kocca_logo", "drawable", getPackageName());
                if( agencyType == 5 )
                    img_res = getResources().getIdentifier("picto_kocca_logo_en", "drawable", getPackageName());
                koccaLogoView.setImageResource(img_res);
                        
                LinearLayout.LayoutParams kocca_params = (LinearLayout.LayoutParams) koccaLogoView.getLayoutParams();
                
                if( isPortrait ) {
                    // Portrait 720x1280 example: width 720*0.288*1.5 = 311.04 gives 311, height
                    // 1280*0.168*1.5 = 322.56 gives 322, and the top margin is 640.
                    kocca_params.width = (int) (dispWidth * 0.288f * 1.5); // 1.5
                    kocca_params.height = (int) (dispHeight * 0.168f * 1.5);
                    kocca_params.topMargin = dispHeight / 2;
                } else {
                    kocca_params.width = (int) (dispWidth * 0.152f * 1.5);
                    kocca_params.height = (int) (dispHeight * 0.240f * 1.5);
                    kocca_params.topMargin = dispHeight / 2;
                }
                
                koccaLogoView.setLayoutParams(kocca_params);
            } else if( agencyType == 2 ) {
                int img_res = getResources().getIdentifier("picto_gdca_logo", "drawable", getPackageName());
                koccaLogoView.setImageResource(img_res);
                
                LinearLayout.LayoutParams kocca_params = (LinearLayout.LayoutParams) koccaLogoView.getLayoutParams();
                
                if( isPortrait ) {
                    kocca_params.width = (int) (dispWidth * 0.320f * 1.5);
                    kocca_params.height = (int) (dispHeight * 0.082f * 1.5);
                    kocca_params.topMargin = dispHeight / 2;
                } else {
                    kocca_params.width = (int) (dispWidth * 0.200f * 1.5);
                    kocca_params.height = (int) (dispHeight * 0.154f * 1.5);
                    kocca_params.topMargin = dispHeight / 2;
                }
                
                koccaLogoView.setLayoutParams(kocca_params);
            } else if( agencyType == 4 ) {
                int img_res = getResources().getIdentifier("picto_sba_logo", "drawable", getPackageName());
                koccaLogoView.setImageResource(img_res);
                
                LinearLayout.LayoutParams kocca_params = (LinearLayout.LayoutParams) koccaLogoView.getLayoutParams();
                
                if( isPortrait ) {
                    // Unlike the other agency branches, this one applies no extra scale factor to
                    // its base ratios.
                    kocca_params.width = (int) (dispWidth * 0.520f);
                    kocca_params.height = (int) (dispHeight * 0.180f);
                    kocca_params.topMargin = dispHeight / 2;
                } else {
                    kocca_params.width = (int) (dispWidth * 0.400f);
                    kocca_params.height = (int) (dispHeight * 0.254f);
                    kocca_params.topMargin = dispHeight / 2;
                }
                
                koccaLogoView.setLayoutParams(kocca_params);
            }  else if( agencyType == 3 ) {
                // Type 3 is the only branch that also writes agencyText, with a fixed
                // Korean-language notice.
                int img_res = getResources().getIdentifier("picto_gdca_ktmedia_logo", "drawable", getPackageName());
                
                agencyText.setText("본 게임은 (재)경기콘텐츠진흥원과 KT media hub의 동반성장제작지원사업의 지원을 받아 제작된 작품입니다.");
                
                koccaLogoView.setImageResource(img_res);
                
                LinearLayout.LayoutParams kocca_params = (LinearLayout.LayoutParams) koccaLogoView.getLayoutParams();
                
                if( isPortrait ) {
                    kocca_params.width = (int) (dispWidth * 0.320f * 1.5);
                    kocca_params.height = (int) (dispHeight * 0.082f * 1.5);
                    kocca_params.topMargin = dispHeight / 2;
                } else {
                    // The landscape scale here is 1.2, not the 1.5 that type 2 applies to the same
                    // base ratios.
                    kocca_params.width = (int) (dispWidth * 0.200f * 1.2);
                    kocca_params.height = (int) (dispHeight * 0.154f * 1.2);
                    kocca_params.topMargin = dispHeight / 2;
                }
                
                koccaLogoView.setLayoutParams(kocca_params);
            }
        }
        
        
        // Installs the configured layout as the activity content before the animation starts on
        // it.
        setContentView(layout);
        
        // The animation layer fades in after a 100 ms offset and then out again; the end of that
        // set decides whether the studio logo follows.
        startFadeAnimation(animationLayer, 100, new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                studioLogoView.setVisibility(View.GONE);
                logoLayout.setVisibility(View.GONE);
                
                // Without a studio logo the intro ends here: the main handler is told first, then
                // the activity finishes.
                if (studioLogoRes == 0) {
                    Message msg = Message.obtain(PictoSDK.getInstance().getMainHandler(), HandlerMsgWhat.ON_FINISH_INTRO_LOGO);
                    PictoSDK.getInstance().getMainHandler().sendMessage(msg);
                    IntroActivity.this.finish();
                } else {
                    showStudioLogo();
                }
                LogUtil.d("sdk2.activity.IntroLogoActivity", "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtil.d("sdk2.activity.IntroLogoActivity", "onAnimationRepeat");
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Makes both logos visible while the set runs, whatever visibility they had
                // before.
                studioLogoView.setVisibility(View.VISIBLE);
                logoLayout.setVisibility(View.VISIBLE);
                LogUtil.d("sdk2.activity.IntroLogoActivity", "onAnimationStart");
            }
            
        });
    }
    
    private void setupRatingsIntro() {
        
        String strAgeType = getIntent().getStringExtra(EXTRA_AGE_TYPE);
        
        int nContentsFlags = getIntent().getIntExtra(EXTRA_CONTENTS_FLAGS, 0);
        
        // Row index i/column selects from this array, so in portrait row 0 uses layout3, row 1
        // layout2 and row 2 layout1.
        int contents_type_layouts[] = 
        {
            getResources().getIdentifier("picto_game_ratings_layout3", "id", getPackageName()),
            getResources().getIdentifier("picto_game_ratings_layout2", "id", getPackageName()),
            getResources().getIdentifier("picto_game_ratings_layout1", "id", getPackageName()) 
        };
        
        int layoutId = getResources().getIdentifier("picto_game_ratings", "layout", getPackageName());
       
        int ratingsTextId = getResources().getIdentifier("picto_game_ratings_text", "id", getPackageName());
        
        int ratingsIconId = getResources().getIdentifier("picto_usablelevel_imgview", "id", getPackageName());
        
        // The age type string names the drawable directly; an unknown name yields 0, and
        // setBackgroundResource(0) shows no icon.
        int ratingsIconRes = getResources().getIdentifier(strAgeType, "drawable", getPackageName());
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = inflater.inflate(layoutId, null);
        
        addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));        
        
        ratingsIcon = (ImageView)layout.findViewById(ratingsIconId);                
        ratingsIcon.setBackgroundResource(ratingsIconRes);
        
        
        // SparseArray keeps its keys sorted, so index i runs over flags 1, 2, 4 … 64 in ascending
        // order.
        SparseArray<String> map = new SparseArray<String>();
        
        map.put(1,    "picto_game_ratings_crime");
        map.put(2,    "picto_game_ratings_fear");
        map.put(4,    "picto_game_ratings_gambling");
        map.put(8,    "picto_game_ratings_greed");
        map.put(16,    "picto_game_ratings_swear");
        map.put(32,    "picto_game_ratings_violence");
        map.put(64,    "picto_game_ratings_drugs");
        
        // Portrait places three icons per row, so the seven slots fall into rows of indices 0-2,
        // 3-5 and 6.
        int column = 3;
        // Five icons per row fit the seven flags into two rows, so only layout2 and layout1 are used.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            column = 5;
            contents_type_layouts[0] = getResources().getIdentifier("picto_game_ratings_layout2", "id", getPackageName());
            contents_type_layouts[1] = getResources().getIdentifier("picto_game_ratings_layout1", "id", getPackageName());
        }
        
        
        // The row comes from the flag's position i in the map, not from the number of icons
        // already placed: in portrait, flags 2|64 = 66 put the fear icon in row 0 and drugs in row
        // 2 (6/3), leaving row 1 empty.
        for (int i=0; i<map.size(); i++) {
            int key = map.keyAt(i);
            
            // Each key is a single positive bit, so a non-zero AND means that category is set.
            if ((nContentsFlags & key) > 0) {
                int contents_type_icon = getResources().getIdentifier(map.valueAt(i), "drawable", getPackageName());
                
                ImageView contents_img = new ImageView(this);
                contents_img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                
                contents_img.setBackgroundResource(contents_type_icon);
                
                LinearLayout contents_type_layout = (LinearLayout) layout.findViewById(contents_type_layouts[i/column]);
                
                contents_type_layout.addView(contents_img);
                
                
                // A 5x5 empty view after each icon gives the gap to the next one.
                LinearLayout spacer = new LinearLayout(this);
                spacer.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
                contents_type_layout.addView(spacer);
                
            }            
        }
        
        ratingsText = (TextView)layout.findViewById(ratingsTextId);        
        // The same age type string also names a string resource; if it is missing, getIdentifier
        // gives 0 and getString throws Resources.NotFoundException.
        ratingsText.setText(getResources().getString(getResources().getIdentifier(strAgeType, "string", getPackageName())));
                
        setContentView(layout);   
        
        // Ratings mode has no animation; a handler created on the UI thread ends it after 1500 ms
        // by notifying the main handler and finishing.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Message msg = Message.obtain(PictoSDK.getInstance().getMainHandler(), HandlerMsgWhat.ON_FINISH_INTRO_RATINGS);
                PictoSDK.getInstance().getMainHandler().sendMessage(msg);
                IntroActivity.this.finish();
            }            
        }, 1500);  
        
    }
    
    /**
     * Runs 200 ms after the first animation ends: swaps the studio drawable into the main logo's
     * ImageView and resizes it by the weights before fading it in and out.
     */
    private void showStudioLogo() {
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {               
                studioLogoView.setImageResource(studioLogoRes);
                
                WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                Display disp = wm.getDefaultDisplay();
                
                int disp_width = disp.getWidth();
                int disp_height = disp.getHeight();
                
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) studioLogoView.getLayoutParams();
                
                // Undoes the negative top margin that setupLogoIntro applied in landscape when an
                // agency type is set.
                if( ! isPortrait ) {
                    if( agencyType != 0 )
                        params.topMargin = 0;
                }
                
                // The weights are fractions of the current display size, e.g. 0.4 of a 1280-pixel
                // width gives 512.
                params.width = (int)(disp_width * studioLogoWidthWeight);
                params.height = (int)(disp_height * studioLogoHeightWeight);
                
                studioLogoView.setLayoutParams(params);
                
                startFadeAnimation(studioLogoView, 100, new AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        studioLogoView.setVisibility(View.GONE);
                        
                        // Same ending as the no-studio-logo case: notify the main handler, then
                        // finish.
                        Message msg = Message.obtain(PictoSDK.getInstance().getMainHandler(), HandlerMsgWhat.ON_FINISH_INTRO_LOGO);
                        PictoSDK.getInstance().getMainHandler().sendMessage(msg);
                        
                        IntroActivity.this.finish();

                        LogUtil.d("sdk2.activity.IntroLogoActivity", "onAnimationEnd");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        LogUtil.d("sdk2.activity.IntroLogoActivity", "onAnimationRepeat");
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        studioLogoView.setVisibility(View.VISIBLE);
                        LogUtil.d("sdk2.activity.IntroLogoActivity", "onAnimationStart");
                    }
                    
                });
            }
        }, 200);  
    }
    
    
    /**
     * Returning false without calling super reports every key as unhandled and skips Activity's
     * own onKeyDown handling while the intro is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
    /**
     * Both animations share one set that carries the listener, so onAnimationEnd fires once, after
     * the whole set completes.
     */
    private void startFadeAnimation(View img, int startOffset,
            AnimationListener listener) {
        LogUtil.d("sdk2.activity.IntroLogoActivity", "startAnimation");
        int fadein = getResources().getIdentifier("picto_fadein_with_spin", "anim", getPackageName());
        int fadeout = getResources().getIdentifier("picto_fadeout", "anim", getPackageName());
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
                fadein);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this,
                fadeout);

        fadeInAnimation.setStartOffset(startOffset);
        // The fade-out always starts 500 ms into the set, whatever startOffset is; durations come
        // from the anim resources.
        fadeOutAnimation.setStartOffset(500);
        
        // With false, each child animation keeps its own interpolator instead of sharing the
        // set's.
        AnimationSet animationset = new AnimationSet(false);
        animationset.addAnimation(fadeInAnimation);
        animationset.addAnimation(fadeOutAnimation);
        animationset.setAnimationListener(listener);

        img.startAnimation(animationset);
    }
    
}
