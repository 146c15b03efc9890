/*
 * Talks to the app's server over HTTP. It builds endpoint URLs from stored settings, sends
 * form-encoded requests with company and device headers, and turns the JSON replies into typed
 * objects wrapped in a ResponseObject. The low-level helpers pick a plain or TLS transport from
 * the current configuration's ssl flag, encode parameters, and either read replies as text, stream
 * them into files, or post multipart uploads. Each API method builds a parameter map, usually with
 * the logged-in user's name, calls a helper, then reads meta.responseCode and the data section.
 * Failures are logged and mapped to responseCode 500 with the exception in error, keeping any
 * server code already read, so callers check responseCode instead of catching exceptions.
 */
package com.eldarex.smartseller.utilities;

import android.content.Context;

import com.eldarex.smartseller.R;
import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.smartobjects.ApprovalObject;
import com.eldarex.smartseller.smartobjects.ApprovalUsers;
import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.ClientObject;
import com.eldarex.smartseller.smartobjects.CompanyObject;
import com.eldarex.smartseller.smartobjects.ConfigurationObject;
import com.eldarex.smartseller.smartobjects.ItemObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.PrintDefinitionsObject;
import com.eldarex.smartseller.smartobjects.ReportObject;
import com.eldarex.smartseller.smartobjects.ResponseObject;
import com.eldarex.smartseller.smartobjects.SaleObject;
import com.eldarex.smartseller.smartobjects.StockObject;
import com.eldarex.smartseller.smartobjects.SupplierObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and three constant strings used for multipart bodies, so there is no
 * instance state to create or set up before calling any of them.
 */
public class Connection {
    /*
        Internal Connection Functions
     */

    public static String getConnectionData(Context context, String url, String refMethod) {
        // A null map is allowed here. The four-argument overload starts from an empty map, so the
        // request then carries only the version parameter that the transport adds.
        Map<String, String> params = null;
        return getConnectionData(context, url, refMethod, params);
    }

    /**
     * Returns the raw reply body as text, or null when any step of the request fails, because both
     * transport helpers catch every exception and return null. The ssl flag must agree with the
     * URL scheme: with ssl 1 the connection is cast to HttpsURLConnection, which only succeeds for
     * https URLs. buildURL chooses its scheme from the same flag, so URLs it builds always match.
     */
    public static String getConnectionData(Context context, String url, String refMethod, Map<String, String> params) {
        // The caller's entries are copied into a new map, so the version key that the transport
        // adds later never appears in the caller's own map.
        Map<String, String> paramsMap = new HashMap<>();
        if (params != null) {
            paramsMap.putAll(params);
        }
        // The configuration is looked up on each call rather than kept in this class, so the
        // transport choice follows whatever getCurrent returns at that moment.
        ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);
        if (configurationObject.ssl == 1) {
            return getConnectionDataSSL(context, url, refMethod, paramsMap);
        } else {
            return getConnectionDataWithoutSecurity(context, url, refMethod, paramsMap);
        }
    }

    /**
     * Sends the request over a connection cast to HttpURLConnection, with 60-second limits for
     * both connecting and reading, and returns the reply text. Any exception, including a timeout
     * or an error status, is logged and turns into a null return.
     */
    private static String getConnectionDataWithoutSecurity(Context context, String url, String refMethod, Map<String, String> paramsMap) {
        try {
            String result;
            // version is put after the caller's entries were copied in, so it replaces any version
            // key the caller supplied.
            paramsMap.put("version", String.valueOf(Utility.getVersion(context)));
            // Because version is always present, the encoded string is never empty and a GET URL
            // always gets a real query after the question mark.
            String params = normalizeParams(paramsMap);
            url = String.format("%s%s", url, refMethod.equals("GET") ? String.format("?%s", params) : "");
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            // Timeout
            httpURLConnection.setReadTimeout(60000);
            // Both limits are 60 seconds on this path, against 30 seconds to connect and 20
            // seconds to read on the TLS path.
            httpURLConnection.setConnectTimeout(60000);

            httpURLConnection.setRequestMethod(refMethod);
            httpURLConnection.setDoInput(true);
            // Output is enabled only for POST, because only POST writes a body below.
            httpURLConnection.setDoOutput(refMethod.equals("POST"));

            ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);

            // Request properties must be added before getOutputStream or getInputStream.
            // HttpURLConnection refuses new headers once the connection is made, which is why
            // these calls come before the body is written.
            httpURLConnection.addRequestProperty("eldarex-company-id", configurationObject.clientid);
            httpURLConnection.addRequestProperty("eldarex-company-secret", configurationObject.clientsecret);
            httpURLConnection.addRequestProperty("eldarex-device-id", Utility.getDeviceId(context));

            // Getting the output stream opens the connection. Closing the writer pushes out the
            // buffered UTF-8 bytes before the reply is read.
            if (refMethod.equals("POST")) {
                OutputStream os = httpURLConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(params);
                writer.flush();
                writer.close();
                os.close();
            }

            // HttpURLConnection.getInputStream throws for status codes of 400 and above. Error
            // replies therefore never come back as text: they reach the catch and the caller
            // receives null.
            StringBuffer response = readResponse(httpURLConnection);

            result = response.toString();
            return result;
        } catch (Exception e) {
            Utility.logException("getConnectionDataSSL", e);
        }
        return null;
    }

    /**
     * Follows the same steps as the plain path, but casts to HttpsURLConnection and uses a
     * 30-second connect limit and a 20-second read limit. A non-https URL makes the cast throw,
     * which is logged and gives null.
     */
    private static String getConnectionDataSSL(Context context, String url, String refMethod, Map<String, String> paramsMap) {
        try {
            String result;
            ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);
            paramsMap.put("version", String.valueOf(Utility.getVersion(context)));
            String params = normalizeParams(paramsMap);
            url = String.format("%s%s", url, refMethod.equals("GET") ? String.format("?%s", params) : "");
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            // Timeout
            httpsURLConnection.setReadTimeout(20000);
            // The connect limit here is longer than the read limit, unlike the plain path, which
            // uses 60 seconds for both.
            httpsURLConnection.setConnectTimeout(30000);

            httpsURLConnection.setRequestMethod(refMethod);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(refMethod.equals("POST"));

            // Logs the company id and the device id, joined by " | ", before the headers are
            // attached.
            Utility.eldaRexLog("d", "headers", String.format("%s | %s", configurationObject.clientid, Utility.getDeviceId(context)));

            httpsURLConnection.addRequestProperty("eldarex-company-id", configurationObject.clientid);
            httpsURLConnection.addRequestProperty("eldarex-company-secret", configurationObject.clientsecret);
            httpsURLConnection.addRequestProperty("eldarex-device-id", Utility.getDeviceId(context));

            if (refMethod.equals("POST")) {
                OutputStream os = httpsURLConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(params);
                writer.flush();
                writer.close();
                os.close();
            }

            StringBuffer response = readResponse(httpsURLConnection);

            result = response.toString();
            return result;
        } catch (Exception e) {
            Utility.logException("getConnectionDataSSL", e);
        }
        return null;
    }

    /**
     * Builds the request the same way as the plain path, but streams the reply body into a new
     * file instead of holding it in memory. It returns 200 with the File in object, or 500 with
     * the exception in error. Casting to HttpURLConnection works for http and https alike, since
     * HttpsURLConnection extends it. No timeouts are set here, and version is written straight
     * into the caller's map.
     */
    public static ResponseObject getConnectionFile(Context context, String url, String refMethod, Map<String, String> paramsMap) {
        try {
            ResponseObject responseObject = new ResponseObject();
            ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);
            paramsMap.put("version", String.valueOf(Utility.getVersion(context)));
            String params = normalizeParams(paramsMap);
            url = String.format("%s%s", url, refMethod.equals("GET") ? String.format("?%s", params) : "");
            // There is no ssl switch here: the scheme of the given URL alone decides the
            // transport.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();

            httpURLConnection.setRequestMethod(refMethod);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(refMethod.equals("POST"));

            Utility.eldaRexLog("d", "headers", String.format("%s | %s", configurationObject.clientid, Utility.getDeviceId(context)));

            httpURLConnection.addRequestProperty("eldarex-company-id", configurationObject.clientid);
            httpURLConnection.addRequestProperty("eldarex-company-secret", configurationObject.clientsecret);
            httpURLConnection.addRequestProperty("eldarex-device-id", Utility.getDeviceId(context));

            if (refMethod.equals("POST")) {
                OutputStream os = httpURLConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(params);
                writer.flush();
                writer.close();
                os.close();
            }

            // getInputStream throws for an error status before any file is created, so such
            // replies end in the catch with no file on disk.
            InputStream is = new BufferedInputStream(httpURLConnection.getInputStream());
            // A fresh random UUID as the name keeps separate calls from writing into the same
            // file.
            File file = Utility.getFilePath(context, UUID.randomUUID().toString());
            FileOutputStream fileOutput = new FileOutputStream(file);
            // completed becomes true only after the copy loop ends normally. An exception during
            // reading or writing leaves it false, and the finally block then deletes the partly
            // written file.
            boolean completed = false;
            try {
                byte[] buffer = new byte[8192];
                int bufferLength = 0;

                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                while ((bufferLength = is.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
                completed = true;
            } finally {
                // Both streams are closed whether the copy finished or threw. The output stream is
                // closed first, so the file is no longer held open when it may be deleted.
                fileOutput.close();
                // Close
                is.close();
                if (!completed) {
                    file.delete();
                }
            }
            // Reaching this point means the server answered with a status below 400. The result is
            // recorded as 200 whatever the exact status was, and the file holds the unparsed reply
            // body for the caller.
            httpURLConnection.disconnect();
            responseObject.responseCode = 200;
            responseObject.object = file;
            return responseObject;
        } catch (Exception e) {
            Utility.logException("getConnectionDataSSL", e);
            // A fresh ResponseObject is built, because the one created in the try block is out of
            // scope here. Callers always get a non-null result with code 500 and the exception.
            ResponseObject responseObject = new ResponseObject();
            responseObject.responseCode = 500;
            responseObject.error = e;
            return responseObject;
        }
    }

    /**
     * Posts paramsMap plus one file as multipart/form-data. It returns the reply text as a
     * StringBuffer in object with code 200, or 500 with the exception in error. Every text part is
     * declared as UTF-8 plain text. The file part always uses logfile as both field name and file
     * name, whatever the real file is called. version is added directly to the caller's map, so
     * calls that reuse one map just overwrite that entry.
     */
    public static ResponseObject getConnectionUploadResponse(Context context, String url, Map<String, String> paramsMap, File uploadFile) {
        try {
            ResponseObject responseObject = new ResponseObject();
            ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);
            paramsMap.put("version", String.valueOf(Utility.getVersion(context)));
            // The URL is used as given, with no query string, since every value travels inside the
            // multipart body.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);

            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            // The boundary declared in this header must match the delimiters written below. With
            // boundary ***** each part opens with the line --***** and the whole body ends with
            // --*****--.
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            Utility.eldaRexLog("d", "headers", String.format("%s | %s", configurationObject.clientid, Utility.getDeviceId(context)));

            httpURLConnection.addRequestProperty("eldarex-company-id", configurationObject.clientid);
            httpURLConnection.addRequestProperty("eldarex-company-secret", configurationObject.clientsecret);
            httpURLConnection.addRequestProperty("eldarex-device-id", Utility.getDeviceId(context));

            DataOutputStream request = new DataOutputStream( httpURLConnection.getOutputStream());
            // Each entry becomes one part: a delimiter line, a Content-Disposition line naming the
            // field, a Content-Type line, a blank line, then the value bytes and a line end. For
            // user=ana this writes --*****, Content-Disposition: form-data; name="user", the
            // text/plain line, an empty line, and ana.
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                request.writeBytes(twoHyphens + boundary + lineEnd);
                // DataOutputStream.writeBytes keeps only the low byte of each char, so field names
                // and header text must be ASCII. Values go through getBytes("UTF-8") so non-ASCII
                // text survives.
                request.writeBytes("Content-Disposition: form-data; name=\"" + item.getKey() + "\"");
                request.writeBytes(lineEnd);
                request.writeBytes("Content-Type: text/plain; charset=" + "UTF-8");
                request.writeBytes(lineEnd);
                request.writeBytes(lineEnd);
                // A null value would throw here, which ends the call with 500 before anything is
                // read back.
                request.write(item.getValue().getBytes("UTF-8"));
                request.flush();
                request.writeBytes(lineEnd);
                request.flush();
            }

            // The file part's headers mark the content as raw binary, so the bytes below are sent
            // without any encoding.
            request.writeBytes(twoHyphens + boundary + lineEnd);
            request.writeBytes("Content-Disposition: form-data; name=\"" + "logfile" + "\"; filename=\"" + "logfile" + "\"");
            request.writeBytes(lineEnd);
            request.writeBytes("Content-Type: " + "application/octet-stream");
            request.writeBytes(lineEnd);
            request.writeBytes("Content-Transfer-Encoding: binary");
            request.writeBytes(lineEnd);
            request.writeBytes(lineEnd);
            request.flush();

            Utility.eldaRexLog("d", "getConnectionUploadResponse", uploadFile.getAbsolutePath());
            // The whole file is read into memory before writing, so its size is bounded by
            // available heap. When the helper returns null, the part is still closed and sent with
            // an empty body.
            byte[] data = Utility.getFileBytesFromPath(context, uploadFile);
            if (data != null) {
                request.write(data);
            }

            // The line end after the data, an extra blank line, and then the closing delimiter
            // with its trailing hyphens end the multipart body.
            request.writeBytes(lineEnd);
            request.flush();

            request.writeBytes(lineEnd);
            request.flush();
            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            request.close();

            // Reading the reply completes the request. An error status makes getInputStream throw,
            // and the catch reports 500.
            StringBuffer response = readResponse(httpURLConnection);

            responseObject.responseCode = 200;
            responseObject.object = response;
            return responseObject;
        } catch (Exception e) {
            Utility.logException("getConnectionUploadResponse", e);
            ResponseObject responseObject = new ResponseObject();
            responseObject.responseCode = 500;
            responseObject.error = e;
            return responseObject;
        }
    }

    /**
     * Reads the answer as UTF-8 lines joined without their line ends, then closes the reader and
     * disconnects, also when the read fails.
     */
    private static StringBuffer readResponse(HttpURLConnection connection) throws IOException {
        StringBuffer response = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            reader.close();
            connection.disconnect();
        }
        return response;
    }

    /**
     * Builds an application/x-www-form-urlencoded string from the map: each key and value is
     * URL-encoded in UTF-8 and the pairs are joined as key=value with &. A space becomes + and &
     * becomes %26, so {q=a b&c} gives q=a+b%26c. An empty map gives an empty string. A null key or
     * value makes URLEncoder throw, and that exception is not caught here, so it reaches the
     * transport's try block.
     */
    private static String normalizeParams(Map<String, String> paramsMap) {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                // A separator goes before every pair except the first; the first pair is
                // recognised by the builder still being empty.
                if (result.toString().length() != 0) {
                    result.append("&");
                }
                result.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(item.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    private static String normalizeFormParams(Map<String, String> paramsMap) {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                result.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                result.append("=\"");
                result.append(URLEncoder.encode(item.getValue(), "UTF-8"));
                result.append("\";");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * These are the pieces of the multipart delimiters used by getConnectionUploadResponse. A part
     * opens with twoHyphens + boundary + lineEnd, and the body closes with twoHyphens + boundary +
     * twoHyphens. The boundary text must not occur inside any part's content, or the receiver
     * would split the body at that point.
     */
    private static final String boundary = "*****";
    private static final String lineEnd = "\r\n";
    private static final String twoHyphens = "--";

    /*
        API V1 Connection Functions
     */
    private static String buildURL(Context context, String version, String action) {
        ConfigurationObject configurationObject = ConfigurationObject.getCurrent(context);
        if (configurationObject.ssl == 1) {
            String result = String.format("https://%s/%s/%s", Utility.getSharedPreference(context, Utility.PREFERENCES_SERVER_URL), version, action);
            Utility.eldaRexLog("d", "buildURL", result);
            return result;
        } else {
            String result = String.format("http://%s/%s/%s", Utility.getSharedPreference(context, Utility.PREFERENCES_SERVER_URL), version, action);
            Utility.eldaRexLog("d", "buildURL", result);
            return result;
        }
    }

    /**
     * Sends the user code given by the caller, not the logged-in user's name. object becomes TRUE
     * only when data.connection is exactly success; any other value gives FALSE. A missing meta,
     * data or connection field throws into the catch.
     */
    public static ResponseObject serverConnectionTest(Context context, String userCode) {
        ResponseObject responseObject = new ResponseObject();
        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", userCode);

            Utility.eldaRexLog("d", "serverConnectionTest - params", parameters.toString());

            // If the transport fails it returns null, and new JSONObject(null) then throws. The
            // catch sees responseCode still 0 and reports 500. The same chain applies to every
            // parsed call below.
            String response = Connection.getConnectionData(context, buildURL(context, "v1", "serverconnectiontest.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "serverConnectionTest", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            responseObject.object = new Boolean(data.getString("connection").equals("success") ? true : false);
        } catch (Exception e) {
            Utility.logException("serverConnectionTest", e);
            responseObject.error = e;
            // The zero check keeps a server-supplied code when the failure came after meta was
            // parsed. For example, if meta says 200 but data is absent, the result keeps 200 with
            // error set, so callers should check error as well as the code.
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * object is a positional list: index 0 is the CompanyObject and index 1 is the list of print
     * definitions. Index 2 holds the raw configurations JSON object only when the reply has that
     * key, so callers must check the list size before reading it.
     */
    public static ResponseObject getCompanyInformation(Context context) {
        ResponseObject responseObject = new ResponseObject();
        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);

            Utility.eldaRexLog("d", "getCompanyInformation - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "companyinformation.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getCompanyInformation", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            CompanyObject companyObject = new CompanyObject(context, data);
            // printdefinitions is required. If it is absent, getJSONArray throws and the whole
            // call fails even though the company itself was parsed.
            JSONArray printDefinitionsArray = data.getJSONArray("printdefinitions");
            ArrayList<PrintDefinitionsObject> printDefinitions = new ArrayList<>();
            for (int i = 0; i < printDefinitionsArray.length(); i++) {
                PrintDefinitionsObject printDefinitionsObject = new PrintDefinitionsObject(printDefinitionsArray.getJSONObject(i));
                printDefinitions.add(printDefinitionsObject);
            }
            ArrayList<Object> objects = new ArrayList<>();
            objects.add(companyObject);
            objects.add(printDefinitions);
            // configurations is optional. When it is absent the list simply stays at two entries
            // and no error is set.
            if (data.has("configurations")) {
                JSONObject configurations = data.getJSONObject("configurations");
                objects.add(configurations);
            }
            responseObject.object = objects;
        } catch (Exception e) {
            Utility.logException("getCompanyInformation", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Each entry of data.warehouses becomes a BoundObject tagged BOUND_TYPE_WHEREHOUSE, kept in
     * server order. An empty array yields an empty list together with the server's code.
     */
    public static ResponseObject getWarehouseList(Context context) {
        ResponseObject responseObject = new ResponseObject();
        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);

            Utility.eldaRexLog("d", "getWarehouseList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "warehouse.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getWarehouseList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            // If data.warehouses is absent, getJSONArray throws and the result keeps the meta code
            // with error set, rather than returning an empty list.
            JSONArray dateObject = data.getJSONArray("warehouses");

            ArrayList<Object> boundObjects = new ArrayList<>();
            for (int i = 0; i < dateObject.length(); i++) {
                BoundObject boundObject = new BoundObject("BOUND_TYPE_WHEREHOUSE", dateObject.getJSONObject(i));
                boundObjects.add(boundObject);
            }
            responseObject.object = boundObjects;
        } catch (Exception e) {
            Utility.logException("getWarehouseList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Parses data.currencies into BoundObjects tagged BOUND_TYPE_CURRENCY, in the order the server
     * sent them.
     */
    public static ResponseObject getCurrencyList(Context context) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);

            Utility.eldaRexLog("d", "getCurrencyList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "currency.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getCurrencyList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            JSONArray dateObject = data.getJSONArray("currencies");

            ArrayList<Object> boundObjects = new ArrayList<>();
            for (int i = 0; i < dateObject.length(); i++) {
                BoundObject boundObject = new BoundObject("BOUND_TYPE_CURRENCY", dateObject.getJSONObject(i));
                boundObjects.add(boundObject);
            }
            responseObject.object = boundObjects;
        } catch (Exception e) {
            Utility.logException("getCurrencyList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Parses data.paymenttypes into PaymentTypeObjects. object is still typed as a list of Object,
     * so callers cast each entry.
     */
    public static ResponseObject getPaymentTypeList(Context context) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);

            Utility.eldaRexLog("d", "getPaymentList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "paymenttype.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getPaymentTypeList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            JSONArray dateObject = data.getJSONArray("paymenttypes");

            ArrayList<Object> boundObjects = new ArrayList<>();
            for (int i = 0; i < dateObject.length(); i++) {
                PaymentTypeObject paymentTypeObject = new PaymentTypeObject(dateObject.getJSONObject(i));
                boundObjects.add(paymentTypeObject);
            }
            responseObject.object = boundObjects;
        } catch (Exception e) {
            Utility.logException("getPaymentTypeList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Parses data.reports into ReportObjects, in server order.
     */
    public static ResponseObject getReportList(Context context) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);

            Utility.eldaRexLog("d", "getReportList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "reports.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getReportList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            JSONArray dateObject = data.getJSONArray("reports");

            ArrayList<Object> boundObjects = new ArrayList<>();
            for (int i = 0; i < dateObject.length(); i++) {
                ReportObject reportObject = new ReportObject(dateObject.getJSONObject(i));
                boundObjects.add(reportObject);
            }
            responseObject.object = boundObjects;
        } catch (Exception e) {
            Utility.logException("getReportList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * offset and limit are passed to the server unchanged as decimal strings. Offset 200 with
     * limit 100 is sent as offset=200&limit=100, and the paging itself is left to the server.
     * Entries of data.sellers become BoundObjects tagged BOUND_TYPE_SELLER.
     */
    public static ResponseObject getSellerList(Context context, int offset, int limit) {
        ResponseObject responseObject = new ResponseObject();
        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(limit));

            Utility.eldaRexLog("d", "getSellerList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "seller.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getSellerList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            JSONArray dateObject = data.getJSONArray("sellers");

            ArrayList<Object> boundObjects = new ArrayList<>();
            for (int i = 0; i < dateObject.length(); i++) {
                BoundObject boundObject = new BoundObject("BOUND_TYPE_SELLER", dateObject.getJSONObject(i));
                boundObjects.add(boundObject);
            }
            responseObject.object = boundObjects;
        } catch (Exception e) {
            Utility.logException("getSellerList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Has two modes. With fast, the raw JSON reply is streamed to a file and the getConnectionFile
     * result is returned unchanged: the File is in object, and 200 only means the download worked,
     * because meta is not read. Otherwise the reply is parsed here into ClientObjects with
     * meta.responseCode. lastsync is sent only when it is non-null.
     */
    public static ResponseObject getClientList(Context context, int offset, int limit, String lastsync, boolean fast) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(limit));
            if (lastsync != null) {
                parameters.put("lastsync", lastsync);
            }

            Utility.eldaRexLog("d", "getClientList - params", parameters.toString());

            if (fast) {
                // This assignment replaces the ResponseObject created above. On a download failure
                // the caller therefore gets the 500 and the exception from getConnectionFile, and
                // the catch below is not involved.
                responseObject = getConnectionFile(context, buildURL(context, "v1", "client.list.json.php"), "GET", parameters);
                if (responseObject.responseCode == 200) {
                    Utility.eldaRexLog("d", "getClientList", "File: " + responseObject.object);
                }
            } else {
                String response = Connection.getConnectionData(context, buildURL(context, "v1", "client.list.json.php"), "GET", parameters);

                Utility.eldaRexLog("d", "getClientList", response);

                JSONObject objectRoot = new JSONObject(response);

                JSONObject meta = objectRoot.getJSONObject("meta");
                responseObject.responseCode = meta.getInt("responseCode");

                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("clients");

                ArrayList<Object> clientObjects = new ArrayList<>();
                for (int i = 0; i < dateObject.length(); i++) {
                    ClientObject clientObject = new ClientObject(dateObject.getJSONObject(i));
                    clientObjects.add(clientObject);
                }
                responseObject.object = clientObjects;
            }
        } catch (Exception e) {
            Utility.logException("getClientList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Pages through data.suppliers with offset and limit and builds SupplierObjects. This method
     * has no file mode and no lastsync parameter.
     */
    public static ResponseObject getSupplierList(Context context, int offset, int limit) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(limit));

            Utility.eldaRexLog("d", "getSupplierList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "supplier.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getSupplierList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            JSONArray dateObject = data.getJSONArray("suppliers");

            ArrayList<Object> supplierObjects = new ArrayList<>();
            for (int i = 0; i < dateObject.length(); i++) {
                SupplierObject supplierObject = new SupplierObject(dateObject.getJSONObject(i));
                supplierObjects.add(supplierObject);
            }
            responseObject.object = supplierObjects;
        } catch (Exception e) {
            Utility.logException("getSupplierList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Uses the same two modes as getClientList. fast returns a File holding the unparsed reply;
     * otherwise data.items is parsed into ItemObjects. lastsync is added only when it is non-null.
     */
    public static ResponseObject getItemList(Context context, int offset, int limit, String lastsync, boolean fast) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(limit));
            if (lastsync != null) {
                parameters.put("lastsync", lastsync);
            }

            Utility.eldaRexLog("d", "getItemList - params", parameters.toString());

            if (fast) {
                // In fast mode the caller must parse the file itself, since neither meta nor items
                // has been checked at this point.
                responseObject = getConnectionFile(context, buildURL(context, "v1", "item.list.json.php"), "GET", parameters);
                if (responseObject.responseCode == 200) {
                    Utility.eldaRexLog("d", "getItemList", "File: " + responseObject.object);
                }
            } else {
                String response = Connection.getConnectionData(context, buildURL(context, "v1", "item.list.json.php"), "GET", parameters);

                Utility.eldaRexLog("d", "getItemList", response);

                JSONObject objectRoot = new JSONObject(response);

                JSONObject meta = objectRoot.getJSONObject("meta");
                responseObject.responseCode = meta.getInt("responseCode");

                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("items");

                ArrayList<Object> itemObjects = new ArrayList<>();
                for (int i = 0; i < dateObject.length(); i++) {
                    ItemObject itemObject = new ItemObject(dateObject.getJSONObject(i));
                    itemObjects.add(itemObject);
                }
                responseObject.object = itemObjects;
            }
        } catch (Exception e) {
            Utility.logException("getItemList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Reads data.itemsstock into StockObjects, paged by offset and limit, always as a parsed
     * reply.
     */
    public static ResponseObject getStockList(Context context, int offset, int limit) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(limit));

            Utility.eldaRexLog("d", "getStockList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "itemsstock.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getStockList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            JSONArray dateObject = data.getJSONArray("itemsstock");

            ArrayList<Object> stockObjects = new ArrayList<>();
            for (int i = 0; i < dateObject.length(); i++) {
                StockObject stockObject = new StockObject(dateObject.getJSONObject(i));
                stockObjects.add(stockObject);
            }
            responseObject.object = stockObjects;
        } catch (Exception e) {
            Utility.logException("getStockList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    public static ResponseObject getSaleList(Context context, int offset, int limit) {
        // Passing empty strings for both filters makes the full method build the document list
        // from the local database.
        return getSaleList(context, "", "", offset, limit);
    }

    public static ResponseObject getSaleList(Context context, String documentids, int offset, int limit) {
        // Filters by the given document ids only. The full method then skips the local document
        // lookup whenever the ids are non-empty.
        return getSaleList(context, documentids, "", offset, limit);
    }

    public static ResponseObject getSaleList(Context context, String documentids, String documentTypes, int offset, int limit) {
        // Defaults to no lastsync and to the parsed (non-fast) mode.
        return getSaleList(context, documentids, documentTypes, offset, limit, null, false);
    }

    /**
     * documentids and documentTypes must be non-null, because their length is read directly. The
     * overloads pass empty strings to mean that a filter is not set. A null value throws and ends
     * the call with 500.
     */
    public static ResponseObject getSaleList(Context context, String documentids, String documentTypes, int offset, int limit, String lastsync, boolean fast) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(limit));
            if (lastsync != null) {
                parameters.put("lastsync", lastsync);
            }

            // Explicit filters take priority: if either one is set, only the given values are sent
            // and the local database is not read.
            if (documentids.length() > 0 || documentTypes.length() > 0) {
                if (documentids.length() > 0) {
                    parameters.put("documentids", documentids);
                }
                if (documentTypes.length() > 0) {
                    parameters.put("documents", documentTypes);
                }
            } else {
                // Otherwise documents lists every locally known document code of the billing,
                // quotation and refund sale types, comma-joined with empty codes skipped. For
                // example, billing {F1, ""}, quotation {Q1} and refund {} give F1,Q1. If every
                // code is empty, documents is sent as an empty string.
                DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
                String[] billingsDocuments = dataBaseManager.getDocumentsWithType(context, "TRANSACTION_TYPE_SALE_BILLING");
                String[] quotationDocuments = dataBaseManager.getDocumentsWithType(context, "TRANSACTION_TYPE_SALE_QUOTATION");
                String[] refundDocuments = dataBaseManager.getDocumentsWithType(context, "TRANSACTION_TYPE_SALE_REFUND");

                String documents = "";
                for (int i = 0; i < billingsDocuments.length; i++) {
                    if (billingsDocuments[i].length() != 0) {
                        // The first non-empty code starts the list, and continue skips adding a
                        // comma, so the result never begins with a comma. The same pattern repeats
                        // in the two loops below.
                        if (documents.length() == 0) {
                            documents = billingsDocuments[i];
                            continue;
                        }
                        documents = String.format("%s,%s", documents, billingsDocuments[i]);
                    }
                }
                for (int i = 0; i < quotationDocuments.length; i++) {
                    if (quotationDocuments[i].length() != 0) {
                        if (documents.length() == 0) {
                            documents = quotationDocuments[i];
                            continue;
                        }
                        documents = String.format("%s,%s", documents, quotationDocuments[i]);
                    }
                }
                for (int i = 0; i < refundDocuments.length; i++) {
                    if (refundDocuments[i].length() != 0) {
                        if (documents.length() == 0) {
                            documents = refundDocuments[i];
                            continue;
                        }
                        documents = String.format("%s,%s", documents, refundDocuments[i]);
                    }
                }
                parameters.put("documents", documents);
            }

            Utility.eldaRexLog("d", "getSaleList - params", parameters.toString());

            // fast returns a File with the unparsed sales reply, exactly as in the client and item
            // lists.
            if (fast) {
                responseObject = getConnectionFile(context, buildURL(context, "v1", "sale.list.json.php"), "GET", parameters);
                if (responseObject.responseCode == 200) {
                    Utility.eldaRexLog("d", "getSaleList", "File: " + responseObject.object);
                }
            } else {
                String response = Connection.getConnectionData(context, buildURL(context, "v1", "sale.list.json.php"), "GET", parameters);

                Utility.eldaRexLog("d", "getSaleList", response);

                JSONObject objectRoot = new JSONObject(response);

                JSONObject meta = objectRoot.getJSONObject("meta");
                responseObject.responseCode = meta.getInt("responseCode");

                JSONObject data = objectRoot.getJSONObject("data");
                // Each entry of data.sales becomes a SaleObject built from the JSON alone, without
                // a context, unlike the one syncSale builds.
                JSONArray dateObject = data.getJSONArray("sales");

                ArrayList<Object> saleObjects = new ArrayList<>();
                for (int i = 0; i < dateObject.length(); i++) {
                    SaleObject saleObject = new SaleObject(dateObject.getJSONObject(i));
                    saleObjects.add(saleObject);
                }
                responseObject.object = saleObjects;
            }
        } catch (Exception e) {
            Utility.logException("getSaleList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Posts the sale as JSON in the document field. On meta 200 it reads data.status into
     * statusCode and builds a SaleObject with context from the first entry of data.documents.
     * Later entries are ignored, and object stays null when the array is empty. Any other meta
     * code puts meta.message in object, so callers must check responseCode before casting object.
     */
    public static ResponseObject syncSale(Context context, SaleObject saleObject) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("document", saleObject.getSaleJSON());

            Utility.eldaRexLog("d", "syncSale - params", parameters.toString());

            // POST puts the sale JSON in the form-encoded body, so it is not limited by URL length
            // the way GET parameters are.
            String response = Connection.getConnectionData(context, buildURL(context, "v1", "sale.sync.json.php"), "POST", parameters);

            Utility.eldaRexLog("d", "syncSale", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            if (responseObject.responseCode == 200) {
                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("documents");

                // A missing status field throws into the catch, even though meta already reported
                // 200. The result then keeps 200 with error set.
                responseObject.statusCode = data.getInt("status");

                if (dateObject != null && dateObject.length() > 0) {
                    responseObject.object = new SaleObject(context, dateObject.getJSONObject(0));
                }
            } else {
                responseObject.object = meta.getString("message");
            }
        } catch (Exception e) {
            Utility.logException("syncSale", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Posts data with action migration under the logged-in user's name, not the user argument.
     * object becomes the string success only when data.export equals success. Any other value
     * forces 500 with an error, even if meta said 200.
     */
    public static ResponseObject serverExportConfiguration(Context context, String user, String data) {
        ResponseObject responseObject = new ResponseObject();
        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("data", data);
            parameters.put("action", "migration");

            Utility.eldaRexLog("d", "serverExportConfiguration - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "exportconfiguration.json.php"), "POST", parameters);

            Utility.eldaRexLog("d", "serverExportConfiguration", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject dateObject = objectRoot.getJSONObject("data");
            if (dateObject.getString("export").equals("success")) {
                responseObject.object = dateObject.getString("export");
            } else {
                responseObject.responseCode = 500;
                responseObject.error = new Exception("Server response was unsuccessful export");
            }
        } catch (Exception e) {
            Utility.logException("serverExportConfiguration", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Sends the user name it is given rather than the logged-in user's, and returns data.config as
     * a string in object. An absent config field throws into the catch and keeps the meta code
     * with error set.
     */
    public static ResponseObject serverImportConfiguration(Context context, String user) {
        ResponseObject responseObject = new ResponseObject();
        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", user);

            Utility.eldaRexLog("d", "serverImportConfiguration - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "importconfiguration.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "serverImportConfiguration", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject dateObject = objectRoot.getJSONObject("data");
            responseObject.object = dateObject.getString("config");
        } catch (Exception e) {
            Utility.logException("serverImportConfiguration", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * documentids is sent only when non-empty. It must be non-null, since its length is read
     * before the request and a null would end the call with 500. The fast and parsed modes behave
     * as in the other list calls, reading data.charges.
     */
    public static ResponseObject getChargesList(Context context, String documentids, int offset, int limit, String lastsync, boolean fast) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(limit));
            if (lastsync != null) {
                parameters.put("lastsync", lastsync);
            }

            if (documentids.length() > 0) {
                parameters.put("documentids", documentids);
            }

            Utility.eldaRexLog("d", "getChargesList - params", parameters.toString());

            if (fast) {
                responseObject = getConnectionFile(context, buildURL(context, "v1", "debts.list.json.php"), "GET", parameters);
                if (responseObject.responseCode == 200) {
                    Utility.eldaRexLog("d", "getChargesList", "File: " + responseObject.object);
                }
            } else {
                String response = Connection.getConnectionData(context, buildURL(context, "v1", "debts.list.json.php"), "GET", parameters);

                Utility.eldaRexLog("d", "getChargesList", response);

                JSONObject objectRoot = new JSONObject(response);

                JSONObject meta = objectRoot.getJSONObject("meta");
                responseObject.responseCode = meta.getInt("responseCode");

                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("charges");

                ArrayList<Object> chargesObjects = new ArrayList<>();
                for (int i = 0; i < dateObject.length(); i++) {
                    ChargesObject chargesObject = new ChargesObject(dateObject.getJSONObject(i));
                    chargesObjects.add(chargesObject);
                }
                responseObject.object = chargesObjects;
            }
        } catch (Exception e) {
            Utility.logException("getChargesList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    public static ResponseObject getPaymentsList(Context context, int offset, int limit) {
        // Uses no filters, no lastsync and the parsed mode, so the full method looks up the
        // receipt documents locally.
        return getPaymentsList(context, "", "", offset, limit, null, false);
    }

    public static ResponseObject getPaymentsList(Context context, String documentids, int offset, int limit) {
        // Filters by document ids, which skips the local receipt lookup when the ids are
        // non-empty.
        return getPaymentsList(context, documentids, "", offset, limit, null, false);
    }

    /**
     * Follows the same filter rules as getSaleList: explicit ids or types are sent as given and
     * must be non-null. With neither set, documents becomes the comma-joined non-empty local codes
     * of the payment receipt type, for example {R1, "", R2} gives R1,R2.
     */
    public static ResponseObject getPaymentsList(Context context, String documentids, String documentTypes, int offset, int limit, String lastsync, boolean fast) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("offset", String.valueOf(offset));
            parameters.put("limit", String.valueOf(limit));
            if (lastsync != null) {
                parameters.put("lastsync", lastsync);
            }

            if (documentids.length() > 0 || documentTypes.length() > 0) {
                if (documentids.length() > 0) {
                    parameters.put("documentids", documentids);
                }
                if (documentTypes.length() > 0) {
                    parameters.put("documents", documentTypes);
                }
            } else {
                DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
                String[] receiptDocuments = dataBaseManager.getDocumentsWithType(context, "TRANSACTION_TYPE_PAYMENT_RECEIPT");

                String documents = "";
                for (int i = 0; i < receiptDocuments.length; i++) {
                    if (receiptDocuments[i].length() != 0) {
                        if (documents.length() == 0) {
                            documents = receiptDocuments[i];
                            continue;
                        }
                        documents = String.format("%s,%s", documents, receiptDocuments[i]);
                    }
                }
                parameters.put("documents", documents);
            }

            Utility.eldaRexLog("d", "getPaymentList - params", parameters.toString());

            if (fast) {
                responseObject = getConnectionFile(context, buildURL(context, "v1", "payment.list.json.php"), "GET", parameters);
                if (responseObject.responseCode == 200) {
                    Utility.eldaRexLog("d", "getPaymentList", "File: " + responseObject.object);
                }
            } else {
                String response = Connection.getConnectionData(context, buildURL(context, "v1", "payment.list.json.php"), "GET", parameters);

                Utility.eldaRexLog("d", "getPaymentsList", response);

                JSONObject objectRoot = new JSONObject(response);

                JSONObject meta = objectRoot.getJSONObject("meta");
                responseObject.responseCode = meta.getInt("responseCode");

                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("payments");

                ArrayList<Object> paymentOjects = new ArrayList<>();
                for (int i = 0; i < dateObject.length(); i++) {
                    PaymentObject paymentObject = new PaymentObject(dateObject.getJSONObject(i));
                    paymentOjects.add(paymentObject);
                }
                responseObject.object = paymentOjects;
            }
        } catch (Exception e) {
            Utility.logException("getPaymentsList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * On meta 200, object is a list. It holds the first returned document as a PaymentObject, if
     * there is one, followed by one PaymentObject for each entry of the optional discountDocuments
     * array. Index 0 is the main payment only when documents was non-empty. Any other meta code
     * puts meta.message in object.
     */
    public static ResponseObject syncPayment(Context context, PaymentObject paymentObject, String discountDocument) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("document", paymentObject.getPaymentJSON());
            // discountDocument is put as given. A null value makes the encoding step in the
            // transport throw, so the transport returns null and the call ends with 500.
            parameters.put("discountdocument", discountDocument);

            Utility.eldaRexLog("d", "syncPayment - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "payment.sync.json.php"), "POST", parameters);

            Utility.eldaRexLog("d", "syncPayment", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            if (responseObject.responseCode == 200) {
                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("documents");

                responseObject.statusCode = data.getInt("status");

                ArrayList<Object> objects = new ArrayList<>();
                if (dateObject != null && dateObject.length() > 0) {
                    objects.add(new PaymentObject(context, dateObject.getJSONObject(0)));
                }

                // has is checked first so that replies without discount documents still succeed,
                // with a list holding only the main payment.
                if (data.has("discountDocuments")) {
                    JSONArray discountDocuments = data.getJSONArray("discountDocuments");
                    if (discountDocuments != null) {
                        for (int i = 0; i < discountDocuments.length(); i++) {
                            objects.add(new PaymentObject(context, discountDocuments.getJSONObject(i)));
                        }
                    }
                }

                responseObject.object = objects;
            } else {
                responseObject.object = meta.getString("message");
            }
        } catch (Exception e) {
            Utility.logException("syncPayment", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Reads data.approvers into ApprovalUsers objects for the logged-in user, with no paging.
     */
    public static ResponseObject getApprovalUserList(Context context) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);

            Utility.eldaRexLog("d", "getApprovalUserList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "approvers.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getApprovalUserList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONObject data = objectRoot.getJSONObject("data");
            JSONArray dateObject = data.getJSONArray("approvers");

            ArrayList<Object> approverOjects = new ArrayList<>();
            for (int i = 0; i < dateObject.length(); i++) {
                ApprovalUsers approvalUsers = new ApprovalUsers(dateObject.getJSONObject(i));
                approverOjects.add(approvalUsers);
            }
            responseObject.object = approverOjects;

        } catch (Exception e) {
            Utility.logException("getApprovalUserList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Unlike most list calls, data is read only when meta is 200. Otherwise object carries
     * meta.message, so object is either a list of ApprovalObjects or a String.
     */
    public static ResponseObject getApprovalsList(Context context) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);

            Utility.eldaRexLog("d", "getApprovalsList - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "approvalrequest.list.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getApprovalsList", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            if (responseObject.responseCode == 200) {
                ArrayList<Object> approvals = new ArrayList<>();

                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("requests");
                if (dateObject != null) {
                    for (int i = 0; i < dateObject.length(); i++) {
                        ApprovalObject approvalObject = new ApprovalObject(dateObject.getJSONObject(i));
                        approvals.add(approvalObject);
                    }
                }
                responseObject.object = approvals;
            } else {
                responseObject.object = meta.getString("message");
            }
        } catch (Exception e) {
            Utility.logException("getApprovalsList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Posts the approval request as JSON. On meta 200, object is the first returned request as a
     * new ApprovalObject, or stays null when the array is empty. On other codes, object is the
     * server's message.
     */
    public static ResponseObject syncApprovals(Context context, ApprovalObject object) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("request", object.getApprovalObjectJSON());

            Utility.eldaRexLog("d", "syncApprovals - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "approvalrequest.sync.json.php"), "POST", parameters);

            Utility.eldaRexLog("d", "syncApprovals", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            if (responseObject.responseCode == 200) {
                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("requests");

                if (dateObject != null && dateObject.length() > 0) {
                    responseObject.object = new ApprovalObject(dateObject.getJSONObject(0));
                }
            } else {
                responseObject.object = meta.getString("message");
            }
        } catch (Exception e) {
            Utility.logException("syncApprovals", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Uses the same request and parsing as syncApprovals but against the check endpoint, so the
     * caller gets the server's current view of the first request. On non-200 codes, object is
     * meta.message.
     */
    public static ResponseObject checkApproval(Context context, ApprovalObject object) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            parameters.put("request", object.getApprovalObjectJSON());

            Utility.eldaRexLog("d", "checkApproval - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "approvalrequest.check.json.php"), "POST", parameters);

            Utility.eldaRexLog("d", "checkApproval", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            if (responseObject.responseCode == 200) {
                JSONObject data = objectRoot.getJSONObject("data");
                JSONArray dateObject = data.getJSONArray("requests");

                if (dateObject != null && dateObject.length() > 0) {
                    responseObject.object = new ApprovalObject(dateObject.getJSONObject(0));
                }
            } else {
                responseObject.object = meta.getString("message");
            }
        } catch (Exception e) {
            Utility.logException("checkApproval", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Fetches path directly, without the configuration headers, the version parameter or any
     * timeouts. The body is saved under fileName via Utility.getFilePath, and FileOutputStream
     * replaces any existing file of that name. path must be an https URL, because the connection
     * is cast to HttpsURLConnection. On success object is the file's absolute path.
     */
    public static ResponseObject downloadFile(Context context, String fileName, String path) {
        ResponseObject responseObject = new ResponseObject();
        try {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(path).openConnection();
            InputStream is = new BufferedInputStream(httpsURLConnection.getInputStream());

            byte[] buffer = new byte[8192];
            int bufferLength = 0;

            File file = Utility.getFilePath(context, fileName);
            FileOutputStream fileOutput = new FileOutputStream(file);

            try {
                // Copies in 8192-byte chunks until read reports the end of the stream. The finally
                // block closes both streams even when a read or write throws.
                while ((bufferLength = is.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
            } finally {
                fileOutput.close();

                // Close
                is.close();
            }
            httpsURLConnection.disconnect();
            // A fresh ResponseObject built with code 200 replaces the empty one created at the
            // start.
            responseObject = new ResponseObject(200);
            responseObject.object = file.getAbsolutePath();
            return responseObject;
        } catch (Exception e) {
            Utility.logException("DownloadFile", e);
            // The same object created at the start is reused here, so the caller always gets a
            // non-null result carrying 500 and the exception.
            responseObject.responseCode = 500;
            responseObject.error = e;
        }
        return responseObject;
    }

    /**
     * Here data is an array rather than an object. Each entry's integer type maps to its date
     * string: for example [{type:1,date:D1},{type:2,date:D2}] gives {1=D1, 2=D2}. A repeated type
     * keeps the last date seen, and a non-integer type throws into the catch.
     */
    public static ResponseObject getSyncWithServer(Context context) {
        ResponseObject responseObject = new ResponseObject();
        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);

            Utility.eldaRexLog("d", "getSyncWithServer - params", parameters.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "sync.json.php"), "GET", parameters);

            Utility.eldaRexLog("d", "getSyncWithServer", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");

            JSONArray dateObject = objectRoot.getJSONArray("data");

            Map<Integer,String> objects = new HashMap<>();
            for (int i = 0; i < dateObject.length(); i++) {
                JSONObject object = dateObject.getJSONObject(i);
                objects.put(object.getInt("type"), object.getString("date"));
            }
            responseObject.object = objects;
        } catch (Exception e) {
            Utility.logException("getSyncWithServer", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Posts whatever map the caller built; the transport adds version to a copy of it. A null map
     * becomes empty, so then only version is sent. Only meta.responseCode is returned, and object
     * stays null.
     */
    public static ResponseObject sendDeciveStatus(Context context, Map<String, String> params) {
        ResponseObject responseObject = new ResponseObject();
        try {
            if (params == null) {
                params = new HashMap<>();
            }

            Utility.eldaRexLog("d", "sendDeciveStatus - params", params.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "device.status.json.php"), "POST", params);

            Utility.eldaRexLog("d", "sendDeciveStatus", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");
        } catch (Exception e) {
            Utility.logException("sendDeciveStatus", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Forwards a prepared map of check-in data to the server and returns only the meta code. The
     * two processLocation methods below build that map, so direct callers must supply the same
     * keys.
     */
    public static ResponseObject sendClientCoordinates(Context context, Map<String, String> params) {
        ResponseObject responseObject = new ResponseObject();
        try {
            if (params == null) {
                params = new HashMap<>();
            }

            Utility.eldaRexLog("d", "sendClientCoordinates - params", params.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "client.checkin.json.php"), "POST", params);

            Utility.eldaRexLog("d", "sendClientCoordinates", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");
        } catch (Exception e) {
            Utility.logException("sendClientCoordinates", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Checks the last stored GPS fix before sending anything. Missing latitude or longitude, or a
     * GPS state other than BOOLEAN_TRUE, returns RESPONSE_TASK_CANCELLED with a localized message
     * and makes no request.
     */
    public static ResponseObject processLocationWithClient(Context context, ClientObject client, String action) {
        ResponseObject responseObject = new ResponseObject();
        try {
            String latitude = Utility.getSharedPreference(context, Utility.MONITORS_LATITUDE);
            String longitude = Utility.getSharedPreference(context, Utility.MONITORS_LONGITUDE);
            String gpsState = Utility.getSharedPreference(context, Utility.MONITORS_GPSSTATE);
            if (Utility.isEmpty(latitude) || Utility.isEmpty(longitude) || !gpsState.equals(Utility.BOOLEAN_TRUE)) {
                return new ResponseObject(Utility.RESPONSE_TASK_CANCELLED, context.getResources().getString(R.string.checkin_error_location));
            }

            // Only checkin checks the distance. The client must have non-zero stored coordinates,
            // and the current fix must pass isInsideCheckin; other actions go straight to sending.
            if (action.equals("checkin")) {
                // The stored fix is parsed as float. Text that is not a number throws
                // NumberFormatException and ends the call with 500.
                float lat = Float.parseFloat(latitude);
                float lgn = Float.parseFloat(longitude);
                if (client != null && client.latitude != 0f && client.longitude != 0f) {
                    // The distance is only used for the message. Multiplying by 1000 and
                    // truncating turns 0.2507 into 250, which is shown together with the client's
                    // name.
                    double distance = Utility.radialDistanceFromLocations(lat, lgn, client.latitude, client.longitude);
                    boolean insideCheckin = Utility.isInsideCheckin(context, client, lat, lgn);
                    if (!insideCheckin) {
                        return new ResponseObject(Utility.RESPONSE_TASK_CANCELLED, context.getResources().getString(R.string.checkin_error_invalid, Utility.getNumberWithFormat((int)(distance * 1000)), client.name));
                    }
                } else {
                    return new ResponseObject(Utility.RESPONSE_TASK_CANCELLED, context.getResources().getString(R.string.checkin_error_notlocation));
                }
            }

            // client must be non-null from this point. For actions other than checkin, nothing
            // above checks it, so a null client throws and the call returns 500.
            Map<String, String> values = new HashMap<>();
            values.put("user", Utility.getUserLogged(context).userName);
            values.put("client", client.identity);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("action", action);

            // responseObject now holds the server's result, which replaces the placeholder created
            // at the start of the method.
            responseObject = sendClientCoordinates(context, values);
            // After a successful send, update and checkin both record the fix and the client
            // identity as the current check-in. update also writes the new coordinates into the
            // local client record, and other actions change nothing locally.
            if (responseObject.responseCode == Utility.RESPONSE_TASK_SUCCESS) {
                if (action.equals("update") || action.equals("checkin")) {
                    Utility.setSharedPreference(context, Utility.CHECKIN_LATITUDE, latitude);
                    Utility.setSharedPreference(context, Utility.CHECKIN_LONGITUDE, longitude);
                    Utility.setSharedPreference(context, Utility.CHECKIN_CLIENT, client.identity);
                }
                if (action.equals("update")) {
                    Utility.getDataBaseInstance(context).updateClientLocation(client.identity, Float.parseFloat(latitude), Float.parseFloat(longitude));
                }
            }
        } catch (Exception e) {
            Utility.logException("processLocationWithClient", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Sends the stored coordinates with action checkout and skips the GPS checks done by
     * processLocationWithClient. If either coordinate is null, the encoding step fails and the
     * result is 500.
     */
    public static ResponseObject processLocationCheckoutClient(Context context, String client) {
        ResponseObject responseObject = new ResponseObject();
        // These reads happen outside the try block, so an exception thrown here reaches the caller
        // instead of becoming a 500 result.
        String latitude = Utility.getSharedPreference(context, Utility.MONITORS_LATITUDE);
        String longitude = Utility.getSharedPreference(context, Utility.MONITORS_LONGITUDE);
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user", Utility.getUserLogged(context).userName);
            params.put("client", client);
            params.put("latitude", latitude);
            params.put("longitude", longitude);
            params.put("action", "checkout");

            responseObject = sendClientCoordinates(context, params);
        } catch (Exception e) {
            Utility.logException("processLocationWithClient", e);

            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Posts the caller's statistics map and returns only meta.responseCode. A null map is replaced
     * by an empty one, so only version is sent.
     */
    public static ResponseObject sendStats(Context context, Map<String, String> params) {
        ResponseObject responseObject = new ResponseObject();
        try {
            if (params == null) {
                params = new HashMap<>();
            }

            Utility.eldaRexLog("d", "sendStats - params", params.toString());

            String response = Connection.getConnectionData(context, buildURL(context, "v1", "stats.register.json.php"), "POST", params);

            Utility.eldaRexLog("d", "sendStats", response);

            JSONObject objectRoot = new JSONObject(response);

            JSONObject meta = objectRoot.getJSONObject("meta");
            responseObject.responseCode = meta.getInt("responseCode");
        } catch (Exception e) {
            Utility.logException("sendStats", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Always uses the file mode, so object is a File holding the unparsed reply. 200 only means
     * the download finished. lastsync is sent only when it is non-null.
     */
    public static ResponseObject getMediaList(Context context, String lastsync) {
        ResponseObject responseObject = new ResponseObject();

        try {
            Map<String, String> parameters= new HashMap<>();
            parameters.put("user", Utility.getUserLogged(context).userName);
            if (lastsync != null) {
                parameters.put("lastsync", lastsync);
            }

            Utility.eldaRexLog("d", "getMediaList - params", parameters.toString());

            responseObject = getConnectionFile(context, buildURL(context, "v1", "file.list.json.php"), "GET", parameters);
            if (responseObject.responseCode == 200) {
                Utility.eldaRexLog("d", "getMediaList", "File: " + responseObject.object);
            }
        } catch (Exception e) {
            Utility.logException("getMediaList", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }

    /**
     * Uploads each file returned for the logs directory, one request at a time. A file is deleted
     * only when its reply parses and data.result is anything other than error. A failed upload, a
     * non-JSON reply or an absent field keeps the file on disk. The method reports 200 whatever
     * the per-file outcomes were.
     */
    public static ResponseObject uploadLogsToServer(Context context) {
        ResponseObject responseObject = new ResponseObject();
        try {
            Map<String, String> parameters= new HashMap<>();
            // The same map is passed to every upload. Each call adds version to it, which only
            // overwrites the previous entry.
            parameters.put("user", Utility.getUserLogged(context).userName);

            File[] files = Utility.getFilesFromDirectory("logs");
            // A null array takes the no-files branch, while an empty array runs the loop zero
            // times. Both end with code 200.
            if (files != null) {
                Utility.eldaRexLog("d", "uploadLogsToServer", "uploading files: " + String.valueOf(files.length));
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    ResponseObject r = getConnectionUploadResponse(context, buildURL(context, "v1", "uploadlog.php"), parameters, file);
                    if (r.responseCode == 200) {
                        if (r.object != null) {
                            try {
                                // r.object is the StringBuffer returned by
                                // getConnectionUploadResponse, so toString gives the reply text to
                                // parse.
                                JSONObject objectRoot = new JSONObject(r.object.toString());
                                JSONObject data = objectRoot.getJSONObject("data");
                                if (!data.getString("result").equals("error")) {
                                    file.delete();
                                }
                            } catch (Exception e) {}
                        }
                    }
                }
                // Reaching this line means every file was attempted, whether or not its upload
                // worked, so 200 here only says the loop completed.
                responseObject.responseCode = 200;
            } else {
                Utility.eldaRexLog("d", "uploadLogsToServer", "No files to upload");
                responseObject.responseCode = 200;
            }
            if (responseObject.object != null) {
                Utility.eldaRexLog("d", "getConnectionUploadResponse", responseObject.object.toString());
            }
        } catch (Exception e) {
            Utility.logException("uploadLogsToServer", e);
            responseObject.error = e;
            if (responseObject.responseCode == 0) {
                responseObject.responseCode = 500;
            }
        }
        return responseObject;
    }
}
