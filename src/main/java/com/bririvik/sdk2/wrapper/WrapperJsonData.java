/*
 * Wraps one JSON message, either parsed from a string or built from a function name and result
 * codes. Each constructor path that gets a JSON object calls setJsonData, which creates the
 * backing JSONObject if needed and writes func, procResCode and resMsg from the fields. This keeps
 * the fields and the JSON in step after construction and after setProcessResultData. Optional keys
 * such as reqResCode, iabResCode and the nested result object are added afterwards, and toString
 * serializes the whole object.
 */
package com.bririvik.sdk2.wrapper;

import com.bririvik.sdk2.result.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

public class WrapperJsonData
{
    /**
     * Status of the wrapper's handling, separate from m_nProcResCode; it is never written into the
     * JSON, so toString does not carry it.
     */
    public int m_nWrapperResultCode = Define.WrapperResultCode.OK;
    public String m_strWrapperResultMessage;
    public String m_strFunc;
    public int    m_nProcResCode;
    /**
     * Starts as an empty string so that it is non-null on the parse-failure path, where the
     * constructor returns before assigning it.
     */
    public String m_strMsg = "";

    public JSONObject m_jObj;
    public JSONObject m_jObjResult;

    public WrapperJsonData(String strJsonMsg)
    {
        JSONObject jObj = null;
        try
        {
            jObj = new JSONObject(strJsonMsg);
        }
        catch (Exception e)
        {
            // On a parse error the constructor stops here, leaving m_jObj and m_strFunc null;
            // toString then returns an empty string.
            m_nWrapperResultCode = Define.WrapperResultCode.NOK;
            m_strWrapperResultMessage = "JSON Message parse error.";
            return;
        }

        m_strFunc = jObj.optString(Define.JsonKey.FUNC);
        m_nProcResCode = jObj.optInt(Define.JsonKey.PROC_RES_CODE);
        m_strMsg = jObj.optString(Define.JsonKey.RES_MSG);
        m_jObj = jObj;
        m_jObjResult = jObj.optJSONObject(Define.JsonKey.RESULT);

        // Writes back the procResCode and resMsg the message carried, 0 and "" when it had none.
        setJsonData();
    }

    public WrapperJsonData(String strFunc, ResultData resultData)
    {
        m_strFunc = strFunc;
        m_nProcResCode = resultData.m_nProcResCode;
        m_strMsg = resultData.m_strMsg;

        // setJsonData must run first: it creates m_jObj, which setRequestResultCode and
        // setIabResultCode then use without a null check.
        setJsonData();

        setRequestResultCode(resultData.m_nReqResCode);
        setIabResultCode(resultData.m_nIabResCode);
    }

    public WrapperJsonData(String strFunc, int nProcResultCode, String strMessage)
    {
        m_strFunc = strFunc;
        m_nProcResCode = nProcResultCode;
        m_strMsg = strMessage;

        setJsonData();
    }

    public WrapperJsonData(String strFunc, int nProcResultCode, int nReqResultCode, String strMsg)
    {
        m_strFunc = strFunc;
        m_nProcResCode = nProcResultCode;
        m_strMsg = strMsg;

        // Same order as above: setJsonData creates m_jObj before the request code is added to it.
        setJsonData();

        setRequestResultCode(nReqResultCode);
    }

    private void setJsonData()
    {
        // Only the first call creates the object; later calls overwrite the same three keys in
        // place, so keys added by the other setters survive.
        if (m_jObj == null)
        {
            m_jObj = new JSONObject();
        }

        try
        {
            m_jObj.put(Define.JsonKey.FUNC, m_strFunc);
            m_jObj.put(Define.JsonKey.PROC_RES_CODE, m_nProcResCode);
            m_jObj.put(Define.JsonKey.RES_MSG, m_strMsg);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public JSONObject getJsonParameterObject()
    {
        return m_jObj.optJSONObject(Define.JsonKey.PARAMS);
    }

    public void setWrapperResultData(int nWrapperResultCode, String strWrapperResultMsg)
    {
        m_nWrapperResultCode = nWrapperResultCode;
        m_strWrapperResultMessage = strWrapperResultMsg;
    }

    public void setProcessResultData(int nProcResultCode, String strMsg)
    {
        // Also clears any earlier NOK; if parsing had failed, setJsonData now builds a fresh
        // object that holds only these three keys.
        m_nWrapperResultCode = Define.WrapperResultCode.OK;
        m_nProcResCode = nProcResultCode;
        m_strMsg = strMsg;

        setJsonData();
    }

    public void setRequestResultCode(int nRequestResultCode)
    {
        try                                            { m_jObj.put(Define.JsonKey.REQ_RES_CODE, nRequestResultCode); }
        catch (JSONException e)                        { e.printStackTrace(); }
    }

    public void setIabResultCode(int nIabResultCode)
    {
        try                                            { m_jObj.put(Define.JsonKey.IAB_RES_CODE, nIabResultCode); }
        catch (JSONException e)                        { e.printStackTrace(); }
    }

    public void putResultJson(String strKey, Object object)
    {
        // Created once and stored under "result" before the first entry, so later calls add to the
        // same object held in m_jObjResult.
        if (m_jObjResult == null)
        {
            m_jObjResult = new JSONObject();
            try
            {
                m_jObj.put(Define.JsonKey.RESULT, m_jObjResult);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            m_jObjResult.put(strKey, object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public String toString()
    {
        if (m_jObj == null)
        {
            return "";
        }
        else
        {
            return m_jObj.toString();
        }
    }
}
