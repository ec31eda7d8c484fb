/*
 * HTTP client built on Apache HttpClient and AsyncTask that sends JSON requests to baseUrl
 * followed by a relative path. Each public call wraps a DataCallback in a StringCallback, which
 * parses the raw response text with a Gson made from the shared builder. RequestTask runs the
 * request in the background. When asked, it adds the jwt as a bearer token, and it replaces jwt
 * with any jwt response header; it then delivers the result on the main thread. setBaseUrl has to
 * come before any request, since each URL is baseUrl with the path appended.
 */
package com.caldarex.candadoble.restclient;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.caldarex.candadoble.MyApplication;
import com.caldarex.candadoble.StringIds;
import com.caldarex.vo.estacionbase.InfoTecnicoVO;
import com.caldarex.vo.general.ResultWSExtVO;
import com.caldarex.vo.general.ResultWSVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class RestClient {
    private GsonBuilder gsonBuilder;
    final long startTime = System.currentTimeMillis();
    long lastAccessTime = 0;
    protected String baseUrl;
    /**
     * Starts empty, so an authenticated request made before any token arrives sends "Bearer " with
     * nothing after it. executeRequest overwrites this field from the background thread.
     */
    protected String jwt = "";
    /**
     * Decides whether sendWorkReport and saveTechnician attach the jwt; regeneratePassword passes
     * false regardless.
     */
    protected boolean useAuth = true;

    public static class DateSerializer implements JsonSerializer<Date> {
        public JsonElement serialize(Date object, Type dateType,
                                     JsonSerializationContext serializationContext) {
            // A null Date is written as the JSON string null rather than JSON null, and
            // DateDeserializer maps that string back to null.
            if (object == null) {
                return new JsonPrimitive("null");
            }
            return new JsonPrimitive(object.toString());
        }
    }

    public static class DateDeserializer implements JsonDeserializer<Date> {
        public Date deserialize(JsonElement json, Type dateType,
                                JsonDeserializationContext deserializationContext) {
            // The string null, as written by DateSerializer, becomes null before any number or
            // pattern check.
            if (json.getAsJsonPrimitive().getAsString().equals("null")) {
                return null;
            }
            // A JSON number is taken as milliseconds since the epoch, so 0 gives the epoch itself.
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
            // The patterns are tried in order and the first that parses wins: text with seconds
            // and an offset such as +0100 matches the first, and text with milliseconds fails
            // there on the dot and falls to the second.
            List<String> formats = new ArrayList<String>();
            formats.add("yyyy-MM-dd'T'HH:mm:ssZ");
            formats.add("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            for (String format : formats) {
                try
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format,
                            Locale.US);
                    return dateFormat.parse(json.getAsString());
                }
                catch (ParseException e)
                {
                }
            }
            // Text that matches neither pattern yields null rather than an exception, so the field
            // is simply left empty.
            return null;
        }
    }

    public static class CalendarSerializer implements JsonSerializer<Calendar>
    {
        /**
         * Day, month and four-digit year only, in the default time zone, so the time of day is
         * dropped: the 5th day of the 3rd month comes out as 05/03/ followed by the year.
         */
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        public JsonElement serialize(Calendar object, Type calendarType,
                                     JsonSerializationContext serializationContext)
        {
            return new JsonPrimitive(dateFormat.format(object.getTime()));
        }
    }

    public static class CalendarDeserializer implements JsonDeserializer<Calendar>
    {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        public Calendar deserialize(JsonElement json, Type calendarType,
                                    JsonDeserializationContext deserializationContext)
        {

            Date date = null;
            try
            {
                // Text not in dd/MM/yyyy form is rethrown as JsonParseException, which aborts the
                // whole fromJson call; the StringCallback wrappers below catch it and report a
                // parse failure.
                date = dateFormat.parse(json.getAsJsonPrimitive().getAsString());
            }
            catch (ParseException e)
            {
                throw new JsonParseException(e);
            }
            // The resulting Calendar sits at midnight, local time, of the parsed day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;

        }
    }

    enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * AsyncTask that performs one HTTP call off the main thread and returns the body text.
     * errorCode and errorMsg record a failure, and onPostExecute, on the main thread, uses them to
     * choose onSuccess or onFailure.
     */
    class RequestTask extends AsyncTask<Object, Void, String> {
        private HttpMethod method;
        private StringCallback callback;
        private String url;
        private boolean authenticated;
        private int errorCode; // 0 = OK, -1 = request failed
        private String errorMsg;

        RequestTask(HttpMethod method, String url, StringCallback callback, boolean authenticated) {
            this.method = method;
            this.callback = callback;
            this.url = url;
            this.authenticated = authenticated;
            this.errorCode = 0;
            this.errorMsg = null;
        }

        @Override
        protected String doInBackground(Object... param) {
            // A call to execute() with no argument leaves reqObj null, so a POST then sends the
            // JSON text null as its body.
            Object reqObj = null;
            if (param.length > 0)
                reqObj = param[0];
            return executeRequest(reqObj);
        }

        private String executeRequest(Object reqObj) {
            String responseString = "";
            // This is a plain Gson, so request bodies do not use the Date and Calendar adapters
            // registered in gsonBuilder.
            Gson gson = new Gson();
            HttpClient httpclient = new DefaultHttpClient();
            // Only the connection timeout is set, to 8000 ms; the wait for the response is left to
            // the client defaults.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 8000);
            try {
                HttpRequestBase request = null;

                switch (method) {
                    case GET:
                        request = new HttpGet(baseUrl + url);
                        break;

                    case POST:
                        request = new HttpPost(baseUrl + url);
                        break;

                    case PUT:
                        request = new HttpPut(baseUrl + url);
                        break;

                    case DELETE:
                        request = new HttpDelete(baseUrl + url);
                        break;
                }

                // Only POST and PUT carry a body; GET and DELETE ignore reqObj.
                if (request instanceof HttpEntityEnclosingRequestBase) {
                    String reqString = gson.toJson(reqObj);
                    StringEntity strEntity = new StringEntity(reqString, "UTF-8");
                    strEntity.setContentType(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
                    ((HttpEntityEnclosingRequestBase) request).setEntity(strEntity);
                }

                // Sends the current jwt, which may still be empty.
                if (authenticated)
                    request.setHeader("Authorization", "Bearer " + jwt);

                HttpResponse response = httpclient.execute(request);
                // The status code is not examined: any response that arrives, whatever its status,
                // goes on to onSuccess with its body.
                responseString = readBody(response);

                // Any header named exactly jwt replaces the stored token, so later requests and
                // getJwt see it; if several are present, the last one wins.
                Header[] headers = response.getAllHeaders();
                for (Header header : headers){
                    if (header.getName().equals("jwt"))
                        jwt = header.getValue();
                }

            } catch (Exception ex) {
                // Any exception, from building the request to reading the body, marks the task as
                // failed, so onPostExecute reports -1 with the exception message whatever the body
                // holds.
                errorCode = -1;
                errorMsg = ex.getMessage();
            } finally {
                // A new client is made for each request, so its connections are shut down in every
                // case, success or failure.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        /**
         * Joins lines without separators. A read error reaches executeRequest, which reports the
         * request as failed.
         */
        private String readBody(HttpResponse response) throws IOException {
            String body = "";
            InputStream is = response.getEntity().getContent();
            // InputStreamReader uses the platform default charset, and try-with-resources closes
            // the stream even when a read fails.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                StringBuffer sb = new StringBuffer();
                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                body = sb.toString();

            }
            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        protected void deliverResult(String result) {
            // errorCode stays 0 unless executeRequest caught an exception.
            if (errorCode == 0) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(errorCode, errorMsg);
            }
        }
    }

    /**
     * Registers the custom Date and Calendar adapters once; every response parse later calls
     * gsonBuilder.create() to get a Gson that uses them.
     */
    public RestClient() {
        // Create a GsonBuilder with custom date serializer/deserializer
        gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        gsonBuilder.registerTypeAdapter(Calendar.class, new CalendarSerializer());
        gsonBuilder.registerTypeAdapter(Calendar.class, new CalendarDeserializer());
    }

    /**
     * Returns the token last set or last received in a jwt response header.
     */
    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Sends the session id as the "sesion" query value and, with useAuth, the jwt in the
     * Authorization header.
     */
    public void sendWorkReport(String idSesion, Long workOrderId, Long siteId, String message, final DataCallback callback) throws UnsupportedEncodingException
    {
        // URLEncoder.encode throws on a null string, so idSesion and message must not be null; an
        // encoding error is thrown to the caller before any task starts.
        StringCallback strCallback = new StringCallback() {

            @Override
            public void onSuccess(String results) {
                try {
                    Gson gson = gsonBuilder.create();

                    // An empty body parses to null without throwing, so callback.onSuccess can
                    // receive null.
                    ResultWSVO result = gson.fromJson(results, ResultWSVO.class);
                    callback.onSuccess(result);
                } catch (Exception ex) {
                    // A parse error reports code 0 with a localized prefix and the exception text,
                    // so it is kept apart from the -1 of a failed request.
                    callback.onFailure(0, MyApplication.getInstance().getResources().getString(StringIds.parse_error) + " " + ex.getMessage());
                }
            }

            @Override
            public void onFailure(int failureCode, String errorMessage) {
                callback.onFailure(failureCode, errorMessage);
            }
        };
        // The session id and message are URL-encoded. The ids are appended as they are, so a null
        // id becomes the text null.
        new RequestTask(HttpMethod.POST, "sites/informetrabajo?sesion="+ (URLEncoder.encode(idSesion,"utf-8")) +"&orden="+workOrderId+"&idsite="+siteId + "&observaciones=" + (URLEncoder.encode(message,"utf-8")), strCallback, useAuth).execute();
    }

    /**
     * Sends no Authorization header, whatever useAuth says, and returns the started task so the
     * caller can cancel or inspect it. email must not be null, for the URL encoding.
     */
    public AsyncTask regeneratePassword(String email, final DataCallback callback) throws UnsupportedEncodingException {
        StringCallback strCallback = new StringCallback() {

            @Override
            public void onSuccess(String results) {
                try {
                    Gson gson = gsonBuilder.create();

                    ResultWSExtVO result = gson.fromJson(results, ResultWSExtVO.class);
                    callback.onSuccess(result);
                } catch (Exception ex) {
                    // On a parse failure the raw response text is passed as the message, unlike
                    // the localized prefix used by sendWorkReport.
                    callback.onFailure(0, results);
                }
            }

            @Override
            public void onFailure(int failureCode, String errorMessage) {
                callback.onFailure(failureCode, errorMessage);
            }
        };

        AsyncTask task = new RequestTask(HttpMethod.POST, "tecnicos/regenerarcontrasenya?email="+ (URLEncoder.encode(email,"utf-8")), strCallback, false).execute();
        return task;
    }

    /**
     * PUT to tecnicos; RequestTask serializes obj with its plain Gson as the JSON body, and the
     * jwt is attached only when useAuth is set.
     */
    public AsyncTask saveTechnician(InfoTecnicoVO obj, final DataCallback callback) {
        StringCallback strCallback = new StringCallback() {

            @Override
            public void onSuccess(String results) {
                try {
                    Gson gson = gsonBuilder.create();

                    ResultWSExtVO result = gson.fromJson(results, ResultWSExtVO.class);
                    callback.onSuccess(result);
                } catch (Exception ex) {
                    // As in regeneratePassword, a reply that can't be parsed is passed on as raw
                    // text with code 0.
                    callback.onFailure(0, results);
                }
            }

            @Override
            public void onFailure(int failureCode, String errorMessage) {
                callback.onFailure(failureCode, errorMessage);
            }
        };

        AsyncTask task = new RequestTask(HttpMethod.PUT, "tecnicos", strCallback, useAuth).execute(obj);
        return task;
    }

}
