/*
 * Shows one resolved complaint to a controller, using details passed in as intent extras, and lets
 * the user tap its images to zoom them. onCreate reads the extras and turns an "Emergency"
 * description with trailing coordinates into a maps link. It then fills the text views and starts
 * background downloads for the organization logo, the solution image and the complaint image.
 * Tapping any of the three images calls zoomImage, which animates a shared expanded view and
 * tracks the running animation in currentAnimator. The drawer, the back key and the button
 * handlers move to other screens, forwarding the same identity extras (organization, department,
 * controller, username).
 */
package com.ks.apratikriya.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ks.apratikriya.R;
import com.ks.apratikriya.login.Login;

import java.net.URL;

/**
 * Implements the drawer's item listener itself, so onCreate can register this activity directly
 * with the NavigationView.
 */
public class complaintStatusDone extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    TextView issueTitle, issueDescriptionView, issueSenderView, issueContactView, issueDeptView, issueAreaView, controllerNameView,  issueDateView,  complaintErrorView, solutionTextView, statusView, solutionDateView, issueSenderIdView;
    Spinner statusSpinner;
    LinearLayout deleteLayout;
    String username, textSolution;
    ImageView logoView, solutionImageView, complaintImageView;
    String organizationId, complaintId;
    String department, organization, controllerId, controllerName;
    String issue, issueDescription, issueSender, issueContact, issueDepartment, issueArea, issueTime, solutionTime, status, issueSenderId;
    controllerDashboard dashboard;
    /**
     * Holds the zoom animation currently running, if any, so a new zoom in or out can cancel it
     * first; the listeners reset it to null when an animation ends or is cancelled.
     */
    private Animator currentAnimator;
    /**
     * Set in onCreate from the platform's short animation time and used for both the zoom-in and
     * the zoom-out.
     */
    private int animationDuration;
    String placeholderImage = "noimage";
    Boolean enabled = true;
    /**
     * Counts failed image loads; the inner ImageLoadTask increments it, and onCreate resets it
     * after queueing the solution image. It decides whether deleteLayout is shown.
     */
    int loadFailures = 0;

    /**
     * Expands the given drawable from the thumbnail's on-screen rectangle to fill R.id.container,
     * then shrinks it back when the expanded image is tapped. The thumbnail is hidden while
     * expanded and restored afterwards.
     */
    public void zoomImage(final Drawable drawable, final View thumbView) {
        try {
            if (currentAnimator != null) {
                currentAnimator.cancel();
            }
            final ImageView expandedImage = (ImageView) findViewById(R.id.expanded_image);
            expandedImage.setImageDrawable(drawable);
            final Rect startBounds = new Rect();
            Rect finalBounds = new Rect();
            Point globalOffset = new Point();
            // Both rectangles are taken in global screen coordinates, then shifted by the
            // container's global offset so they are relative to the container's origin.
            thumbView.getGlobalVisibleRect(startBounds);
            findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
            startBounds.offset(-globalOffset.x, -globalOffset.y);
            finalBounds.offset(-globalOffset.x, -globalOffset.y);
            float startScale;
            // Widens or heightens the start rectangle so it has the final rectangle's aspect
            // ratio, letting one uniform scale map one onto the other. E.g. start 100x100 and
            // final 800x400: 2 > 1, so startScale = 100/400 = 0.25, startWidth = 200, deltaWidth =
            // 50, and the start becomes 200x100.
            if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
                startScale = (float) startBounds.height() / finalBounds.height();
                float startWidth = finalBounds.width() * startScale;
                float deltaWidth = (startWidth - startBounds.width()) / 2.0f;
                startBounds.left = (int) (startBounds.left - deltaWidth);
                startBounds.right = (int) (startBounds.right + deltaWidth);
            } else {
                // E.g. start 100x100 and final 400x800: 0.5 is not > 1, so startScale = 100/400 =
                // 0.25, deltaHeight = (200 - 100)/2 = 50, and the start grows to 100x200.
                startScale = (float) startBounds.width() / finalBounds.width();
                float deltaHeight = (finalBounds.height() * startScale - startBounds.height()) / 2.0f;
                startBounds.top = (int) (startBounds.top - deltaHeight);
                startBounds.bottom = (int) (startBounds.bottom + deltaHeight);
            }
            // Hides the thumbnail so only the expanding copy is seen moving out of its place.
            thumbView.setAlpha(0.0f);
            expandedImage.setVisibility(View.VISIBLE);
            // Scaling around the top-left corner keeps the scaled image's corner at View.X/View.Y,
            // so translating from startBounds' corner while scaling from startScale to 1 lines the
            // image up with the thumbnail at the start.
            expandedImage.setPivotX(0.0f);
            expandedImage.setPivotY(0.0f);
            AnimatorSet set = new AnimatorSet();
            // X, Y and both scales run together from the adjusted start rectangle to the
            // container's rectangle.
            set.play(ObjectAnimator.ofFloat(expandedImage, View.X,  startBounds.left, finalBounds.left)).with(ObjectAnimator.ofFloat(expandedImage, View.Y, startBounds.top, finalBounds.top)).with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScale, 1.0f)).with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, startScale, 1.0f));
            set.setDuration(animationDuration);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                   currentAnimator = null;
                }

                public void onAnimationCancel(Animator animation) {
                    currentAnimator = null;
                }
            });
            set.start();
            currentAnimator = set;
            // startScale is assigned in two branches, so a final copy is needed for the click
            // listener below to capture it.
            final float startScaleFinal = startScale;
            expandedImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Cancels a zoom-in still running, so two animations never drive the expanded
                    // view at once.
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                    }
                    AnimatorSet set = new AnimatorSet();
                    // Single-value animators start from the view's current properties, so the
                    // zoom-out also runs correctly from a half-finished zoom-in.
                    set.play(ObjectAnimator.ofFloat(expandedImage, View.X, startBounds.left)).with(ObjectAnimator.ofFloat(expandedImage, View.Y,  startBounds.top)).with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X, startScaleFinal)).with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y, startScaleFinal));
                    set.setDuration(animationDuration);
                    set.setInterpolator(new DecelerateInterpolator());
                    set.addListener(new AnimatorListenerAdapter() {
                        // The thumbnail is restored and the expanded view hidden
                        // whether the zoom-out ends or is cancelled, so an interrupted zoom-out
                        // never leaves the thumbnail invisible.
                        public void onAnimationEnd(Animator animation) {
                            thumbView.setAlpha(1.0f);
                            expandedImage.setVisibility(View.GONE);
                            currentAnimator = null;
                        }

                        public void onAnimationCancel(Animator animation) {
                            thumbView.setAlpha(1.0f);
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

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_camera) {

        } else if (id == R.id.nav_gallery) {
            // Returns to the dashboard with the controller's identity extras; finish() removes
            // this screen from the back stack.
            Intent i = new Intent(this, controllerDashboard.class);
            i.putExtra("organizationID", organizationId);
            i.putExtra("controllerkadept", department);
            i.putExtra("cntrlName", controllerName);
            i.putExtra("cntrlID", controllerId);
            i.putExtra("username", username);
            i.putExtra("organization", organization);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_slideshow) {
//            departments
            Intent i = new Intent(this, myDepartments.class);
            i.putExtra("organizationID", organizationId);
            i.putExtra("controllerkadept", department);
            i.putExtra("cntrlName", controllerName);
            i.putExtra("cntrlID", controllerId);
            i.putExtra("username", username);
            i.putExtra("cntrlID", controllerId);
            i.putExtra("cntrlName", controllerName);
            i.putExtra("organization", organization);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_manage) {
            // Logs out: all entries in the "MyPrefs" preferences are cleared before Login starts
            // with "cont" set to "stop". commit() writes synchronously, so the cleared state is
            // saved before Login runs.
            Intent intent = new Intent(this, Login.class);
            intent.putExtra("cont","stop");
            SharedPreferences settings = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.commit();
            startActivity(intent);
            finish();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Click handler (its View parameter fits a layout onClick) that opens the controller's profile
     * with "type" set to "delete" and the id also under "controllerID". There is no finish(), so
     * Back returns here.
     */
    public void getCProfile(View view) {
        Intent intent = new Intent(this, controllerDetailController.class);
        intent.putExtra("organizationID", organizationId);
        intent.putExtra("controllerkadept", department);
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
     * Downloads one image URL off the main thread and shows it in the ImageView given to the
     * constructor, updating the outer loadFailures count and deleteLayout.
     */
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }


        /**
         * Decodes the stream at args[0], the only argument used. Any failure (bad URL, network
         * error, unreadable data) is logged, counted in loadFailures and yields null.
         */
        protected Bitmap loadBitmap(String... args) {
            Bitmap bitmap = null;
            String imageUrl = args[0];
            try {
                bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
            } catch (Exception e){
                loadFailures++;
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread. deleteLayout stays visible with zero or one counted failure and
         * is hidden from two on. A null bitmap leaves the ImageView empty.
         */
        protected void showBitmap(Bitmap bitmap) {
            if(loadFailures == 0 || loadFailures == 1){
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
            imageView.setImageBitmap(bitmap);
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent i = new Intent(this, controllerDashboard.class);
            i.putExtra("organizationID", organizationId);
            i.putExtra("controllerkadept", department);
            i.putExtra("cntrlName", controllerName);
            i.putExtra("cntrlID", controllerId);
            i.putExtra("username", username);
            i.putExtra("organization", organization);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_status_done);
        // Must be set before any zoom, since zoomImage uses it for both animations.
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Holds a directly constructed controllerDashboard instance.
        dashboard = new controllerDashboard();
        // Any exception in this block skips the rest of it, leaving later views unfilled, but the
        // drawer setup after it still runs.
        try {
            username = getIntent().getStringExtra("username");
            organizationId = getIntent().getStringExtra("organizationID");
            controllerName = getIntent().getStringExtra("cntrlName");
            department = getIntent().getStringExtra("controllerkadept");
            complaintId = getIntent().getStringExtra("complaintID");
            issue = getIntent().getStringExtra("issue");
            issueDescription = getIntent().getStringExtra("issueDescription");
            issueSender = getIntent().getStringExtra("issueSender");
            issueContact = getIntent().getStringExtra("issueContact");
            issueDepartment = getIntent().getStringExtra("issueDepartment");
            issueArea = getIntent().getStringExtra("issueArea");
            issueTime = getIntent().getStringExtra("issueTime");
            textSolution = getIntent().getStringExtra("textSolution");
            organization = getIntent().getStringExtra("organization");
            controllerId = getIntent().getStringExtra("cntrlID");
            controllerName = getIntent().getStringExtra("cntrlName");
            status = getIntent().getStringExtra("status");
            solutionTime = getIntent().getStringExtra("solutionTime");
            issueSenderId = getIntent().getStringExtra("issueSenderID");
            // Text from the last 'y' onward is taken as "lat,lng"; e.g. "Emergency12.5,77.6" gives
            // the message "Emergency" and the coordinates "12.5,77.6". A null description or a
            // pair that fails to parse throws, and the description is then shown as it came.
            try {
            if (issueDescription.contains("Emergency")) {
                String issueMessage = issueDescription.substring(0, issueDescription.lastIndexOf("y") + 1);
                String coordinates = issueDescription.substring(issueDescription.lastIndexOf("y") + 1);
                String[] latLng = coordinates.split(",");
                // Parsing both halves makes a malformed pair throw, so the description is
                // rewritten only when the coordinates are numeric.
                Double latitude = Double.parseDouble(latLng[0]);
                Double longitude = Double.parseDouble(latLng[1]);
                // The raw "lat,lng" text goes into the maps search query, and the link is appended
                // after the message so the view shows text followed by a link.
                String locationMapLink = "https://www.google.com/maps/search/?api=1&query=" + coordinates;
                issueDescription = issueMessage + " " + locationMapLink;
            }
            } catch (Exception e) {
            }
            issueTitle = (TextView) findViewById(R.id.iss);
            issueDescriptionView = (TextView) findViewById(R.id.issDescription);
            issueDateView = (TextView) findViewById(R.id.issDate);
            issueSenderView = (TextView) findViewById(R.id.issSender);
            issueSenderIdView = (TextView) findViewById(R.id.issSenderID);
            issueContactView = (TextView) findViewById(R.id.issSenderContact);
            issueDeptView = (TextView) findViewById(R.id.issDept);
            issueAreaView = (TextView) findViewById(R.id.issArea);
            statusSpinner = (Spinner) findViewById(R.id.selectStatus);
            complaintErrorView = (TextView) findViewById(R.id.complaintError);
            solutionImageView = (ImageView) findViewById(R.id.complaintSolution);
            solutionTextView = (TextView) findViewById(R.id.solutionText);
            deleteLayout = (LinearLayout) findViewById(R.id.delete);
            complaintImageView = (ImageView) findViewById(R.id.complaintImage);
            statusView = (TextView) findViewById(R.id.issStatus);
            solutionDateView = (TextView) findViewById(R.id.issSDate);
            // Makes phone numbers, emails and web addresses in the contact text tappable.
            issueContactView.setAutoLinkMask(Linkify.ALL);
            // Hidden until the image loads below change its visibility.
            deleteLayout.setVisibility(View.GONE);
            logoView = (ImageView) findViewById(R.id.orgLogo2);
            // Each image passes whatever drawable it shows at tap time, so a zoom shows the
            // downloaded bitmap once it has arrived.
            logoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Drawable drawable = logoView.getDrawable();
                    zoomImage(drawable, logoView);
                }
            });
            solutionImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Drawable drawable = solutionImageView.getDrawable();
                    zoomImage(drawable, solutionImageView);
                }
            });
            complaintImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Drawable drawable = complaintImageView.getDrawable();
                    zoomImage(drawable, complaintImageView);
                }
            });
            issueTitle.setText(issue);
            issueDescriptionView.setText(issueDescription);
            issueAreaView.setText(issueArea);
            issueSenderView.setText(issueSender);
            issueSenderIdView.setText(issueSenderId);
            issueContactView.setText(issueContact);
            issueDateView.setText(issueTime);
            issueDescriptionView.setText(issueDescription);
            issueDeptView.setText(issueDepartment);
            solutionTextView.setText(textSolution);
            statusView.setText(status);
            solutionDateView.setText(solutionTime);
        } catch(Exception e){
        }

        // Kept outside the try above, so the drawer and its toggle work even if the extras or
        // views failed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        try {
            View header = navigationView.getHeaderView(0);
            controllerNameView = (TextView) header.findViewById(R.id.setcontrollerName);
            LinearLayout changeColor = (LinearLayout) header.findViewById(R.id.changeColor);
            ImageView imageView = (ImageView) findViewById(R.id.orgLogo2);
            // String concatenation turns a missing organization into the text "null", so the URL
            // is always built.
            String urlImg = "https://images.example/app/pic/" + organization + ".jpg";
            // Fully qualified to use the package-level ImageLoadTask; the simple name here would
            // resolve to the inner class.
            new com.ks.apratikriya.controller.ImageLoadTask(imageView).execute(urlImg);
            controllerNameView.setText(controllerName);
            try {
                String solutionImageUrl = "https://images.example/app/pic/complaintSolution/" + complaintId + ".jpg";
                new com.ks.apratikriya.controller.ImageLoadTask(solutionImageView).execute(solutionImageUrl);
                // execute() only queues the download and returns, so reaching this line means the
                // task started, not that the image loaded.
                deleteLayout.setVisibility(View.VISIBLE);
                loadFailures = 0;
            } catch (Exception ex) {
                deleteLayout.setVisibility(View.GONE);
                loadFailures++;
            }
            try {
                // The complaint image is looked up by the issue title text rather than by the
                // complaint id.
                String complaintImageUrl = "https://images.example/app/pic/complaint/" + issue + ".jpg";
                new com.ks.apratikriya.controller.ImageLoadTask(complaintImageView).execute(complaintImageUrl);
                deleteLayout.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                // Hides the layout only if a failure is already counted at this point.
                if (loadFailures != 0) {
                    deleteLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler with the same effect as the drawer's dashboard item: forwards the identity
     * extras and finishes.
     */
    public void openDashboard(View v) {
        Intent i = new Intent(this, controllerDashboard.class);
        i.putExtra("organizationID", organizationId);
        i.putExtra("controllerkadept", department);
        i.putExtra("cntrlName", controllerName);
        i.putExtra("cntrlID", controllerId);
        i.putExtra("username", username);
        i.putExtra("organization", organization);
        startActivity(i);
        finish();
    }

    /**
     * Click handler matching the drawer's departments item: opens myDepartments with the identity
     * extras and finishes this screen.
     */
    public void openMyDepartments(View v) {
        Intent i = new Intent(this, myDepartments.class);
        i.putExtra("organizationID", organizationId);
        i.putExtra("controllerkadept", department);
        i.putExtra("cntrlName", controllerName);
        i.putExtra("cntrlID", controllerId);
        i.putExtra("username", username);
        i.putExtra("cntrlID", controllerId);
        i.putExtra("cntrlName", controllerName);
        i.putExtra("organization", organization);
        startActivity(i);
        finish();
    }

}
