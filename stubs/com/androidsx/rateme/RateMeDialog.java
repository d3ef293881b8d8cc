/*
 * Stand-in for the "rate-me" library (com.androidsx.rateme), which no registry here serves: only the
 * members Status Saver calls, written from its callers. A header with the app's icon, name and a close
 * icon, a body where the user picks a rating, and a rate button that opens the store page for a good
 * rating or an email to the feedback address for a poor one.
 */
package com.androidsx.rateme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateMeDialog extends DialogFragment {

    private static final String PACKAGE_NAME = "package_name";
    private static final String APP_NAME = "app_name";
    private static final String HEADER_TEXT_COLOR = "header_text_color";
    private static final String HEADER_BACKGROUND_COLOR = "header_background_color";
    private static final String BODY_BACKGROUND_COLOR = "body_background_color";
    private static final String BODY_TEXT_COLOR = "body_text_color";
    private static final String FEEDBACK_EMAIL = "feedback_email";
    private static final String APP_ICON = "app_icon";
    private static final String RATE_BUTTON_TEXT_COLOR = "rate_button_text_color";
    private static final String RATE_BUTTON_BACKGROUND_COLOR = "rate_button_background_color";
    private static final String RATE_BUTTON_PRESSED_BACKGROUND_COLOR = "rate_button_pressed_background_color";
    private static final String ICON_CLOSE_COLOR_FILTER = "icon_close_color_filter";
    private static final int GOOD_RATING = 4;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final Context context = getActivity();

        final LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(arguments.getInt(HEADER_BACKGROUND_COLOR));
        final ImageView icon = new ImageView(context);
        icon.setImageResource(arguments.getInt(APP_ICON));
        header.addView(icon);
        final TextView title = new TextView(context);
        title.setText(arguments.getString(APP_NAME));
        title.setTextColor(arguments.getInt(HEADER_TEXT_COLOR));
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        final ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setColorFilter(arguments.getInt(ICON_CLOSE_COLOR_FILTER), PorterDuff.Mode.SRC_IN);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateMeDialogTimer.setDone(getActivity());
                dismiss();
            }
        });
        header.addView(close);

        final LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setBackgroundColor(arguments.getInt(BODY_BACKGROUND_COLOR));
        body.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final TextView question = new TextView(context);
        question.setText("How would you rate " + arguments.getString(APP_NAME) + "?");
        question.setTextColor(arguments.getInt(BODY_TEXT_COLOR));
        body.addView(question);
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        body.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final Button rate = new Button(context);
        rate.setText("Rate");
        rate.setTextColor(arguments.getInt(RATE_BUTTON_TEXT_COLOR));
        final StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(arguments.getInt(RATE_BUTTON_PRESSED_BACKGROUND_COLOR)));
        background.addState(new int[]{}, new ColorDrawable(arguments.getInt(RATE_BUTTON_BACKGROUND_COLOR)));
        rate.setBackground(background);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent;
                if (ratingBar.getRating() >= GOOD_RATING) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + arguments.getString(PACKAGE_NAME)));
                } else {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", arguments.getString(FEEDBACK_EMAIL), null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, arguments.getString(APP_NAME));
                }
                startActivity(intent);
                RateMeDialogTimer.setDone(getActivity());
                dismiss();
            }
        });
        body.addView(rate);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(body);
        return dialog;
    }

    public static class Builder {

        private final Bundle arguments = new Bundle();

        public Builder(String packageName, String appName) {
            arguments.putString(PACKAGE_NAME, packageName);
            arguments.putString(APP_NAME, appName);
        }

        public Builder setHeaderTextColor(int color) {
            arguments.putInt(HEADER_TEXT_COLOR, color);
            return this;
        }

        public Builder setHeaderBackgroundColor(int color) {
            arguments.putInt(HEADER_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            arguments.putInt(BODY_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setBodyTextColor(int color) {
            arguments.putInt(BODY_TEXT_COLOR, color);
            return this;
        }

        public Builder enableFeedbackByEmail(String email) {
            arguments.putString(FEEDBACK_EMAIL, email);
            return this;
        }

        public Builder showAppIcon(int icon) {
            arguments.putInt(APP_ICON, icon);
            return this;
        }

        public Builder setRateButtonTextColor(int color) {
            arguments.putInt(RATE_BUTTON_TEXT_COLOR, color);
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            arguments.putInt(RATE_BUTTON_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            arguments.putInt(RATE_BUTTON_PRESSED_BACKGROUND_COLOR, color);
            return this;
        }

        public Builder setIconCloseColorFilter(int color) {
            arguments.putInt(ICON_CLOSE_COLOR_FILTER, color);
            return this;
        }

        public RateMeDialog build() {
            final RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

    }

}
