package com.tormero.flash.alerts.on.call.sms.rateme;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormero.flash.alerts.on.call.sms.R;

import common.Moreapp.adapter.config.AppUtils;

/**
 * Asks the user to rate the app. A high rating is reported for the OnRatingListener to open the
 * store page, a lower one opens an e-mail to the feedback address; share and the close cross are
 * the other ways out. Each closes the dialog and is reported to the OnRatingListener. Every
 * setting lives in the arguments Bundle, so the framework can re-create the dialog through the
 * public no-arg constructor.
 */
public class RateMeDialog extends DialogFragment {
    private static final String KEY_APP_NAME = "app_name";
    private static final String KEY_HEADER_COLOR = "header_color";
    private static final String KEY_BODY_COLOR = "body_color";
    private static final String KEY_BODY_TEXT_COLOR = "body_text_color";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ICON = "icon";
    private static final String KEY_SHOW_SHARE = "show_share";
    private static final String KEY_RATE_COLOR = "rate_color";
    private static final String KEY_RATE_PRESSED_COLOR = "rate_pressed_color";
    private static final String KEY_STARS = "stars";
    private static final String KEY_LISTENER = "listener";
    /**
     * 4 and 5 stars count as a high rating.
     */
    private static final float HIGH_RATING = 4;
    private RatingBar mRatingBar;

    public RateMeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout draws its own header, so the window needs no title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rateme_dialog, container, false);
        view.findViewById(R.id.rateme_header).setBackgroundColor(args.getInt(KEY_HEADER_COLOR));
        ((ImageView) view.findViewById(R.id.rateme_icon)).setImageResource(args.getInt(KEY_ICON));
        ((TextView) view.findViewById(R.id.rateme_app_name)).setText(args.getString(KEY_APP_NAME));
        view.findViewById(R.id.rateme_body).setBackgroundColor(args.getInt(KEY_BODY_COLOR));
        ((TextView) view.findViewById(R.id.rateme_message)).setTextColor(args.getInt(KEY_BODY_TEXT_COLOR));
        mRatingBar = (RatingBar) view.findViewById(R.id.rateme_rating);
        mRatingBar.setRating(args.getInt(KEY_STARS));
        // Stars in the body-text colour stay visible on any body colour.
        mRatingBar.setProgressTintList(ColorStateList.valueOf(args.getInt(KEY_BODY_TEXT_COLOR)));

        View rate = view.findViewById(R.id.rateme_rate);
        StateListDrawable rateBackground = new StateListDrawable();
        rateBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(args.getInt(KEY_RATE_PRESSED_COLOR)));
        rateBackground.addState(new int[]{}, new ColorDrawable(args.getInt(KEY_RATE_COLOR)));
        rate.setBackground(rateBackground);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRatingBar.getRating() >= HIGH_RATING) {
                    closeWith(OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString(KEY_EMAIL)));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rateme_feedback_subject, args.getString(KEY_APP_NAME)));
                    // As in AppUtils.sendFeedbackByEmail, nothing opens on a device with no mail app.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                    }
                    closeWith(OnRatingListener.RatingAction.LOW_RATING_GAVE_FEEDBACK);
                }
            }
        });

        View share = view.findViewById(R.id.rateme_share);
        share.setVisibility(args.getBoolean(KEY_SHOW_SHARE) ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareApp(getActivity());
                closeWith(OnRatingListener.RatingAction.SHARED_APP);
            }
        });

        view.findViewById(R.id.rateme_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWith(OnRatingListener.RatingAction.DISMISSED_WITH_CROSS);
            }
        });
        return view;
    }

    /**
     * Reports the action with the stars currently set, then closes the dialog. On the run that
     * built the dialog the Bundle still holds the caller's own listener object.
     */
    private void closeWith(OnRatingListener.RatingAction action) {
        OnRatingListener listener = getArguments().getParcelable(KEY_LISTENER);
        if (null != listener) {
            listener.onRating(action, mRatingBar.getRating());
        }
        dismiss();
    }

    /**
     * Collects the settings into the dialog's arguments.
     */
    public static class Builder {
        private final Bundle mArgs = new Bundle();

        /**
         * packageName is the app's own package: the store page and share link are built by
         * AppUtils from the context, which names that same package.
         */
        public Builder(String packageName, String appName) {
            mArgs.putString(KEY_APP_NAME, appName);
        }

        public Builder setHeaderBackgroundColor(int color) {
            mArgs.putInt(KEY_HEADER_COLOR, color);
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            mArgs.putInt(KEY_BODY_COLOR, color);
            return this;
        }

        public Builder setBodyTextColor(int color) {
            mArgs.putInt(KEY_BODY_TEXT_COLOR, color);
            return this;
        }

        /**
         * A rating below 4 stars opens an e-mail to this address.
         */
        public Builder enableFeedbackByEmail(String email) {
            mArgs.putString(KEY_EMAIL, email);
            return this;
        }

        public Builder showAppIcon(int iconResId) {
            mArgs.putInt(KEY_ICON, iconResId);
            return this;
        }

        public Builder setShowShareButton(boolean show) {
            mArgs.putBoolean(KEY_SHOW_SHARE, show);
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            mArgs.putInt(KEY_RATE_COLOR, color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            mArgs.putInt(KEY_RATE_PRESSED_COLOR, color);
            return this;
        }

        public Builder setDefaultNumberOfStars(int stars) {
            mArgs.putInt(KEY_STARS, stars);
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            mArgs.putParcelable(KEY_LISTENER, listener);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(mArgs);
            return dialog;
        }
    }
}
