/*
 * Shows the routes of one area as cards and lets the user delete a route, while a side drawer and
 * several buttons move to other screens carrying the same identity extras. onCreate reads those
 * extras into fields, starts a background logo download and calls loadRoutes. That task posts to
 * the routes endpoint through PostClient, fills parallel lists with one entry per returned row,
 * and then, on the UI thread, groups the rows by route name into cards. Deleting goes through two
 * dialogs, stores the chosen name in routeToDelete and runs deleteRoute, which restarts this
 * screen on a "success" reply so the list is fetched again.
 */
package com.ks.apratikriya.controller.transport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

import com.ks.apratikriya.R;
import com.ks.apratikriya.controller.controllerDashboard;
import com.ks.apratikriya.controller.controllerDetailController;
import com.ks.apratikriya.controller.myDepartments;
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
 * Registered as its own drawer listener in onCreate, so onNavigationItemSelected receives every
 * drawer menu tap.
 */
public class Routes extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    controllerDashboard dashboard;
    ImageView orgLogo;
    /**
     * The zoom animation currently running, or null; each start or tap cancels it before building
     * a new one, so two sets never drive the expanded image at once.
     */
    private Animator currentAnimator;
    private int animDuration;

    /**
     * Identity values read from the launching intent in onCreate and forwarded as extras on every
     * screen change; routeToDelete is filled only by the delete confirmation dialog, just before
     * deleteRoute reads it on a background thread.
     */
    String username, organizationId, controllerName, controllerDepartment, areaName, organization, routeToDelete, controllerId;
    TextView controllerNameView;
    LinearLayout routeList, routeCard;
    /**
     * Name of the most recently started card, compared ignoring case with each row so consecutive
     * rows of the same route do not start a second card.
     */
    String lastRouteName = "test";
    /**
     * Loop flag for PostClient.encodeParams, which resets it to true at the start of every call
     * and clears it after writing the first pair.
     */
    Boolean firstParam = true;
    /** The card font, read from the assets once per screen. */
    Typeface lato;

    /**
     * Parallel lists filled by LoadRoutesTask: index i in routeNames through stopsTimes describes
     * row i of the last reply, and a route with several stops appears as several rows sharing one
     * name.
     */
    ArrayList<String> routeNames = new ArrayList<>();
    ArrayList<String> startPlaces = new ArrayList<>();
    ArrayList<String> destinations = new ArrayList<>();
    ArrayList<String> startTimes = new ArrayList<>();
    ArrayList<String> destinationTimes = new ArrayList<>();
    ArrayList<String> stops = new ArrayList<>();
    ArrayList<String> stopsTimes = new ArrayList<>();
    /**
     * Names of cards already drawn; the card builder skips any name found here. Nothing shown
     * clears it, so within one activity instance each name is drawn at most once.
     */
    ArrayList<String> displayedRoutes = new ArrayList<>();
    ArrayList<String> pendingRoutes = new ArrayList<>();

    /**
     * Enlarges the drawable of thumbView by animating a separate expanded ImageView from the
     * thumbnail's on-screen rectangle to the container's rectangle; a tap on the enlarged image
     * plays the reverse. Any exception during setup is caught and dropped, leaving the thumbnail
     * as it was.
     */
    public void zoomImageFromView(Drawable drawable, final View thumbView) {

        try {

            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            final ImageView expandedImage = (ImageView) findViewById(R.id.expanded_image);
            expandedImage.setImageDrawable(drawable);

            final Rect startBounds = new Rect();
            final Rect finalBounds = new Rect();
            final Point globalOffset = new Point();

            // Both rectangles start in screen coordinates; subtracting the container's global
            // offset below turns them into container-relative positions that match the View.X and
            // View.Y values animated later.
            thumbView.getGlobalVisibleRect(startBounds);
            findViewById(R.id.container)
                    .getGlobalVisibleRect(finalBounds, globalOffset);
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            // Widens the smaller rectangle to the container's aspect ratio so scaling stays
            // uniform. Example: thumbnail 100x50, container 400x400; the ratio 1 is not above 2,
            // so the else branch gives startScale 100/400 = 0.25, startHeight 0.25*400 = 100,
            // deltaHeight (100-50)/2 = 25, and the start box grows 25 px up and down to 100x100.
            float startScale;
            // A container wider in ratio than the thumbnail matches heights and pads the start box
            // sideways; otherwise it matches widths and pads vertically.
            if ((float) finalBounds.width() / finalBounds.height()
                    > (float) startBounds.width() / startBounds.height()) {

                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = startScale * finalBounds.width();
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {

                startScale = (float) startBounds.width() / finalBounds.width();
                float startHeight = startScale * finalBounds.height();
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }

            // Hiding the thumbnail makes it look as if the thumbnail itself grows; both end
            // listeners of the zoom-out restore its alpha.
            thumbView.setAlpha(0f);
            expandedImage.setVisibility(View.VISIBLE);

            // A top-left pivot makes scaling grow right and down from the point set through View.X
            // and View.Y; with a centre pivot the image would drift away from startBounds while
            // scaling.
            expandedImage.setPivotX(0f);
            expandedImage.setPivotY(0f);

            AnimatorSet set = new AnimatorSet();
            set
                    .play(ObjectAnimator.ofFloat(expandedImage, View.X,
                            startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.Y,
                            startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale, 1f))
                    .with(ObjectAnimator.ofFloat(expandedImage,
                            View.SCALE_Y, startScale, 1f));
            set.setDuration(animDuration);
            set.setInterpolator(new DecelerateInterpolator());
            // Clearing the field on end or cancel lets the next call and the tap handler see that
            // no zoom is running.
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
            // Stored after start so a later tap or call can cancel this set.
            currentAnimator = set;

            // Copied into a final local because the anonymous click listener below has to capture
            // it.
            final float startScaleFinal = startScale;
            // Zoom-out uses single-value animators, which start from the image's current position
            // and scale, so a tap during an unfinished zoom-in still returns smoothly to
            // startBounds and startScale.
            expandedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                    }

                    AnimatorSet set = new AnimatorSet();
                    set.play(ObjectAnimator
                            .ofFloat(expandedImage, View.X, startBounds.left))
                            .with(ObjectAnimator
                                    .ofFloat(expandedImage,
                                            View.Y,startBounds.top))
                            .with(ObjectAnimator
                                    .ofFloat(expandedImage,
                                            View.SCALE_X, startScaleFinal))
                            .with(ObjectAnimator
                                    .ofFloat(expandedImage,
                                            View.SCALE_Y, startScaleFinal));
                    set.setDuration(animDuration);
                    set.setInterpolator(new DecelerateInterpolator());
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Restoring the thumbnail and hiding the expanded image in both the
                            // end and cancel callbacks keeps the screen consistent whichever way
                            // the zoom-out stops.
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

        } catch (Exception e) {

        }
    }

    /**
     * Handles a drawer menu tap: the dashboard and departments entries pass the identity extras
     * and finish this screen, nav_manage logs out, and nav_camera does nothing. Every path closes
     * the drawer and returns true so the tapped item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {

        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent (this, controllerDashboard.class);
            intent.putExtra("organizationID", organizationId);
            intent.putExtra("controllerkadept", controllerDepartment);
            intent.putExtra("cntrlName", controllerName);
            intent.putExtra("cntrlID", controllerId);
            intent.putExtra("username", username);
            intent.putExtra("organization", organization);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_slideshow) {
            Intent intent = new Intent (this, myDepartments.class);
            intent.putExtra("organizationID", organizationId);
            intent.putExtra("controllerkadept", controllerDepartment);
            intent.putExtra("cntrlName", controllerName);
            intent.putExtra("cntrlID", controllerId);
            intent.putExtra("username", username);
            intent.putExtra("cntrlID", controllerId);
            intent.putExtra("cntrlName", controllerName);
            intent.putExtra("organization", organization);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_manage) {
            // Logout clears every key in "MyPrefs"; commit writes synchronously, so the stored
            // values are gone before Login starts with "cont" set to "stop".
            Intent intent = new Intent(this, Login.class);
            intent.putExtra("cont", "stop");
            SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.commit();
            startActivity(intent);
            finish();
        }

        // Reached after every branch, including those that already called finish, since finish
        // only schedules the activity to close.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the add-route screen with the identity extras plus areaName and finishes this screen,
     * so coming back goes through a freshly created Routes that reloads the list.
     */
    public void addRoute (View view) {

        Intent intent = new Intent (this, addRoute.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("controllerkadept", controllerDepartment);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("username", username);
        intent.putExtra("areaName", areaName);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("organization", organization);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the controller detail screen with type "delete" and the controller id under both
     * "controllerID" and "cntrlID". Unlike the other links it does not call finish, so back
     * returns to this list unchanged.
     */
    public void getCProfile (View view) {
        Intent intent = new Intent (this, controllerDetailController.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("controllerkadept", controllerDepartment);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("username", username);
        intent.putExtra("controllerID", controllerId);
        intent.putExtra("type", "delete");
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("organization", organization);
        startActivity(intent);
    }

    /**
     * Sends form-encoded POST requests and returns the response body as text; each background task
     * creates its own instance.
     */
    public class PostClient {
        /**
         * Builds an application/x-www-form-urlencoded body, UTF-8 encoding every key and value and
         * joining pairs with "&". Pairs follow HashMap iteration order, not insertion order.
         * Example: {"username": "a b"} gives "username=a+b", since URLEncoder turns a space into
         * "+".
         */
        private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder encodedParams = new StringBuilder();
            firstParam = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (firstParam) {
                    firstParam = false;
                } else {
                    encodedParams.append("&");
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                encodedParams.append("=");
                encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return encodedParams.toString();
        }

        /**
         * Blocks the calling thread, so it is only called from doInBackground. Lines of the body
         * are joined without separators, so a reply of "success" plus a newline comes back as
         * "success". A status other than 200 returns an empty string; an exception prints its
         * stack trace and returns whatever text was gathered so far, usually empty.
         */
        public String post(String url, HashMap<String, String> params) {
            HttpURLConnection conn = null;
            BufferedReader reader;
            OutputStream os;
            InputStream in;
            BufferedWriter writer;

            StringBuilder result = new StringBuilder();
            try {
                URL myUrl = new URL(url);
                conn = (HttpURLConnection) myUrl.openConnection();
                // Connecting and reading each give up after 19000 ms, so an unreachable server
                // fails in about 19 seconds per phase instead of hanging the task.
                conn.setReadTimeout(19000);
                conn.setConnectTimeout(19000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body is written, flushed and closed before getResponseCode, which is the
                // call that completes the request and waits for the reply.
                os = conn.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(encodeParams(params));
                writer.flush();
                writer.close();
                os.close();
                int status = conn.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    in = conn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    result = new StringBuilder();
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        result.append(inputLine);
                    }
                    reader.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, releasing the connection whatever happened
                // above.
                if (conn != null) conn.disconnect();
            }

            return result.toString();
        }
    }

    /**
     * Downloads one image off the UI thread and shows it in the ImageView passed to the
     * constructor.
     */
    class LogoLoader extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public LogoLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            String url = params[0];
            Bitmap bitmap = null;

            try {
                InputStream in = new URL(url).openStream();
                // decodeStream returns null when the data is not a decodable image; after a
                // network error bitmap also stays null.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
            // Runs on the UI thread; a null bitmap clears the view instead of showing a picture.
            imageView.setImageBitmap(s);
        }
    }

    /**
     * Runs a LoadRoutesTask: a progress dialog in onPreExecute, the request and parsing in
     * doInBackground, and card building in onPostExecute. It relies on routeList and lato being
     * set in onCreate before the task finishes.
     */
    public void loadRoutes () {
        class LoadRoutesTask extends AsyncTask <Void, Void, String> {
            ProgressDialog loading;

            @Override
            protected String doInBackground(Void... v) {
                String result = " ";
                PostClient postClient = new PostClient();

                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("organizationID", organizationId);
                parameters.put("username", username);
                parameters.put("areaName", areaName);

                // The lists are cleared only after the reply arrives, and each row's seven string
                // fields are read in order; the reply is expected to be a JSON object whose
                // "result" array holds rows with these keys.
                try {
                    result = postClient.post("https://api.example/app/getRoutes.php", parameters);

                    routeNames.clear();
                    startPlaces.clear();
                    startTimes.clear();
                    destinations.clear();
                    destinationTimes.clear();
                    stops.clear();
                    startTimes.clear();
                    // An empty or non-JSON reply makes JSONObject throw JSONException, which is
                    // caught here, so the cleared lists stay empty and no card is drawn; a row
                    // missing a key ends parsing with the earlier rows kept.
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject reader = jsonArray.getJSONObject(i);
                        String s = reader.getString("routeName");
                        routeNames.add(s);
                        s = reader.getString("startPlace");
                        startPlaces.add(s);
                        s = reader.getString("startTime");
                        startTimes.add(s);
                        s = reader.getString("destination");
                        destinations.add(s);
                        s = reader.getString("destinationTime");
                        destinationTimes.add(s);
                        s = reader.getString("stops");
                        stops.add(s);
                        s = reader.getString("stopsTime");
                        stopsTimes.add(s);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String jsonArray) {
                super.onPostExecute(jsonArray);
                loading.dismiss(); //remove whenever done

                try {
                    // Removing old views first makes a repeat call replace the list rather than
                    // append to it.
                    routeList.removeAllViews();
                    for (int i = 0; i < routeNames.size(); i++) {

                        GradientDrawable layoutBackground = new GradientDrawable();
                        layoutBackground.setShape(GradientDrawable.RECTANGLE);
                        layoutBackground.setCornerRadius(30);
                        layoutBackground.setColor(Color.parseColor("#FFFFFFFF"));

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(20, 0, 20, 0);

                        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(20, 20, 20, 0);

                        // tParams is one object shared by every row and text below; equal weight 1
                        // on a row's two texts splits that row evenly between left and right.
                        tParams.weight = 1f;

                        // Starts a card only for the first row of each name. Example rows A/Stop1,
                        // A/Stop2, B/Stop3: at i=0 card A is built with stops from k=0 and k=1;
                        // i=1 is skipped because lastRouteName is A; i=2 builds card B.
                        // displayedRoutes also skips a name that returns later, as in A, B, A.
                        if (!lastRouteName.equalsIgnoreCase(routeNames.get(i))) {
                            if (!displayedRoutes.contains(routeNames.get(i))) {
                                lastRouteName = routeNames.get(i);
                                displayedRoutes.add(routeNames.get(i));

                                // The header uses the start place, destination and times of the
                                // first row of this route, so those values in its other rows
                                // appear only through their stop lines.
                                routeCard = new LinearLayout(Routes.this);
                                routeCard.setOrientation(LinearLayout.VERTICAL);
                                routeCard.setLayoutParams(layoutParams);
                                routeCard.setBackground(layoutBackground);
                                routeCard.setPadding(0, 0, 0, 20);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    routeCard.setElevation(10);
                                }

                                LinearLayout titleRow = new LinearLayout(Routes.this);
                                titleRow.setLayoutParams(tParams);
                                titleRow.setOrientation(LinearLayout.HORIZONTAL);
                                titleRow.setBackgroundColor(Color.BLACK);

                                // Fixed 150 by 80 pixel box for the delete icon, to the right of
                                // the title.
                                LinearLayout.LayoutParams deleteIconParams = new LinearLayout.LayoutParams(150, 80);
                                deleteIconParams.setMargins(0, 5, 5, 5);
                                deleteIconParams.weight = 1f;

                                TextView names = new TextView(Routes.this);
                                names.setText(routeNames.get(i));
                                names.setTypeface(Typeface.DEFAULT_BOLD);
                                names.setTextSize(22);
                                names.setGravity(Gravity.LEFT);
                                names.setPadding(20, 0, 0, 20);
                                names.setTextColor(Color.WHITE);
                                names.setLayoutParams(tParams);
                                names.setHorizontallyScrolling(false);
                                // The title's view id is the row index of the first row of its
                                // route.
                                names.setId(i);
                                names.setTypeface(Typeface.create(lato, Typeface.BOLD));

                                ImageView deleteIcon = new ImageView(titleRow.getContext());
                                deleteIcon.setBackgroundResource(R.drawable.deleter);
                                deleteIcon.setLayoutParams(deleteIconParams);

                                titleRow.addView(names);
                                titleRow.addView(deleteIcon);

                                LinearLayout placesRow = new LinearLayout(Routes.this);
                                tParams.weight = 1;
                                placesRow.setLayoutParams(tParams);

                                TextView startPlace = new TextView(Routes.this);
                                startPlace.setText(startPlaces.get(i));
                                startPlace.setTextSize(17);
                                startPlace.setTypeface(Typeface.DEFAULT_BOLD);
                                startPlace.setGravity(Gravity.LEFT);
                                startPlace.setPadding(20, 0, 0, 0);
                                startPlace.setLayoutParams(tParams);
                                startPlace.setHorizontallyScrolling(false);
                                startPlace.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                                TextView destination = new TextView(Routes.this);
                                destination.setText(destinations.get(i));
                                destination.setTypeface(Typeface.DEFAULT_BOLD);
                                destination.setTextSize(17);
                                destination.setGravity(Gravity.RIGHT);
                                destination.setPadding(0, 0, 20, 0);
                                destination.setLayoutParams(tParams);
                                destination.setHorizontallyScrolling(false);
                                destination.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                                placesRow.addView(startPlace);
                                placesRow.addView(destination);

                                LinearLayout timesRow = new LinearLayout(Routes.this);
                                tParams.weight = 1;
                                timesRow.setLayoutParams(tParams);

                                TextView startTime = new TextView(Routes.this);

                                // Converts a 24-hour "H:M" string to 12-hour text. Examples:
                                // "14:05" gives 2 and PM, then the zero pad makes "2:05 PM";
                                // "0:30" gives "12:30 AM"; "12:00" gives "12:00 PM"; "9:15" gives
                                // "9:15 AM". A value with no ":" or a non-number throws and ends
                                // the rebuild.
                                String s = startTimes.get(i);
                                String[] time = s.split(":");

                                int startHour = Integer.parseInt(time[0].trim());
                                int startMinute = Integer.parseInt(time[1].trim());
                                String meridiem;

                                if (startHour == 0) {
                                    startHour = startHour + 12;
                                    meridiem = "AM";
                                } else if (startHour == 12) {
                                    meridiem = "PM";
                                } else if (startHour > 12) {
                                    startHour = startHour - 12;
                                    meridiem = "PM";
                                } else {
                                    meridiem = "AM";
                                }

                                // Minutes under 10 get a leading zero so 5 shows as ":05"; hours
                                // are not padded.
                                if (startMinute < 10) {
                                    startTime.setText(startHour + ":0" + startMinute + " " + meridiem);
                                } else {
                                    startTime.setText(startHour + ":" + startMinute + " " + meridiem);
                                }

                                startTime.setTextSize(12);
                                startTime.setGravity(Gravity.LEFT);
                                startTime.setPadding(20, 0, 0, 0);
                                startTime.setTextColor(Color.BLACK);
                                startTime.setLayoutParams(tParams);
                                startTime.setHorizontallyScrolling(false);
                                startTime.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                                TextView endTime = new TextView(Routes.this);

                                // Same 12-hour conversion for the destination time, right-aligned
                                // on the same row as the start time.
                                String e = destinationTimes.get(i);
                                String[] endTimeParts = e.split(":");

                                int endHour = Integer.parseInt(endTimeParts[0].trim());
                                int endMinute = Integer.parseInt(endTimeParts[1].trim());
                                String endMeridiem;

                                if (endHour == 0) {
                                    endHour = endHour + 12;
                                    endMeridiem = "AM";
                                } else if (endHour == 12) {
                                    endMeridiem = "PM";
                                } else if (endHour > 12) {
                                    endHour = endHour - 12;
                                    endMeridiem = "PM";
                                } else {
                                    endMeridiem = "AM";
                                }

                                if (endMinute < 10) {
                                    endTime.setText(endHour + ":0" + endMinute + " " + endMeridiem);
                                } else {
                                    endTime.setText(endHour + ":" + endMinute + " " + endMeridiem);
                                }

                                endTime.setTextSize(12);
                                endTime.setGravity(Gravity.RIGHT);
                                endTime.setPadding(0, 0, 20, 0);
                                endTime.setTextColor(Color.BLACK);
                                endTime.setLayoutParams(tParams);
                                endTime.setHorizontallyScrolling(false);
                                endTime.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                                timesRow.addView(startTime);
                                timesRow.addView(endTime);

                                TextView stopHeading = new TextView(Routes.this);
                                stopHeading.setText("Stops");
                                stopHeading.setTextSize(17);
                                stopHeading.setGravity(Gravity.CENTER);
                                stopHeading.setPadding(0, 0, 0, 0);
                                stopHeading.setTextColor(Color.BLACK);
                                stopHeading.setLayoutParams(layoutParams);
                                stopHeading.setHorizontallyScrolling(false);
                                stopHeading.setTypeface(Typeface.create(lato, Typeface.BOLD));

                                // The order of these addView calls sets the card's top-to-bottom
                                // layout: title, places, times, the "Stops" heading, then one line
                                // per stop added by the loop below.
                                routeList.addView(routeCard);
                                routeCard.addView(titleRow);
                                routeCard.addView(placesRow);
                                routeCard.addView(timesRow);
                                routeCard.addView(stopHeading);

                                // Scans every row again and adds a stop line for each whose name
                                // matches lastRouteName, which now holds this card's name,
                                // ignoring case, so matching rows need not be next to each other
                                // in the reply.
                                for (int k = 0; k < stops.size(); k++) {
                                    if (lastRouteName.equalsIgnoreCase(routeNames.get(k))) {
                                        LinearLayout stopsLayout = new LinearLayout(Routes.this);
                                        tParams.weight = 1;
                                        stopsLayout.setLayoutParams(tParams);

                                        TextView stopTv = new TextView(Routes.this);
                                        stopTv.setText(stops.get(k));
                                        stopTv.setTextSize(12);
                                        stopTv.setGravity(Gravity.LEFT);
                                        stopTv.setPadding(50, 0, 0, 0);
                                        stopTv.setTextColor(Color.BLACK);
                                        stopTv.setLayoutParams(tParams);
                                        stopTv.setHorizontallyScrolling(false);
                                        stopTv.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                                        TextView stopTime = new TextView(Routes.this);

                                        // Same conversion as the header times, for example "18:40"
                                        // becomes "6:40 PM".
                                        String stopTimeText = stopsTimes.get(k);
                                        String[] stopTimeParts = stopTimeText.split(":");

                                        int stopHour = Integer.parseInt(stopTimeParts[0].trim());
                                        int stopMinute = Integer.parseInt(stopTimeParts[1].trim());
                                        String stopMeridiem;

                                        if (stopHour == 0) {
                                            stopHour = stopHour + 12;
                                            stopMeridiem = "AM";
                                        } else if (stopHour == 12) {
                                            stopMeridiem = "PM";
                                        } else if (stopHour > 12) {
                                            stopHour = stopHour - 12;
                                            stopMeridiem = "PM";
                                        } else {
                                            stopMeridiem = "AM";
                                        }

                                        if (stopMinute < 10) {
                                            stopTime.setText(stopHour + ":0" + stopMinute + " " + stopMeridiem);
                                        } else {
                                            stopTime.setText(stopHour + ":" + stopMinute + " " + stopMeridiem);
                                        }

                                        stopTime.setTextSize(12);
                                        stopTime.setGravity(Gravity.RIGHT);
                                        stopTime.setPadding(0, 0, 40, 0);
                                        stopTime.setTextColor(Color.BLACK);
                                        stopTime.setLayoutParams(tParams);
                                        stopTime.setHorizontallyScrolling(false);
                                        stopTime.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                                        stopsLayout.addView(stopTv);
                                        stopsLayout.addView(stopTime);
                                        routeCard.addView(stopsLayout);
                                    }
                                }

                                // Tapping the title opens an options dialog and then a
                                // confirmation; the route to delete is taken from the title text,
                                // so deletion is by displayed name.
                                names.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final CharSequence[] options = {"Delete Route", "Cancel"};

                                        AlertDialog.Builder builder = new AlertDialog.Builder(Routes.this);
                                        builder.setTitle("Route Options");

                                        builder.setItems(options, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int item) {
                                                // The options array holds only "Delete Route" and
                                                // "Cancel", so the chosen item is compared with
                                                // those strings.
                                                if (options[item].equals("Delete Route")) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(Routes.this);

                                                    builder.setTitle("Delete Route");
                                                    builder.setMessage("Are you sure that you want to delete route " + names.getText().toString());
                                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Set before deleteRoute so its background task
                                                            // sends this name.
                                                            routeToDelete = names.getText().toString();
                                                            deleteRoute();
                                                        }
                                                    });

                                                    builder.show();

                                                }
                                                else if (options[item].equals("Edit Route")) {
                                                }
                                                else if (options[item].equals("Cancel")) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                                        builder.show();
                                    }
                                });

                                // The delete icon opens the same two dialogs as tapping the title.
                                deleteIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final CharSequence[] options = {"Delete Route", "Cancel"};

                                        AlertDialog.Builder builder = new AlertDialog.Builder(Routes.this);
                                        builder.setTitle("Route Options");

                                        builder.setItems(options, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int item) {
                                                if (options[item].equals("Delete Route")) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(Routes.this);

                                                    builder.setTitle("Delete Route");
                                                    builder.setMessage("Are you sure that you want to delete route " + names.getText().toString());
                                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // As with the title, the name is stored before
                                                            // deleteRoute starts.
                                                            routeToDelete = names.getText().toString();
                                                            deleteRoute();
                                                        }
                                                    });

                                                    builder.show();

                                                }
                                                else if (options[item].equals("Edit Route")) {
                                                }
                                                else if (options[item].equals("Cancel")) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });

                                        builder.show();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            /**
             * A non-cancellable progress dialog blocks interaction until onPostExecute dismisses
             * it.
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = new ProgressDialog(Routes.this);
                loading.setTitle("Loading");
                loading.setMessage("Wait while loading...");
                loading.setCancelable(false);
                loading.show();
            }
        }

        LoadRoutesTask load = new LoadRoutesTask();
        load.execute();
    }

    /**
     * Posts routeToDelete with the organization id and username, behind the same kind of progress
     * dialog as loading.
     */
    public void deleteRoute () {
        class deleteRoutesTask extends AsyncTask< Void, Void, String> {
            ProgressDialog loading;

            @Override
            protected String doInBackground(Void... v) {
                String result = " ";
                PostClient postClient = new PostClient();

                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("routeName", routeToDelete);
                parameters.put("organizationID", organizationId);
                parameters.put("username", username);

                try {
                    result = postClient.post("https://api.example/app/deleteRoute.php", parameters);
                }

                catch (Exception e) {

                }

                return result;
            }

            @Override
            protected void onPostExecute(String jsonArray) {
                super.onPostExecute(jsonArray);
                loading.dismiss(); //remove whenever done

                // Only a reply equal to "success", ignoring case, counts as deleted; any other
                // reply, including the empty text of a failed request, shows a toast and keeps
                // this screen.
                if (jsonArray.equalsIgnoreCase("success")) {
                    // Restarting Routes with the same extras and finishing this instance reloads
                    // the list from scratch, with an empty displayedRoutes.
                    Intent intent = new Intent(Routes.this, Routes.class);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("controllerkadept", controllerDepartment);
                    intent.putExtra("cntrlName", controllerName);
                    intent.putExtra("cntrlID", controllerId);
                    intent.putExtra("username", username);
                    intent.putExtra("areaName", areaName);
                    intent.putExtra("cntrlID", controllerId);
                    intent.putExtra("cntrlName", controllerName);
                    intent.putExtra("organization", organization);
                    startActivity(intent);
                    finish();
                }
                else {
                    Toast.makeText(Routes.this, "Route cannot be deleted", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = new ProgressDialog(Routes.this);
                loading.setTitle("Loading");
                loading.setMessage("Wait while loading...");
                loading.setCancelable(false);
                loading.show();
            }
        }

        deleteRoutesTask deleteTask = new deleteRoutesTask();
        deleteTask.execute();
    }

    /**
     * The first back press closes an open drawer; otherwise the default back action runs and the
     * activity is finished.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Sets up the font, layout, extras, logo zoom and drawer, then starts the logo download and
     * loadRoutes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before loadRoutes so every card text can use it.
        lato = Typeface.createFromAsset(getAssets(), "font/lato.ttf");

        setTheme(R.style.AppTheme2);

        setContentView(R.layout.activity_routes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dashboard = new controllerDashboard();

        // getStringExtra returns null for a missing key, and such fields are then forwarded and
        // posted as they are.
        try {
            username = getIntent().getStringExtra("username");
            organizationId = getIntent().getStringExtra("organizationID");
            controllerName = getIntent().getStringExtra("cntrlName");
            controllerDepartment = getIntent().getStringExtra("controllerkadept");
            areaName = getIntent().getStringExtra("areaName");
            organization = getIntent().getStringExtra("organization");
            controllerId = getIntent().getStringExtra("cntrlID");
            controllerName = getIntent().getStringExtra("cntrlName");

            // routeList must be found here, before loadRoutes's onPostExecute adds cards to it.
            routeList = (LinearLayout) findViewById(R.id.routeList);
            orgLogo = (ImageView) findViewById(R.id.orgLogo2);
            orgLogo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Zooms whatever the logo view shows at tap time, which is the
                            // downloaded bitmap once LogoLoader has finished.
                            Drawable drawable = orgLogo.getDrawable();
                            zoomImageFromView(drawable, orgLogo);
                        }
                    });
        } catch (Exception e) {

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Any exception in this block also skips loadRoutes, leaving the list empty.
        try {
            View navHead = navigationView.getHeaderView(0);
            controllerNameView = (TextView) navHead.findViewById(R.id.setcontrollerName);
            LinearLayout changeColor = (LinearLayout) navHead.findViewById(R.id.changeColor);
            changeColor.setBackgroundColor(Color.parseColor("#ffa000"));
            ImageView navImage = (ImageView) findViewById(R.id.orgLogo2);
            // The logo URL is built from the organization extra plus ".jpg"; navImage is the same
            // orgLogo2 view that the zoom handler uses.
            String logoURL = "https://api.example/app/pic/" + organization + ".jpg";
            LogoLoader logoLoader = new LogoLoader(navImage);
            logoLoader.execute(logoURL);

            controllerNameView.setText(controllerName);
            loadRoutes();
        }
        catch (Exception e) {
        }
    }

    /**
     * Opens the dashboard with the identity extras, without areaName, and finishes this screen.
     */
    public void openDashboard (View view){
        Intent intent = new Intent (this, controllerDashboard.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("controllerkadept", controllerDepartment);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("organization", organization);
        intent.putExtra("username", username);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the same extras as the drawer's departments entry and finishes this screen.
     */
    public void openMyDepartments (View view) {
        Intent intent = new Intent (this, myDepartments.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("controllerkadept", controllerDepartment);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("username", username);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("organization", organization);
        startActivity(intent);
        finish();
    }
}
