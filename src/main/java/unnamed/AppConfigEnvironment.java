package unnamed;

import android.app.Application;

import com.bramenia.android.appconfig.data.AppFlags;

/**
 * What an app config client is set up with: the application, its flags for the config events, the user id that
 * names the preferences its configs are saved in, and the provider of its API and completion callback.
 */
public interface AppConfigEnvironment {
    Application getApplication();

    AppFlags getAppFlags();

    String getUserId();

    AppConfigProvider getConfigProvider();
}
