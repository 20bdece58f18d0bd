/*
 * Sends requests to the server with Apache HttpClient and turns the JSON replies into app objects
 * or status strings. getJsonAsString issues a plain GET, and SendHttpPost posts a JSON body with
 * the saved session cookie and unpacks a gzip reply. The parse methods take that reply text and
 * build lists of login, search, prescription or pin code items, or pull out a single field. Some
 * results are also kept in static fields (loginValue, Utilities.KEYWORD and the raw reply text)
 * that outlive the call. On failure a parser returns an empty list, null or an empty string, and
 * each method notes which.
 */
package medicine.medsonway.Network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import medicine.medsonway.BusinessObject.Login_GS;
import medicine.medsonway.BusinessObject.PinCodeSetterGetter;
import medicine.medsonway.BusinessObject.SearchResult;
import medicine.medsonway.BusinessObject.UploadPrecriptionGetter;
import medicine.medsonway.BusinessObject.Utilities;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetworkManager {

    /**
     * Key names used in the server's JSON replies. A good reply carries "success" under
     * MSG_RESPONSE.
     */
    public static final String MSG_RESPONSE = "response";
    public static final String KEY_MSG = "msg";
    public static final String USER_ID = "user_id";
    public static final String STATUS = "status";
    public static final String DATA = "data";
    /**
     * Raw text of the last GET body, rewritten by getJsonAsString. It is static and not
     * synchronized, so with parallel calls it holds whichever call wrote last.
     */
    static String jsonResponceFromServer = "";
    public static final String USERNAME = "username";
    public static final String NAME = "Name";
    /**
     * Set by getLoginFromJson and getRegistrationResponse to the reply's "response" value. It
     * keeps its old value when parsing fails before that point.
     */
    public static String loginValue;
    public static String successInfo;

    /**
     * Reads the whole GET body line by line and joins the lines without separators. The shared
     * static field is overwritten with each growing prefix, but the method returns this call's own
     * text, "" for an empty body.
     */
    public static String getJsonAsString(String urlTemp) throws Exception {
        // The full URL, query string included, goes to the log.
        Log.e("TAG", "URL Called : " + urlTemp);
        StringBuilder sb = new StringBuilder();
        HttpGet httpget = null;
        httpget = new HttpGet(urlTemp);
        // A new client is built for each call, and no cookie or extra header is added, unlike
        // SendHttpPost.
        HttpClient httpclient = new DefaultHttpClient();
        // Errors from execute or from reading the body are not caught here and reach the caller.
        HttpResponse response = httpclient.execute(httpget);
        BufferedReader rd = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent()));
        String line = null;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
            jsonResponceFromServer = sb.toString();
        }
        return sb.toString();
    }

    /**
     * This function Invoke the API url and passes the json information for processed
     *
     * @param urlTemp    API URL endpoint to which Data should processed.
     * @param jsonObject JSON data in JSONObject type
     * @return Response string produced by server.
     */
    public static String SendHttpPost(String urlTemp, JSONObject jsonObject) {

        // Stays null when the response has no entity, or when any step throws, because the catch
        // below discards the exception. Callers must handle null.
        String result = null;
        HttpResponse httpResponse = null;
        try {
            // A new client is built for each call, so the only session state sent is the cookie
            // set below.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPostRequest = new HttpPost(urlTemp);

            StringEntity se;
            // The body is the compact text of the JSONObject. StringEntity is given no charset
            // here, so the library's default is used.
            se = new StringEntity(jsonObject.toString());

            // The cookie saved in Utilities.sessionCookie ties the request to the logged-in
            // session. Without it the request goes out with no cookie.
            if (Utilities.sessionCookie != null) {
                Log.e("TAG", "Setting Cookie");
                httpPostRequest.setHeader("Cookie", Utilities.sessionCookie);
            } else {
                Log.e("TAG", "Null session request get()");
            }
            httpPostRequest.setEntity(se);
            httpPostRequest.setHeader("Accept", "application/json");
            httpPostRequest.setHeader("Content-type", "application/json");
            // Asking for gzip is why the Content-Encoding check below is needed: a gzip body read
            // as plain text would not parse.
            httpPostRequest.setHeader("Accept-Encoding", "gzip");

            long t = System.currentTimeMillis();
            httpResponse = httpClient.execute(httpPostRequest);
            // The time logged covers only execute, not reading the body.
            Log.i("TAG", "HTTPResponse received in [" + (System.currentTimeMillis() - t) + "ms]");

            // Get hold of the response entity (-> the data):
            HttpEntity entity = httpResponse.getEntity();

            // A response without an entity leaves result null, with no error.
            if (entity != null) {
                // Read the content stream
                InputStream instream = entity.getContent();
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                // Only gzip is unwrapped, matched case-insensitively. Any other encoding is read
                // as it is.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    instream = new GZIPInputStream(instream);
                }

                // convert content stream to a String
                result = convertStreamToString(instream);
                instream.close();
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads the stream to the end and adds a newline after each line, so the body "a", "b" yields
     * "a\nb\n". After every line the growing text is also copied into
     * Utilities.data_converted_tostring. On an IOException the text read so far is returned, and
     * the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
                Utilities.data_converted_tostring = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Turns a login reply into a list with one Login_GS. On "success" the item gets status, phone,
     * the user fields from "data" and the optional codes. Otherwise it gets only the reply's "msg"
     * as its failure text. The list is empty when the reply is not a JSON object, lacks
     * "response", or is missing a required key, because the JSONException stops parsing before the
     * add.
     */
    public static ArrayList<Login_GS> getLoginFromJson(String pJsonObj) {
        JSONObject mResultObject;
        JSONObject mJsonCodes;
        JSONArray mJsonArray;
        Login_GS mData;
        Login_GS mAlert;
        ArrayList<Login_GS> loginList = new ArrayList<Login_GS>();
        try {
            mJsonArray = new JSONArray();

            // nextValue lets a reply that is an array or a bare value be skipped instead of
            // throwing, as new JSONObject would.
            Object json = new JSONTokener(pJsonObj).nextValue();
            if (json instanceof JSONObject) {
                mResultObject = (JSONObject) json;
                if (mResultObject.has(MSG_RESPONSE)) {
                    loginValue = mResultObject.getString(MSG_RESPONSE).toString();
                    if (loginValue.equals("success")) {
                        Log.e("", "Login =Success");
                        mData = new Login_GS();
                        // "status" and "phone" are required on success. If either is missing, the
                        // call throws and returns an empty list.
                        mData.setVerifyNumber(mResultObject.getString(STATUS).toString());
                        mData.setMobileNo(mResultObject.getString("phone").toString());

                        if (mResultObject.has(DATA)) {
                            mJsonArray = mResultObject.getJSONArray(DATA);
                            // Every element overwrites the same item, so when "data" holds several
                            // entries the last one's name, email, uid and auth_id win. An empty
                            // array leaves them unset.
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                // On this path the failure text is "success", and it is set only
                                // when "data" has at least one element.
                                mData.setFailure(loginValue);
                                mData.setUserName(mJsonArray.getJSONObject(i)
                                        .getString("name").toString());
                                mData.setUserEmail(mJsonArray.getJSONObject(i)
                                        .getString("email").toString());
                                mData.setUserId(mJsonArray.getJSONObject(i)
                                        .getString("uid").toString());
                                mData.setAuth_id(mJsonArray.getJSONObject(i)
                                        .getString("auth_id").toString());
                            }
                        }
                        // "codes" is read only when it is an object; null or any other value leaves
                        // the referral code and balance unset.
                        mJsonCodes = mResultObject.optJSONObject("codes");
                        if (mJsonCodes != null) {
                            mData.setRefcode(mJsonCodes.getString("user_code"));
                            mData.setBalance(mJsonCodes.getString("balance"));
                        }
                        loginList.add(mData);
                    } else {
                        // The reply is parsed again just to read "msg". A failure reply without
                        // "msg" throws and gives an empty list.
                        JSONObject mainObject = new JSONObject(pJsonObj);
                        String error = mainObject.getString("msg").toString();
                        mAlert = new Login_GS();
                        mAlert.setFailure(error);
                        loginList.add(mAlert);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginList;
    }

    /**
     * Reads the same reply shape as login, with some differences. The item is added only when
     * "data" is present, and then it also carries the reply's "msg". "codes" is read only inside
     * that branch. A success reply without "data" therefore returns an empty list. Any exception,
     * not only JSONException, is caught and gives an empty list.
     */
    public static ArrayList<Login_GS> getRegistrationResponse(String
                                                                      pJsonObj) {
        JSONObject mResultObject;
        JSONArray mJsonArray;
        JSONObject mJsonCodes;
        Login_GS mData;
        Login_GS mAlert;
        ArrayList<Login_GS> loginList = new ArrayList<Login_GS>();
        try {
            mJsonArray = new JSONArray();

            Object json = new JSONTokener(pJsonObj).nextValue();
            if (json instanceof JSONObject) {
                mResultObject = (JSONObject) json;
                if (mResultObject.has(MSG_RESPONSE)) {
                    loginValue = mResultObject.getString(MSG_RESPONSE).toString();
                    if (loginValue.equals("success")) {
                        Log.e("", "Login =Success");
                        mData = new Login_GS();
                        mData.setVerifyNumber(mResultObject.getString(STATUS).toString());
                        mData.setMobileNo(mResultObject.getString("phone").toString());

                        if (mResultObject.has(DATA)) {
                            // "msg" is required here. A success reply with "data" but no "msg"
                            // throws before the item is added.
                            mData.setMsg(mResultObject.getString("msg"));
                            mData.setFailure(loginValue);
                            mJsonArray = mResultObject.getJSONArray(DATA);
                            // As in login, several entries in "data" overwrite one another, and
                            // the last entry's fields are kept.
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                mData.setUserId(mJsonArray.getJSONObject(i)
                                        .getString("uid"));
                                mData.setUserName(mJsonArray.getJSONObject(i)
                                        .getString("name").toString());
                                mData.setUserEmail(mJsonArray.getJSONObject(i)
                                        .getString("email").toString());
                                mData.setAuth_id(mJsonArray.getJSONObject(i)
                                        .getString("auth_id").toString());
                            }
                            mJsonCodes = mResultObject.optJSONObject("codes");
                            if (mJsonCodes != null) {
                                mData.setRefcode(mJsonCodes.getString("user_code"));
                                mData.setBalance(mJsonCodes.getString("balance"));
                            }
                            loginList.add(mData);
                            if (loginList.size() > 0) {
                            }

                        }
                    } else {
                        JSONObject mainObject = new JSONObject(pJsonObj);
                        String error = mainObject.getString("msg").toString();
                        mAlert = new Login_GS();
                        mAlert.setFailure(error);
                        loginList.add(mAlert);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginList;
    }

    /**
     * Builds SearchResult items from a search reply, and reads every item field only when it is
     * present. Returns null when the reply fails to parse, "response" is not "success", or "data"
     * is missing. An empty "data" array gives an empty list.
     */
    public static ArrayList<SearchResult> getSearchJson(String jsonObject) {
        JSONObject object = null;
        ArrayList<SearchResult> searchList = null;
        try {
            object = new JSONObject(jsonObject);
            // get throws when "response" is missing, and that gives null. equals compares with a
            // String, so a value that is not a string never matches.
            if (object.get("response").equals("success")) {
                if (object.has("keyword")) {
                    // Stored in a shared static field. A reply without "keyword" leaves the
                    // previous value in place.
                    Utilities.KEYWORD = object.getString("keyword");
                }
                if (object.has("data")) {
                    JSONArray array = object.getJSONArray("data");
                    // The list exists before the loop, so a JSONException on a later item returns
                    // the items parsed before it rather than null.
                    searchList = new ArrayList<SearchResult>();
                    Log.e("ARRAY COUNT -->", array.length() + "");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempObj = array.getJSONObject(i);
                        SearchResult result = new SearchResult();
                        if (tempObj.has("id")) {
                            result.setTabletID(tempObj.getString("id"));
                        }
                        if (tempObj.has("salt")) {
                            result.setSalt(tempObj.getString("salt"));
                        }
                        if (tempObj.has("conc")) {
                            result.setConcentration(tempObj.getString("conc"));
                        }
                        if (tempObj.has("company_name")) {
                            result.setCompanyName(tempObj.getString("company_name"));
                        }
                        if (tempObj.has("display_name")) {
                            result.setTableName(tempObj.getString("display_name"));
                        }
                        if (tempObj.has("brand_name")) {
                            result.setBrandName(tempObj.getString("brand_name"));
                        }
                        if (tempObj.has("unit_packaging")) {
                            result.setUnit_packing(tempObj.getString("unit_packaging"));
                        }
                        if (tempObj.has("packaging_form")) {
                            result.setPackaging_form(tempObj.getString("packaging_form"));
                        }
                        if (tempObj.has("discount")) {
                            result.setDiscount(tempObj.getString("discount"));
                        }
                        if (tempObj.has("dp")) {
                            result.setDiscountedPrice(tempObj.getString("dp"));
                        }
                        if (tempObj.has("mrp")) {
                            // Read as a double and narrowed to float. A value that cannot be read
                            // as a number throws.
                            result.setMrp((float) tempObj.getDouble("mrp"));
                        }
                        if (tempObj.has("form")) {
                            result.setFormType(tempObj.getString("form"));
                        }
                        if (tempObj.has("quantity")) {
                            // The stock quantity and the current quantity both start from the same
                            // "quantity" value.
                            result.setQauntity(tempObj.getInt("quantity"));
                        }
                        if (tempObj.has("quantity")) {
                            result.setCurrentQuantity(tempObj.getInt("quantity"));
                        }
                        if (tempObj.has("mdiscount")) {
                            result.setMobileDiscount(tempObj.getInt("mdiscount"));
                        }
                        // Every item starts with a counter of 1.
                        result.setCounter(1);
                        searchList.add(result);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchList;
    }

    /**
     * Lists prescription files from the "data" array, each one unselected. The reply is parsed
     * outside the try, so malformed text throws JSONException to the caller. Errors while reading
     * items are logged, and the items built so far are returned. Returns null when "data" is
     * missing.
     */
    public static ArrayList<UploadPrecriptionGetter> getPrescribtion(
            String jsonObject) throws JSONException {
        JSONObject response = new JSONObject(jsonObject);
        ArrayList<UploadPrecriptionGetter> list = null;
        try {
            if (response.has("data")) {
                JSONArray array = response.getJSONArray("data");
                list = new ArrayList<UploadPrecriptionGetter>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    UploadPrecriptionGetter getter = new UploadPrecriptionGetter();
                    if (item.has("title")) {
                        getter.setPerscriptionTitle(item
                                .getString("title"));
                    }
                    if (item.has("thumb")) {
                        getter.setActualFileName(item.getString("thumb"));
                    }
                    // When both "thumb" and "path" are present, "path" is written last and becomes
                    // the file name.
                    if (item.has("path")) {
                        getter.setActualFileName(item.getString("path"));
                    }
                    getter.setSelected(false);
                    list.add(getter);
                }
            }
        } catch (Exception e) {
            Log.e("Exception in sync", e.getMessage(), e);
        }

        return list;
    }

    /**
     * Returns the reply's "status" as text, or null when it is missing, the reply is not an
     * object, or parsing fails.
     */
    public static String getUploadStatus(String jsonObjectString) {
        JSONObject mResultObject;
        String statusMsg = null;
        try {
            Object json = new JSONTokener(jsonObjectString).nextValue();
            if (json instanceof JSONObject) {
                mResultObject = (JSONObject) json;
                if (mResultObject.has("status")) {
                    statusMsg = mResultObject.getString("status").toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statusMsg;
    }

    /**
     * Turns the "pincode" array into items numbered by position, with ids "0", "1" and so on. Each
     * code is the element's text, so a numeric 123456 becomes "123456". Returns null when
     * "pincode" is missing, when the text fails to parse, or on any other error.
     */
    public static ArrayList<PinCodeSetterGetter> getPinCodeFromArray(
            String jsonResponceFromServer) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonResponceFromServer);
            ArrayList<PinCodeSetterGetter> pincode = null;
            if (jsonObject.has("pincode")) {
                Log.e("pincode", jsonObject.toString());
                JSONArray array = jsonObject.getJSONArray("pincode");
                Log.e("pincodearray", array.toString() + "");
                pincode = new ArrayList<PinCodeSetterGetter>();
                for (int i = 0; i < array.length(); i++) {
                    PinCodeSetterGetter pinCode = new PinCodeSetterGetter();
                    pinCode.setId(i + "");
                    // get(i).toString() accepts strings and numbers alike, so the server may send
                    // either.
                    pinCode.setCode(array.get(i).toString());
                    pincode.add(pinCode);
                }
            }
            return pincode;
        } catch (Exception e) {
            Log.e("error in exception", e.getMessage(), e);
        }
        return null;
    }

    /**
     * Joins "response" and "display_order_id" as "response#id". For example, "success" with 1042
     * gives "success#1042". Without an id, only the response text is returned. With only an id,
     * the result is "#1042". The result is "" when both are missing or parsing fails.
     */
    public static String getQuickOrder(String queryResult) {
        JSONObject mResultObject;
        String testResult = "";
        try {
            Object json = new JSONTokener(queryResult).nextValue();
            if (json instanceof JSONObject) {
                mResultObject = (JSONObject) json;
                String response = "";
                if (mResultObject.has("response")) {
                    response = mResultObject.getString("response").toString();
                }

                String orderID = null;
                if (mResultObject.has("display_order_id")) {
                    orderID = mResultObject.getString("display_order_id")
                            .toString();
                }

                if (orderID != null) {
                    testResult = response + "#" + orderID;
                } else {
                    testResult = testResult + response;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return testResult;
    }

    /**
     * The reply's "response" text, or fallback when the reply is not an object, has no "response"
     * key or fails to parse.
     */
    private static String responseOf(String jsonObjectString, String fallback) {
        try {
            Object json = new JSONTokener(jsonObjectString).nextValue();
            // Both the object check and the key check must pass, otherwise the fallback is
            // returned.
            if (json instanceof JSONObject && ((JSONObject) json).has(MSG_RESPONSE)) {
                return ((JSONObject) json).getString(MSG_RESPONSE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * Parses the change-password reply and returns its "response" text, for example "success".
     * Returns an empty string when the reply is not an object, has no "response" key or fails to
     * parse.
     */
    public static String getChangePassword(String jsonObjectString) {
        return responseOf(jsonObjectString, "");
    }

    /**
     * Parses the update-recur-order reply. The caller compares the result with the server's
     * message, such as "Recur order updated successfully.", so "msg" is returned when present and
     * "response" otherwise. Returns an empty string when neither is there or the reply fails to
     * parse.
     */
    public static String getEditRecur(String jsonObjectString) {
        JSONObject mResultObject;
        String result = "";
        try {
            Object json = new JSONTokener(jsonObjectString).nextValue();
            if (json instanceof JSONObject) {
                mResultObject = (JSONObject) json;
                if (mResultObject.has(KEY_MSG)) {
                    result = mResultObject.getString(KEY_MSG).toString();
                } else if (mResultObject.has(MSG_RESPONSE)) {
                    result = mResultObject.getString(MSG_RESPONSE).toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the referral code check and returns its "response" text, "success" or "failure".
     * Returns null when the reply is not an object, has no "response" key or fails to parse.
     */
    public static String getReferCode(String jsonObjectString) {
        return responseOf(jsonObjectString, null);
    }

    /**
     * Same item parsing as getSearchJson, but into the older SearchResult, whose mrp is text.
     * Returns null, not an empty list, when parsing fails, the response is not "success", or
     * "data" is absent.
     */
    public static ArrayList<medicine.medsonway.businessobjects.SearchResult> getSubstitutes(String jsonObject) {
        JSONObject object = null;
        ArrayList<medicine.medsonway.businessobjects.SearchResult> substituteList = null;
        try {
            object = new JSONObject(jsonObject);
            // get throws when "response" is missing, which is caught here and gives null.
            if (object.get("response").equals("success")) {
                // A search.php answer names its keyword, which SearchSubstitutesActivity compares
                // with its query as the search screens do; get-substitutes answers have none.
                if (object.has("keyword")) {
                    Utilities.KEYWORD = object.getString("keyword");
                }
                if (object.has("data")) {
                    JSONArray array = object.getJSONArray("data");
                    substituteList = new ArrayList<medicine.medsonway.businessobjects.SearchResult>();
                    Log.e("SUBSTITUTE COUNT -->", array.length() + "");

                    // substituteList already exists at this point, so a JSONException on a later
                    // item returns the items parsed before it rather than null.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tempObj = array.getJSONObject(i);
                        medicine.medsonway.businessobjects.SearchResult result = new medicine.medsonway.businessobjects.SearchResult();
                        if (tempObj.has("id")) {
                            result.setTabletID(tempObj.getString("id"));
                        }
                        if (tempObj.has("salt")) {
                            result.setSalt(tempObj.getString("salt"));
                        }
                        if (tempObj.has("conc")) {
                            result.setConcentration(tempObj.getString("conc"));
                        }
                        if (tempObj.has("company_name")) {
                            result.setCompanyName(tempObj.getString("company_name"));
                        }
                        if (tempObj.has("display_name")) {
                            result.setTableName(tempObj.getString("display_name"));
                        }
                        if (tempObj.has("brand_name")) {
                            result.setBrandName(tempObj.getString("brand_name"));
                        }
                        if (tempObj.has("mrp")) {
                            result.setMrp(tempObj.getString("mrp"));
                        }
                        if (tempObj.has("unit_packaging")) {
                            result.setUnit_packing(tempObj.getString("unit_packaging"));
                        }
                        if (tempObj.has("packaging_form")) {
                            result.setPackaging_form(tempObj.getString("packaging_form"));
                        }
                        if (tempObj.has("discount")) {
                            result.setDiscount(tempObj.getString("discount"));
                        }
                        if (tempObj.has("dp")) {
                            result.setDiscountedPrice(tempObj.getString("dp"));
                        }
                        if (tempObj.has("form")) {
                            result.setFormType(tempObj.getString("form"));
                        }
                        // Both quantities come from one "quantity" value. A value that is not an
                        // integer throws and ends the loop.
                        if (tempObj.has("quantity")) {
                            result.setQauntity(tempObj.getInt("quantity"));
                            result.setCurrentQuantity(tempObj.getInt("quantity"));
                        }
                        if (tempObj.has("mdiscount")) {
                            result.setMobileDiscount(tempObj.getInt("mdiscount"));
                        }
                        // Every substitute starts with a counter of 1, as search results do.
                        result.setCounter(1);
                        substituteList.add(result);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return substituteList;
    }

    /**
     * Parses the reply to a recurring order update or cancel and returns its "response" text, for
     * example "success". Returns an empty string when the reply is not an object, has no
     * "response" key or fails to parse, so callers can compare it without a null check.
     */
    public static String getUpdatedMsg(String jsonObjectString) {
        return responseOf(jsonObjectString, "");
    }
}
