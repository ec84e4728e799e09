/*
 * Shows a checkout screen that offers paying through a bank app or falling back to net banking,
 * and fetches the bank-app credentials in the background. onCreate restarts loader 12 with event
 * type ENTRY; loaderFactory builds the request and fetches credentials, and onLoadFinished stores
 * encKey and aggregatorId or shows an alert. The pay button and a finished load both call
 * submitIfReady, which forwards action 1255 only once the user has asked to proceed and both
 * values are present, so whichever of the two comes last triggers the submit. The close and net
 * banking buttons report plain status strings to the activity as action 1256.
 */
package branotia;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.minkasu.android.twofa.R;
import com.minkasu.android.twofa.model.MinkasuButton;
import com.minkasu.android.twofa.model.MinkasuTextView;

import java.util.Map;

import org.json.JSONObject;

public class CheckoutFragment extends BaseCheckoutFragment {
    public static final String TAG = "a1" + "-Minkasu";

    /**
     * Set by the pay button, so a credential load that finishes later can submit without a second
     * tap.
     */
    public boolean proceedRequested = false;

    /**
     * True after any finished credential load that did not end with data; while set, the pay
     * button shows the error dialog instead of proceeding.
     */
    public boolean errorShown = false;

    /**
     * Filled together with aggregatorId from the credential response; submitIfReady needs both to
     * be non-empty.
     */
    public String encKey;

    public String aggregatorId;

    /**
     * Filled in onCreateView and used as the text of the error dialog, the alert and the
     * failed-checkout analytics event.
     */
    public String errorMessage = null;

    /**
     * Stores the config and session id as fragment arguments under CONFIG and session_id, so
     * Android can supply them again when it recreates the fragment.
     */
    public static CheckoutFragment newInstance(CheckoutConfig config, String sessionId) {
        CheckoutFragment checkoutFragment = new CheckoutFragment();
        Bundle args = new Bundle();
        args.putSerializable("CONFIG", config);
        args.putString("session_id", sessionId);
        checkoutFragment.setArguments(args);
        return checkoutFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = new Bundle();
        args.putString("event_type", "ENTRY");
        // restartLoader drops any earlier loader with id 12 and forceLoad starts the fetch at
        // once; the ENTRY event type is what lets loaderFactory build a request, since an empty
        // one makes it return null.
        loaderManager.restartLoader(12, args, loaderCallbacks).forceLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without checkoutData no view is built and the fragment shows nothing.
        if (this.checkoutData == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.mk_fragment_checkout, container, false);
        ((Toolbar)rootView.findViewById(R.id.my_toolbar)).setBackgroundColor(getResources().getColor(R.color.mk_checkout_bg_color));
        errorMessage = getString(R.string.branotia_ultra_checkout_error, getString(R.string.branotia_icici_imobile));
        MinkasuTextView pay = (MinkasuTextView)rootView.findViewById(R.id.txttitlepay);
        pay.setVisibility(View.GONE);
        ImageView imgTitle = (ImageView)rootView.findViewById(R.id.titleImageView);
        // The image name comes from the bank enum constant in lower case, e.g. a constant ABC
        // gives co_title_abc.
        loadImage(imgTitle, "co_title_" + this.config.getBank().name().toLowerCase(), 1);
        imgTitle.setVisibility(View.VISIBLE);
        Button btnClose = (Button)rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckoutFragment.this.notifyActivity("SCREEN_CLOSED_EVENT");
            }
        });
        MinkasuButton payIMobile = (MinkasuButton)rootView.findViewById(R.id.btnPayIMobile);
        payIMobile.setText(getString(R.string.branotia_lbl_pay_bank_app, getString(R.string.branotia_icici_imobile)));
        payIMobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After a failed credential load, a tap shows the error again instead of waiting
                // for credentials.
                if (CheckoutFragment.this.errorShown) {
                    AlertHelper.showErrorDialog(CheckoutFragment.this
                            .getActivity(), CheckoutFragment.this
                            .getString(R.string.branotia_error_title), CheckoutFragment.this
                            .errorMessage, null, null, null, true, true, true, null);
                } else {
                    CheckoutFragment.this.proceedRequested = true;
                    // If the key has not arrived yet, only a progress message is shown;
                    // onLoadFinished hides it and calls submitIfReady once data arrives.
                    if (CheckoutUtils.isEmpty(CheckoutFragment.this.encKey)) {
                        CheckoutFragment.this.showProgress(CheckoutFragment.this
                                .getString(R.string.branotia_progress_message_1));
                    } else {
                        CheckoutFragment.this.submitIfReady();
                    }
                }
            }
        });
        MinkasuButton continueNetBanking = (MinkasuButton)rootView.findViewById(R.id.btnContinueNetBanking);
        continueNetBanking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckoutFragment.this.notifyActivity("NET_BANKING");
            }
        });
        return rootView;
    }

    /**
     * Does nothing unless all four conditions hold, so it can be called from both the click and
     * the load result and only the later call sends action 1255.
     */
    public final void submitIfReady() {
        if (this.proceedRequested && CheckoutUtils.isNotEmpty(this.aggregatorId) && CheckoutUtils.isNotEmpty(this.encKey) &&
                this.activityListener != null) {
            CheckoutAction act = new CheckoutAction(this.aggregatorId, this.encKey);
            this.activityListener.activityAction(1255, act);
        }
    }

    /**
     * Passes a status such as SCREEN_CLOSED_EVENT or NET_BANKING as action 1256; with no listener
     * attached the event is dropped.
     */
    public final void notifyActivity(String dataStoreStatus) {
        if (this.activityListener != null)
            this.activityListener.activityAction(1256, dataStoreStatus);
    }

    @Override
    public void handleFailure(int errorCode, Object obj) {
        // Codes 1, 3000 and 4500 are the ones the alert in onLoadFinished can carry; they log a
        // failed checkout event and close the activity, and every other code goes to the base
        // class.
        switch (errorCode) {
            case 1:
            case 3000:
            case 4500:
                CheckoutUtils.logEvent(this.config.getEventStore(), new AnalyticsEvent(FlagKey.BANK_LOGIN_MINKASU_ENABLED, EventType.BANK_APP_CHECKOUT_FAILED, this.errorMessage), this.config.getMerchantId(), this.config.getCustomerId());
                if (getActivity() != null) {
                    getActivity().finish();
                    return;
                }
                return;
        }
        super.handleFailure(errorCode, obj);
    }

    public final CheckoutLoader.LoaderFactory<CredentialResult> loaderFactory = new CheckoutLoader.LoaderFactory<CredentialResult>() {
        @Override
        public CredentialResult load(Context context, int id, Bundle args) {
            JSONObject requestDataJSON;
            String eventType = null;
            // Only loader 12 with a non-empty event type and an attached listener builds a
            // request; every other case yields null, which onLoadFinished treats as no result,
            // leaving errorShown set without any alert.
            if (id == 12) {
                if (args != null)
                    eventType = args.getString("event_type", null);
                if (CheckoutUtils.isNotEmpty(eventType) && CheckoutFragment.this.activityListener != null) {
                    requestDataJSON = RequestBuilder.buildRequest(CheckoutFragment.this
                            .getActivity(), null, CheckoutFragment.this.config, CheckoutFragment.this.sessionId, CheckoutFragment.this.customerInfo, "NB_LANDING_SCREEN", eventType, null, true);
                    return CheckoutFragment.this.checkoutHelper.fetchCredentials(CheckoutFragment.this.authToken, requestDataJSON);
                }
            }
            return null;
        }
    };

    public final LoaderManager.LoaderCallbacks<CredentialResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<CredentialResult>() {
        public Loader<CredentialResult> onCreateLoader(int id, Bundle args) {
            return (Loader)new CheckoutLoader<CredentialResult>(CheckoutFragment.this
                    .getActivity(), id, args, CheckoutFragment.this.loaderFactory);
        }

        public void onLoadFinished(Loader<CredentialResult> loader, CredentialResult result) {
            // Progress is hidden before any check so the message from the pay button does not stay
            // up, even when the fragment has detached.
            CheckoutFragment.this.hideProgress();
            if (CheckoutFragment.this.getActivity() == null)
                return;
            if (loader.getId() == 12) {
                // Set before inspecting the result so every outcome except status 0 with data
                // leaves the pay button in its error state.
                CheckoutFragment.this.errorShown = true;
                if (result != null) {
                    int status = result.getStatus();
                    Log.i(CheckoutFragment.TAG, "in onLoadFinished() GET BANK_APP_CHECKOUT_CRED STATUS: " + status);
                    if (status == 0) {
                        Map<String, String> results = (Map<String, String>)result.getData();
                        if (results != null) {
                            CheckoutFragment.this.errorShown = false;
                            CheckoutFragment.this.encKey = results.get("bank_app_checkout_enc_key");
                            CheckoutFragment.this.aggregatorId = results.get("bank_app_checkout_aggregator_id");
                            CheckoutFragment.this.submitIfReady();
                        }
                    } else {
                        // Error codes 4500 and 3000 are kept only for status 1; anything else
                        // becomes 1, e.g. status 2 gives 1 and status 1 with code 3000 gives 3000.
                        int errorCode = 1;
                        if (status == 1) {
                            ErrorDetail errorDetail = result.getError();
                            if (errorDetail != null &&
                                    (errorDetail.getCode() == 4500 || errorDetail
                                    .getCode() == 3000)) {
                                errorCode = errorDetail.getCode();
                            }
                        }
                        AlertHelper.showAlert(CheckoutFragment.this.getActivity(), CheckoutFragment.this
                                .getString(R.string.branotia_alert_title), CheckoutFragment.this.errorMessage, CheckoutFragment.this.alertListener, true, Integer.valueOf(errorCode));
                    }
                }
            }
        }

        public void onLoaderReset(Loader<CredentialResult> loader) {}
    };
}
