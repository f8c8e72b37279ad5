/*
 * Posts the typed user name and password from a background AsyncTask and reads the user fields
 * from the answer's result array. On the main thread it then chooses the next screen by user type.
 * Admin and controller sign-ins are written to MyPrefs through saveLogin before their screen
 * opens, while a super sign-in saves nothing. Any other answer, including an empty one from a
 * failed request, shows the error text and leaves the screen open. The fields that doInBackground
 * fills are read in onPostExecute, which runs after it.
 */
package com.ks.apratikriya.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ks.apratikriya.R;
import com.ks.apratikriya.controller.controllerDashboard;
import com.ks.apratikriya.organizationAdmin.allotedDepartment;
import com.ks.apratikriya.superAdmin.SuperAdminDashboard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in with a typed user name and password. It sends the same request as Splash,
 * stores the same MyPrefs values that Splash reads to sign in again on the next start, and opens
 * the screen of the answered user type.
 */
public class Login extends AppCompatActivity {

    /**
     * This is shared by every HttpHelper built in this activity, and buildQuery sets it to false
     * at the first key it writes.
     */
    Boolean firstParam = true;

    String username, password;
    String organizationId, controllerName, controllerId, userDepartment, organizationName;
    String organizationUsername;
    EditText usernameField, passwordField;
    TextView errorView;

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The editor is kept for saveLogin, which commits it.
        preferencesEditor = preferences.edit();
        usernameField = (EditText) findViewById(R.id.loginUsername);
        passwordField = (EditText) findViewById(R.id.loginPassword);
        errorView = (TextView) findViewById(R.id.loginError);
    }

    public void login(View view) {
        // Both fields are read on the main thread before the task starts. The worker thread only
        // reads these copies.
        username = usernameField.getText().toString();
        password = passwordField.getText().toString();
        class LoginTask extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {
                // If the request fails, post gives an empty string and new JSONObject throws
                // JSONException. loginResult then stays empty, and onPostExecute treats that as a
                // wrong login.
                String loginResult = "";
                HttpHelper http = new HttpHelper();
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("username", username);
                data.put("password", password);
                try {
                    loginResult = http.post("https://server.example/api/login.php", data);
                    JSONArray jArray = new JSONObject(loginResult).getJSONArray("result");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        // Each pass overwrites every field, so with several entries the last one
                        // wins. loginResult becomes the user type. An empty array instead leaves
                        // the raw response as the result, and that matches no type.
                        loginResult = jsonObject.getString("usertype");
                        organizationId = jsonObject.getString("organizationID");
                        organizationUsername = jsonObject.getString("organizationUsername");
                        organizationName = jsonObject.getString("organizationName");
                        controllerId = jsonObject.getString("controllerID");
                        userDepartment = jsonObject.getString("userDept");
                        controllerName = jsonObject.getString("userkaname");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return loginResult;
            }

            @Override
            protected void onPostExecute(String result) {
                // equalsIgnoreCase also matches forms such as Super or SUPER. This branch stores
                // nothing in MyPrefs.
                if (result.equalsIgnoreCase("super")) {
                    startActivity(new Intent(Login.this, SuperAdminDashboard.class));
                    // finish removes the login screen, so Back from the next screen does not
                    // return to it.
                    finish();
                } else if (result.equalsIgnoreCase("admin")) {
                    // Admin stores organizationName as organization, while the controller branch
                    // stores organizationUsername. Each branch puts the same value in its intent,
                    // so the saved login and the next screen agree.
                    saveLogin(result, organizationName);
                    Intent intent = new Intent(Login.this, allotedDepartment.class);
                    intent.putExtra("username", username);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("organization", organizationName);
                    startActivity(intent);
                    finish();
                } else if (result.equalsIgnoreCase("controller")) {
                    saveLogin(result, organizationUsername);
                    Intent intent = new Intent(Login.this, controllerDashboard.class);
                    intent.putExtra("username", username);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("organization", organizationUsername);
                    intent.putExtra("controllerkadept", userDepartment);
                    intent.putExtra("cntrlName", controllerName);
                    intent.putExtra("cntrlID", controllerId);
                    startActivity(intent);
                    finish();
                } else {
                    // The screen stays open, so the user can edit the fields and call login again.
                    errorView.setText("Wrong user name or password.");
                }
            }
        }
        new LoginTask().execute();
    }

    private void saveLogin(String userType, String organization) {
        preferencesEditor.putString("username", username);
        // The password is stored only after passing through Splash.encryptPassword; the user name
        // is stored as typed.
        preferencesEditor.putString("password", Splash.encryptPassword(password));
        preferencesEditor.putString("usertype", userType);
        preferencesEditor.putString("organizationID", organizationId);
        preferencesEditor.putString("organization", organization);
        // commit writes synchronously, so the values are stored before the next screen starts.
        preferencesEditor.commit();
    }

    public class HttpHelper {

        /**
         * Builds a form body of URL-encoded key=value pairs joined by &. For example, username a b
         * and password x&y give username=a+b&password=x%26y. Pair order follows HashMap iteration
         * and is not fixed.
         */
        private String buildQuery(HashMap<String, String> params) throws
                UnsupportedEncodingException {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (firstParam) {
                    firstParam = false;
                } else {
                    data.append("&");
                }
                data.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                data.append("=");
                data.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return data.toString();
        }

        public String post(String url, HashMap<String, String> data) {
            StringBuilder response = new StringBuilder();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading each wait at most 19 s. A timeout is caught below, and
                // the caller gets the text read so far.
                conn.setReadTimeout(19000);
                conn.setConnectTimeout(19000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(data));
                writer.flush();
                writer.close();
                os.close();
                // A status other than 200 leaves the body unread, so the caller gets an empty
                // string.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line answer comes back as one
                        // line.
                        response.append(line);
                    }
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // disconnect runs on success and failure alike.
                if (conn != null) conn.disconnect();
            }
            return response.toString();
        }
    }
}
