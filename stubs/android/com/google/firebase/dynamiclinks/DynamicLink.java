// Stand-in for Firebase Dynamic Links' DynamicLink, written for this app: builds the long link
// <domain prefix>/?link=<deep link>&apn=<package> on the device.
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

public class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class AndroidParameters {

        private final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {

            /** Parameters for this app's own package. */
            public AndroidParameters build() {
                // Firebase's no-argument builder uses the app's package name; this stub asks
                // ActivityThread.currentApplication() instead, and if that returns null,
                // buildDynamicLink adds no apn parameter.
                Application app = ActivityThread.currentApplication();
                return new AndroidParameters(app == null ? null : app.getPackageName());
            }
        }
    }

    public static class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null && androidParameters.packageName != null) {
                uri.appendQueryParameter("apn", androidParameters.packageName);
            }
            return new DynamicLink(uri.build());
        }
    }
}
