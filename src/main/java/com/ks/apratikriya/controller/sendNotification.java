/*
 * Builds the screen where a logged-in controller writes and sends a notification, with optional
 * file attachments and, depending on the department, route or batch targets. onCreate applies a
 * theme and colours based on a stored department value and reads the session from the launching
 * Intent's extras. For Transport it loads routes and for E-Notice it loads batches, both in
 * background tasks that feed one shared checkable spinner adapter. onActivityResult reads picked
 * files into Base64 strings held in static lists. upload checks the form, then posts everything in
 * one request through HttpHelper, and a reply of "done" opens the success screen.
 */
package com.ks.apratikriya.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ks.apratikriya.R;
import com.ks.apratikriya.login.Login;
import com.ks.apratikriya.login.success;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sendNotification extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    //Declaring variables
    private Animator currentAnimator;
    /**
     * Length in milliseconds of both the zoom-in and the zoom-out. onCreate sets it from the
     * platform's short animation time.
     */
    private int animationDuration;

    String controllerName,departmentName, controllerId,organizationId, organization, username,areaName,controllerDept;
    /**
     * notificationType is never reassigned in this class, so it is always sent as an empty "type"
     * parameter. encodedFileData and fileNameData are rebuilt just before each send.
     */
    String title, message, unusedText="", notificationType= "", route="", encodedFileData = "", fileNameData = "",batch="";
    /**
     * These lists are static, so they outlive this activity instance. They are emptied when a
     * screen is created, so no earlier screen's files are sent unseen, and in SendTask after post
     * returns.
     */
    public static ArrayList<String> encodedFiles = new ArrayList<>(), fileNames = new ArrayList<>();
    /**
     * Holds the bytes of the file read most recently, before Base64 encoding. Each accepted file
     * replaces the array with a new one.
     */
    byte[] fileBytes;

    EditText titleField, messageField;
    Spinner routeSpinner, batchSpinner;
    /**
     * Created once in onCreate over routeItems. The route and batch spinners both get this same
     * adapter, and upload reads its selectedItems for either department.
     */
    CheckableSpinnerAdapter spinnerAdapter;
    ArrayList<String> routeNames = new ArrayList<>(),batchNames = new ArrayList<>();
    /**
     * Labels shown by spinnerAdapter. The loaders append to this list and never clear it.
     */
    ArrayList<SelectableItem> routeItems = new ArrayList<>();

    RecyclerView recyclerView;
    RecyclerView.Adapter fileAdapter;
    RecyclerView.LayoutManager layoutManager;
    controllerDashboard dashboard;
    LinearLayout footerLayout;
    /**
     * Flag used only by HttpHelper.encodeParams to place "&" between pairs. It is a field of the
     * activity, so every HttpHelper instance shares it, and encodeParams resets it at the start of
     * each call.
     */
    Boolean firstParam = true;

    /**
     * Names of files picked on this screen, in order. This list backs the RecyclerView and is
     * joined into the "name" parameter. The static fileNames holds the same names and is used to
     * skip duplicates.
     */
    public List<String> fileNameList = new ArrayList<>();

    /**
     * Path of the file being handled now. It is a field so the logging Runnables in
     * onActivityResult can read it.
     */
    String filePath;

    TextView errorView,controllerNameView,fileErrorView;
    ImageView orgLogo, myIcon, dashIcon,headerImage;

    //Method to pass the clicked thumbnail to full width Image View
    public void zoomImageFrom(final Drawable image, final View thumbView) {

        // Animates a drawable from the thumbnail's on-screen rectangle to fill the container view,
        // and shrinks it back when tapped. Any exception during setup is caught and ignored, so a
        // failed zoom leaves the screen as it was.
        try {

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        // The full-size ImageView starts hidden. It is shown below and hidden again when the
        // reverse animation ends.
        final ImageView expandedImage = (ImageView) findViewById(R.id.expanded_image);
        expandedImage.setImageDrawable(image);


        final android.graphics.Rect startBounds = new android.graphics.Rect();
        final android.graphics.Rect finalBounds = new android.graphics.Rect();
        final android.graphics.Point globalOffset = new android.graphics.Point();


        // Both rectangles are taken in screen coordinates. Shifting them by the container's global
        // offset puts them in the container's local coordinates, which is what View.X and View.Y
        // use.
        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);


        float startScale;
        // Chooses the start scale so the expanded image, shrunk to the thumbnail's size, keeps the
        // container's aspect ratio. The start bounds are then widened on one axis to match.
        // Example: a 100x100 thumbnail and a 400x800 container give ratios 0.5 and 1, so the else
        // branch runs. There startScale = 100/400 = 0.25, startHeight = 0.25*800 = 200, and
        // deltaHeight = 50, so the top moves up 50 and the bottom down 50.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {

            // The container is wider in ratio than the thumbnail, so heights set the scale and the
            // start width is padded on both sides.
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {

            // The container is taller or equal in ratio, so widths set the scale and the start
            // height is padded above and below.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }


        // The thumbnail is hidden while the large copy is on screen. Both shrink listeners set its
        // alpha back to 1.
        thumbView.setAlpha(0f);
        expandedImage.setVisibility(View.VISIBLE);


        // Scaling around the top-left corner means the X/Y animation of that corner alone places
        // the image. A centre pivot would shift it while it scales.
        expandedImage.setPivotX(0f);
        expandedImage.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expandedImage, View.X,
                        startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImage, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, startScale, 1f));
        // X, Y and both scales run together over the same duration, with an easing that slows
        // toward the end.
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Clearing currentAnimator on both end and cancel lets the next tap start a fresh
        // animation without cancelling a finished one.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored after start so a tap on the expanded image during the zoom can cancel it.
        currentAnimator = set;

        //Method to reset the modifications made
        final float startScaleFinal = startScale;
        // A tap on the expanded image reverses the zoom. Each animator animates from the view's
        // current value back to the stored start bounds and scale, so it also works after a zoom
        // that was cut short.
        expandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }


                // Only end values are given here, so ObjectAnimator starts from the current
                // property values.
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator
                        .ofFloat(expandedImage, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(expandedImage,
                                        View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedImage,
                                        View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(expandedImage,
                                        View.SCALE_Y, startScaleFinal));
                set.setDuration(animationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                // Ending and cancelling both restore the thumbnail and hide the expanded view.
                // This keeps the screen consistent even when the shrink is interrupted.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImage.setVisibility(View.GONE);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImage.setVisibility(View.GONE);
                        currentAnimator = null;
                    }
                });
                set.start();
                currentAnimator = set;
            }
        });

        } catch (Exception e){

        }
    }

    /**
     * Handles drawer menu taps. The dashboard and departments items forward the session extras and
     * finish this screen. The manage item clears the "MyPrefs" preferences with a synchronous
     * commit before opening Login with "cont" set to "stop". The camera item does nothing, and
     * every path closes the drawer and returns true so the item shows as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {


        } else if (id == R.id.nav_gallery) {
            Intent goTo = new Intent(this, controllerDashboard.class);
            goTo.putExtra("organizationID",organizationId);
            goTo.putExtra("controllerkadept",controllerDept);
            goTo.putExtra("cntrlName",controllerName);
            goTo.putExtra("cntrlID",controllerId);
            goTo.putExtra("username",username);
            goTo.putExtra("organization", organization);
            startActivity(goTo);
            finish();

        } else if (id == R.id.nav_slideshow) {
            Intent goTo = new Intent(this, myDepartments.class);
            goTo.putExtra("organizationID",organizationId);
            goTo.putExtra("controllerkadept",controllerDept);
            goTo.putExtra("cntrlName",controllerName);
            goTo.putExtra("cntrlID",controllerId);
            goTo.putExtra("username",username);
            goTo.putExtra("cntrlID",controllerId);
            goTo.putExtra("cntrlName",controllerName);
            goTo.putExtra("organization", organization);
            startActivity(goTo);
            finish();
        } else if (id == R.id.nav_manage) {
            Intent goTo = new Intent(this, Login.class);
            goTo.putExtra("cont", "stop");
            // commit writes at once, before Login starts, so Login reads the cleared preferences.
            SharedPreferences preferences = getSharedPreferences("MyPrefs",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            startActivity(goTo);
            finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the controller detail screen on top of this one, passing the session extras and "type"
     * set to "delete". This screen is not finished, so Back returns here.
     */
    public void getCProfile(View view){
        Intent goTo = new Intent(this, controllerDetailController.class);
        goTo.putExtra("organizationID",organizationId);
        goTo.putExtra("controllerkadept",controllerDept);
        goTo.putExtra("cntrlName",controllerName);
        goTo.putExtra("cntrlID",controllerId);
        goTo.putExtra("username",username);
        goTo.putExtra("controllerID",controllerId);
        goTo.putExtra("type","delete");
        goTo.putExtra("cntrlID", controllerId);
        goTo.putExtra("cntrlName",controllerName);
        goTo.putExtra("organization", organization);
        startActivity(goTo);
    }

    //Method to load routes for Route Spinner
    public void loadRoutes(){
        // The dialog is created on the UI thread and shown by onPreExecute. It cannot be
        // cancelled, so the user waits until onPostExecute dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Posts the organization, username and area to the routes endpoint off the UI thread,
        // rebuilds routeNames from the JSON reply, then adds those names to the spinner items on
        // the UI thread.
        @SuppressLint("StaticFieldLeak") class RouteLoader extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.setTitle("Loading");
                progressDialog.setMessage("Wait while loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // If the post or parsing fails, this placeholder or the raw reply is returned.
                // onPostExecute ignores the returned string either way.
                String result = " ";
                //Create an instance of HttpHelper class to access the methods
                HttpHelper h = new HttpHelper();
                String Url = "https://backend.example/api/getRoutes.php";

                HashMap<String, String> data = new HashMap<>();
                //passing the organization, user and area to the backend
                data.put("organizationID", organizationId);
                data.put("username", username);
                data.put("areaName", areaName);
                try {
                    result = h.post(Url, data);
                    System.out.println(username + organizationId +areaName+ result);
                    //After obtaining result, parsing the data
                    routeNames.clear();
                    // A placeholder label always comes first. If the reply is empty or is not JSON
                    // with a "result" array, the JSONException is caught and the placeholder is
                    // the only name.
                    routeNames.add("Select Route");
                    // Expects an object with a "result" array whose elements have a "routeName"
                    // string. Names already in the list are skipped, so each route appears once.
                    JSONArray dataArray = new JSONObject(result).getJSONArray("result");
                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject data_obj = dataArray.getJSONObject(i);
                        //Adding route names to the array
                        if(!routeNames.contains(data_obj.getString("routeName"))){
                            routeNames.add(data_obj.getString("routeName"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String res) {
                // The dialog is dismissed before anything that could throw, so a failure further
                // down never leaves it on screen.
                progressDialog.dismiss();
                try {
                    //Converting the list of route names to a string array for the spinner items
                    String[] strArr = new String[routeNames.size()];
                    strArr = routeNames.toArray(strArr);
                    // Each name becomes an unchecked SelectableItem appended to routeItems, the
                    // list spinnerAdapter was built over. The adapter is then attached to the
                    // route spinner. Any exception here is swallowed.
                    for (int i = 0; i < strArr.length; i++) {
                        SelectableItem toAdd = new SelectableItem();
                        toAdd.setLabel(strArr[i]);
                        toAdd.setChecked(false);
                        routeItems.add(toAdd);
                    }
                    //setting the adapter to the spinner
                    routeSpinner.setAdapter(spinnerAdapter);

                } catch (Exception e) {

                }
            }
        }
        new RouteLoader().execute();
    }

    //Method to load batches for the batchSpinner
    public void loadBatches(){
        // Same flow as loadRoutes, against the batches endpoint and reading "batchName" from each
        // element.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        @SuppressLint("StaticFieldLeak") class BatchLoader extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.setTitle("Loading");
                progressDialog.setMessage("Wait while loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String result = " ";
                //Create an instance of HttpHelper class to access the methods
                HttpHelper h = new HttpHelper();
                String Url = "https://backend.example/api/getBatches.php";

                HashMap<String, String> data = new HashMap<>();
                //passing the organization, user and area to the backend
                data.put("organizationID", organizationId);
                data.put("username", username);
                data.put("areaName", areaName);
                try {
                    result = h.post(Url, data);
                    System.out.println(username + organizationId +areaName+ result);
                    //After obtaining result, parsing the data
                    batchNames.clear();
                    // Two fixed labels come first: a placeholder, then "ALL". upload treats "ALL"
                    // among the selected items as sending to every batch.
                    batchNames.add("Select Batch");
                    batchNames.add("ALL");
                    JSONArray dataArray = new JSONObject(result).getJSONArray("result");
                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject data_obj = dataArray.getJSONObject(i);
                        //Adding batch names to the array
                        if(!batchNames.contains(data_obj.getString("batchName"))){
                            batchNames.add(data_obj.getString("batchName"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String res) {
                progressDialog.dismiss();
                try {
                    //Converting the list of batch names to a string array for the spinner items
                    String[] strArr = new String[batchNames.size()];
                    strArr = batchNames.toArray(strArr);
                    // The batch labels are appended to routeItems, and the shared spinnerAdapter
                    // is attached to the batch spinner.
                    for (int i = 0; i < strArr.length; i++) {
                        SelectableItem toAdd = new SelectableItem();
                        toAdd.setLabel(strArr[i]);
                        toAdd.setChecked(false);
                        routeItems.add(toAdd);
                    }
                    //setting the adapter to the spinner
                    batchSpinner.setAdapter(spinnerAdapter);

                } catch (Exception e) {

                }
            }
        }
        new BatchLoader().execute();
    }

    //Method to access files
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one showFileChooser uses. Other codes, and results that are not
        // RESULT_OK, are ignored.
        if (requestCode == 1) {
            System.out.println(data);
            try {
                if (resultCode == RESULT_OK) {

                    // A single pick comes back through getData with no clip data. A multiple pick
                    // comes through getClipData. Any exception in either branch, such as a path
                    // that cannot be resolved, is caught and printed.
                    if(data.getClipData()== null){
                        filePath = FilePathResolver.resolvePath(this, data.getData());
                        File sourceFile = new File(filePath);
                        // The display name is the last "/" segment of the resolved path. For
                        // example, "/storage/docs/report.pdf" gives "report.pdf".
                        String[] separatedFileName = filePath.split("/");

                        // A name already in the static fileNames is skipped, so the same file name
                        // cannot be attached twice, even from different folders.
                        if(!fileNames.contains(separatedFileName[separatedFileName.length - 1])){

                            // A path that is not a regular file is only logged. Nothing is added
                            // and no message is shown to the user.
                            if (!sourceFile.isFile()) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println("Source File Doesn't Exist: " + filePath);
                                    }
                                });
                            } else {
                                try {
                                    //Read the available bytes of the file
                                    FileInputStream fileInputStream = new FileInputStream(sourceFile);
                                    // The size used is what available() reports for the opened
                                    // stream. Anything above 5*1024*1024 = 5242880 bytes is
                                    // rejected with a message on the screen and a toast.
                                    int bufferSize = fileInputStream.available();
                                    if(bufferSize>5*1024*1024){
                                        fileInputStream.close();
                                        fileErrorView.setText("Maximum File size allowed = 5MB");
                                        Toast.makeText(this, "Maximum File size allowed = 5MB", Toast.LENGTH_LONG).show();
                                    }
                                    else {
                                        // The whole file is read into one array of the reported
                                        // size with a single read call, then Base64-encoded with
                                        // the DEFAULT flags.
                                        fileBytes = new byte[bufferSize];
                                        fileInputStream.read(fileBytes, 0, fileBytes.length);
                                        fileInputStream.close();

                                        encodedFiles.add(Base64.encodeToString(fileBytes, Base64.DEFAULT));

                                        // The name goes into both lists: fileNameList for display
                                        // and sending, and the static fileNames for duplicate
                                        // checks. encodedFiles and fileNameList get their entries
                                        // in the same order, so index i of each refers to the same
                                        // file.
                                        fileNameList.add(separatedFileName[separatedFileName.length - 1]);
                                        fileNames.add(separatedFileName[separatedFileName.length - 1]);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }
                        // A new adapter is attached after every pick, so the list shows the
                        // current fileNameList even when nothing was added.
                        fileAdapter = new SendNoticeAdapter(fileNameList);
                        recyclerView.setAdapter(fileAdapter);
                    }
                    else if(data.getClipData().getItemCount()+encodedFiles.size()>5){
                        Toast.makeText(this, "Maximum 5 files can be uploaded", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // Each picked item goes through the same steps as a single pick: resolve
                        // the path, skip duplicate names and non-files, enforce the size cap, then
                        // encode and record.
                        for(int i=0;i<data.getClipData().getItemCount();i++){
                            filePath = FilePathResolver.resolvePath(this, data.getClipData().getItemAt(i).getUri());
                            File sourceFile = new File(filePath);
                            String[] separatedFileName = filePath.split("/");

                            if(!fileNames.contains(separatedFileName[separatedFileName.length - 1])){

                                if (!sourceFile.isFile()) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("Source File Doesn't Exist: " + filePath);
                                        }
                                    });
                                } else {
                                    try {
                                        //Read the available bytes of the file
                                        FileInputStream fileInputStream = new FileInputStream(sourceFile);
                                        int bufferSize = fileInputStream.available();
                                        if(bufferSize>5*1024*1024){
                                            fileInputStream.close();
                                            fileErrorView.setText("Maximum File size allowed = 5MB");
                                            Toast.makeText(this, "Maximum File size allowed = 5MB", Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            fileBytes = new byte[bufferSize];
                                            fileInputStream.read(fileBytes, 0, fileBytes.length);
                                            fileInputStream.close();

                                            encodedFiles.add(Base64.encodeToString(fileBytes, Base64.DEFAULT));

                                            fileNameList.add(separatedFileName[separatedFileName.length - 1]);
                                            fileNames.add(separatedFileName[separatedFileName.length - 1]);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }
                            }
                        }
                        // The list is refreshed once, after the whole batch has been processed.
                        fileAdapter = new SendNoticeAdapter(fileNameList);
                        recyclerView.setAdapter(fileAdapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Helper for posting form data over HTTP
    public class HttpHelper {

        //Encoding the parameters passes by user to send the data in string format with & separation
        private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {

            // Joins the map into URL-encoded form data as key=value pairs separated by "&". Both
            // key and value are encoded as UTF-8. For example, {a="1 2", b="x"} gives "a=1+2&b=x"
            // or "b=x&a=1+2", because HashMap iteration order is not fixed. A null value would
            // make URLEncoder.encode throw, and the caller catches that.
            StringBuilder sbParams = new StringBuilder();//To append the entire string
            firstParam = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {//To take users entered parameter

                // Every pair except the first is preceded by "&", so the string has no leading or
                // trailing separator.
                if (firstParam) {//To enter & only between params not after or before
                    firstParam = false;
                } else {
                    sbParams.append("&");
                }
                //converting data to utf
                sbParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sbParams.append("=");
                sbParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return sbParams.toString();
        }


        //Sending data through http
        public String post(String adrress, HashMap<String, String> params) {
            // Sends params as a form-encoded POST body to the given address and returns the
            // response body, with its lines joined and line breaks dropped. The result is an empty
            // string when the status is not 200 or when any exception occurs, so callers cannot
            // tell a failure from an empty reply.
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(adrress);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();//creating connection
                // Both the connect and read timeouts are 19000 ms. A timeout throws, is caught
                // below, and produces an empty result.
                con.setReadTimeout(19000);
                con.setConnectTimeout(19000);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8")
                );


                // The body is written and the stream closed before getResponseCode. Reading the
                // code is what completes the request and waits for the reply.
                writer.write(encodeParams(params));
                writer.flush();
                writer.close();
                os.close();

                int reCode = con.getResponseCode();
                // Only a 200 response is read. For any other status the result stays empty.
                if (reCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(con.getInputStream())
                    );
                    result = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();

                }


                // Reached only when no exception occurred. On an exception the connection is left
                // for the platform to release.
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result.toString();
        }
    }

    //Method to handle back press clicks
    @Override
    public void onBackPressed() {
        // A press first closes an open drawer. Only a second press leaves the screen, and finish
        // is called after the default handling.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Fetching theme value as per user selection from Shared preferences
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // The stored department value picks the theme. setTheme has to run before super.onCreate
        // and setContentView so the inflated views use it. Any other value keeps the manifest
        // theme. The value is used without a null check, so the preferences must hold it.
        String restoredText = prefs.getString("departmentName", null);
        //Setting theme colour to the activity
        if(restoredText.equalsIgnoreCase("Transport")) {
            setTheme(R.style.AppTheme2);
        }
        else if(restoredText.equalsIgnoreCase("Library")) {
            setTheme(R.style.AppTheme3);
        }
        else if(restoredText.equalsIgnoreCase("E-Notice")) {
            setTheme(R.style.AppTheme4);
        }
        else if(restoredText.equalsIgnoreCase("Grievance")) {
            setTheme(R.style.AppThemeGrievance);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notification);
        // The animation duration is read before any zoom can happen.
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        encodedFiles.clear();
        fileNames.clear();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // This instance is created with new and is not started as an activity.
        dashboard = new controllerDashboard();

        try {
            titleField = (EditText)findViewById(R.id.nTitle);
            messageField = (EditText)findViewById(R.id.nMessage);
            errorView = (TextView)findViewById(R.id.nError);
            fileErrorView = (TextView)findViewById(R.id.fileError);

            routeSpinner = (Spinner)findViewById(R.id.nRoute);
            batchSpinner =(Spinner)findViewById(R.id.nBatch);

            footerLayout = (LinearLayout)findViewById(R.id.foot);
            dashIcon=(ImageView)findViewById(R.id.dash);
            myIcon=(ImageView)findViewById(R.id.my);

            recyclerView=(RecyclerView)findViewById(R.id.recycle);

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // The adapter is built over routeItems while that list is still empty. The loaders
            // started further down fill it later, from their onPostExecute.
            spinnerAdapter = new CheckableSpinnerAdapter(this, 0, routeItems);

            // The session values come only from the launching Intent's extras. A missing extra
            // leaves the field null, and null fields are later sent as request parameters or
            // compared.
            controllerName = getIntent().getStringExtra("cntrlName");
            username = getIntent().getStringExtra("username");
            organizationId = getIntent().getStringExtra("organizationID");
            controllerName = getIntent().getStringExtra("cntrlName");
            controllerDept= getIntent().getStringExtra("controllerkadept");
            organization = getIntent().getStringExtra("organization");
            areaName = getIntent().getStringExtra("areaName");
            departmentName = getIntent().getStringExtra("departmentName");
            controllerId = getIntent().getStringExtra("cntrlID");

            System.out.println(departmentName);

            // Tapping the organization logo zooms its current drawable to full size through
            // zoomImageFrom.
            orgLogo = (ImageView) findViewById(R.id.orgLogo2);

            //Zoom the logo to full width on click
            orgLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable draw = orgLogo.getDrawable();
                    zoomImageFrom(draw, orgLogo);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        //The below code is for the adding navigation menu items
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Connects the toolbar's drawer button to the drawer and syncs its icon with the drawer's
        // current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        try {
            View headerView = navigationView.getHeaderView(0);

            // The header, footer and icon colours follow the same stored department value as the
            // theme. An unmatched value leaves the layout colours.
            LinearLayout changeColor = (LinearLayout) headerView.findViewById(R.id.changeColor);
            headerImage = (ImageView) headerView.findViewById(R.id.headerImage);

            //Changing theme colours based on selected department
            if(restoredText.equalsIgnoreCase("Transport")){
                changeColor.setBackgroundColor(Color.parseColor("#ffa000"));
            }
            else if(restoredText.equalsIgnoreCase("Library")){
                changeColor.setBackgroundColor(Color.parseColor("#4e342e"));
                footerLayout.setBackgroundColor(Color.parseColor("#4e342e"));
                dashIcon.setColorFilter(getResources().getColor(R.color.library));
                myIcon.setColorFilter(getResources().getColor(R.color.library));
            }
            else if(restoredText.equalsIgnoreCase("E-Notice")){
                changeColor.setBackgroundColor(Color.parseColor("#538195"));
                footerLayout.setBackgroundColor(Color.parseColor("#538195"));
                dashIcon.setColorFilter(getResources().getColor(R.color.enotice));
                myIcon.setColorFilter(getResources().getColor(R.color.enotice));
            }
            else if(restoredText.equalsIgnoreCase("Grievance")){
                changeColor.setBackgroundColor(Color.parseColor("#920303"));
                footerLayout.setBackgroundColor(Color.parseColor("#920303"));
                dashIcon.setColorFilter(getResources().getColor(R.color.grivance));
                myIcon.setColorFilter(getResources().getColor(R.color.grivance));
                headerImage.setColorFilter(getResources().getColor(R.color.grivance));
            }

            controllerNameView = (TextView) headerView.findViewById(R.id.setcontrollerName);
            ImageView orgLogo = (ImageView)findViewById(R.id.orgLogo2);
            // The logo address is built from the organization extra and loaded off the UI thread
            // into the same logo view.
            String image = "https://backend.example/api/pic/"+organization+".jpg";
            ImageLoader imageLoader = new ImageLoader(orgLogo);
            imageLoader.execute(image);
            controllerNameView.setText(controllerName);
            // Only Transport shows and loads routes, and only E-Notice shows and loads batches.
            // Every other department hides both spinners, and upload then sends the area name as
            // the route and "ALL" as the batch.
            if(departmentName.equalsIgnoreCase("Transport")) {
                loadRoutes();
            }
            else{
                routeSpinner.setVisibility(View.GONE);
            }

            if(departmentName.equalsIgnoreCase("E-Notice")) {
                loadBatches();
                batchSpinner.setVisibility(View.VISIBLE);
            }
            else{
                batchSpinner.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Method to return to dashboard
    public void openDashboard(View view){
        // Goes back to the dashboard with the session extras and finishes this screen, so Back
        // from the dashboard does not return here.
        Intent goTo = new Intent(this, controllerDashboard.class);
        goTo.putExtra("organizationID",organizationId);
        goTo.putExtra("controllerkadept",controllerDept);
        goTo.putExtra("cntrlName",controllerName);
        goTo.putExtra("cntrlID",controllerId);
        goTo.putExtra("username",username);
        goTo.putExtra("organization", organization);
        startActivity(goTo);
        finish();
    }

    //Method to return to myDepartments
    public void openMyDepartments(View view){
        // Opens the departments screen with the session extras and finishes this screen.
        Intent goTo = new Intent(this, myDepartments.class);
        goTo.putExtra("organizationID",organizationId);
        goTo.putExtra("controllerkadept",controllerDept);
        goTo.putExtra("cntrlName",controllerName);
        goTo.putExtra("cntrlID",controllerId);
        goTo.putExtra("username",username);
        goTo.putExtra("cntrlID",controllerId);
        goTo.putExtra("cntrlName",controllerName);
        goTo.putExtra("organization", organization);
        startActivity(goTo);
        finish();
    }

    //Method to select files
    public void showFileChooser(View view){

        // Asks any app that can return openable content of any type, with multiple selection
        // allowed. The result arrives in onActivityResult with request code 1.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            // The picker opens only while fewer than five files are attached. onActivityResult
            // checks the total again for multiple picks.
            if(encodedFiles.size()<5){
                startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 1);
            }else{
                Toast.makeText(this, "Maximum 5 files can be uploaded.", Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    //method to send notification
    public void upload(View view) {
        //Fetching values from the required fields and array
        title = titleField.getText().toString();
        // route and batch are reset on every tap so values from an earlier attempt never carry
        // over.
        message = messageField.getText().toString();
        route = "";
        batch = "";
        // For Transport, every selected item is appended with a leading comma and the batch is
        // fixed to "ALL". Example: selections "A" and "B" give ",A,B", which has length 4 and
        // passes. A single one-character name gives ",A", which has length 2 and is rejected, as
        // is an empty selection.
        if(departmentName.equalsIgnoreCase("Transport")) {
            batch ="ALL";
            for(int i=0;i< spinnerAdapter.selectedItems.size();i++){
                route = route + "," + spinnerAdapter.selectedItems.get(i);
            }
            if(route.length()<3){
                errorView.setText("Please select valid Routes.");
                return;
            }
        }
        else if(departmentName.equalsIgnoreCase("E-Notice")) {
            // For E-Notice, the area name is the route. If "ALL" is among the selected items it
            // alone is sent. Otherwise the selections are joined the same way and checked with the
            // same length rule.
            route =areaName;
                if (spinnerAdapter.selectedItems.contains("ALL")) {
                    batch ="ALL";
                } else {
                    for (int i = 0; i < spinnerAdapter.selectedItems.size(); i++) {
                        batch = batch + "," + spinnerAdapter.selectedItems.get(i);
                    }
                    if (batch.length() < 3) {
                        errorView.setText("Please select valid Batch.");
                        return;
                    }
                }
        }
        else{
            route =areaName;
            batch = "ALL";
        }
        // Title and message must both be non-empty before anything is sent. Route and batch errors
        // above return earlier, so at most one error message shows per tap.
        if(title.isEmpty() || message.isEmpty() || title.equalsIgnoreCase(null) || message.equalsIgnoreCase(null)){
            errorView.setText("All Fields are required.");
        }
        else{
            final ProgressDialog progressDialog = new ProgressDialog(this);
            // Builds the file parameters on the UI thread, posts the whole notification in the
            // background, then either opens the success screen or shows the reply next to the
            // error text.
            @SuppressLint("StaticFieldLeak") class SendTask extends AsyncTask<Void, Void, String> {

                @Override
                protected void onPreExecute() {
                    // Each value is joined with a leading comma, so two files give ",<base64
                    // 1>,<base64 2>" and the names ",a.pdf,b.jpg", in matching order. With no
                    // files both stay empty.
                    encodedFileData = "";
                    fileNameData = "";
                    for(int i=0;i<encodedFiles.size();i++){
                        encodedFileData = encodedFileData +","+ encodedFiles.get(i);
                    }
                    for(int i=0;i<fileNameList.size();i++){
                        fileNameData = fileNameData +","+ fileNameList.get(i);
                    }



                    //Setting a loading icon
                    progressDialog.setTitle("Loading");
                    progressDialog.setMessage("Wait while loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(Void... voids) {
                    // HttpHelper.post catches its own failures and returns an empty string, so
                    // execution normally reaches the list clearing below even when the send fails.
                    String result = " ";
                    HttpHelper h = new HttpHelper();
                    String Url = "https://backend.example/api/sendNotification.php";

                    // The encoded file contents go in the "oLogo" parameter and the joined names
                    // in "name". HashMap order does not matter because the server reads them by
                    // key.
                    HashMap<String, String> data = new HashMap<>();
                    //Passing the values entered by the user
                    data.put("name",fileNameData);
                    data.put("departmentName",departmentName);
                    data.put("oLogo",encodedFileData);
                    data.put("title", title);
                    data.put("route",route);
                    data.put("message",message);
                    data.put("organizationID",organizationId);
                    data.put("username",username);
                    data.put("type",notificationType);
                    data.put("batch",batch);
                    try {
                        result = h.post(Url, data);//HttpHelper class sending the values to backend by the help of result
                        System.out.println(result);
                        fileNames.clear();
                        encodedFiles.clear();
                    } catch (Exception e) {

                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String res) {
                    // The dialog is dismissed first, so neither the success path nor the error
                    // path leaves it showing.
                    progressDialog.dismiss();
                    // The listed names follow the files that the post cleared, here on the UI thread.
                    if(encodedFiles.isEmpty() && !fileNameList.isEmpty()){
                        fileNameList.clear();
                        fileAdapter.notifyDataSetChanged();
                    }
                    //After obtaining result back
                    if (res.equalsIgnoreCase("done")) {
                        // Only an exact reply of "done", ignoring case, counts as success. Any
                        // other reply, including an empty one after a failure, is shown appended
                        // to the error message and the form stays open.
                        Intent goTo = new Intent(sendNotification.this, success.class);
                        goTo.putExtra("organizationID",organizationId);
                        goTo.putExtra("controllerkadept",controllerDept);
                        goTo.putExtra("cntrlName",controllerName);
                        goTo.putExtra("cntrlID",controllerId);
                        goTo.putExtra("username",username);
                        goTo.putExtra("text", "Notification Succesfully Sent.");
                        goTo.putExtra("areaName",areaName);
                        goTo.putExtra("departmentName",departmentName);
                        goTo.putExtra("cntrlID", controllerId);
                        goTo.putExtra("cntrlName",controllerName);
                        goTo.putExtra("organization", organization);
                        startActivity(goTo);
                        finish();
                    } else {//Allotted if transaction failed
                        errorView.setText("Notification was not sent."+ res);
                    }
                }
            }
            new SendTask().execute();
        }
    }

    //For getting the images from URL
    class ImageLoader extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Loads one image from the address passed to execute and shows it in the given view. The
         * download and decode run in the background and the bitmap is set on the UI thread.
         */
        ImageView imageView;
        public ImageLoader(ImageView imageView){
            this.imageView = imageView;
        }
        //To decode the image to Bitmap
        protected Bitmap decodeBitmap(String... arr){
            // The stream is opened, decoded and closed in one step. On any failure the error is
            // logged and null is returned.
            Bitmap bitmap = null;
            InputStream in;
            try{
                in = new java.net.URL(arr[0]).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }catch(Exception e){
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * A null bitmap from a failed download clears the view's image.
         */
        protected void showBitmap(Bitmap bitmap){
            imageView.setImageBitmap(bitmap);
        }

        /**
         * Only the first address passed to execute is used.
         */
        protected Bitmap doInBackground(String... arr) {
            return decodeBitmap(arr);
        }

        /**
         * Runs on the UI thread, which is where the view may be changed.
         */
        protected void onPostExecute(Bitmap bmImg) {
            showBitmap(bmImg);
        }
    }
}
