/*
 * Sends Google Analytics hits for user sign-in and sign-out, screen views, events, exceptions,
 * social actions, timings and enhanced-ecommerce product actions. Most public methods take a
 * WrapperJsonData, read named fields from its parameter object, add the list from
 * setCustomDimensionValues as custom dimensions 1..n, and send through one tracker that getTracker
 * creates on first use and caches. Ecommerce hits look up products in the map built by
 * setProductList, so that method must run before setEcommerce. Values set on the tracker, such as
 * the user id, screen name and currency, stay on it, so later hits carry what earlier calls set.
 */
package com.bririvik.sdk2.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.bririvik.sdk2.PictoSDK;
import com.bririvik.sdk2.store.ItemBuildInfo;
import com.bririvik.sdk2.wrapper.Define;
import com.bririvik.sdk2.wrapper.WrapperJsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAnalyticsHelper {
    /**
     * Keys for the tracker cache; for APP_TRACKER, getTracker reads the tracking id from a string
     * resource named ga_tracking_id.
     */
    public enum TrackerName {
        // APP_TRACKER for Reporting app usage analytics
        APP_TRACKER,
    }

    /**
     * Cache of created trackers, filled on first use by getTracker and only touched under that
     * method's lock.
     */
    private HashMap<TrackerName, Tracker> m_mapTrackers;
    /**
     * Used to reach GoogleAnalytics and to look up resources by name; setContext replaces it, but
     * only trackers created afterwards are built from the new context.
     */
    private Context m_context;

    /**
     * Action names indexed by prodActIdx: setEcommerce picks the entry at that index, so 2 sends
     * an "add" action. The order must stay in step with the Define.GAEcommerceActionIndex
     * constants used in setEcommerce's switch.
     */
    private String[] m_arrProdActions = new String[]{
            "detail",      // 0 : ProductAction.ACTION_DETAIL
            "click",       // 1 : ProductAction.ACTION_CLICK
            "add",         // 2 : ProductAction.ACTION_ADD
            "remove",      // 3 : ProductAction.ACTION_REMOVE
            "checkout",    // 4 : ProductAction.ACTION_CHECKOUT
            "checkout_option",// 5  : ProductAction.ACTION_CHECKOUT_OPTION
            "purchase",    // 6 : ProductAction.ACTION_PURCHASE
            "refund",      // 7 : ProductAction.ACTION_REFUND
    };

    /**
     * Values sent as custom dimensions on every hit this class sends, list position i becoming
     * dimension i+1; null sends none.
     */
    private List<String> m_listCustomDimensionValues;
    /**
     * Products keyed by item code; null until setProductList runs with a non-null list.
     */
    private HashMap<String, ProductInfo> m_mapProducts;

    public GoogleAnalyticsHelper(Context context) {
        m_context = context;
        m_mapTrackers = new HashMap<TrackerName, Tracker>();
    }

    public void setContext(Context con) {
        m_context = con;
    }

    /**
     * Creates the tracker for trackerId on the first request and caches it, so each id maps to one
     * tracker for the helper's lifetime. synchronized keeps two threads from both creating a
     * tracker for the same id.
     */
    synchronized private Tracker getTracker(TrackerName trackerId) {
        if (!m_mapTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(m_context);
            Tracker tracker;

            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(m_context.getString(m_context.getResources()
                        .getIdentifier("ga_tracking_id", "string", m_context.getPackageName())));
            } else {
                tracker = analytics.newTracker(m_context.getResources()
                        .getIdentifier("ecommerce_tracker", "xml", m_context.getPackageName()));
            }
            // Applied once, when the tracker is created; cached trackers are returned as they are.
            tracker.enableAdvertisingIdCollection(true);
            m_mapTrackers.put(trackerId, tracker);

        }
        return m_mapTrackers.get(trackerId);
    }

    /**
     * Stores the list itself rather than a copy, so later changes to it show up in subsequent
     * hits.
     */
    public void setCustomDimensionValues(List<String> listValues) {
        m_listCustomDimensionValues = listValues;
    }

    /**
     * Sends a UX-category event: a non-empty strUid signs in, while null or an empty string signs
     * out.
     */
    public void onUserSign(String strUid) {
        HitBuilders.EventBuilder evtBuilder = new HitBuilders.EventBuilder().setCategory("UX");

        if(m_listCustomDimensionValues != null) {
            // Custom dimension indices start at 1, so a list of "a" and "b" sets dimension 1 to
            // "a" and dimension 2 to "b".
            for(int i = 0 ; i < m_listCustomDimensionValues.size() ; i++)
                evtBuilder.setCustomDimension(i+1, m_listCustomDimensionValues.get(i));
        }

        Tracker t;
        if (strUid != null && strUid.length() > 0) {
            // User Sign In
            t = getTracker(TrackerName.APP_TRACKER);
            // The user id is set on the tracker before sending, so the sign-in event and every
            // later hit carry it.
            t.set("&uid", strUid);
            t.send(evtBuilder.setAction("User Sign In").build());
        }
        else {
            // User Sign Out
            t = getTracker(TrackerName.APP_TRACKER);
            // Sent before the id is cleared, so the sign-out event is still tied to the user who
            // is leaving.
            t.send(evtBuilder.setAction("User Sign Out").build());
            // Clear user id for tracker.
            t.set("&uid", "");
        }
    }

    /**
     * Reads the required screenName field; if it is missing, getString throws, the exception is
     * printed and no hit is sent.
     */
    public void setScreenName(WrapperJsonData jsonData) {
        JSONObject jObjParam = jsonData.getJsonParameterObject();
        if (jObjParam != null) {
            try {
                String strScreenName = jObjParam.getString("screenName");

                // GoogleAnalytics
                Tracker t = getTracker(TrackerName.APP_TRACKER);

                // Stored on the tracker, so later events and other hits are also reported against
                // this screen.
                t.setScreenName(strScreenName);

                HitBuilders.ScreenViewBuilder scrViewBuilder = new HitBuilders.ScreenViewBuilder();
                if(m_listCustomDimensionValues != null) {
                    for(int i = 0 ; i < m_listCustomDimensionValues.size() ; i++)
                        scrViewBuilder.setCustomDimension(i+1, m_listCustomDimensionValues.get(i));
                }
                t.send(scrViewBuilder.build());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    <event
        category = "이벤트 분류 이름"
        action = "이벤트 이름"
        label = "감나무"
        value = "이벤트 값" />
     */
    public void setEvent(WrapperJsonData jsonData) {
        JSONObject jObjParam = jsonData.getJsonParameterObject();
        if (jObjParam != null) {
            try {
                // category and action are required: if either is missing, getString throws and the
                // whole event is dropped. optString returns an empty string for a missing label,
                // which the length check below skips.
                String strCategory = jObjParam.getString("category");
                String strAction = jObjParam.getString("action");
                String strLabel = jObjParam.optString("label");

                HitBuilders.EventBuilder evtBuilder = new HitBuilders.EventBuilder(strCategory, strAction);

                if(m_listCustomDimensionValues != null) {
                    for(int i = 0 ; i < m_listCustomDimensionValues.size() ; i++)
                        evtBuilder.setCustomDimension(i+1, m_listCustomDimensionValues.get(i));
                }
                if (strLabel != null && strLabel.length() > 0) {
                    evtBuilder.setLabel(strLabel);
                }

                // value is optional: a missing or non-numeric value throws here and is ignored, so
                // the event is still sent, just without a value.
                try{
                    long lValue = jObjParam.getLong("value");
                    evtBuilder.setValue(lValue);
                }catch(JSONException e)
                {
                }

                getTracker(TrackerName.APP_TRACKER).send(evtBuilder.build());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every field is optional: a missing desc yields an empty string and no description, and a
     * missing isFatal reports a non-fatal exception.
     */
    public void setException(WrapperJsonData jsonData) {
        JSONObject jObjParam = jsonData.getJsonParameterObject();
        if (jObjParam != null) {

            String strDesc = jObjParam.optString("desc");
            boolean bFatal = jObjParam.optBoolean("isFatal");

            HitBuilders.ExceptionBuilder exBuilder = new HitBuilders.ExceptionBuilder();
            if(m_listCustomDimensionValues != null) {
                for(int i = 0 ; i < m_listCustomDimensionValues.size() ; i++)
                    exBuilder.setCustomDimension(i+1, m_listCustomDimensionValues.get(i));
            }

            if (strDesc != null && strDesc.length() > 0) {
                exBuilder.setDescription(strDesc);
            }

            getTracker(TrackerName.APP_TRACKER).send(exBuilder.setFatal(bFatal).build());


        }
    }

    /*
        <social
            network = "ex.facebook"
            action = "like"
            target = "page url">
        </social>
       */
    public void setSocial(WrapperJsonData jsonData) {
        // network, action and target are all required; if any one is missing, nothing is sent.
        JSONObject jObjParam = jsonData.getJsonParameterObject();
        if (jObjParam != null) {
            try {
                String strNetWork = jObjParam.getString("network");
                String strAction = jObjParam.getString("action");
                String strTarget = jObjParam.getString("target");

                HitBuilders.SocialBuilder socialBuilder = new HitBuilders.SocialBuilder();
                if(m_listCustomDimensionValues != null) {
                    for(int i = 0 ; i < m_listCustomDimensionValues.size() ; i++)
                        socialBuilder.setCustomDimension(i+1, m_listCustomDimensionValues.get(i));
                }

                getTracker(TrackerName.APP_TRACKER).send(
                        socialBuilder.setNetwork(strNetWork).setAction(strAction).setTarget(strTarget).build());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    <timing
        category = "AppFlow Performance"
        value = "200"
        variable = "List Load"
        label = "Main Feed">
    </timing>
    */
    public void setTiming(WrapperJsonData jsonData) {
        JSONObject jObjParam = jsonData.getJsonParameterObject();
        if (jObjParam != null) {
            try {
                // category and value are required; variable and label are added only when present
                // and non-empty.
                String strCategory = jObjParam.getString("category");
                long lValue = jObjParam.getLong("value");
                String strVariable = jObjParam.optString("variable");
                String strLabel = jObjParam.optString("label");

                HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder();
                if(m_listCustomDimensionValues != null) {
                    for(int i = 0 ; i < m_listCustomDimensionValues.size() ; i++)
                        timingBuilder.setCustomDimension(i+1, m_listCustomDimensionValues.get(i));
                }
                timingBuilder.setCategory(strCategory).setValue(lValue);
                if (strVariable != null && strVariable.length() > 0) {
                    timingBuilder.setVariable(strVariable);
                }

                if (strLabel != null && strLabel.length() > 0) {
                    timingBuilder.setLabel(strLabel);
                }

                getTracker(TrackerName.APP_TRACKER).send(timingBuilder.build());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    <ecommerce
        prodId = "P14645654645"
        prodActIdx="0"
        prodActTrId="12345"
        prodActRevenue="0.0">
    </ecommerce>
     */
    public void setEcommerce(WrapperJsonData jsonData) {
        JSONObject jObjParam = jsonData.getJsonParameterObject();
        if (jObjParam != null) {
            try {
                // prodId and prodActIdx are required; a missing transaction id becomes an empty
                // string and a missing revenue becomes 0.0, which the overload treats as no
                // revenue given.
                String strProdId = jObjParam.getString("prodId");
                int nProdActIdx = jObjParam.getInt("prodActIdx");
                String strTransactionId = jObjParam.optString("prodActTrId");
                double dRevenue = jObjParam.optDouble("prodActRevenue", 0.0);

                setEcommerce(strProdId, nProdActIdx, strTransactionId, dRevenue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a screen-view hit carrying one product and its action. Nothing is sent when the
     * product code is unknown or the index is outside 0 to ACTION_MAX - 1. m_mapProducts must
     * already have been built by setProductList.
     */
    public void setEcommerce(String strProdId, int nProdActIdx, String strTransactionId, double dRevenue) {
        ProductInfo productInfo = m_mapProducts.get(strProdId);
        if (productInfo != null && nProdActIdx >= 0 && nProdActIdx < Define.GAEcommerceActionIndex.ACTION_MAX) {
            HitBuilders.ScreenViewBuilder scrViewBuilder = new HitBuilders.ScreenViewBuilder();
            if(m_listCustomDimensionValues != null) {
                for(int i = 0 ; i < m_listCustomDimensionValues.size() ; i++)
                    scrViewBuilder.setCustomDimension(i+1, m_listCustomDimensionValues.get(i));
            }

            // The index selects the action name, for example 6 gives "purchase"; the product's
            // category serves as the action list name.
            ProductAction prodAction = new ProductAction(m_arrProdActions[nProdActIdx]);
            prodAction.setProductActionList(productInfo.m_strCategory);

            switch (nProdActIdx) {
                case Define.GAEcommerceActionIndex.ACTION_DETAIL:
                    // A detail view also records the product as an impression in its category
                    // list.
                    scrViewBuilder.addImpression(productInfo.m_product, productInfo.m_strCategory);
                    break;
                // Purchase and refund share handling. Revenue of exactly 0.0 is replaced by the
                // product price, so a 4.99 product with revenue 0.0 reports 4.99, while revenue
                // 9.98 reports 9.98.
                case Define.GAEcommerceActionIndex.ACTION_PURCHASE:
                case Define.GAEcommerceActionIndex.ACTION_REFUND:
                    // Transaction id and affiliation (the SDK market code) are set only when the
                    // id is non-empty; revenue is set either way.
                    if (strTransactionId != null && strTransactionId.length() > 0) {
                        prodAction.setTransactionId(strTransactionId);
                        prodAction.setTransactionAffiliation(PictoSDK.getInstance().getMarketCode());
                    }
                    // Fall back to the product price when no revenue is given
                    prodAction.setTransactionRevenue(dRevenue == 0.0 ? productInfo.m_dPrice : dRevenue);
                    break;
            }

            // Whichever case ran, the product itself is attached, with the quantity of 1 set in
            // setProductList.
            scrViewBuilder.setProductAction(prodAction).addProduct(productInfo.m_product);

            Tracker t = getTracker(TrackerName.APP_TRACKER);
            // Currency code taken from the product's unit; it stays on the tracker, so later hits
            // inherit it until another product sets a different one.
            t.set("&cu", productInfo.m_strPriceUnit);
            t.send(scrViewBuilder.build());
        }
    }

    /**
     * Rebuilds the product map from scratch, dropping products from earlier calls; a null list
     * keeps the current map. Items that share a code overwrite each other, so the last one wins.
     */
    public void setProductList(ArrayList<ItemBuildInfo> arrItemInfoList) {
        if (arrItemInfoList != null) {
            m_mapProducts = new HashMap<String, ProductInfo>();

            for (int i = 0; i < arrItemInfoList.size(); i++) {
                ItemBuildInfo itemInfo = arrItemInfoList.get(i);
                Product product = new Product()
                        .setId(itemInfo.m_strCode)
                        .setName(itemInfo.m_strName)
                        .setCategory(itemInfo.m_strCategory)
                        .setPrice(itemInfo.m_dPrice)
                        .setQuantity(1);
                // The list position is stored as the index, and price, unit and category are kept
                // beside the Product for the revenue fallback, the currency and the list names.
                m_mapProducts.put(itemInfo.m_strCode, new ProductInfo(
                        product, i, itemInfo.m_dPrice, itemInfo.m_strUnit, itemInfo.m_strCategory));
            }
        }

    }
}
