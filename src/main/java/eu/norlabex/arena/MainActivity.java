/*
 * Shows a native-style loading screen over the SDL game view and dismisses it when startup
 * finishes. After SDL's own onCreate, a full-screen overlay with a title, progress bar, percent
 * text, status line and hint is added on top of the existing content. The two public methods can
 * be called from any thread because each posts its work to the UI thread. The loadingOverlay field
 * is their shared state: it is non-null only while the overlay is showing, so progress updates and
 * finish calls made before creation or after dismissal do nothing.
 */
package eu.norlabex.arena;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.libsdl.app.SDLActivity;

public final class MainActivity extends SDLActivity {
    /**
     * Set once the overlay is built and cleared as soon as the fade-out starts, so null means
     * there is no live overlay to update.
     */
    private FrameLayout loadingOverlay;
    private ProgressBar loadingProgress;
    private TextView loadingPercent;
    private TextView loadingStatus;

    /**
     * Converts density-independent pixels to physical pixels, rounding to the nearest pixel; for
     * example, 28 dp at density 2.75 gives 77 px.
     */
    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that addContentView stacks the overlay above the content
        // SDL has already set up.
        showLoadingOverlay();
    }

    private void showLoadingOverlay() {
        loadingOverlay = new FrameLayout(this);
        loadingOverlay.setBackgroundColor(Color.rgb(7, 10, 14));
        // A clickable view consumes the touches it receives, so taps on the overlay are not passed
        // to views beneath it while loading.
        loadingOverlay.setClickable(true);
        loadingOverlay.setFocusable(true);

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(dp(this, 28), dp(this, 28), dp(this, 28), dp(this, 28));

        TextView title = new TextView(this);
        title.setText("7s ARENA");
        title.setTextColor(Color.WHITE);
        title.setTextSize(34);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        panel.addView(title, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView subtitle = new TextView(this);
        subtitle.setText("ARCFORGE ENGINE // INITIALIZING");
        subtitle.setTextColor(Color.rgb(120, 195, 255));
        subtitle.setTextSize(13);
        subtitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = dp(this, 8);
        subtitleParams.bottomMargin = dp(this, 30);
        panel.addView(subtitle, subtitleParams);

        // Uses the horizontal style because the default ProgressBar is an indeterminate spinner
        // that would not show a percentage.
        loadingProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        loadingProgress.setIndeterminate(false);
        loadingProgress.setMax(100);
        // Starts at 1 to match the initial "1%" label.
        loadingProgress.setProgress(1);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
            dp(this, 280),
            dp(this, 14));
        panel.addView(loadingProgress, progressParams);

        loadingPercent = new TextView(this);
        loadingPercent.setText("1%");
        loadingPercent.setTextColor(Color.WHITE);
        loadingPercent.setTextSize(15);
        loadingPercent.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        loadingPercent.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams pctParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        pctParams.topMargin = dp(this, 12);
        panel.addView(loadingPercent, pctParams);

        loadingStatus = new TextView(this);
        loadingStatus.setText("Starting Vulkan renderer...");
        loadingStatus.setTextColor(Color.rgb(180, 188, 198));
        loadingStatus.setTextSize(14);
        loadingStatus.setGravity(Gravity.CENTER);
        loadingStatus.setMaxLines(2);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
            dp(this, 320),
            ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.topMargin = dp(this, 8);
        panel.addView(loadingStatus, statusParams);

        TextView hint = new TextView(this);
        hint.setText("Prvni spusteni muze trvat dele. Aplikace pracuje, neukoncujte ji.");
        hint.setTextColor(Color.rgb(108, 116, 128));
        hint.setTextSize(12);
        hint.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
            dp(this, 330),
            ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = dp(this, 24);
        panel.addView(hint, hintParams);

        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);
        loadingOverlay.addView(panel, panelParams);

        // addContentView adds the overlay alongside the existing content rather than replacing it,
        // and MATCH_PARENT makes it cover the whole window.
        addContentView(loadingOverlay, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setNativeLoadingProgress(final int percent, final String status) {
        runOnUiThread(() -> {
            if (loadingOverlay == null) return;
            // Clamps out-of-range input before display; for example, 150 becomes 100 and -5
            // becomes 0.
            int p = Math.max(0, Math.min(100, percent));
            loadingProgress.setProgress(p, true);
            loadingPercent.setText(p + "%");
            // A null or empty status leaves the previous status text unchanged, so callers can
            // update only the percentage.
            if (status != null && !status.isEmpty()) {
                loadingStatus.setText(status);
            }
        });
    }

    public void finishNativeLoading() {
        runOnUiThread(() -> {
            if (loadingOverlay == null) return;
            loadingProgress.setProgress(100, true);
            loadingPercent.setText("100%");
            loadingStatus.setText("Ready");
            // Keeps a local reference for the animation and clears the field first, so later
            // progress or finish calls return early while the fade is still running.
            final View overlay = loadingOverlay;
            loadingOverlay = null;
            overlay.animate()
                .alpha(0.0f)
                .setDuration(220)
                .withEndAction(() -> {
                    // Checks the parent before removing because the view may already have been
                    // detached by the time the 220 ms fade ends.
                    ViewGroup parent = (ViewGroup) overlay.getParent();
                    if (parent != null) parent.removeView(overlay);
                })
                .start();
        });
    }
}
