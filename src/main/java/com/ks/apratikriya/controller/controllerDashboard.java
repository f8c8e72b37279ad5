/*
 * Shows a controller's complaint dashboard. onCreate reads the controller's identity from intent
 * extras, wires up the drawer and the three tabs, downloads the organization logo, and starts a
 * one-second loop on the static refreshHandler that calls loadComplaintList. Each list load posts
 * the identity to the endpoint held in complaintsUrl through HttpHelper. When the response parses,
 * it refills the parallel complaint lists, then rebuilds the cards and calls loadComplaintCounts
 * to refresh the three tab totals. The tab methods only change complaintsUrl and reload, so every
 * later refresh keeps the chosen tab. Clicking a card opens complaintStatusDone or complaintStatus
 * with that complaint's fields, and the navigation methods start other screens with the same
 * identity extras.
 */
package com.ks.apratikriya.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ks.apratikriya.R;
import com.ks.apratikriya.login.Login;

import java.io.BufferedReader;
import java.io.BufferedWriter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also its own drawer item listener; onCreate registers it on the NavigationView.
 */
public class controllerDashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Tells HttpHelper.buildQuery whether to skip the "&" before a pair. It lives on the activity,
     * so every HttpHelper instance shares it, and buildQuery resets it to true each time it
     * starts.
     */
    Boolean isFirstParam = true;
    /** The card font, read from the assets once per screen. */
    Typeface lato;
    /**
     * Static, so each new dashboard's onCreate replaces the handler an earlier one stored. The
     * refresh runnable reads this field on every run, and the E-Notice branch of onCreate removes
     * pending messages from it before leaving.
     */
    public static Handler refreshHandler;
    public Boolean refreshEnabled = true;
    /**
     * The zoom animation now running, or null. zoomImageFromThumb and its close listener cancel it
     * before starting another, so only one set drives the expanded image at a time.
     */
    private Animator currentAnimator;

    /**
     * Set in onCreate from the system short animation time and used for both the zoom-in and the
     * zoom-out.
     */
    private int animationDuration;
    public Boolean dialogEnabled = true;

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it launches the home screen with a HOME
        // intent and finishes this dashboard, instead of returning to the screen that started it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else{
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            this.finish();
        }
    }

    /**
     * Identity values filled in onCreate from the intent extras and passed on as extras by every
     * navigation method, so each started screen gets the same controller and organization.
     */
    String controllerName,controllerDept;
    TextView controllerNameView;
    public ArrayList<String> organizationNames = new ArrayList<String>();
    String username,controllerId,organizationId,organization;
    LinearLayout complaintsContainer,complaintCard,issuesTab,progressTab,doneTab;
    int issueCount,progressCount,doneCount;
    TextView issueCountText,progressCountText,doneCountText;
    ImageView orgLogoView;
    /**
     * The last logo that ImageLoadTask produced. It stays null until the download finishes, and it
     * is null again after a failed download.
     */
    public Bitmap logoBitmap;

    /**
     * The twelve lists are parallel: each fully read complaint appends one entry to each list, in
     * response order, so index i in every list refers to the same complaint. loadComplaintList
     * refills them, and the card click listeners read them by index.
     */
    ArrayList<String> issueTitles = new ArrayList<String>();
    ArrayList<String> issueDescriptions = new ArrayList<String>();
    ArrayList<String> statuses = new ArrayList<String>();
    ArrayList<String> departmentNames = new ArrayList<String>();
    ArrayList<String> areaNames = new ArrayList<String>();
    ArrayList<String> senderNames = new ArrayList<String>();
    ArrayList<String> senderUserIds = new ArrayList<String>();
    ArrayList<String> senderContacts = new ArrayList<String>();
    ArrayList<String> complaintIds = new ArrayList<String>();
    ArrayList<String> complaintTimes = new ArrayList<String>();
    ArrayList<String> textSolutions = new ArrayList<String>();
    ArrayList<String> solutionTimes = new ArrayList<String>();
    /**
     * The endpoint for the next list load. It starts as the open-issues endpoint to match the tab
     * highlighted in onCreate. getIssues, getIssuesProg and getIssuesDone replace it, and the
     * one-second refresh keeps using whatever it holds.
     */
    String complaintsUrl = "https://complaints-portal.example/portal/controllerGetComplaints.php";

    /**
     * Grows the image from thumbView's on-screen rectangle until it fills the container view. It
     * also sets a click on the expanded image that shrinks it back and hides it. Any exception
     * during setup is swallowed, and the thumbnail stays as it was.
     */
    public void zoomImageFromThumb(final Drawable image, final View thumbView) {
        try {
            // Cancelling a running expand or close first makes its cancel listener reset state
            // before this new animation takes over the same view.
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            final ImageView expandedImage = (ImageView) findViewById(
                    R.id.expanded_image);
            expandedImage.setImageDrawable(image);

            final Rect startBounds = new Rect();
            final Rect finalBounds = new Rect();
            final Point globalOffset = new Point();

            // Both rectangles are taken in global screen coordinates and then shifted by the
            // container's global offset, so both are measured from the container's top-left
            // corner.
            thumbView.getGlobalVisibleRect(startBounds);
            findViewById(R.id.container)
                    .getGlobalVisibleRect(finalBounds, globalOffset);
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            // The start rectangle is widened or heightened to the final aspect ratio, so one
            // uniform scale maps it onto the final bounds. Example: a 100x100 thumb and a
            // 2000x1000 container give 2 > 1, so startScale = 100/1000 = 0.1, startWidth = 200 and
            // deltaWidth = 50, and left and right each move out by 50.
            float startScale;
            if ((float) finalBounds.width() / finalBounds.height()
                    > (float) startBounds.width() / startBounds.height()) {
                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = startScale * finalBounds.width();
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {
                // Example for this branch: a 100x100 thumb and a 1000x2000 container give 0.5,
                // which is not above 1. So startScale = 100/1000 = 0.1, startHeight = 200 and
                // deltaHeight = 50, and the result is a 100x200 start rectangle with the
                // container's shape.
                startScale = (float) startBounds.width() / finalBounds.width();
                float startHeight = startScale * finalBounds.height();
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }

            // Hiding the thumbnail while the expanded copy animates makes the thumbnail itself
            // seem to grow. Both close listeners set its alpha back to 1.
            thumbView.setAlpha(0f);
            expandedImage.setVisibility(View.VISIBLE);

            // A top-left pivot keeps the scaled image's corner on the X and Y values being
            // animated. With the default centre pivot, the image would drift away from startBounds
            // while scaling.
            expandedImage.setPivotX(0f);
            expandedImage.setPivotY(0f);

            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(expandedImage, View.X,
                            startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.Y,
                            startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X,
                            startScale, 1f))
                    .with(ObjectAnimator.ofFloat(expandedImage,
                            View.SCALE_Y, startScale, 1f));
            set.setDuration(animationDuration);
            set.setInterpolator(new DecelerateInterpolator());
            // Clearing currentAnimator on both end and cancel means the next call does not try to
            // cancel a set that is already over.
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
            // Stored right after start, so a tap on the expanded image during the expansion
            // cancels it before the close begins.
            currentAnimator = set;

            // A final copy of startScale for the close listener below.
            final float startScaleFinal = startScale;
            expandedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                    }

                    // Single-value ofFloat animators start from the property's current value, so a
                    // close tapped during the expansion shrinks from wherever the image is at that
                    // moment.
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
                    // End and cancel do the same cleanup. However the close stops, the thumbnail
                    // becomes visible again and the expanded image is removed from layout.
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
        }
        catch (Exception e){}
    }
    /**
     * nav_camera does nothing. nav_gallery restarts the dashboard with the same identity and
     * finishes this one. nav_slideshow opens myDepartments and keeps this dashboard underneath.
     * nav_manage signs out. The drawer is closed for every item, and true is returned so the item
     * counts as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {

        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this, controllerDashboard.class);
            intent.putExtra("organizationID", organizationId);
            intent.putExtra("username",username);
            intent.putExtra("controllerkadept",controllerDept);
            intent.putExtra("cntrlName",controllerName);
            intent.putExtra("cntrlID",controllerId);
            intent.putExtra("organization",organization);
            startActivity(intent);
            this.finish();
        } else if (id == R.id.nav_slideshow) {
            Intent myComplaintsIntent = new Intent(this, myDepartments.class);
            myComplaintsIntent.putExtra("organizationID", organizationId);
            myComplaintsIntent.putExtra("username", username);
            myComplaintsIntent.putExtra("cntrlID",controllerId);
            myComplaintsIntent.putExtra("cntrlName",controllerName);
            myComplaintsIntent.putExtra("organization",organization);
            myComplaintsIntent.putExtra("controllerkadept",controllerDept);
            myComplaintsIntent.putExtra("cntrlName",controllerName);
            startActivity(myComplaintsIntent);
        } else if (id == R.id.nav_manage) {
            // Login is started with "cont" set to "stop", then every value in MyPrefs is cleared.
            // commit writes synchronously, so the values are gone before this activity finishes.
            Intent myIntent = new Intent(this, Login.class);
            myIntent.putExtra("cont","stop");
            startActivity(myIntent);
            SharedPreferences s = getSharedPreferences("MyPrefs",0);  //Getting preferences file
            SharedPreferences.Editor e = s.edit();  // Editing preferences file
            e.clear();  // Clearing the stored values
            e.commit();
            this.finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens controllerDetailController for this controller. The id is sent under both
     * "controllerID" and "cntrlID", together with "type" set to "delete" and the usual identity
     * extras.
     */
    public void getCProfile (View v){
        Intent cProfileIntent = new Intent(this, controllerDetailController.class);
        cProfileIntent.putExtra("organizationID",organizationId);
        cProfileIntent.putExtra("username",username);
        cProfileIntent.putExtra("controllerID",controllerId);
        cProfileIntent.putExtra("type","delete");
        cProfileIntent.putExtra("cntrlID",controllerId);
        cProfileIntent.putExtra("cntrlName",controllerName);
        cProfileIntent.putExtra("organization",organization);
        cProfileIntent.putExtra("controllerkadept",controllerDept);
        cProfileIntent.putExtra("cntrlName",controllerName);
        startActivity(cProfileIntent);
    }

    public void getIssues(View view) {
        // Each tab handler highlights its own tab, paints the other two white, switches
        // complaintsUrl and reloads at once. Because the refresh loop reads complaintsUrl too, the
        // selection lasts until another tab is tapped.
        issuesTab.setBackgroundColor(Color.parseColor("#e8f1f8"));
        progressTab.setBackgroundColor(Color.WHITE);
        doneTab.setBackgroundColor(Color.WHITE);
        complaintsUrl = "https://complaints-portal.example/portal/controllerGetComplaints.php";
        loadComplaintList();
    }
    public void getIssuesDone(View view) {
        issuesTab.setBackgroundColor(Color.WHITE);
        progressTab.setBackgroundColor(Color.WHITE);
        doneTab.setBackgroundColor(Color.parseColor("#e8f1f8"));
        complaintsUrl = "https://complaints-portal.example/portal/controllerGetComplaintsDone.php";
        loadComplaintList();
    }
    public void getIssuesProg(View view) {
        issuesTab.setBackgroundColor(Color.WHITE);
        progressTab.setBackgroundColor(Color.parseColor("#e8f1f8"));
        doneTab.setBackgroundColor(Color.WHITE);
        complaintsUrl = "https://complaints-portal.example/portal/controllerGetComplaintsProgress.php";
        loadComplaintList();
    }

    /**
     * Restarts the dashboard with the same extras and finishes this one. The new instance runs
     * onCreate again, so the tab goes back to open issues and a new refresh loop replaces the
     * static handler.
     */
    public void openDashboard(View view) {
        Intent intent = new Intent(this, controllerDashboard.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("username",username);
        intent.putExtra("controllerkadept",controllerDept);
        intent.putExtra("cntrlName",controllerName);
        intent.putExtra("cntrlID",controllerId);
        intent.putExtra("organization",organization);
        startActivity(intent);
        this.finish();
    }

    /**
     * This dashboard is not finished here, so it stays in the back stack under myDepartments, and
     * its refresh loop keeps reposting while it is not destroyed.
     */
    public void openMyDepartments(View view) {
        Intent myComplaintsIntent = new Intent(this, myDepartments.class);
        myComplaintsIntent.putExtra("organizationID", organizationId);
        myComplaintsIntent.putExtra("username", username);
        myComplaintsIntent.putExtra("cntrlID",controllerId);
        myComplaintsIntent.putExtra("cntrlName",controllerName);
        myComplaintsIntent.putExtra("organization",organization);
        myComplaintsIntent.putExtra("controllerkadept",controllerDept);
        myComplaintsIntent.putExtra("cntrlName",controllerName);
        startActivity(myComplaintsIntent);
    }
    /**
     * Posts organizationID and username to the count endpoint in the background, stores the three
     * totals in fields, and shows them in onPostExecute on the UI thread. Every list load calls
     * it, so the totals refresh with the list.
     */
    public void loadComplaintCounts(){
        final ProgressDialog progressDialog = new ProgressDialog(this);

        class ComplaintCountTask extends AsyncTask<Void,Void,String>{

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setTitle("Loading");
                progressDialog.setMessage("Wait while loading...");
                progressDialog.setCancelable(false);
            }

            @Override
            protected String doInBackground(Void... params) {
                // A failed request gives an empty string, which the JSONObject constructor rejects
                // with JSONException. The catch then returns "", and the three counts keep their
                // previous values.
                String result = "";
                HttpHelper http = new HttpHelper();
                HashMap<String,String> postDataParams = new HashMap<>();

                postDataParams.put("organizationID",organizationId);
                postDataParams.put("username",username);
                try {
                    result= http.post("https://complaints-portal.example/portal/complaintsSize.php",postDataParams);
                    System.out.println(result + "--------------------------------------------------------");
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    // Every element overwrites the counts, so when there are several elements the
                    // last one parsed wins. A missing key or a non-numeric value ends that element
                    // in the inner catch, possibly after some counts were set. For example,
                    // issueCount "4" followed by progressCount "x" sets issueCount to 4 and leaves
                    // the other two as they were.
                    for(int i =0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);

                        try {
                            String ic = object.getString("issueCount");
                            issueCount = Integer.parseInt(ic);
                            String pc = object.getString("progressCount");
                            progressCount = Integer.parseInt(pc);
                            String dc = object.getString("doneCount");
                            doneCount = Integer.parseInt(dc);
                        }catch (Exception e){

                        }
                    }
                    System.out.println(issueCount + "dcsd" + progressCount + "sdcds" + doneCount);

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                // The fields written by the background thread are shown here on the UI thread. Any
                // value of zero or below is shown as "0", so -2 shows "0" and 5 shows "5".
                progressDialog.dismiss();
                try {
                    if(issueCount<=0){
                        issueCountText.setText("0");
                    }
                    else{issueCountText.setText(""+issueCount);}

                    if(progressCount<=0){
                        progressCountText.setText("0");
                    }
                    else{progressCountText.setText(""+progressCount);}

                    if(doneCount<=0){
                        doneCountText.setText("0");
                    }
                    else{doneCountText.setText(""+doneCount);}
                }catch (Exception e){};
            }
        }

        ComplaintCountTask t = new ComplaintCountTask();
        t.execute();
    }

    /**
     * Fetches complaints from complaintsUrl as it stands when the background work runs, then
     * refills the lists and rebuilds the cards on the UI thread. Tab taps and the one-second loop
     * both call it, so several tasks can be in flight at once, and each one clears and refills the
     * container when it finishes.
     */
    public void loadComplaintList(){
        final ProgressDialog progressDialog = new ProgressDialog(this);

        class ComplaintListTask extends AsyncTask<Void,Void,String>{
            /**
             * Stays null when the request fails or the response has no "result" array.
             * onPostExecute then leaves the old lists untouched and rebuilds the same cards from
             * them.
             */
            JSONArray jsonArray;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                HttpHelper http = new HttpHelper();
                HashMap<String,String> postDataParams = new HashMap<>();


                postDataParams.put("organizationID",organizationId);
                postDataParams.put("username",username);
                try {
                    result= http.post(complaintsUrl,postDataParams);
                    System.out.println(result);
                    JSONObject jsonObject = new JSONObject(result);
                    jsonArray = jsonObject.getJSONArray("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "";
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                // The lists are refilled here on the UI thread, right before the cards are rebuilt
                // from them, so a card's click always reads the complaint that the card shows.
                try {
                    if (jsonArray != null) {
                    issueTitles.clear();
                    issueDescriptions.clear();
                    statuses.clear();
                    senderNames.clear();
                    senderContacts.clear();
                    departmentNames.clear();
                    areaNames.clear();
                    complaintIds.clear();
                    complaintTimes.clear();
                    textSolutions.clear();
                    solutionTimes.clear();
                    senderUserIds.clear();

                    // getString throws JSONException for a missing key. That leaves the loop, and
                    // the cards below are built from the complaints read so far.
                    for(int i =0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);

                            String issue = object.getString("issue");
                            issueTitles.add(issue);
                            String issueDescription = object.getString("issueDescription");
                            issueDescriptions.add(issueDescription);
                            String status = object.getString("status");
                            statuses.add(status);
                            String deptName = object.getString("departmentName");
                            departmentNames.add(deptName);
                            String areaName = object.getString("areaName");
                            areaNames.add(areaName);
                            String senderContact = object.getString("contactSender");
                            senderContacts.add(senderContact);
                            String senderUsername = object.getString("usernameSender");
                            senderNames.add(senderUsername);
                            String complaintId = object.getString("complaintID");
                            complaintIds.add(complaintId);
                            String time = object.getString("timeofcomplaint");
                            complaintTimes.add(time);
                            String textSolution = object.getString("issueTextSolution");
                            textSolutions.add(textSolution);
                            String solutionTime = object.getString("solutionTime");
                            solutionTimes.add(solutionTime);
                            String senderUserId = object.getString("userIDSender");
                            senderUserIds.add(senderUserId);


                    }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The count request starts with every rebuild, including after a failed list
                    // fetch.
                    loadComplaintCounts();
                    // Old cards are removed before new ones are added, so the container holds one
                    // card per entry in issueTitles.
                    complaintsContainer.removeAllViews();
                    for (int i = 0; i < issueTitles.size(); i++) {
                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.RECTANGLE);
                        shape.setCornerRadius(30);
                        // A complaint titled "SOS", in any letter case, gets a yellow card. All
                        // other complaints get white.
                        if (issueTitles.get(i).equalsIgnoreCase("SOS")) {
                            shape.setColor(Color.YELLOW);
                        } else {
                            shape.setColor(Color.WHITE);
                        }

                        // These params are shared by the card and its title and description views:
                        // 20 px margins on the left, top and right, full width, and height that
                        // wraps the content.
                        LinearLayout.LayoutParams cardBodyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        cardBodyParams.setMargins(20, 20, 20, 0);

                        // The complaintCard field is reassigned for each card, so after the loop
                        // it refers to the last card built.
                        complaintCard = new LinearLayout(controllerDashboard.this);
                        complaintCard.setOrientation(LinearLayout.VERTICAL);
                        complaintCard.setLayoutParams(cardBodyParams);
                        complaintCard.setBackground(shape);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            complaintCard.setElevation(10);
                        }

                        // These weight-1 params are shared by both detail rows and by each text
                        // inside them. In each row, the left text (department or area) and the
                        // right-aligned text (sender name or contact) therefore split the width
                        // evenly.
                        LinearLayout.LayoutParams horizontalTab = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        horizontalTab.setMargins(20, 0, 20, 0);
                        horizontalTab.weight = 1;

                        TextView titleTextView = new TextView(controllerDashboard.this);
                        titleTextView.setText(issueTitles.get(i));
                        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        titleTextView.setTextSize(22);
                        titleTextView.setGravity(Gravity.LEFT);
                        titleTextView.setPadding(20, 0, 20, 0);
                        titleTextView.setTextColor(Color.BLACK);
                        titleTextView.setLayoutParams(cardBodyParams);
                        titleTextView.setHorizontallyScrolling(false);
                        titleTextView.setTypeface(Typeface.create(lato, Typeface.BOLD));

                        TextView desTextView = new TextView(controllerDashboard.this);
                        desTextView.setText(issueDescriptions.get(i));
                        desTextView.setTextSize(17);
                        desTextView.setGravity(Gravity.LEFT);
                        desTextView.setPadding(20, 0, 20, 0);
                        desTextView.setTextColor(Color.BLACK);
                        desTextView.setLayoutParams(cardBodyParams);
                        desTextView.setMaxLines(2);
                        desTextView.setHorizontallyScrolling(false);
                        desTextView.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                        LinearLayout deptSenderNameTab = new LinearLayout(controllerDashboard.this);
                        deptSenderNameTab.setOrientation(LinearLayout.HORIZONTAL);
                        deptSenderNameTab.setLayoutParams(horizontalTab);
                        deptSenderNameTab.setPadding(0, 20, 0, 0);

                        TextView departmentText = new TextView(controllerDashboard.this);
                        departmentText.setText(departmentNames.get(i));
                        departmentText.setTextSize(15);
                        departmentText.setGravity(Gravity.LEFT);
                        departmentText.setTextColor(Color.BLACK);
                        departmentText.setLayoutParams(horizontalTab);
                        departmentText.setHorizontallyScrolling(false);
                        departmentText.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                        TextView senderNameText = new TextView(controllerDashboard.this);
                        senderNameText.setText(senderNames.get(i));
                        senderNameText.setTextSize(15);
                        senderNameText.setGravity(Gravity.RIGHT);
                        senderNameText.setTextColor(Color.BLACK);
                        senderNameText.setLayoutParams(horizontalTab);
                        senderNameText.setHorizontallyScrolling(false);
                        senderNameText.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                        deptSenderNameTab.addView(departmentText);
                        deptSenderNameTab.addView(senderNameText);

                        LinearLayout areaSenderContactTab = new LinearLayout(controllerDashboard.this);
                        areaSenderContactTab.setOrientation(LinearLayout.HORIZONTAL);
                        areaSenderContactTab.setLayoutParams(horizontalTab);
                        areaSenderContactTab.setPadding(0, 0, 0, 20);

                        TextView areaText = new TextView(controllerDashboard.this);
                        areaText.setText(areaNames.get(i));
                        areaText.setTextSize(12);
                        areaText.setGravity(Gravity.LEFT);
                        areaText.setTextColor(Color.BLACK);
                        areaText.setLayoutParams(horizontalTab);
                        areaText.setHorizontallyScrolling(false);
                        areaText.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                        TextView senderContactText = new TextView(controllerDashboard.this);
                        senderContactText.setText(senderContacts.get(i));
                        senderContactText.setTextSize(12);
                        senderContactText.setGravity(Gravity.RIGHT);
                        senderContactText.setTextColor(Color.BLACK);
                        senderContactText.setLayoutParams(horizontalTab);
                        senderContactText.setHorizontallyScrolling(false);
                        senderContactText.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                        areaSenderContactTab.addView(areaText);
                        areaSenderContactTab.addView(senderContactText);


                        // The card is attached before its children are added. The order of the
                        // four addView calls sets the layout from top to bottom: title,
                        // description, department/sender row, area/contact row.
                        complaintsContainer.addView(complaintCard);
                        complaintCard.addView(titleTextView);
                        complaintCard.addView(desTextView);
                        complaintCard.addView(deptSenderNameTab);
                        complaintCard.addView(areaSenderContactTab);
                        // The loop index is copied into a final for the listener. The listener
                        // reads the lists at click time, not when the card is built.
                        final int index = i;
                        complaintCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A status of "Done" or "Cannot be Done", in any letter case,
                                // opens complaintStatusDone with the solution text and time. Any
                                // other status opens complaintStatus without them.
                                if((statuses.get(index)).equalsIgnoreCase("Done") || (statuses.get(index)).equalsIgnoreCase("Cannot be Done")){
                                    final String complaintID = complaintIds.get(index);
                                    final String issue = issueTitles.get(index);
                                    final String issueDescription = issueDescriptions.get(index);
                                    final String issueSenderName = senderNames.get(index);
                                    final String issueSenderUserID = senderUserIds.get(index);
                                    final String issueSenderContact = senderContacts.get(index);
                                    final String issueDepartmentName = departmentNames.get(index);
                                    final String issueAreaName = areaNames.get(index);
                                    final String issueTime = complaintTimes.get(index);
                                    final String textSolution;

                                    final String time ;

                                    // JSONObject.getString turns a JSON null into the text "null".
                                    // That text and an empty string are both replaced by the
                                    // placeholder message.
                                    if(textSolutions.get(index).isEmpty() || textSolutions.get(index).equalsIgnoreCase("null")){
                                        textSolution = "No Text Solution Found.";
                                    }
                                    else{
                                        textSolution = textSolutions.get(index);
                                    }

                                    // The same test is applied to the solution time. A missing
                                    // time becomes a single space.
                                    if(solutionTimes.get(index).isEmpty() || solutionTimes.get(index).equalsIgnoreCase("null")){
                                        time = " ";
                                    }
                                    else{
                                        time = solutionTimes.get(index);
                                    }

                                    Intent complaintStatusDone = new Intent(controllerDashboard.this,complaintStatusDone.class);
                                    complaintStatusDone.putExtra("organizationID", organizationId);
                                    complaintStatusDone.putExtra("complaintID",complaintID);
                                    complaintStatusDone.putExtra("username",username);
                                    complaintStatusDone.putExtra("issue",issue);
                                    complaintStatusDone.putExtra("issueDescription",issueDescription);
                                    complaintStatusDone.putExtra("issueSender",issueSenderName);
                                    complaintStatusDone.putExtra("issueSenderID",issueSenderUserID);
                                    complaintStatusDone.putExtra("issueContact",issueSenderContact);
                                    complaintStatusDone.putExtra("issueDepartment",issueDepartmentName);
                                    complaintStatusDone.putExtra("issueArea",issueAreaName);
                                    complaintStatusDone.putExtra("issueTime",issueTime);
                                    complaintStatusDone.putExtra("textSolution",textSolution);
                                    complaintStatusDone.putExtra("status",statuses.get(index));
                                    complaintStatusDone.putExtra("solutionTime",time);
                                    complaintStatusDone.putExtra("cntrlID",controllerId);
                                    complaintStatusDone.putExtra("cntrlName",controllerName);
                                    complaintStatusDone.putExtra("organization",organization);
                                    complaintStatusDone.putExtra("controllerkadept",controllerDept);
                                    complaintStatusDone.putExtra("cntrlName",controllerName);
                                    startActivity(complaintStatusDone);



                                }
                                else{
                                    final String complaintID = complaintIds.get(index);
                                    final String issue = issueTitles.get(index);
                                    final String issueDescription = issueDescriptions.get(index);
                                    final String issueSenderName = senderNames.get(index);
                                    final String issueSenderUserID = senderUserIds.get(index);
                                    final String issueSenderContact = senderContacts.get(index);
                                    final String issueDepartmentName = departmentNames.get(index);
                                    final String issueAreaName = areaNames.get(index);
                                    final String issueTime = complaintTimes.get(index);
                                    Intent complaintStatus = new Intent(controllerDashboard.this,complaintStatus.class);

                                    complaintStatus.putExtra("organizationID", organizationId);
                                    complaintStatus.putExtra("complaintID",complaintID);
                                    complaintStatus.putExtra("username",username);
                                    complaintStatus.putExtra("issue",issue);
                                    complaintStatus.putExtra("issueDescription",issueDescription);
                                    complaintStatus.putExtra("issueSender",issueSenderName);
                                    complaintStatus.putExtra("issueSenderID",issueSenderUserID);
                                    complaintStatus.putExtra("issueContact",issueSenderContact);
                                    complaintStatus.putExtra("issueDepartment",issueDepartmentName);
                                    complaintStatus.putExtra("issueArea",issueAreaName);
                                    complaintStatus.putExtra("issueTime",issueTime);
                                    complaintStatus.putExtra("cntrlID",controllerId);
                                    complaintStatus.putExtra("cntrlName",controllerName);
                                    complaintStatus.putExtra("organization",organization);
                                    complaintStatus.putExtra("controllerkadept",controllerDept);
                                    complaintStatus.putExtra("cntrlName",controllerName);


                                    System.out.println(organization+controllerId+controllerName);
                                    startActivity(complaintStatus);
                                }
                            }
                        });


                    }

                }catch (Exception e){

                }
            }
        }

        ComplaintListTask t = new ComplaintListTask();
        t.execute();
    }

    /**
     * A form-encoded POST helper. Each count or list task creates its own instance and calls post
     * from its background thread.
     */
    public class HttpHelper{
        /**
         * Joins the map into key=value pairs separated by "&", URL-encoding both sides as UTF-8.
         * For example, organizationID "7" and username "a b" give "organizationID=7&username=a+b",
         * or the reverse order, since HashMap iteration order is not fixed.
         */
        private String buildQuery(HashMap<String, String> params) throws
                UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            isFirstParam = true;
            for (Map.Entry<String,String> entry : params.entrySet()){
                if (isFirstParam)
                    isFirstParam = false;
                else result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }
        /**
         * Returns the response body with its lines joined and no line breaks, because readLine
         * drops the terminators. It returns an empty string when the status is not 200 or the
         * request fails before anything is read. Callers then fail to parse it as JSON.
         */
        public String post(String url, HashMap<String,String> params) {
            HttpURLConnection con = null;
            StringBuilder sb = new StringBuilder();
            OutputStream os;
            BufferedWriter writer;
            BufferedReader reader;
            try {
                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();
                // Allows 19 seconds to connect and 19 seconds for each read before the request
                // fails into the catch.
                con.setReadTimeout(19000);
                con.setConnectTimeout(19000);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                os = con.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(params));
                writer.flush();
                // The body is fully written and the stream closed before getResponseCode, which
                // completes the request and waits for the status line.
                writer.close();
                os.close();
                int responseCode = con.getResponseCode();
                if (responseCode == con.HTTP_OK){

                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                    reader.close();
                }
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block releases the connection on every outcome, including
                // exceptions.
                if (con != null) con.disconnect();
            }
            return sb.toString();
        }

    }

    /**
     * Downloads one image URL in the background and decodes it. onPostExecute, on the UI thread,
     * sets the image on the view given to the constructor and records it in logoBitmap. A failed
     * download or data that cannot be decoded yields null, which clears the view's image.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        ImageView logoView;
        public ImageLoadTask(ImageView logoView) {
            this.logoView = logoView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            String url = strings[0];
            try{InputStream is = new URL(url).openStream();

                bitmap = BitmapFactory.decodeStream(is);
                is.close();}
            catch (Exception e){
                Log.e("Error",e.getMessage());
                e.printStackTrace();
            }
            return bitmap;}

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            logoView.setImageBitmap(bitmap);
            logoBitmap = bitmap;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font is loaded before anything else, because every card built later uses lato.
        lato = Typeface.createFromAsset(getAssets(), "font/lato.ttf");
        setContentView(R.layout.activity_controller_dashboard);
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The extras are read under the same keys the navigation methods write, so a dashboard
        // started from this class gets back the same identity.
        try {
            username = getIntent().getStringExtra("username");
            organizationId = getIntent().getStringExtra("organizationID");
            controllerName = getIntent().getStringExtra("cntrlName");
            controllerDept = getIntent().getStringExtra("controllerkadept");
            organization = getIntent().getStringExtra("organization");
            controllerId = getIntent().getStringExtra("cntrlID");

            // A department of "E-Notice", in any letter case, is sent to myDepartments instead.
            // The dashboard finishes and returns before the lists, logo or drawer are set up. A
            // null department throws here instead, and the catch below skips the rest of this
            // block, so no refresh loop starts, but the drawer setup after it still runs.
            if(controllerDept.equalsIgnoreCase("E-Notice")){
                Intent myIntent = new Intent(this, myDepartments.class);
                myIntent.putExtra("organizationID", organizationId);
                myIntent.putExtra("username", username);
                myIntent.putExtra("cntrlID", controllerId);
                myIntent.putExtra("cntrlName", controllerName);
                myIntent.putExtra("organization", organization);
                myIntent.putExtra("controllerkadept", controllerDept);
                myIntent.putExtra("cntrlName", controllerName);
                startActivity(myIntent);
                // At this point the static handler may still hold posts from an earlier dashboard,
                // because this instance has not yet replaced it.
                if (refreshHandler != null) {
                    refreshHandler.removeMessages(0);
                    refreshHandler.removeCallbacksAndMessages(0);
                }
                this.finish();
                return;
            }

            complaintsContainer = (LinearLayout) findViewById(R.id.controllerDashboard);

            issueCountText =(TextView)findViewById(R.id.issueCount);
            progressCountText =(TextView)findViewById(R.id.progressCount);
            doneCountText=(TextView) findViewById(R.id.DoneCount);

            issuesTab =(LinearLayout)findViewById(R.id.iss);
            progressTab =(LinearLayout)findViewById(R.id.pro);
            doneTab =(LinearLayout)findViewById(R.id.don);

            // The open-issues tab is highlighted to match the initial complaintsUrl.
            issuesTab.setBackgroundColor(Color.parseColor("#e8f1f8"));

            orgLogoView = (ImageView) findViewById(R.id.orgLogo2);

            // A tap zooms whatever drawable the view holds at that moment, so before the logo
            // arrives it zooms the layout's initial image, if there is one.
            orgLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable d = orgLogoView.getDrawable();
                    zoomImageFromThumb(d,orgLogoView);
                }
            });
            // A new handler replaces the static one for this instance. The first list and count
            // load comes one second later from this loop, not directly from onCreate.
            refreshHandler = new Handler();
            // Reloads the complaint list every second
            final Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // A destroyed dashboard stops its own loop here.
                    if (isDestroyed()) return;
                    loadComplaintList();
                    // The runnable reposts itself after each run, so the loop continues until its
                    // callbacks are removed from refreshHandler or the dashboard is destroyed.
                    refreshHandler.postDelayed(this, 1000L);
                }
            };
            // Schedules the first run 1000 ms after creation.
            refreshHandler.postDelayed(refreshRunnable, 1000L);


        } catch (Exception e) {
        }
        // Drawer setup runs even if the block above threw part way, but not when the E-Notice
        // branch returned.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        try{
            // Header view 0 gets a fixed blue background and the controller's name.
            View headerView = navigationView.getHeaderView(0);

            controllerNameView = (TextView)headerView.findViewById(R.id.setcontrollerName);
            LinearLayout backgroundLayout = (LinearLayout)headerView.findViewById(R.id.changeColor);
            backgroundLayout.setBackgroundColor(Color.parseColor("#1976d2"));
            controllerNameView.setText(controllerName);

            ImageView soi = (ImageView)findViewById(R.id.orgLogo2);
            // The logo address is the organization string plus ".jpg" under the portal's picture
            // path, and it is loaded into the same view that orgLogoView refers to.
            String url = "https://complaints-portal.example/portal/pic/"+organization+".jpg";
            ImageLoadTask loadTask = new ImageLoadTask(soi);
            loadTask.execute(url);

        } catch (Exception e){}


    }
}
