/*
 * The OAuth exchange runs in three steps. authorize fetches a request token on a background
 * thread, and the authorization page then opens on the main thread. The page's redirect to
 * CALLBACK_URL starts fetchAccessToken on another thread. The Twitter client, the TwitterSession
 * and the listener are shared across these steps, and every listener call is posted to the main
 * looper. A token already in the session is installed on the client at construction, so callers
 * that see hasAccessToken can post without signing in.
 */
package com.calnorix.templateproject.share.twitter.v2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs a Twitter account in with OAuth: the authorization page opens in a dialog, and when it
 * redirects back the access token is stored in the TwitterSession and the listener is told.
 */
public class Twitter_Handler {

    /**
     * Both callbacks arrive on the main thread: onComplete receives the screen name, and onError
     * receives the exception message.
     */
    public interface TwDialogListener {
        void onComplete(String value);

        void onError(String value);
    }

    /** where the authorization page sends the user back */
    public static final String CALLBACK_URL = "twitterapp://connect";

    private final Activity activity;
    private final Twitter twitter;
    private final TwitterSession session;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Read when a step finishes, so it must be set before authorize; with a null listener the
     * results go unreported.
     */
    private TwDialogListener listener;
    /**
     * Set before the page loads, and dismissed by the redirect handler.
     */
    private Dialog dialog;

    public Twitter_Handler(Activity activity, String consumerKey, String consumerSecret) {
        this.activity = activity;
        twitter = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret).build()).getInstance();
        session = new TwitterSession(activity);
        AccessToken token = session.getAccessToken();
        // A restored token lets the client post without a new sign-in.
        if (token != null) {
            twitter.setOAuthAccessToken(token);
        }
    }

    public void setListener(TwDialogListener listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        // Reads the preferences on every call, so a reset made elsewhere is seen at once.
        return session.getAccessToken() != null;
    }

    public long getUserId() {
        return session.getUserId();
    }

    public String getUsername() {
        return session.getUsername();
    }

    public void resetAccessToken() {
        session.resetAccessToken();
        // Also clears the token held in memory, so the client stops using the old account.
        twitter.setOAuthAccessToken(null);
    }

    /**
     * Package-private client that Twitt_Sharing posts with.
     */
    Twitter getTwitter() {
        return twitter;
    }

    public void authorize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A network request, which cannot run on the main thread; hence the worker
                    // thread.
                    final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            showAuthorizationPage(requestToken);
                        }
                    });
                } catch (Exception e) {
                    error(e);
                }
            }
        }).start();
    }

    private void showAuthorizationPage(final RequestToken requestToken) {
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other pages load normally inside the dialog.
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                dialog.dismiss();
                String verifier = android.net.Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    error(new Exception("Twitter authorization was denied"));
                } else {
                    fetchAccessToken(requestToken, verifier);
                }
                // Returning true keeps the WebView from trying to open the custom scheme.
                return true;
            }
        });
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.show();
        // The request token selects the pending authorization on Twitter's page.
        webView.loadUrl(twitter.getConfiguration().getOAuthAuthorizationURL() + "?oauth_token=" + requestToken.getToken());
    }

    private void fetchAccessToken(final RequestToken requestToken, final String verifier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
                    // The session is written before the listener hears, so a post started from
                    // onComplete finds the token.
                    session.storeAccessToken(token, token.getScreenName());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete(token.getScreenName());
                            }
                        }
                    });
                } catch (Exception e) {
                    error(e);
                }
            }
        }).start();
    }

    private void error(final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // String.valueOf turns a null message into the text "null" instead of
                    // throwing.
                    listener.onError(String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
