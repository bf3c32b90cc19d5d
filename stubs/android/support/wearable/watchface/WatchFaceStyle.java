/*
 * Stand-in for the wearable support library's WatchFaceStyle, which no registry here serves: the
 * style a face asks the watch for, with only the members this app calls.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    final boolean acceptsTapEvents;
    final int cardPeekMode;
    final int backgroundVisibility;
    final boolean showSystemUiTime;

    WatchFaceStyle(Builder builder) {
        acceptsTapEvents = builder.acceptsTapEvents;
        cardPeekMode = builder.cardPeekMode;
        backgroundVisibility = builder.backgroundVisibility;
        showSystemUiTime = builder.showSystemUiTime;
    }

    public static class Builder {

        private boolean acceptsTapEvents;
        private int cardPeekMode;
        private int backgroundVisibility;
        private boolean showSystemUiTime = true;

        /**
         * The service is ignored here, while the library's builder keeps it to name the face's
         * component.
         */
        public Builder(Service service) {
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            this.acceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            this.cardPeekMode = cardPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            this.backgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            this.showSystemUiTime = showSystemUiTime;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
