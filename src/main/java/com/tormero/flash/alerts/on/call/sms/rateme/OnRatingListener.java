package com.tormero.flash.alerts.on.call.sms.rateme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Told which action closed RateMeDialog and how many stars were set. It is Parcelable so the
 * dialog can keep it in its arguments Bundle.
 */
public interface OnRatingListener extends Parcelable {

    /**
     * Parcel looks a CREATOR up through the interfaces too, so this one serves any listener that
     * has none of its own, such as MainActivity's. Such a listener writes nothing, so the copy
     * read back is one that does nothing.
     */
    Creator<OnRatingListener> CREATOR = new Creator<OnRatingListener>() {
        @Override
        public OnRatingListener createFromParcel(Parcel source) {
            return new OnRatingListener() {
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }

                @Override
                public void onRating(RatingAction action, float rating) {
                }
            };
        }

        @Override
        public OnRatingListener[] newArray(int size) {
            return new OnRatingListener[size];
        }
    };

    enum RatingAction {
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        LOW_RATING_GAVE_FEEDBACK,
        SHARED_APP,
        DISMISSED_WITH_CROSS
    }

    void onRating(RatingAction action, float rating);
}
