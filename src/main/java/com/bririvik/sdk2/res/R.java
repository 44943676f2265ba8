package com.bririvik.sdk2.res;

/** sdk2 라이브러리의 공용 리소스에 접근하기 위한 Wrapper 클래스.
 */
public final class R {
	public static final class drawable
	{
		public static final int picto_checkbox2_off_btn			= mironlady.mobirix.com.myapplication.R.drawable.picto_checkbox2_off_btn;
		public static final int picto_checkbox2_on_btn			= mironlady.mobirix.com.myapplication.R.drawable.picto_checkbox2_on_btn;
		public static final int picto_checkbox_off_btn			= mironlady.mobirix.com.myapplication.R.drawable.picto_checkbox_off_btn;
		public static final int picto_checkbox_on_btn			= mironlady.mobirix.com.myapplication.R.drawable.picto_checkbox_on_btn;
		public static final int picto_custom_checkbox			= mironlady.mobirix.com.myapplication.R.drawable.picto_custom_checkbox;
		public static final int picto_custom_checkbox2			= mironlady.mobirix.com.myapplication.R.drawable.picto_custom_checkbox2;
		public static final int picto_game_ratings_12age		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_12age;
		public static final int picto_game_ratings_15age		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_15age;
		public static final int picto_game_ratings_crime		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_crime;
		public static final int picto_game_ratings_demo			= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_demo;
		public static final int picto_game_ratings_drugs		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_drugs;
		public static final int picto_game_ratings_entire		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_entire;
		public static final int picto_game_ratings_fear			= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_fear;
		public static final int picto_game_ratings_gambling		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_gambling;
		public static final int picto_game_ratings_greed		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_greed;
		public static final int picto_game_ratings_swear		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_swear;
		public static final int picto_game_ratings_teenage_no	= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_teenage_no;
		public static final int picto_game_ratings_violence		= mironlady.mobirix.com.myapplication.R.drawable.picto_game_ratings_violence;
		public static final int picto_gdca_ktmedia_logo			= mironlady.mobirix.com.myapplication.R.drawable.picto_gdca_ktmedia_logo;
		public static final int picto_gdca_logo					= mironlady.mobirix.com.myapplication.R.drawable.picto_gdca_logo;
		public static final int picto_kocca_logo				= mironlady.mobirix.com.myapplication.R.drawable.picto_kocca_logo;
		public static final int picto_kocca_logo_en				= mironlady.mobirix.com.myapplication.R.drawable.picto_kocca_logo_en;
		public static final int picto_logo_landscape			= mironlady.mobirix.com.myapplication.R.drawable.picto_logo_landscape;
		public static final int picto_logo_portrait				= mironlady.mobirix.com.myapplication.R.drawable.picto_logo_portrait;
		public static final int picto_popup_close_btn			= mironlady.mobirix.com.myapplication.R.drawable.picto_popup_close_btn;
		public static final int picto_popup_close_btn_n			= mironlady.mobirix.com.myapplication.R.drawable.picto_popup_close_btn_n;
		public static final int picto_popup_close_btn_s			= mironlady.mobirix.com.myapplication.R.drawable.picto_popup_close_btn_s;
		public static final int picto_sba_logo					= mironlady.mobirix.com.myapplication.R.drawable.picto_sba_logo;
		public static final int picto_webview_back_btn			= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_back_btn;
		public static final int picto_webview_back_btn_d		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_back_btn_d;
		public static final int picto_webview_back_btn_n		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_back_btn_n;
		public static final int picto_webview_back_btn_s		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_back_btn_s;
		public static final int picto_webview_close_btn			= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_close_btn;
		public static final int picto_webview_close_btn_n		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_close_btn_n;
		public static final int picto_webview_close_btn_s		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_close_btn_s;
		public static final int picto_webview_forward_btn		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_forward_btn;
		public static final int picto_webview_forward_btn_d		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_forward_btn_d;
		public static final int picto_webview_forward_btn_n		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_forward_btn_n;
		public static final int picto_webview_forward_btn_s		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_forward_btn_s;
		public static final int picto_webview_reload_btn		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_reload_btn;
		public static final int picto_webview_reload_btn_n		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_reload_btn_n;
		public static final int picto_webview_reload_btn_s		= mironlady.mobirix.com.myapplication.R.drawable.picto_webview_reload_btn_s;
		public static final int shape_terms_round_bg			= mironlady.mobirix.com.myapplication.R.drawable.shape_terms_round_bg;
	}
	
    public static final class style {
        public static final int PictoLoadingWheel			= mironlady.mobirix.com.myapplication.R.style.PictoLoadingWheel;
        public static final int PictoNoticeDialog			= mironlady.mobirix.com.myapplication.R.style.PictoNoticeDialog;
        public static final int PictoTermsOfUseDialog		= mironlady.mobirix.com.myapplication.R.style.PictoTermsOfUseDialog;
        public static final int PictoTermsOfUseDetailDialog	= mironlady.mobirix.com.myapplication.R.style.PictoTermsOfUseDetailDialog;
    }
    
    public static final class string
    {
    	public static final int picto_sdk_ver					= mironlady.mobirix.com.myapplication.R.string.picto_sdk_ver;
    	
    	public static final int picto_common_ok					= mironlady.mobirix.com.myapplication.R.string.picto_common_ok;
        public static final int picto_common_cancel				= mironlady.mobirix.com.myapplication.R.string.picto_common_cancel;
        public static final int picto_common_yes				= mironlady.mobirix.com.myapplication.R.string.picto_common_yes;
        public static final int picto_common_no					= mironlady.mobirix.com.myapplication.R.string.picto_common_no;
        public static final int picto_network_error_terminate	= mironlady.mobirix.com.myapplication.R.string.picto_network_error_terminate;
        public static final int picto_cs_alert_title_connecting_msg	= mironlady.mobirix.com.myapplication.R.string.picto_cs_alert_title_connecting_msg;
        public static final int picto_notice_today_show			= mironlady.mobirix.com.myapplication.R.string.picto_notice_today_show;
        
        public static final int picto_terms1_title						= mironlady.mobirix.com.myapplication.R.string.picto_terms1_title;
        public static final int picto_terms2_title						= mironlady.mobirix.com.myapplication.R.string.picto_terms2_title;
        public static final int picto_terms_guide						= mironlady.mobirix.com.myapplication.R.string.picto_terms_guide;
        public static final int picto_terms_agreement					= mironlady.mobirix.com.myapplication.R.string.picto_terms_agreement;
        public static final int picto_terms_quit						= mironlady.mobirix.com.myapplication.R.string.picto_terms_quit;
        public static final int picto_terms_quit_desc					= mironlady.mobirix.com.myapplication.R.string.picto_terms_quit_desc;
        public static final int picto_game_ratings_entire 				= mironlady.mobirix.com.myapplication.R.string.picto_game_ratings_entire;
        public static final int picto_game_ratings_12age 				= mironlady.mobirix.com.myapplication.R.string.picto_game_ratings_12age;
        public static final int picto_game_ratings_15age 				= mironlady.mobirix.com.myapplication.R.string.picto_game_ratings_15age;
        public static final int picto_game_ratings_teenage_no 			= mironlady.mobirix.com.myapplication.R.string.picto_game_ratings_teenage_no;
        
        public static final int picto_version_check_title				= mironlady.mobirix.com.myapplication.R.string.picto_version_check_title;
        public static final int picto_version_check_compulsory_msg		= mironlady.mobirix.com.myapplication.R.string.picto_version_check_compulsory_msg;
        public static final int picto_version_check_selective_msg		= mironlady.mobirix.com.myapplication.R.string.picto_version_check_selective_msg;
        public static final int picto_version_check_update				= mironlady.mobirix.com.myapplication.R.string.picto_version_check_update;
        
        public static final int picto_mintshop_get_reward_success		= mironlady.mobirix.com.myapplication.R.string.picto_mintshop_get_reward_success;
        public static final int picto_mintshop_get_reward_fail			= mironlady.mobirix.com.myapplication.R.string.picto_mintshop_get_reward_fail;
    }
    
    public static final class layout
    {
    	public static final int picto_terms						= mironlady.mobirix.com.myapplication.R.layout.picto_terms;
    	public static final int picto_kocca_intro_logo_with_studio_logo	= mironlady.mobirix.com.myapplication.R.layout.picto_kocca_intro_logo_with_studio_logo;
    	public static final int picto_game_ratings				= mironlady.mobirix.com.myapplication.R.layout.picto_game_ratings;
    	public static final int picto_webview_common			= mironlady.mobirix.com.myapplication.R.layout.picto_webview_common;
    	public static final int picto_webview_notice			= mironlady.mobirix.com.myapplication.R.layout.picto_webview_notice;
    }
    
    public static final class id
    {
    	public static final int chk_picto_terms1_agreement		= mironlady.mobirix.com.myapplication.R.id.chk_picto_terms1_agreement;
    	public static final int chk_picto_terms2_agreement		= mironlady.mobirix.com.myapplication.R.id.chk_picto_terms2_agreement;
    	public static final int fl_animation					= mironlady.mobirix.com.myapplication.R.id.fl_animation;
    	public static final int ll_picto_kocca_logo				= mironlady.mobirix.com.myapplication.R.id.ll_picto_kocca_logo;
    	public static final int ll_picto_terms1					= mironlady.mobirix.com.myapplication.R.id.ll_picto_terms1;
    	public static final int ll_picto_terms2					= mironlady.mobirix.com.myapplication.R.id.ll_picto_terms2;
    	public static final int ll_picto_terms_contents_bg		= mironlady.mobirix.com.myapplication.R.id.ll_picto_terms_contents_bg;
    	public static final int ll_picto_terms_inner_contents	= mironlady.mobirix.com.myapplication.R.id.ll_picto_terms_inner_contents;
    	public static final int picto_game_ratings_layout1		= mironlady.mobirix.com.myapplication.R.id.picto_game_ratings_layout1;
    	public static final int picto_game_ratings_layout2		= mironlady.mobirix.com.myapplication.R.id.picto_game_ratings_layout2;
    	public static final int picto_game_ratings_layout3		= mironlady.mobirix.com.myapplication.R.id.picto_game_ratings_layout3;
    	public static final int picto_game_ratings_text			= mironlady.mobirix.com.myapplication.R.id.picto_game_ratings_text;
    	public static final int picto_kocca_logo_imgview		= mironlady.mobirix.com.myapplication.R.id.picto_kocca_logo_imgview;
    	public static final int picto_logo_imgview				= mironlady.mobirix.com.myapplication.R.id.picto_logo_imgview;
    	public static final int picto_logo_top					= mironlady.mobirix.com.myapplication.R.id.picto_logo_top;
    	public static final int picto_notice_today_show_chk		= mironlady.mobirix.com.myapplication.R.id.picto_notice_today_show_chk;
    	public static final int picto_txt_agency				= mironlady.mobirix.com.myapplication.R.id.picto_txt_agency;
    	public static final int picto_txt_version				= mironlady.mobirix.com.myapplication.R.id.picto_txt_version;
    	public static final int picto_usablelevel_imgview		= mironlady.mobirix.com.myapplication.R.id.picto_usablelevel_imgview;
    	public static final int rl_picto_terms1_agreement		= mironlady.mobirix.com.myapplication.R.id.rl_picto_terms1_agreement;
    	public static final int rl_picto_terms1_web				= mironlady.mobirix.com.myapplication.R.id.rl_picto_terms1_web;
    	public static final int rl_picto_terms2_agreement		= mironlady.mobirix.com.myapplication.R.id.rl_picto_terms2_agreement;
    	public static final int rl_picto_terms2_web				= mironlady.mobirix.com.myapplication.R.id.rl_picto_terms2_web;
    	public static final int rl_show_today_bg				= mironlady.mobirix.com.myapplication.R.id.rl_show_today_bg;
    	public static final int tv_picto_terms1_title			= mironlady.mobirix.com.myapplication.R.id.tv_picto_terms1_title;
    	public static final int tv_picto_terms2_title			= mironlady.mobirix.com.myapplication.R.id.tv_picto_terms2_title;
    	public static final int tv_picto_terms_guide			= mironlady.mobirix.com.myapplication.R.id.tv_picto_terms_guide;
    	public static final int wv_picto_terms1_web				= mironlady.mobirix.com.myapplication.R.id.wv_picto_terms1_web;
    	public static final int wv_picto_terms2_web				= mironlady.mobirix.com.myapplication.R.id.wv_picto_terms2_web;	
    	
    	
    	public static final int webview							= mironlady.mobirix.com.myapplication.R.id.webview;
    	public static final int ll_contents						= mironlady.mobirix.com.myapplication.R.id.ll_contents;
    	public static final int tv_title						= mironlady.mobirix.com.myapplication.R.id.tv_title;
    	public static final int ibtn_history_back				= mironlady.mobirix.com.myapplication.R.id.ibtn_history_back;
    	public static final int ibtn_reload						= mironlady.mobirix.com.myapplication.R.id.ibtn_reload;
    	public static final int ibtn_history_forward			= mironlady.mobirix.com.myapplication.R.id.ibtn_history_forward;
    	public static final int ibtn_close						= mironlady.mobirix.com.myapplication.R.id.ibtn_close;
    	public static final int ll_top_bar						= mironlady.mobirix.com.myapplication.R.id.ll_top_bar;
    }
    
    public static final class anim
    {
    	public static final int picto_fadeout						= mironlady.mobirix.com.myapplication.R.anim.picto_fadeout;
    	public static final int picto_fadein_with_spin				= mironlady.mobirix.com.myapplication.R.anim.picto_fadein_with_spin;
    }
}
