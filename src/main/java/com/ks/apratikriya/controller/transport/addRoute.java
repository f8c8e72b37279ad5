/*
 * An Android screen where a controller enters a route: a name, start and destination places and
 * times, and stops with times. Each time picker checks its time against the times already picked.
 * Each added stop goes into three parallel lists, which are rebuilt into comma-prefixed strings.
 * addRoute posts all the values as a form in the background, and a reply of "done" opens the
 * success screen. The screen also downloads the organization logo, zooms it on tap, and runs a
 * navigation drawer that passes the same identity extras on to each screen it opens.
 */
package com.ks.apratikriya.controller.transport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ks.apratikriya.R;
import com.ks.apratikriya.controller.controllerDashboard;
import com.ks.apratikriya.controller.controllerDetailController;
import com.ks.apratikriya.controller.myDepartments;
import com.ks.apratikriya.login.Login;
import com.ks.apratikriya.login.success;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The Class addRoute.
 */
public class addRoute extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * These identity values are read from the launching intent in onCreate and passed on as extras
     * to every screen this one opens. organization also names the logo file fetched from the
     * server.
     */
    String organizationId,username,department,controllerId,controllerName,organization,areaName;
    /**
     * Created in onCreate and not used again in the code here.
     */
    controllerDashboard dashboard;
    /**
     * startTime, destinationTime and stopTime hold the picked time as six digits, HHmmss: 14:05
     * becomes "140500". Each is set to null when its picker rejects the time, and addRoute and
     * addStop treat null as not set.
     */
    String startTime;
    /**
     * stops and stopsTimes are rebuilt by addStop as comma-prefixed lists such as ",A,B" and
     * ",083000,091500", and addRoute posts them. They start empty, so addRoute's length test fails
     * until a stop is added.
     */
    String routeName,startPlace,destinationPlace,destinationTime,stops="",stopsTimes="",stopTimeText,currentStop,stopTime;
    /**
     * addStop creates a new stopsTable each time and puts it inside addedStopsContainer after
     * emptying the container.
     */
    LinearLayout stopsTable,addedStopsContainer;
    TextView controllerNameView,stopErrorView,routeErrorView;
    TextView startTimeView,destinationTimeView,stopTimeView;
    EditText routeNameInput,startPlaceInput,destinationInput,stopInput;
    /**
     * Set to true at the start of each buildQuery call and cleared after the first pair, so only
     * the first pair has no leading "&".
     */
    Boolean firstParam=true;
    /** The card font, read from the assets once per screen. */
    Typeface lato;
    /**
     * stopNames, stopTimeTexts and stopTimes are parallel lists. Index i holds one stop's name,
     * its shown time text and its HHmmss value, and addStop appends all three together.
     */
    ArrayList<String> stopNames=new ArrayList();
    /** The stop time texts. */
    ArrayList<String> stopTimeTexts=new ArrayList();
    ArrayList<String> stopTimes=new ArrayList();
    /**
     * Hours run from 0 to 23 because the pickers use 24-hour mode, and -1 marks a time not yet
     * picked. Minutes start at 0 and count only once the matching hour is set.
     */
    int startHour=-1,startMinute=0,stopHour=-1,stopMinute=0,destinationHour=-1,destinationMinute=0;
    /**
     * Serves as both the download target for the logo and the thumbnail that zoomFromThumb
     * enlarges.
     */
    ImageView orgLogoView;
    /**
     * Holds the zoom animation that is running, or null. It is set when a zoom starts and cleared
     * on end or cancel, so a new zoom can cancel the one in progress.
     */
    private Animator currentAnimator;
    /**
     * Read in onCreate from the platform's short animation time and used for both zoom directions.
     */
    private int animationDuration;
    /**
     * Zoom from thumb.
     *
     * @param drawable the drawable
     * @param thumbView the thumb view
     */
    public void zoomFromThumb(final Drawable drawable,final View thumbView){
        // The whole method sits in one try block, so any exception, such as a missing view, ends
        // it silently with no zoom.
        try {

            if (currentAnimator != null) {
                currentAnimator.cancel();
            }
            // expanded_image is the full-size overlay. It gets the thumbnail's own drawable, so it
            // shows the same picture at a larger scale.
            final ImageView expandedImage = (ImageView) findViewById(R.id.expanded_image);
            expandedImage.setImageDrawable(drawable);

            final Rect startBounds = new Rect();
            final Rect finalBounds = new Rect();
            final Point globalOffset = new Point();

            // Both rectangles start in screen coordinates. They are then shifted by the
            // container's offset so they are relative to the container, which is the space View.X
            // and View.Y are set in.
            thumbView.getGlobalVisibleRect(startBounds);
            findViewById(R.id.container)
                    .getGlobalVisibleRect(finalBounds, globalOffset);
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            // startScale makes the full-size image cover the thumbnail exactly when the zoom
            // begins. The start bounds are stretched along one axis to match the container's
            // aspect ratio. Example: thumb 100x100 and container 400x800 give a ratio of 0.5,
            // which is not above 1, so startScale = 100/400 = 0.25, startHeight = 200, deltaHeight
            // = 50, and the start box grows 50 up and 50 down.
            float startScale;
            if ((float) finalBounds.width() / finalBounds.height()
                    > (float) startBounds.width() / startBounds.height()) {

                // Here the container is wider in ratio than the thumbnail, so the heights are
                // matched and the start bounds widen equally left and right.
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

            // The thumbnail is hidden while the enlarged copy is on screen, so the picture does
            // not show twice.
            thumbView.setAlpha(0f);
            expandedImage.setVisibility(View.VISIBLE);
            // With the pivot at the top-left corner, scaling grows from the corner that the X and
            // Y animations place; a centre pivot would shift the image away from those bounds.
            expandedImage.setPivotX(0f);
            expandedImage.setPivotY(0f);

            // Position and scale animate together, from the thumbnail's box and startScale to the
            // container's box and scale 1.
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
            // Stored after starting, so a tap on the expanded image or a new zoom can cancel it.
            currentAnimator = set;
            // Copied into a final local because the click listener below captures it.
            final float startScaleFinal = startScale;
            // A tap on the enlarged image reverses the zoom. The image moves back to the
            // thumbnail's bounds and scale, and on end or cancel the thumbnail is restored and the
            // overlay hidden.
            expandedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                    }

                    // Each single-value ofFloat animates from the property's current value, so a
                    // tap during the zoom-in shrinks the image from wherever it is at that moment.
                    AnimatorSet set = new AnimatorSet();
                    set
                            .play(ObjectAnimator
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
                    set.setDuration(animationDuration);
                    set.setInterpolator(new DecelerateInterpolator());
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
        }catch (Exception e){

        }
    }

    /**
     * Handles navigation drawer item selection.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each navigating branch passes the identity extras on and finishes this screen, so Back
        // does not return here.
        if (id == R.id.nav_camera) {
            // The camera item has no action
        } else if (id == R.id.nav_gallery) {
            Intent i=new Intent(addRoute.this, controllerDashboard.class);
            i.putExtra("organizationID",organizationId);
            i.putExtra("controllerkadept",department);
            i.putExtra("cntrlName",controllerName);
            i.putExtra("cntrlID",controllerId);
            i.putExtra("organization",organization);
            i.putExtra("username",username);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_slideshow) {
            Intent i=new Intent(addRoute.this, myDepartments.class);
            i.putExtra("organizationID",organizationId);
            i.putExtra("controllerkadept",department);
            i.putExtra("cntrlName",controllerName);
            i.putExtra("cntrlID",controllerId);
            i.putExtra("username",username);
            i.putExtra("cntrlID",controllerId);
            i.putExtra("cntrlName",controllerName);
            i.putExtra("organization",organization);
            startActivity(i);
            finish();

        } else if (id == R.id.nav_manage) {
            Intent i=new Intent(this, Login.class);
            i.putExtra("cont","stop");
            // nav_manage logs out. It clears MyPrefs with commit, which writes synchronously
            // before Login starts, and passes "cont"="stop" to Login.
            SharedPreferences sharedPreferences=getSharedPreferences("MyPrefs",MODE_PRIVATE);
            final SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.clear();
            editor.commit();
            startActivity(i);
            finish();

        }

        // Runs for every item, nav_camera included. Returning true shows the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The Class BitmapLoader.
     */
    class BitmapLoader extends AsyncTask<String, Void, Bitmap> {
        
        /** The image target. */
        ImageView imageTarget;

        /**
         * Instantiates a new bitmap loader.
         *
         * @param imagetarget the imagetarget
         */
        public BitmapLoader(ImageView imagetarget){
            this.imageTarget = imagetarget;

        }

        /**
         * Load bitmap.
         *
         * @param params the params
         * @return the bitmap
         */
        protected Bitmap loadBitmap(String... params) {
            // get image url from params
            String urlString = params[0];
            // init bitmap
            Bitmap bitmap = null;
            // On any failure, whether a bad URL, a network error or a read error, bitmap stays
            // null. onPostExecute then sets null, which leaves the view with no image.
            try {
                // image url
                java.net.URL url = new java.net.URL(urlString);
                // load bitmap from stream
                java.io.InputStream in = url.openStream();
                // decodeStream returns null when the bytes are not a decodable image.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                // log error
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Show bitmap.
         *
         * @param bitmap the bitmap
         */
        protected void showBitmap(Bitmap bitmap) {
            // assign bitmap to imageView
            this.imageTarget.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // doInBackground runs off the main thread. onPostExecute runs on the main thread,
            // which is where the ImageView may be touched.
            return this.loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            this.showBitmap(result);
        }
    }

    /**
     * The Class HttpFormPoster.
     */
    public class HttpFormPoster {
        
        /**
         * Builds the query.
         *
         * @param params the params
         * @return the string
         * @throws UnsupportedEncodingException the unsupported encoding exception
         */
        private String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder query = new StringBuilder();
            Set<Map.Entry<String, String>> nvps = params.entrySet();

            firstParam = true;
            for (Map.Entry<String, String> nvp : nvps) {
                if (firstParam) {
                    firstParam = false;
                } else {
                    query.append("&");
                }
                query.append(URLEncoder.encode(nvp.getKey(), "UTF-8"));
                query.append("=");
                query.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
            }
            return query.toString();
        }

        /**
         * Post.
         *
         * @param url the url
         * @param params the params
         * @return the string
         */
        public String post(String url, HashMap<String, String> params) {

            StringBuilder result=new StringBuilder();
            try {
                java.net.URL req = new java.net.URL(url);
                HttpURLConnection conn = (HttpURLConnection)req.openConnection();
                // Connect and read each have a 19-second limit. A timeout throws and is caught
                // below, which leaves the result empty.
                conn.setReadTimeout(19000);
                conn.setConnectTimeout(19000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body must be written and the stream closed before getResponseCode, which
                // sends the request and waits for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(params));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                // Only a 200 reply is read, and its lines are joined with no separators, so
                // "done\n" becomes "done". Any other code leaves the result empty.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    result=new StringBuilder();
                    String line;

                    while((line=br.readLine()) != null) {
                        result.append(line);
                    }
                    br.close();
                }
                conn.disconnect();
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // Returns "" both for a non-200 reply and after an exception, so a caller cannot tell
            // the two apart.
            return result.toString();
        }
    }

    /**
     * Adds the route.
     *
     * @param view the view
     */
    public void addRoute(View view){
        // Created outside the task so the local task class can show and dismiss the same dialog.
        final ProgressDialog dialog=new ProgressDialog(this);
        routeName =routeNameInput.getText().toString();
        startPlace= startPlaceInput.getText().toString();
        destinationPlace= destinationInput.getText().toString();

        // Passes only when both times are non-null, every text value is non-empty and at least one
        // stop is added. stops starts with a comma, so one stop "AB" gives ",AB", length 3, and
        // passes, while one one-letter stop gives length 2 and fails. One stop time gives
        // ",HHmmss", length 7. Times a picker rejected are null and fail here.
        if(startTime!=null&&destinationTime!=null&&!routeName.isEmpty()&&!startTime.isEmpty()&&!startPlace.isEmpty()&&!destinationTime.isEmpty()&&!destinationPlace.isEmpty()&&!routeName.equalsIgnoreCase(null)&&!startPlace.equalsIgnoreCase(null)&&!startTime.equalsIgnoreCase(null)&&!destinationPlace.equalsIgnoreCase(null)&&!destinationTime.equalsIgnoreCase(null)&& stopsTimes.length()>=3 && stops.length()>=3){

            // A local class, so it can reach dialog and the activity's fields. A new task runs
            // once per valid tap.
            class RouteSaveTask extends AsyncTask<Void,Void, String> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog cannot be cancelled, so it blocks further taps until the reply
                    // arrives.
                    dialog.setTitle("Loading");
                    dialog.setMessage("Wait while loading...");
                    dialog.setCancelable(false);
                    dialog.show();
                }
                /**
                 * Posts the route to the server.
                 *
                 * @param params the params
                 * @return the server response
                 */
                protected String getSourceUrl(Void...params) {
                    String host="https://server.example/app/addRoutes.php";
                    String response=" ";
                    HttpFormPoster poster = new HttpFormPoster();
                    // The values are read from the activity's fields when the task runs. areaName
                    // comes only from the intent and may be null.
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("organizationID",organizationId);
                    data.put("username",username);
                    data.put("startPlace" ,startPlace);
                    data.put("startTime", startTime);
                    data.put("routeName", routeName);
                    data.put("destination",destinationPlace);
                    data.put("destinationTime",destinationTime);
                    data.put("stops",stops);
                    data.put("stopsTime",stopsTimes);
                    data.put("areaName",areaName);

                    try {

                        // A blocking network call, which is allowed here because getSourceUrl runs
                        // on the task's background thread.
                        response = poster.post(host, data);
                        System.out.println(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return response;
                }

                @Override
                /**
                 * Sends the route in the background.
                 *
                 * @param params the params
                 * @return the string
                 */
                protected String doInBackground(Void... params) {
                    return this.getSourceUrl(params);

                }
                @Override
                /**
                 * Show source.
                 *
                 * @param raw the raw
                 */
                protected void onPostExecute(String raw) {
                    // Dismissed before the reply is handled, so the dialog does not stay up after
                    // this screen finishes.
                    dialog.dismiss();
                    this.showSource(raw);
                }

                /**
                 * Show source.
                 *
                 * @param raw the raw
                 */
                protected void showSource(String raw) {
                    // Only "done", in any letter case, counts as success. Any other reply,
                    // including the empty string from a failed post, is shown as-is in
                    // routeErrorView and the form stays open.
                    if(raw.equalsIgnoreCase("done")){
                        // Opens the success screen with its message and the identity extras, then
                        // finishes this screen.
                        Intent intent=new Intent(addRoute.this, success.class);
                        intent.putExtra("organizationID",organizationId);
                        intent.putExtra("controllerkadept",department);
                        intent.putExtra("cntrlName",controllerName);
                        intent.putExtra("cntrlID",controllerId);
                        intent.putExtra("username",username);
                        intent.putExtra("areaName",areaName);
                        intent.putExtra("text","Route Succesfully Added.");
                        intent.putExtra("cntrlID",controllerId);
                        intent.putExtra("cntrlName",controllerName);
                        intent.putExtra("organization",organization);
                        startActivity(intent);
                        finish();

                    }else{
                        routeErrorView.setText(raw);

                    }
                }

            }
            RouteSaveTask routeSaveTask=new RouteSaveTask();
            routeSaveTask.execute();


        }else{
            // Also shown when no stop has been added yet, because the stops length test is part of
            // the same condition.
            routeErrorView.setText("All Fields are compulsary.");

        }
    }

    /**
     * Adds the stop.
     *
     * @param view the view
     */
    public void addStop(View view){
        // Needs a non-empty stop name, non-empty time text and a non-null stopTime. A rejected
        // pick leaves the view showing an error message but sets stopTime to null.
        currentStop= stopInput.getText().toString();

        stopTimeText=stopTimeView.getText().toString();

        if(!currentStop.isEmpty()&&!stopTimeText.isEmpty()&&!currentStop.equalsIgnoreCase(null)&&!stopTimeText.equalsIgnoreCase(null)&&stopTime!=null) {
            // A repeated stop name, matched case-sensitively, is ignored: no message is shown and
            // the lists stay unchanged.
            if (!stopNames.contains(currentStop)) {
                //store time in 24 hour format
                stopErrorView.setText("");
                // Emptying the time view means the next stop needs a new pick, because empty text
                // fails the check above even though stopTime still holds the last value.
                stopInput.setText("");
                stopTimeView.setText("");
                stopNames.add(currentStop);
                stopTimeTexts.add(stopTimeText);
                stopTimes.add(stopTime);
                // The whole table and both strings are rebuilt from the lists on every add, so
                // they always match the lists. Stops keep the order they were added in, not time
                // order. Example: A at 08:30, then B at 09:15, gives ",A,B" and ",083000,091500".
                addedStopsContainer.removeAllViews();
                stops="";
                stopsTimes="";
                stopsTable=new LinearLayout(this);
                LinearLayout.LayoutParams layParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                stopsTable.setLayoutParams(layParams);
                // One row per stop. Rows below are HORIZONTAL, to put the name and the time side
                // by side.
                stopsTable.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams rowParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 on every child makes the name and the time each take half of a row.
                rowParams.weight=1;
                for (int i=0;i<stopNames.size();i++){
                    LinearLayout stopPlaceTime=new LinearLayout(this);
                    stopPlaceTime.setLayoutParams(rowParams);
                    stopPlaceTime.setOrientation(LinearLayout.HORIZONTAL);
                    stops+=","+stopNames.get(i);
                    stopsTimes+=","+stopTimes.get(i);

                    TextView stopName=new TextView(this);
                    stopName.setText(stopNames.get(i));
                    stopName.setLayoutParams(rowParams);
                    stopName.setTypeface(Typeface.create(lato,Typeface.NORMAL));
                    TextView stopTim=new TextView(this);
                    stopTim.setText(stopTimeTexts.get(i));
                    stopTim.setLayoutParams(rowParams);
                    stopTim.setTypeface(Typeface.create(lato,Typeface.NORMAL));
                    stopPlaceTime.addView(stopName);
                    stopPlaceTime.addView(stopTim);
                    stopsTable.addView(stopPlaceTime);
                }
                addedStopsContainer.addView(stopsTable);
            }
        }else{
            // Shown when the stop name or the shown stop time is empty, or the picked stop time was
            // rejected (the time view then holds a validation message and stopTime is null).
            stopErrorView.setText("Stop or Stop Time cannot be blank.");

        }
    }


    /**
     * Opens the controller profile.
     *
     * @param view the view
     */
    public void getCProfile(View view){
        // Opens the controller detail screen with "type"="delete" and "controllerID" added to the
        // usual extras, then finishes this screen.
        Intent i=new Intent(this, controllerDetailController.class);
        i.putExtra("organizationID",organizationId);
        i.putExtra("controllerkadept",department);
        i.putExtra("cntrlName",controllerName);
        i.putExtra("cntrlID",controllerId);
        i.putExtra("username",username);
        i.putExtra("controllerID",controllerId);
        i.putExtra("type","delete");
        i.putExtra("cntrlID",controllerId);
        i.putExtra("cntrlName",controllerName);
        i.putExtra("organization",organization);
        startActivity(i);
        finish();
    }
    @Override
    /**
     * On back pressed.
     */
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it does the default action and finishes.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before setContentView so the theme applies to the views that are
        // inflated.
        super.onCreate(savedInstanceState);
        lato = Typeface.createFromAsset(getAssets(), "font/lato.ttf");
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        setTheme(R.style.AppTheme2);
        setContentView(R.layout.activity_add_route);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dashboard=new controllerDashboard();
        try {
            // A missing extra gives null. A null organization still builds a logo URL, because
            // string concatenation writes it as "null".
            username=getIntent().getStringExtra("username");
            organizationId=getIntent().getStringExtra("organizationID");
            controllerName=getIntent().getStringExtra("cntrlName");
            department=getIntent().getStringExtra("controllerkadept");
            areaName=getIntent().getStringExtra("areaName");
            organization=getIntent().getStringExtra("organization");
            controllerId=getIntent().getStringExtra("cntrlID");
            controllerName=getIntent().getStringExtra("cntrlName");
            // If any lookup in this try block throws, the fields after it stay null and the
            // exception is dropped.
            startTimeView=(TextView)findViewById(R.id.startTime);
            destinationTimeView=(TextView)findViewById(R.id.destinationTime);
            stopTimeView=(TextView)findViewById(R.id.stopTime);
            routeNameInput=(EditText)findViewById(R.id.routeName);
            startPlaceInput=(EditText)findViewById(R.id.startPlace);
            destinationInput=(EditText)findViewById(R.id.destination);
            stopInput=(EditText)findViewById(R.id.stop);
            stopErrorView=(TextView)findViewById(R.id.stopError);
            routeErrorView=(TextView)findViewById(R.id.routeError);
            addedStopsContainer=(LinearLayout) findViewById(R.id.addedStop);
            orgLogoView=(ImageView)findViewById(R.id.orgLogo2);
            // A tap zooms whatever drawable the logo view holds at that moment, which depends on
            // whether BitmapLoader has finished.
            orgLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable drawable=orgLogoView.getDrawable();
                    zoomFromThumb(drawable,orgLogoView);
                }
            });

        }catch (Exception e){

        }

        // The toggle ties the drawer to the toolbar's menu button, and syncState makes the icon
        // match the drawer's current state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // An exception anywhere in this block silently skips the rest, including the time-picker
        // listeners.
        try {
            View navHeader=navigationView.getHeaderView(0);
            controllerNameView=(TextView) navHeader.findViewById(R.id.setcontrollerName);
            LinearLayout linearLayout=(LinearLayout)navHeader.findViewById(R.id.changeColor);
            linearLayout.setBackgroundColor(Color.parseColor("#ffa000"));
            ImageView imageView=(ImageView)findViewById(R.id.orgLogo2);
            // The logo is fetched asynchronously by organization name and appears when the
            // download completes.
            String imageUrl="https://server.example/app/pic/" + organization + ".jpg";
            new BitmapLoader(imageView).execute(imageUrl);
            controllerNameView.setText(controllerName);
            startTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current time, in 24-hour mode.
                    Calendar mCurrentTime = Calendar.getInstance();
                    int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mCurrentTime.get(Calendar.MINUTE);

                    TimePickerDialog mTimePicker=new TimePickerDialog(addRoute.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // The raw value is stored before any check: 09:05 gives "090500" and
                            // startHour 9.
                            startTime=String.format("%02d%02d%02d", selectedHour, selectedMinute,0);
                            startHour=selectedHour;
                            String am_pm="";

                            // Converts the hour for display only: 0 becomes 12 AM, 12 stays 12 PM,
                            // 13 to 23 lose 12 and are PM, and the rest are AM. 21:07 shows "9:07
                            // PM", and a minute below 10 gets a leading zero, as in "9:05 AM".
                            if (selectedHour == 0) {
                                selectedHour += 12;
                                am_pm = "AM";
                            } else if (selectedHour == 12) {
                                am_pm = "PM";
                            } else if (selectedHour > 12) {
                                selectedHour -= 12;
                                am_pm = "PM";
                            } else {
                                am_pm = "AM";
                            }
                            // startHour, stopHour and destinationHour hold the 24-hour value; -1
                            // means that time has not been picked yet, and the != -1 tests rely on that.
                            startMinute=selectedMinute;
                            // Ordering checks run only once a stop or destination time exists.
                            // When a check fails, the error text replaces the time shown in the
                            // view, and startTime is emptied so that the rejected time is not saved.
                            if(stopHour!=-1||destinationHour!=-1){
                                // Hours are compared first, and minutes only when the hours are
                                // equal; equal minutes are also rejected. With a stop at 10:20, a
                                // start of 10:20 is rejected and 10:15 is accepted.
                                if((stopHour!=-1&&stopHour<startHour)||(destinationHour!=-1&&destinationHour<startHour)){
                                    startTimeView.setText("Start time cannot be after stop or destination time.");
                                    startTime=null;
                                }else if(stopHour==startHour){
                                    if(stopMinute<startMinute || stopMinute==startMinute){
                                        startTimeView.setText("Start time cannot be after or equal to stop time.");
                                        startTime=null;
                                    }else {
                                        if(selectedMinute<10){
                                            startTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                        }else{
                                            startTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                        }
                                    }
                                }else if(destinationHour==startHour){
                                    if(destinationMinute<startMinute || destinationMinute==startMinute){
                                        startTimeView.setText("Start time cannot be after or equal to destination time.");
                                        startTime=null;
                                    }else {
                                        if(selectedMinute<10){
                                            startTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                        }else{
                                            startTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                        }
                                    }
                                }else{
                                    if(selectedMinute<10){
                                        startTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                    }else{
                                        startTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                    }
                                }
                            }else{
                                if(selectedMinute<10){
                                    startTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                }else{
                                    startTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                }
                            }
                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });
            destinationTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar mCurrentTime = Calendar.getInstance();
                    int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mCurrentTime.get(Calendar.MINUTE);

                    TimePickerDialog mTimePicker=new TimePickerDialog(addRoute.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Same HHmmss storing and 12-hour display as the start picker; only
                            // the times it is compared against differ.
                            destinationTime=String.format("%02d%02d%02d", selectedHour, selectedMinute,0);
                            destinationHour=selectedHour;
                            String am_pm="";

                            if (selectedHour == 0) {
                                selectedHour += 12;
                                am_pm = "AM";
                            } else if (selectedHour == 12) {
                                am_pm = "PM";
                            } else if (selectedHour > 12) {
                                selectedHour -= 12;
                                am_pm = "PM";
                            } else {
                                am_pm = "AM";
                            }
                            destinationMinute=selectedMinute;
                            if(stopHour!=-1||startHour!=-1){
                                // An unset hour of -1 is never greater than a picked hour, so a
                                // stop or start time that is not yet picked always passes this
                                // test.
                                if(stopHour>destinationHour||startHour>destinationHour){
                                    destinationTimeView.setText("Destination time cannot be before stop or start time.");
                                    destinationTime=null;
                                }else if(stopHour==destinationHour){
                                    if(stopMinute>destinationMinute||stopMinute==destinationMinute){
                                        destinationTimeView.setText("Destination time cannot be before or equal to stop time.");
                                        destinationTime=null;
                                    }else if(destinationHour==startHour&&(destinationMinute<startMinute||destinationMinute==startMinute)){
                                        destinationTimeView.setText("Destination time cannot be before or equal to start time.");
                                        destinationTime=null;
                                    }else {
                                        if(selectedMinute<10){
                                            destinationTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                        }else{
                                            destinationTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                        }
                                    }
                                }else if(destinationHour==startHour){
                                    if(destinationMinute<startMinute||destinationMinute==startMinute){
                                        destinationTimeView.setText("Destination time cannot be before or equal to start time.");
                                        destinationTime=null;
                                    }else {
                                        if(selectedMinute<10){
                                            destinationTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                        }else{
                                            destinationTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                        }
                                    }
                                }else {
                                    if(selectedMinute<10){
                                        destinationTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                    }else{
                                        destinationTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                    }
                                }
                            }else {
                                if(selectedMinute<10){
                                    destinationTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                }else{
                                    destinationTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                }
                            }
                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });
            stopTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar mCurrentTime = Calendar.getInstance();
                    int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mCurrentTime.get(Calendar.MINUTE);

                    TimePickerDialog mTimePicker=new TimePickerDialog(addRoute.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Stored before the checks, so a rejected pick shows its error text in
                            // stopTimeView and leaves stopTime null.
                            stopTime=String.format("%02d%02d%02d", selectedHour, selectedMinute,0);
                            stopHour=selectedHour;
                            String am_pm="";

                            if (selectedHour == 0) {
                                selectedHour += 12;
                                am_pm = "AM";
                            } else if (selectedHour == 12) {
                                am_pm = "PM";
                            } else if (selectedHour > 12) {
                                selectedHour -= 12;
                                am_pm = "PM";
                            } else {
                                am_pm = "AM";
                            }
                            stopMinute=selectedMinute;
                            if(startHour!=-1||destinationHour!=-1){
                                // The range test applies only once a destination time is set. With
                                // only a start set, just the same-hour minute check below can
                                // reject the stop.
                                if((stopHour<startHour||stopHour>destinationHour)&&destinationHour!=-1){
                                    stopTimeView.setText("Stop time has to be between start and destination time.");
                                    stopTime=null;
                                }else if(stopHour==startHour){
                                    if(stopMinute<startMinute||stopMinute==startMinute){
                                        stopTimeView.setText("Stop time is to be after start time.");
                                        stopTime=null;
                                    }else {
                                        if(selectedMinute<10){
                                            stopTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                        }else{
                                            stopTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                        }
                                    }
                                }else if(destinationHour==stopHour){
                                    if(stopMinute>destinationMinute||stopMinute==destinationMinute){
                                        stopTimeView.setText("Stop time is to be before destination time.");
                                        stopTime=null;
                                    }else {
                                        if(selectedMinute<10){
                                            stopTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                        }else{
                                            stopTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                        }
                                    }
                                }else{
                                    if (selectedMinute<10){
                                        stopTimeView.setText(selectedHour + ":" + "0"+selectedMinute + " " + am_pm);
                                    }else{
                                        stopTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                    }
                                }
                            }else{
                                if (selectedMinute < 10) {
                                    stopTimeView.setText(selectedHour + ":" + "0" + selectedMinute + " " + am_pm);
                                } else {
                                    stopTimeView.setText(selectedHour + ":" + selectedMinute + " " + am_pm);
                                }
                            }

                        }
                    }, hour, minute, true);//Yes 24 hour time
                    mTimePicker.setTitle("Select Time");
                    mTimePicker.show();
                }
            });

        }catch (Exception e){
        }
    }

    /**
     * Open dashboard.
     *
     * @param view the view
     */
    public void openDashboard(View view){
        // Passes the same identity extras as the drawer's nav_gallery item and finishes this
        // screen.
        Intent i=new Intent(this, controllerDashboard.class);
        i.putExtra("organizationID",organizationId);
        i.putExtra("controllerkadept",department);
        i.putExtra("cntrlName",controllerName);
        i.putExtra("cntrlID",controllerId);
        i.putExtra("organization",organization);
        i.putExtra("username",username);
        startActivity(i);
        finish();
    }
    /**
     * Open my departments.
     *
     * @param view the view
     */
    public void openMyDepartments(View view){
        // Passes the same extras as the drawer's nav_slideshow item and finishes this screen.
        Intent i=new Intent(this, myDepartments.class);
        i.putExtra("organizationID",organizationId);
        i.putExtra("controllerkadept",department);
        i.putExtra("cntrlName",controllerName);
        i.putExtra("cntrlID",controllerId);
        i.putExtra("username",username);
        i.putExtra("cntrlID",controllerId);
        i.putExtra("cntrlName",controllerName);
        i.putExtra("organization",organization);
        startActivity(i);
        finish();
    }
}
