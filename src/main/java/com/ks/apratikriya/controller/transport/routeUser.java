/*
 * Shows the transport users of an organization grouped by route, and lets the controller add or
 * delete them through form-encoded POST requests. onCreate reads the identity extras, starts the
 * logo download, then runs loadRoutes, which fills routeOptions for the add dialog, and
 * loadTransportUsers, which fills five parallel user lists and builds one card per route. addUser
 * opens a dialog in which picking a route runs loadRouteStops to fill the stop spinner, and "Add"
 * validates the input and calls submitNewUser. Tapping a user's icon stores selectedUserId and
 * selectedRouteName, and after two confirmations deleteUser posts them. When either change
 * succeeds, the activity restarts itself with the same extras, so every list is loaded again.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
 * Also serves as the listener for the navigation drawer, which onCreate registers on the
 * NavigationView.
 */
public class routeUser extends AppCompatActivity        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * routeCard is the card being filled during the render loop in loadTransportUsers; each new
     * route replaces it before its rows are added.
     */
    LinearLayout routeUserList,routeCard;
    TextView controllerNameView, errorView;
    /**
     * lastRoute starts as "test" from the constructor and then holds the name of the route whose
     * card was built most recently. selectedRoute and selectedStop are written by the add dialog
     * and read later by the background tasks of loadRouteStops and submitNewUser.
     */
    String username, organization, organizationId, department, controllerName, areaName, controllerId, userId,lastRoute,selectedRoute,selectedStop;
    EditText userIdInput;
    controllerDashboard dashboard;
    ImageView orgLogoView;
    Spinner routeSpinner,stopSpinner;
    /**
     * Set when a user's icon is tapped and read by confirmDeleteUser for its message and by
     * deleteUser for the request.
     */
    String selectedUserId,selectedRouteName;
    /**
     * Separator flag used by HttpHelper.buildQuery; it is a field of the activity, so each
     * buildQuery call resets it to true before looping.
     */
    Boolean firstParam =true;
    /** The card font, read from the assets once per screen. */
    Typeface lato;
    /**
     * The five user lists are parallel: index i in each belongs to the same record of the
     * getTransportUser reply, in server order, and loadTransportUsers clears and refills all of
     * them together.
     */
    ArrayList<String> userIds = new ArrayList<String>();
    ArrayList<String> userContacts = new ArrayList<String>();
    ArrayList<String> userNames = new ArrayList<String>();
    ArrayList<String> userRouteNames = new ArrayList<String>();
    ArrayList<String> userStops = new ArrayList<String>();
    /**
     * Route names that already have a card, so a route whose users are not adjacent in the reply
     * still gets only one card.
     */
    ArrayList<String> renderedRoutes = new ArrayList<String>();
    /**
     * Holds "Select Route" at index 0, followed by distinct route names; the adapter in addUser
     * wraps this list itself, not a copy.
     */
    ArrayList<String> routeOptions = new ArrayList<String>();
    /**
     * Holds "Select User Stop" at index 0, followed by the stops of the route chosen in the add
     * dialog.
     */
    ArrayList<String> stopOptions = new ArrayList<String>();
    /**
     * The running zoom animation, or null; it is cancelled before a new zoom or shrink starts, so
     * two animations never drive the expanded image at once.
     */
    private Animator currentAnimator;
    /**
     * Set in onCreate from the platform's short animation time, and used for both the zoom and the
     * shrink.
     */
    private int animationDuration;

    /**
     * Gives lastRoute a non-null value, so the equalsIgnoreCase call on it in the render loop
     * works on the first card.
     */
    public routeUser() {
        lastRoute="test";
    }

    /**
     * Animates the drawable from the thumbnail's on-screen bounds up to the full container, and a
     * tap on the enlarged image reverses the animation. Any exception during setup is swallowed,
     * and the thumbnail then stays as it was.
     */
    public void zoomImageFromThumb(final Drawable drawable, final View thumbView) {
        try {
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }

            // Show the drawable in the expanded view.
            final ImageView expandedImageView = (ImageView) this.findViewById(R.id.expanded_image);
            expandedImageView.setImageDrawable(drawable);

            final Rect startBounds = new Rect();
            final Rect finalBounds = new Rect();
            final Point globalOffset = new Point();

            // Both rectangles are taken in screen coordinates and then shifted by the container's
            // global offset, so they are relative to the container's top-left corner.
            thumbView.getGlobalVisibleRect(startBounds);
            this.findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);

            // Stretch the start bounds to the aspect ratio of the final bounds.
            float startScale;
            // Example: the container is 1000x500 (ratio 2) and the thumbnail is 100x100 (ratio 1).
            // Since 2 > 1, startScale = 100/500 = 0.2 and startWidth = 0.2*1000 = 200, so
            // deltaWidth = (200-100)/2 = 50. The start bounds widen by 50 on each side to 200x100,
            // the same shape as the final bounds.
            if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {

                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = startScale * finalBounds.width();
                float deltaWidth = (startWidth - startBounds.width()) / 2;
                startBounds.left -= deltaWidth;
                startBounds.right += deltaWidth;
            } else {

                // Here the container is relatively taller than the thumbnail, so the widths are
                // matched and the start bounds grow vertically by half the height difference on
                // top and bottom.
                startScale = (float) startBounds.width() / finalBounds.width();
                float startHeight = startScale * finalBounds.height();
                float deltaHeight = (startHeight - startBounds.height()) / 2;
                startBounds.top -= deltaHeight;
                startBounds.bottom += deltaHeight;
            }

            // Hides the thumbnail while the enlarged copy is shown; both shrink listeners set it
            // back to fully opaque.
            thumbView.setAlpha(0f);
            expandedImageView.setVisibility(View.VISIBLE);

            // Scaling about the top-left corner keeps that corner at the animated X/Y position, so
            // position and scale describe the same rectangle at every frame.
            expandedImageView.setPivotX(0f);
            expandedImageView.setPivotY(0f);


            // The four animators run together: X and Y move from the start corner to the final
            // corner while both scales grow from startScale to 1.
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left, finalBounds.left))
                    .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top, finalBounds.top))
                    .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, 1f))
                    .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, 1f));
            set.setDuration(animationDuration);
            set.setInterpolator(new DecelerateInterpolator());
            // Clearing currentAnimator on both end and cancel means a later zoom or tap finds no
            // animation left to cancel.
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
            // Stored after start so the next zoom call or a tap on the enlarged image can cancel
            // it midway.
            currentAnimator = set;

            // The anonymous listener below needs a final copy of the scale computed in the
            // branches above.
            final float startScaleFinal = startScale;
            expandedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                    }

                    AnimatorSet set = new AnimatorSet();
                    // Each ofFloat is given a single value, so it animates from the view's current
                    // property value; a shrink started during the zoom continues smoothly from
                    // wherever the image is.
                    set.play(ObjectAnimator
                            .ofFloat(expandedImageView, View.X, startBounds.left))
                            .with(ObjectAnimator
                                    .ofFloat(expandedImageView,
                                            View.Y, startBounds.top))
                            .with(ObjectAnimator
                                    .ofFloat(expandedImageView,
                                            View.SCALE_X, startScaleFinal))
                            .with(ObjectAnimator
                                    .ofFloat(expandedImageView,
                                            View.SCALE_Y, startScaleFinal));
                    set.setDuration(animationDuration);
                    set.setInterpolator(new DecelerateInterpolator());
                    // The end and cancel handlers do the same cleanup, so an interrupted shrink
                    // still restores the thumbnail and hides the enlarged image.
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            thumbView.setAlpha(1f);
                            expandedImageView.setVisibility(View.GONE);
                            currentAnimator = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            thumbView.setAlpha(1f);
                            expandedImageView.setVisibility(View.GONE);
                            currentAnimator = null;
                        }
                    });
                    set.start();
                    currentAnimator = set;
                }
            });
        }
        catch (Exception e){

        }
    }

    /**
     * nav_gallery opens the dashboard and nav_slideshow opens the departments screen, both with
     * the identity extras. nav_manage clears "MyPrefs" and opens Login with "cont" set to "stop".
     * Each of these three finishes this activity. nav_camera and any other id only close the
     * drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            // No action for this item
        } else if (id == R.id.nav_gallery) {
            Intent intent = new Intent(this, controllerDashboard.class);
            intent.putExtra("organizationID", organizationId);
            intent.putExtra("controllerkadept", department);
            intent.putExtra("cntrlName", controllerName);
            intent.putExtra("cntrlID", controllerId);
            intent.putExtra("username", username);
            intent.putExtra("organization", organization);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from the dashboard does
            // not return here.
            finish();


        } else if (id == R.id.nav_slideshow) {
            Intent intent = new Intent(this, myDepartments.class);
            intent.putExtra("organizationID", organizationId);
            intent.putExtra("controllerkadept", department);
            intent.putExtra("cntrlName", controllerName);
            intent.putExtra("cntrlID", controllerId);
            intent.putExtra("username", username);
            intent.putExtra("cntrlID", controllerId);
            intent.putExtra("cntrlName", controllerName);
            intent.putExtra("organization", organization);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_manage) {
            Intent intent = new Intent(this, Login.class);
            intent.putExtra("cont", "stop");
            SharedPreferences myPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor myEditor = myPrefs.edit();
            myEditor.clear();
            // commit writes the cleared preferences synchronously, so the clear is complete before
            // Login starts.
            myEditor.commit();
            startActivity(intent);
            finish();
        }

        // The drawer is closed for every item, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the add dialog in code each time it opens. userIdInput, routeSpinner, stopSpinner and
     * errorView are replaced on every call, so the route listener and loadRouteStops always act on
     * the spinners of the latest dialog.
     */
    public void addUser(View v) {

        try {
            AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(
                    routeUser.this);
            userIdInput = new EditText(routeUser.this);
            routeSpinner = new Spinner(routeUser.this);
            stopSpinner = new Spinner(routeUser.this);
            // Spinners report a selection once when first laid out, here the "Select Route"
            // placeholder, so the check below avoids a stop request until a real route is picked.
            routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedRoute=routeSpinner.getSelectedItem().toString();
                    if (!selectedRoute.equalsIgnoreCase("Select Route")){
                        loadRouteStops();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            errorView = new TextView(routeUser.this);
            // routeOptions must already have been filled by loadRoutes; its progress dialog cannot
            // be cancelled, so the screen is blocked until that happens.
            ArrayAdapter<String> routeAdapter = new ArrayAdapter<String>(routeUser.this,
                    android.R.layout.simple_spinner_item, routeOptions);
            routeSpinner.setAdapter(routeAdapter);
            AlertDialogBuilder.setTitle("Add user");
            LinearLayout ll =new LinearLayout(routeUser.this);
            // One params object with 60 left and 30 right margins is shared by every field of the
            // dialog, so all fields line up.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(parms);
            ll.setOrientation(LinearLayout.VERTICAL);
            parms.setMargins(60,0,30,0);
            userIdInput.setLayoutParams(parms);
            userIdInput.setHorizontallyScrolling(false);
            userIdInput.setHint("Enter User ID");
            routeSpinner.setLayoutParams(parms);
            errorView.setLayoutParams(parms);
            stopSpinner.setLayoutParams(parms);
            errorView.setTextColor(Color.parseColor("#FF0000"));
            AlertDialogBuilder.setView(ll);
            ll.addView(userIdInput);
            ll.addView(routeSpinner);
            ll.addView(stopSpinner);
            ll.addView(errorView);
            AlertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialogBuilder.setPositiveButton("Add",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            // Checks run in this order: user ID, route, stop. The first failure
                            // shows a toast, and because AlertDialog closes on its positive
                            // button, the user must reopen the dialog to try again.
                            userId = userIdInput.getText().toString();
                            selectedRoute = routeSpinner.getSelectedItem().toString();
                            // The stop spinner has no items until a route has been chosen
                            Object stopItem = stopSpinner.getSelectedItem();
                            // An empty stop spinner is treated like the placeholder, so the stop
                            // check below rejects it.
                            selectedStop = stopItem == null ? "Select User Stop" : stopItem.toString();
                            if (userId.isEmpty()||userId.equalsIgnoreCase(null)){
                                Toast.makeText(routeUser.this, "Route Not Added. Please try giving correct userid.", Toast.LENGTH_LONG).show();
                            }
                            else if (selectedRoute.equalsIgnoreCase("Select Route")){
                                Toast.makeText(routeUser.this, "Route Not Added. Please select valid route.", Toast.LENGTH_LONG).show();
                            }
                            else if (selectedStop.equalsIgnoreCase("Select User Stop")){
                                Toast.makeText(routeUser.this, "Route Not Added. Please select valid user stop.", Toast.LENGTH_LONG).show();
                            }
                            else {
                                // submitNewUser reads the userId, selectedRoute and selectedStop
                                // fields that were set just above.
                                submitNewUser();
                            }

                        }
                    });
            AlertDialogBuilder.show();

        }
        catch (Exception e){

        }
    }

    /**
     * Opens the controller detail screen with the identity extras and "type" set to "delete". It
     * does not finish, so Back returns to this list.
     */
    public void getCProfile(View v){
        Intent intent = new Intent(this, controllerDetailController.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("controllerkadept", department);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("username", username);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("organization", organization);
        intent.putExtra("controllerID", controllerId);
        intent.putExtra("type", "delete");
        startActivity(intent);
    }

    /**
     * Posts selectedRoute and rebuilds stopOptions from the reply, then gives the stop spinner a
     * new adapter. A modal progress dialog stays up until the reply arrives.
     */
    public void loadRouteStops(){
        final ProgressDialog dialog = new ProgressDialog(this);
        class RouteStopsTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... v) {
                routeUser.HttpHelper httpHelper = new routeUser.HttpHelper();
                HashMap<String, String> data = new HashMap<>();
                data.put("routeName", selectedRoute);
                // The returned string is ignored by onPostExecute; the refilled stopOptions is the
                // actual result.
                String result = " ";
                try {
                    result = httpHelper.post("https://transport.example/api/getRouteStop.php", data);
                    System.out.println(result);
                    // The list is cleared only after post returns. If the reply is empty or not
                    // JSON, the JSONException is printed and the list holds just the placeholder
                    // plus any stops read before the failure.
                    stopOptions.clear();
                    stopOptions.add("Select User Stop");
                    // The reply is expected to be an object whose "result" array holds objects
                    // with a "stop" string.
                    JSONObject object = new JSONObject(result);
                    JSONArray inventoryArray = object.getJSONArray("result");

                    for (int i=0; i<inventoryArray.length(); i++){
                        JSONObject inventoryObject = inventoryArray.getJSONObject(i);
                        stopOptions.add(inventoryObject.getString("stop"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setTitle("Loading");
                dialog.setMessage(
                        "Wait while loading...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected void onPostExecute(String s) {
                dialog.dismiss();
                try {
                    // A new adapter is set on every load, which moves the selection back to the
                    // placeholder. It shows a copy, as the next load refills stopOptions off the
                    // UI thread.
                    ArrayAdapter<String> stopAdapter = new ArrayAdapter<String>(routeUser.this,
                            android.R.layout.simple_spinner_item, new ArrayList<String>(stopOptions));
                    stopSpinner.setAdapter(stopAdapter);
                }
                catch (Exception e){

                }
            }
        }

        RouteStopsTask lb = new RouteStopsTask();
        lb.execute();
    }

    /**
     * Posts the organization ID and username, refills the five parallel user lists, and then
     * rebuilds routeUserList as one card per route, each with a header row and one row per user on
     * that route.
     */
    public void loadTransportUsers(){
        final ProgressDialog dialog = new ProgressDialog(this);
        class TransportUsersTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... v) {
                routeUser.HttpHelper httpHelper = new routeUser.HttpHelper();
                HashMap<String, String> data = new HashMap<>();
                data.put("organizationID", organizationId);
                data.put("username", username);
                String result = " ";
                try {
                    result = httpHelper.post("https://transport.example/api/getTransportUser.php", data);
                    System.out.println(result);
                    // The lists are cleared before parsing, so a reply that fails to parse leaves
                    // them empty or partly filled, and the cards are built from whatever was read.
                    userIds.clear();
                    userContacts.clear();
                    userNames.clear();
                    userRouteNames.clear();
                    userStops.clear();
                    // Each item of the "result" array must carry userID, userName, userMobile,
                    // routeName and userStop.
                    JSONObject object = new JSONObject(result);
                    JSONArray inventoryArray = object.getJSONArray("result");

                    for (int i=0; i<inventoryArray.length(); i++){
                        JSONObject inventoryObject = inventoryArray.getJSONObject(i);
                        userIds.add(inventoryObject.getString("userID"));
                        userNames.add(inventoryObject.getString("userName"));
                        userContacts.add(inventoryObject.getString("userMobile"));
                        userRouteNames.add(inventoryObject.getString("routeName"));
                        userStops.add(inventoryObject.getString("userStop"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setTitle("Loading");
                dialog.setMessage(
                        "Wait while loading...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected void onPostExecute(String s) {
                dialog.dismiss();
                try {
                    // Removes the previous cards before the new ones are added.
                    routeUserList.removeAllViews();
                    // Example: reply routes [A, B, A]. At j=0 card A is built and the inner scan
                    // adds rows 0 and 2. At j=1 card B gets row 1. At j=2, A is already in
                    // renderedRoutes, so nothing is added.
                    for (int j = 0; j<userRouteNames.size(); j++) {
                        // Each card gets its own drawable: a white rectangle with rounded corners.
                        GradientDrawable gd = new GradientDrawable();
                        gd.setShape(GradientDrawable.RECTANGLE);
                        gd.setCornerRadius(30);
                        gd.setColor(Color.WHITE);
                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        cardParams.setMargins(20,20,20,0);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // With weight 1 on every cell, the cells of a horizontal row share its
                        // width.
                        rowParams.weight = 1;
                        // The lastRoute test skips consecutive repeats, and renderedRoutes catches
                        // routes that return after another route.
                        if(lastRoute.equalsIgnoreCase(userRouteNames.get(j))||renderedRoutes.contains(userRouteNames.get(j))) {

                        }
                        else {
                            lastRoute = userRouteNames.get(j);
                            renderedRoutes.add(userRouteNames.get(j));
                            routeCard = new LinearLayout(routeUser.this);
                            routeCard.setOrientation(LinearLayout.VERTICAL);
                            routeCard.setLayoutParams(cardParams);
                            routeCard.setBackground(gd);
                            // Elevation exists only from API 21, so older devices show a flat
                            // card.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                routeCard.setElevation(10.0f);
                            }
                            TextView routeName = new TextView(routeUser.this);
                            routeName.setText(userRouteNames.get(j));
                            routeName.setTypeface(Typeface.DEFAULT_BOLD);
                            routeName.setTextSize(22);
                            routeName.setGravity(Gravity.LEFT);
                            routeName.setPadding(20, 0, 0, 20);
                            routeName.setTextColor(Color.WHITE);
                            routeName.setBackgroundColor(Color.BLACK);
                            routeName.setLayoutParams(rowParams);
                            routeName.setHorizontallyScrolling(false);
                            // This replaces the DEFAULT_BOLD set a few lines above with the bold
                            // Lato face loaded in onCreate.
                            routeName.setTypeface(Typeface.create(lato, Typeface.BOLD));
                            LinearLayout userMeta = new LinearLayout(routeUser.this);
                            userMeta.setLayoutParams(rowParams);
                            userMeta.setOrientation(LinearLayout.HORIZONTAL);
                            //for UserID
                            TextView userIdHeader = new TextView(routeUser.this);
                            userIdHeader.setText("User ID");
                            userIdHeader.setTypeface(Typeface.DEFAULT_BOLD);
                            userIdHeader.setTextSize(17);
                            userIdHeader.setGravity(Gravity.LEFT);
                            userIdHeader.setPadding(20, 0, 0, 20);
                            userIdHeader.setLayoutParams(rowParams);
                            userIdHeader.setHorizontallyScrolling(false);
                            userIdHeader.setTypeface(Typeface.create(lato, Typeface.BOLD));
                            //For user names
                            TextView userNameHeader = new TextView(routeUser.this);
                            userNameHeader.setText("Name");
                            userNameHeader.setTypeface(Typeface.DEFAULT_BOLD);
                            userNameHeader.setTextSize(17);
                            userNameHeader.setGravity(Gravity.LEFT);
                            userNameHeader.setPadding(20, 0, 0, 20);
                            userNameHeader.setLayoutParams(rowParams);
                            userNameHeader.setHorizontallyScrolling(false);
                            userNameHeader.setTypeface(Typeface.create(lato, Typeface.BOLD));
                            //For contacts
                            TextView contactHeader = new TextView(routeUser.this);
                            contactHeader.setText("Contact");
                            contactHeader.setTypeface(Typeface.DEFAULT_BOLD);
                            contactHeader.setTextSize(17);
                            contactHeader.setGravity(Gravity.LEFT);
                            contactHeader.setPadding(20, 0, 20, 20);
                            contactHeader.setLayoutParams(rowParams);
                            contactHeader.setHorizontallyScrolling(false);
                            contactHeader.setTypeface(Typeface.create(lato, Typeface.BOLD));
                            // 40x40 pixel cells. The header gets an empty TextView of that size so
                            // its three columns line up with user rows, which end in a 40x40 icon.
                            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(40, 40);
                            iconParams.setMargins(0, 5, 25, 5);
                            TextView headerIconSlot = new TextView(routeUser.this);
                            headerIconSlot.setLayoutParams(iconParams);
                            headerIconSlot.setHorizontallyScrolling(false);
                            headerIconSlot.setTypeface(Typeface.create(lato, Typeface.NORMAL));
                            //Adding Metas
                            userMeta.addView(userIdHeader);
                            userMeta.addView(userNameHeader);
                            userMeta.addView(contactHeader);
                            userMeta.addView(headerIconSlot);
                            //Adding Both
                            routeCard.addView(routeName);
                            routeCard.addView(userMeta);
                            routeUserList.addView(routeCard);
                            // Scans every user and keeps those whose route equals lastRoute, which
                            // now holds this card's route, so one card collects all of its users
                            // wherever they sit in the reply.
                            for (int i = 0; i < userRouteNames.size(); i++) {
                                LinearLayout userRow = new LinearLayout(routeUser.this);
                                userRow.setLayoutParams(rowParams);
                                userRow.setOrientation(LinearLayout.HORIZONTAL);
                                String tempRouteName = userRouteNames.get(i);

                                // The match ignores case, so route names that differ only in case
                                // are listed under the same card.
                                if (lastRoute.equalsIgnoreCase(tempRouteName)) {
                                    final TextView userIdsrow = new TextView(routeUser.this);
                                    userIdsrow.setText(userIds.get(i));
                                    userIdsrow.setTextSize(12);
                                    userIdsrow.setGravity(Gravity.LEFT);
                                    userIdsrow.setPadding(20, 0, 0, 20);
                                    userIdsrow.setLayoutParams(rowParams);
                                    userIdsrow.setHorizontallyScrolling(false);
                                    userIdsrow.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                                    TextView userNamesrow = new TextView(routeUser.this);
                                    userNamesrow.setText(userNames.get(i));
                                    userNamesrow.setTextSize(12);
                                    userNamesrow.setGravity(Gravity.LEFT);
                                    userNamesrow.setPadding(20, 0, 0, 20);
                                    userNamesrow.setLayoutParams(rowParams);
                                    userNamesrow.setHorizontallyScrolling(false);
                                    userNamesrow.setTypeface(Typeface.create(lato, Typeface.NORMAL));

                                    TextView userContactsrow = new TextView(routeUser.this);
                                    userContactsrow.setText(userContacts.get(i));
                                    userContactsrow.setTextSize(12);
                                    userContactsrow.setGravity(Gravity.LEFT);
                                    userContactsrow.setPadding(20, 0, 20, 20);
                                    userContactsrow.setLayoutParams(rowParams);
                                    userContactsrow.setHorizontallyScrolling(false);
                                    userContactsrow.setTypeface(Typeface.create(lato, Typeface.NORMAL));
                                    // Turns recognisable phone numbers, emails and web addresses
                                    // in the contact into tappable links.
                                    Linkify.addLinks(userContactsrow, Linkify.ALL);
                                    final ImageView itemIcon = new ImageView(userRow.getContext());
                                    itemIcon.setBackgroundResource(R.drawable.settings);
                                    itemIcon.setLayoutParams(iconParams);
                                    userRow.addView(userIdsrow);
                                    userRow.addView(userNamesrow);
                                    userRow.addView(userContactsrow);
                                    userRow.addView(itemIcon);
                                    routeCard.addView(userRow);
                                    // The handler captures this row's ID view, so each icon opens
                                    // the details of its own row.
                                    itemIcon.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            selectedUserId = userIdsrow.getText().toString();
                                            // indexOf returns the first match, so if a userID
                                            // appears in more than one record, the name, route and
                                            // stop of the first record are shown and later used
                                            // for the delete.
                                            int selectedNameIndex = userIds.indexOf(selectedUserId);
                                            String selectedName = userNames.get(selectedNameIndex);
                                            selectedRouteName = userRouteNames.get(selectedNameIndex);
                                            // This local selectedStop is used only in the message
                                            // and hides the field that the add dialog uses.
                                            String selectedStop = userStops.get(selectedNameIndex);
                                            System.out.println(selectedRouteName);
                                            AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(
                                                    routeUser.this);
                                            AlertDialogBuilder.setTitle("User Stop");
                                            // Setting Dialog Message
                                            AlertDialogBuilder
                                                    .setMessage("User:- " + selectedName + "\n Stop:- " + selectedStop);
                                            AlertDialogBuilder.setNegativeButton("Cancel",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                            AlertDialogBuilder.setPositiveButton("Delete User",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,int which) {
                                                            // Delete takes a second confirmation, which shows
                                                            // the stored ID and route.
                                                            confirmDeleteUser();

                                                        }
                                                    });

                                            // Showing Alert Dialog
                                            AlertDialogBuilder.show();

                                        }
                                    });

                                }
                            }
                        }

                    }
                }
                catch (Exception e){

                }
            }
        }

        TransportUsersTask lb = new TransportUsersTask();
        lb.execute();
    }

    /**
     * Shows selectedUserId and selectedRouteName as stored by the icon tap; only "Delete" goes on
     * to deleteUser, and Cancel just closes the dialog.
     */
    public void confirmDeleteUser(){
        AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(
                routeUser.this);
        AlertDialogBuilder.setTitle("Delete User");
        // Setting Dialog Message
        AlertDialogBuilder
                .setMessage("Are you sure to delete user:- " + selectedUserId +"\n User Route:- " + selectedRouteName);
        AlertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialogBuilder.setPositiveButton("Delete",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        deleteUser();
                    }
                });
        AlertDialogBuilder.show();
    }

    /**
     * Sends the delete request with the stored user ID and route, then either restarts this screen
     * or shows the server's reply as a toast.
     */
    public void deleteUser() {

        final ProgressDialog dialog = new ProgressDialog(this);
        class DeleteUserTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... v) {
                // post catches its own exceptions and returns an empty string on failure, so
                // onPostExecute always receives a non-null string.
                String results = " ";
                routeUser.HttpHelper httpHelper = new routeUser.HttpHelper();
                HashMap<String, String> data = new HashMap<>();
                data.put("organizationID", organizationId);
                data.put("username", username);
                // The user ID is sent under the key "name", together with the route, so the server
                // request names both the user and the route.
                data.put("name", selectedUserId);
                data.put("routeName",selectedRouteName);
                try {
                    results = httpHelper.post("https://transport.example/api/deleteTransportUser.php", data);
                } catch (Exception e) {

                }
                return results;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setTitle("Loading");
                dialog.setMessage(
                        "Wait while loading...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected void onPostExecute(String s) {
                dialog.dismiss();
                // Only a reply of "done" (any case) counts as success. Any other reply, including
                // the empty string from a failed request, is shown as a toast and the list stays
                // unchanged.
                if (s.equalsIgnoreCase("done")) {
                    // Restarting with the same extras, including areaName which loadRoutes sends,
                    // runs onCreate again and reloads routes and users without the deleted entry.
                    Intent intent = new Intent(routeUser.this, routeUser.class);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("controllerkadept", department);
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
                    Toast.makeText(routeUser.this, s, Toast.LENGTH_LONG).show();
                }

            }
        }

        DeleteUserTask lb = new DeleteUserTask();
        lb.execute();
    }

    /**
     * Sends the user ID, route and stop chosen in the add dialog, and on "done" restarts the
     * screen the same way deleteUser does.
     */
    public void submitNewUser() {

        final ProgressDialog dialog = new ProgressDialog(this);
        class AddUserTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... v) {
                String results = " ";
                routeUser.HttpHelper httpHelper = new routeUser.HttpHelper();
                HashMap<String, String> data = new HashMap<>();
                data.put("organizationID", organizationId);
                data.put("username", username);
                // These three values are the fields set by the Add button just before this task
                // starts.
                data.put("userID", userId);
                data.put("routeName",selectedRoute);
                data.put("stopName", selectedStop);
                try {
                    results = httpHelper.post("https://transport.example/api/addTransportUser.php", data);
                } catch (Exception e) {

                }
                return results;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setTitle("Loading");
                dialog.setMessage(
                        "Wait while loading...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected void onPostExecute(String s) {
                dialog.dismiss();
                // Any reply other than "done" (any case) is shown as it is, so the server's
                // message explains the failure; an empty toast means the request itself failed.
                if (s.equalsIgnoreCase("done")) {
                    Intent intent = new Intent(routeUser.this, routeUser.class);
                    intent.putExtra("organizationID", organizationId);
                    intent.putExtra("controllerkadept", department);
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
                    Toast.makeText(routeUser.this, s, Toast.LENGTH_LONG).show();
                }

            }
        }

        AddUserTask lb = new AddUserTask();
        lb.execute();
    }

    /**
     * Back first closes an open drawer. Otherwise the default back handling runs and the activity
     * is finished.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * An inner class rather than a static one, so buildQuery can use the activity's firstParam
     * field.
     */
    public class HttpHelper {

        /**
         * Builds an application/x-www-form-urlencoded body. Example: {routeName="Route 1"} gives
         * "routeName=Route+1", and two entries give "a=1&b=2" in HashMap iteration order, not
         * insertion order. A null value makes URLEncoder.encode throw, which post catches.
         */
        private String buildQuery(HashMap<String, String> map) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            firstParam = true;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (firstParam){
                    firstParam = false;
                }else{
                    result.append("&");
                }
                // Keys and values are both encoded as UTF-8, so spaces, '&' and '=' inside values
                // cannot split the body.
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }

        /**
         * Posts the form body with 19-second connect and read timeouts and returns the response
         * body when the status is 200. Any other status, or any exception, returns an empty
         * string.
         */
        public String post(String url, HashMap<String, String> params){
            StringBuilder result = new StringBuilder();
            try {
                HttpURLConnection connection;
                OutputStream os;
                BufferedWriter writer;
                BufferedReader reader;

                URL tempUrl = new URL(url);
                connection = (HttpURLConnection) tempUrl.openConnection();
                connection.setReadTimeout(19000);
                connection.setConnectTimeout(19000);
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                os = connection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(params));
                writer.flush();
                // The body must be written and the stream closed before getResponseCode, which
                // sends the request and waits for the reply.
                writer.close();
                os.close();

                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK){
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // A new builder is created here, so a non-200 reply leaves the empty builder
                    // made at the start of the method.
                    result = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line reply comes back joined on one
                    // line; the JSON still parses.
                    while((line = reader.readLine()) != null){
                        result.append(line);
                    }
                    reader.close();
                }
                connection.disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }

            return result.toString();
        }

    }

    /**
     * Sets up the screen in this order: the font and animation duration are read before any view
     * uses them, the theme is set before setContentView inflates the layout, and then the extras,
     * drawer and header are set up and both loads are started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lato = Typeface.createFromAsset(getAssets(), "font/lato.ttf");
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        setTheme(R.style.AppTheme2);
        setContentView(R.layout.activity_route_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dashboard = new controllerDashboard();

        // A failure while reading extras or finding views is swallowed here, so the drawer setup
        // below still runs.
        try{
            username = getIntent().getStringExtra("username");
            organizationId = getIntent().getStringExtra("organizationID");
            controllerName = getIntent().getStringExtra("cntrlName");
            department= getIntent().getStringExtra("controllerkadept");
            areaName= getIntent().getStringExtra("areaName");
            organization = getIntent().getStringExtra("organization");
            controllerId = getIntent().getStringExtra("cntrlID");
            controllerName = getIntent().getStringExtra("cntrlName");
            routeUserList=(LinearLayout)findViewById(R.id.routeUserList);
            orgLogoView = (ImageView)findViewById(R.id.orgLogo2);
            // Tapping the logo zooms whatever drawable it currently shows, which is empty until
            // ImageDownloadTask finishes.
            orgLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Drawable mDrawable = orgLogoView.getDrawable();
                    zoomImageFromThumb(mDrawable, orgLogoView);
                }
            });
        } catch (Exception e) {

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header view at index 0 holds the controller's name and the coloured strip.
        View headerView = navigationView.getHeaderView(0);

        try{
            controllerNameView = (TextView) headerView.findViewById(R.id.setcontrollerName);
            LinearLayout linearLayout = (LinearLayout) headerView.findViewById(R.id.changeColor);
            linearLayout.setBackgroundColor(Color.parseColor("#ffa000"));
            ImageView imageView = (ImageView)findViewById(R.id.orgLogo2);
            // The logo is fetched by organization name; a failed download leaves the ImageView
            // without a bitmap.
            String url = "https://transport.example/api/pic/" + organization + ".jpg";
            new ImageDownloadTask(imageView).execute(url);
            controllerNameView.setText(controllerName);
            // Both tasks use execute, which by default runs AsyncTasks one after another on a
            // single background thread, so routes load before users and each task shows its own
            // progress dialog.
            loadRoutes();
            loadTransportUsers();
        }catch (Exception e){

        }
    }

    /**
     * Opens the dashboard with the same extras as the drawer item nav_gallery, and finishes this
     * screen.
     */
    public void openDashboard(View v) {
        Intent intent = new Intent(this, controllerDashboard.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("controllerkadept", department);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("username", username);
        intent.putExtra("organization", organization);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the departments screen with the same extras as the drawer item nav_slideshow, and
     * finishes this screen.
     */
    public void openMyDepartments(View v) {
        Intent intent = new Intent(this, myDepartments.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("controllerkadept", department);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("username", username);
        intent.putExtra("cntrlID", controllerId);
        intent.putExtra("cntrlName", controllerName);
        intent.putExtra("organization", organization);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the organization ID, username and areaName, and rebuilds routeOptions with the
     * placeholder first. onPostExecute only dismisses the dialog, because addUser reads
     * routeOptions only when its dialog opens.
     */
    public void loadRoutes(){
        final ProgressDialog dialog = new ProgressDialog(this);
        class RoutesTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... v) {
                routeUser.HttpHelper httpHelper = new routeUser.HttpHelper();
                HashMap<String, String> data = new HashMap<>();
                data.put("organizationID", organizationId);
                data.put("username", username);
                data.put("areaName",areaName);
                String result = " ";
                try {
                    result = httpHelper.post("https://transport.example/api/getRoutes.php", data);
                    System.out.println(result);
                    routeOptions.clear();
                    routeOptions.add("Select Route");
                    JSONObject object = new JSONObject(result);
                    JSONArray inventoryArray = object.getJSONArray("result");

                    for (int i=0; i<inventoryArray.length(); i++){
                        JSONObject inventoryObject = inventoryArray.getJSONObject(i);
                        // Removes duplicate names: reply routes [R1, R1, R2] give [Select Route,
                        // R1, R2].
                        if(!routeOptions.contains(inventoryObject.getString("routeName"))){
                            routeOptions.add(inventoryObject.getString("routeName"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.setTitle("Loading");
                dialog.setMessage(
                        "Wait while loading...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected void onPostExecute(String s) {
                dialog.dismiss();

            }
        }

        RoutesTask lb = new RoutesTask();
        lb.execute();
    }

    /**
     * Downloads one image with a GET request on a background thread and places it in the given
     * ImageView.
     */
    class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {


        ImageView imageView;

        public ImageDownloadTask(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bmp = null;
            try{
                URL imageUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection)imageUrl.openConnection();
                InputStream is = con.getInputStream();
                // decodeStream returns null for data it cannot decode, and a failed request also
                // leaves bmp null.
                bmp = BitmapFactory.decodeStream(is);
                is.close();
                con.disconnect();
            }catch(Exception e){
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap clears the image, so the logo view stays empty when the download
            // fails.
            imageView.setImageBitmap(bitmap);
        }

    }
}
