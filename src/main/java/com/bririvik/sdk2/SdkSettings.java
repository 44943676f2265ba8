/*
 * Builds the SDK configuration by reading the app's picto_sdk_settings XML resource once, in the
 * constructor, over defaults held in public fields. Each element that carries a non-empty name
 * attribute is routed by its tag (string, integer or boolean) to one of three apply methods. Those
 * methods match the name against known keys and overwrite the matching field. After the whole file
 * is read, validateRequired rejects the object unless service code, market code and game version
 * are set, and fills billingModule from marketCode when it is absent. The sdk_server key writes a
 * static field on PictoSDKDefine, so that value is shared beyond this instance.
 */
package com.bririvik.sdk2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import com.bririvik.sdk2.def.PictoSDKDefine;

/**
 * SDK 설정파일
 * 
 * 설명
 * SDK 설정파일을 읽어들인다.
 */
public class SdkSettings {
    
	// 기본값 정의
	// 특정 값을 변경하려면 picto_sdk_settings.xml에 기록
	public boolean showTopStatusBar = false;
    /**
     * Required; set only from service_code, and construction fails if it stays null or empty.
     */
    public String serviceCode;
    public String marketCode;
    /**
     * Optional; without a non-empty billing_module, validateRequired copies marketCode here, e.g.
     * market_code "abc" alone gives billingModule "abc".
     */
    public String billingModule;
    public String gameVersion;
    public String pushCode;
    public String marketAppCode;
    public boolean devData = false;
    public boolean naverChannelBilling = false;
    public boolean debugMode = false;
    public String inappAgentServer;
    public String couponAgentServer;
    public String phoneNumber;
    public int illegalToolCheckLevel = 0;
    /**
     * ARGB colour for popup backgrounds; popup_bg_color overrides it with bare hex digits and no
     * leading '#'.
     */
    public int popupBgColor = 0x80000000;
    
    /**
     * 약관 팝업창 Style
     */
    public TermsStyle termsStyle = new TermsStyle();
    /**
     * Inner (non-static) class, so each instance belongs to one SdkSettings; its defaults stay
     * unless the terms_* string keys override them.
     */
    public class TermsStyle {
        public int termsBgColor = 0xffdce6e8;
        public String termsUrl1 = "http://terms.example/sdk/agree/access_terms_ko.txt";
        public String termsUrl2 = "http://terms.example/sdk/agree/private_terms_ko.txt";        
    }
    
    /**
     * WebView Style
     */
    public TopBarStyle webStyle = new TopBarStyle();
    public class TopBarStyle {
        public int topBarColor;
        public int titleTextColor;

        public TopBarStyle() {
            topBarColor = 0xffdce6e8;
            titleTextColor = 0xffffffff;
        }
    }

    /**
     * Filled from the device configuration's locale, e.g. "ko_KR", never from the XML.
     */
    public String locale;
    
    /**
     * Setting을 읽어들인다.
     * 
     * 설명
     * Setting 파일을 읽어들인다.
     * 
     * @param context
     */
    public SdkSettings(Context context) throws Exception {
    	
        Configuration configuration = context.getResources()
            .getConfiguration();
        locale = configuration.locale.toString();
        
        // getIdentifier returns 0 when the resource is absent, and getXml(0) then throws
        // Resources.NotFoundException, so the settings file must exist.
        int resId = context.getResources().getIdentifier("picto_sdk_settings", "xml", context.getPackageName());
        XmlResourceParser xpp = context.getResources().getXml(resId);
        
        try {
            xpp.next();
            int event = xpp.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                String strType = xpp.getName();

                // Events without a name, such as text, are skipped, and a named element is only
                // applied when it also has a non-empty name attribute.
                if (strType != null && strType.length() != 0) {
                    strType = strType.toLowerCase();
                    String strKey = xpp.getAttributeValue(null, "name");
                    if (strKey != null && strKey.length()!= 0){
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the next() below moves past it; whitespace is trimmed, e.g. " 1.0 "
                        // becomes "1.0".
                        String strValue = xpp.nextText().trim();
                    
                        if ("string".equals(strType)){
                            applyStringSetting(strKey, strValue);
                        } else if ("integer".equals(strType)){
                            applyIntegerSetting(strKey, strValue);
                        } else if ("boolean".equals(strType)) {
                            applyBooleanSetting(strKey, strValue);
                        } else {
                            // A named element with a tag other than string, integer or boolean
                            // aborts construction, whereas an unknown key under a known tag is
                            // silently ignored.
                            throw new Exception("Unknown type:" + strType);
                        }

                    }               
                }
                event = xpp.next();
            }
        } finally {
            // Closing in finally releases the parser even when an apply method throws.
            xpp.close();
        }
        
        // Runs only after the whole file is read, because a required key may appear anywhere in
        // it.
        validateRequired(context);
    }
    
    /**
     * Empty values throw for the three required keys and are ignored for every other key;
     * unrecognised keys change nothing.
     */
    private void applyStringSetting(String strKey, String strValue) throws Exception{
        if ("service_code".equals(strKey)){
            if (strValue == null || strValue.length() == 0){
                throw new Exception("Service code is required!");
            }
            serviceCode = strValue;                    
        } else if ("market_code".equals(strKey)){
            if (strValue == null || strValue.length() == 0){
                throw new Exception("Market code is required!");
            }
            marketCode = (strValue);
        } else if ("billing_module".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                billingModule = strValue;
            }
        } else if ("game_version".equals(strKey)){
            if (strValue == null || strValue.length() == 0) {
                throw new Exception("Game version is required!");
            }
            gameVersion = strValue;
        } else if ("sdk_server".equals(strKey)){
            
            if (strValue != null && strValue.length() > 0) {
                // Static assignment, so every reader of PictoSDKDefine.BASE_URL in the process
                // sees this override.
                PictoSDKDefine.BASE_URL = strValue;
            }
        } else if ("inapp_agent_server".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                inappAgentServer = strValue;
            }
        } else if ("coupon_agent_server".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                couponAgentServer = strValue;
            }

        } else if ("popup_bg_color".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                // Parsed as a long so eight hex digits above 7fffffff fit, then narrowed to the
                // int ARGB bits: "ff000000" gives 4278190080L, which casts to 0xff000000. Non-hex
                // text throws NumberFormatException.
                this.popupBgColor = (int)Long.parseLong(strValue, 16);
            }
        } else if ("terms_contents_bg_color".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                this.termsStyle.termsBgColor = (int)Long.parseLong(strValue, 16);
            }            
        } else if ("terms_url1".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                this.termsStyle.termsUrl1 = strValue;
            }            
        } else if ("terms_url2".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                this.termsStyle.termsUrl2 = strValue;
            }            
        } else if ("com_web_top_bar_color".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                webStyle.topBarColor = (int)Long.parseLong(strValue, 16);
            }          
        } else if ("com_web_title_txt_color".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                webStyle.titleTextColor = (int)Long.parseLong(strValue, 16);
            }        
        }
        
    }

    /**
     * Only illegal_tool_check_level is recognised; a non-numeric value makes Integer.parseInt
     * throw and aborts construction.
     */
    private void applyIntegerSetting(String strKey, String strValue) throws Exception {
        if ("illegal_tool_check_level".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                this.illegalToolCheckLevel = Integer.parseInt(strValue);
            }
        }        
    }
    
    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case, so other non-empty text
     * such as "yes" sets the flag to false.
     */
    private void applyBooleanSetting(String strKey, String strValue) throws Exception{
        
        if ("is_show_top_status_bar".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                this.showTopStatusBar = Boolean.parseBoolean(strValue);
            }

        } else if ("is_dev_data".equals(strKey)){
            if (strValue != null && strValue.length() > 0) {
                this.devData = Boolean.parseBoolean(strValue);
            }
        } else if ("is_debug_mode".equals(strKey)){
            
            if (strValue != null && strValue.length() > 0) {
                this.debugMode = Boolean.parseBoolean(strValue);
            }

        }
        
    }
    
    /**
     * Settings에서 반드시 필요한 값들이 지정되었는지 확인한다.
     * 
     * 설명
     * Settings에 반드시 필요한 값들이 지정되었는지 확인한다.
     * 
     * @throws Exception 
     */
	private void validateRequired(Context context) throws Exception { 
	    // Catches required keys that never appeared in the file, since applyStringSetting checks
	    // them only when present.
	    if (serviceCode == null || serviceCode.length() == 0 ||
	        marketCode == null || marketCode.length() == 0 ||
	        gameVersion == null || gameVersion.length() == 0) {
	        throw new Exception("Required value is not set.");
	    }
	    

        if (billingModule == null || billingModule.length() == 0) {
            billingModule = marketCode;
        }
	}
}
